/*
 * A centred box that shows one character portrait from a 16-frame sprite strip with a numbered
 * label, and cycles through 15 roster entries on key input. reset or a key change calls
 * updateCurrent to set current, which paint reads, so reset must run before the first paint.
 */
package tennis.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tennis.PlayerRecord;
import tennis.PlayerRoster;
import tennis.Texts;

/**
 *  人物类型选择器。
 */
public final class ItemPicker extends Button {

   public PlayerRecord current;

   /**
    *  创建人物类型选择器。
    *
    * @param x          X坐标（不使用，固定居中）。
    * @param y          Y坐标（不使用，固定居中）。
    * @param images     图像缓冲对象。
    * @param roster     人物列表。
    */
   public ItemPicker(int x, int y, ImageCache images, PlayerRoster roster)
   {
      // The x and y arguments are ignored; the box is centred on (120, 150) by the origin values
      // set below.
      super(120, 150, images);
      items = roster;
      Image image = images.getImage(3);

      // Image 3 is a horizontal strip of 16 equal frames.
      frameWidth = image.getWidth() / 16;
      frameHeight = image.getHeight();
      sprite = new FrameSprite(image, frameWidth, frameHeight);

      height = 2 + 8 + frameHeight + ImageCache.lineHeight;
      // The width is sized to the sample text "Type: 00" rather than to the label actually drawn.
      width = 6 + font.measure("Type: 00");
      sprite.setPosition((width - frameWidth) / 2, 4);

      flags = 3;
      originX = 120 - width / 2;
      originY = 150 - height / 2;
   }

   public final void paint(Graphics g)
   {
	   g.translate(originX,originY);
      drawFrame(g);

      // The frame and the label number come from current.id, not from the private index.
      int index = current.id;
      sprite.setFrame(index);
      g.setColor(0xffffff);
      // A white outline one pixel outside the sprite, which sits at y = 4.
      g.drawRect((width - frameWidth) / 2 - 1, 3, frameWidth + 1, frameHeight + 1);
      sprite.paint(g);
      if(Texts.isChinese)
      {
    	  font.draw(g, "人物:"+(index + 1), width / 2-5, 7 + frameHeight + 4, Graphics.HCENTER);
      }
      else
      {
    	  font.draw(g, "type:"+(index + 1), width / 2-5, 7 + frameHeight + 4, Graphics.HCENTER);
      }
      drawArrows(g);
      g.translate(-originX, -originY);
   }
   public final void reset()
   {
      index = 0;
      updateCurrent();
   }
   public final boolean handleKey(int pressed)
   {
      boolean changed = false;
      // Bit 4 steps back and bit 0x20 steps forward, wrapping within 0..14, so the roster must
      // hold at least 15 players.
      if ((pressed & 4) != 0)
      {
         if ((--(index)) < 0) 
        this.index = 14;
         changed = true;
      }
      else if ((pressed & 0x20) != 0)
      {
         if ((++(index)) >= 15) 
        index = 0;
         changed = true;
      }
      else if ((pressed & 0x108) != 0)
         return true;

      if (changed == true)
         updateCurrent();

      // Only bits 0x108 return true, and they leave the selection unchanged.
      return false;
   }

   private void updateCurrent() {
      current = items.players[index];
   }

   private FrameSprite sprite;
   private int frameWidth;
   private int frameHeight;
   private int index = 0;
   private PlayerRoster items = null;
}
