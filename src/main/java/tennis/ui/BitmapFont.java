/*
 * Loads a 256-entry bitmap glyph set from a binary descriptor resource, then measures and draws
 * strings with it. When Texts.isChinese is set it falls back to a shared MatrixFont or to
 * MainScreen.font instead. The constructor fills the per-code tables with -1 through initTables
 * before load overwrites the entries the descriptor lists. It then opens the glyph atlas image
 * whose path the descriptor itself names. measure and draw both put one pixel between adjacent
 * glyphs, so anchoring by measured width lines up with the drawn glyphs.
 */
package tennis.ui;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.game.GameCanvas;
import tennis.MatrixFont;
import tennis.Texts;

/**
 *  位图字符集。
 *  <p>
 *  自定义格式字符集的加载／渲染类。
 */
public final class BitmapFont {

   /**
    * Glyph atlas; it stays null if creating the image fails.
    */
   private Image image = null;
   private int ascent;
   private int lineHeight;
   private int glyphCount;
   private String fontName;
   /**
    * Per-character tables indexed by char code 0..255, where -1 in glyphWidth marks a code with no
    * glyph. The offsets give the glyph's place in the atlas, stored signed and read back as
    * 0..255; glyphDrop is how far the glyph's top sits above the baseline.
    */
   private byte[] glyphOffsetX;
   private byte[] glyphOffsetY;
   private byte[] glyphWidth;
   private byte[] glyphHeight;
   private byte[] glyphDrop;

   private MatrixFont gbkFont;
   /**
    *  创建位图字符集。
    *
    * @param fontName 字符集描述资源路径。
    */
   public BitmapFont(String fontName) {
      // initTables must run first, because load writes into the arrays it allocates.
      initTables();
      load(fontName);
      try
      {
        // The GBK font is shared through MatrixFont.instance, created on first use, and is only
        // loaded while the game canvas is running.
        if(GameCanvas.running == true)
        {
    	  if (MatrixFont.instance == null)
    	    	MatrixFont.instance = new MatrixFont();
    	      gbkFont=MatrixFont.instance;
    	      gbkFont.loadFont("/gfx/gbk.fon");
        }
        // fontName is now the atlas path read from the descriptor, not the descriptor path passed
        // in; any failure is swallowed and leaves image null.
        image = Image.createImage(this.fontName);
      }
      catch (Exception e) {
      }
   }

   /**
    *  测量字符串宽度。
    *
    * @param string 字符串。
    * @return 字符串宽度。
    */
   public final int measure(String string)
   {
      int w = 0;
      if (GameCanvas.running  || !Texts.isChinese)
      {
    	  for (int i = 0; i < string.length(); ++i)
    	     if ((string.charAt(i) >= 0x00) && (string.charAt(i) < 0x100) && (glyphWidth[string.charAt(i)] != -1))
    	     {
    	        char c = 0;
    	        c = string.charAt(i);
    	        byte gw = (c < 0x00) || (c >= 0x100) || (glyphWidth[c] == -1) ? 0 : glyphWidth[c];
    	        if (gw != 0)
    	        {
    	           // Glyphs are separated by one pixel, added only once the width is nonzero:
    	           // widths 5 and 6 give 5 + 1 + 6 = 12.
    	           if (w != 0)
    	              ++w;
    	           w += gw;
    	        }
    	     }
    	     else
    	     {
    	        // A character with no glyph replaces the running total with 9 pixels per character
    	        // so far plus 3, so at i = 2 the width becomes 30.
    	        w = ((i + 1) * 9) + 3;
    	     }
      }
      else if(Texts.isChinese)
      {
    	  w = MainScreen.font.stringWidth(string);
      }
      return w;
   }

   /**
    *  绘制字符串。
    *
    * @param g      Graphics实例。
    * @param string 字符串。
    * @param x      X坐标。
    * @param y      Y坐标。
    * @param flags  Anchor标志。
    */
   public final void draw(Graphics g, String string, int x, int y, int flags)
   {
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipW = g.getClipWidth();
      int clipH = g.getClipHeight();

      if ((flags & Graphics.HCENTER) == Graphics.HCENTER)
         x -= measure(string) / 2;
      else if ((flags & Graphics.RIGHT) == Graphics.RIGHT)
         x -= measure(string);

      // These steps move y to the baseline. With a top anchor y ends at y + lineHeight, with
      // BASELINE it returns to the given y, and with BOTTOM it becomes y - ascent + lineHeight.
      if ((flags & Graphics.BASELINE) == Graphics.BASELINE)
         y -= lineHeight;
      else if ((flags & Graphics.BOTTOM) == Graphics.BOTTOM)
         y -= ascent;
      int w = 0;
      y += lineHeight;

      for (int i = 0; i < string.length();)
      {
         char c = string.charAt(i++);
         

         if (!Texts.isChinese)
         {
            // A char this font has no glyph for is skipped.
            if (c >= 0x100 || glyphWidth[c] == -1)
               continue;
            byte gx = glyphOffsetX[c];
            byte gy = glyphOffsetY[c];
            byte gw = glyphWidth[c];

            if (w != 0) { x++; w ++; } //tracking
            int y0 = y - glyphDrop[c];
            int x0 = x;
            int w0 = glyphWidth[c], h0 = glyphHeight[c];
            // Glyphs wholly outside the clip saved on entry are not drawn.
            if ( x0 + w0 >= clipX && clipX + clipW >= x0 &&
                     y0 + h0 >= clipY && clipY + clipH >= y0)
            {
                // Clipping to the glyph cell lets one drawImage of the whole atlas show only this
                // glyph.
                g.setClip(x0, y0, w0, h0);
                // Negative offsets are mapped back to 0..255 by adding 256, so an offset byte of
                // -56 places the atlas 200 pixels left of x0.
                g.drawImage(image, x0 - gx - (gx < 0 ? 0x100 : 0), y0 - gy - (gy < 0 ? 0x100 : 0), 0);
            }
            x += gw;
            w += gw;
         }
         else if (GameCanvas.running) {
             g.setColor(0xffffff);
 gbkFont.drawString(g, string, x, y + 3, Graphics.BOTTOM | Graphics.LEFT);
 // In state 3 the label 更多游戏 is painted again in yellow over the white copy.
 if (MainScreen.state == 3 && string.equals("更多游戏")){
 g.setColor(255, 255, 0);
   gbkFont.drawString(g, string, x, y + 3, Graphics.BOTTOM | Graphics.LEFT);
 }
         }
         else
         {
 g.setFont(MainScreen.font);
 g.setColor(0xffffff);
 // Drawn with anchor 0, which MIDP treats as top-left, 9 pixels above the baseline.
 g.drawString(string, x, y - 9, 0);
 if (MainScreen.state == 3 && string.equals("更多游戏"))
 {
 g.setColor(255, 255, 0);
 g.drawString(string, x, y - 9, 0);
 }
         }
      }
      // Restores the caller's clip, which the per-glyph setClip calls narrowed.
      g.setClip(clipX, clipY, clipW, clipH);
   }

   private void load(String name) {
      try
      {
         InputStream is = getClass().getResourceAsStream(name);
         DataInputStream dis = new DataInputStream(is);

         // Descriptor layout: three unsigned header bytes, a length-prefixed atlas path, then
         // glyphCount records of a code byte followed by five signed bytes.
         ascent = dis.readUnsignedByte();
         lineHeight = dis.readUnsignedByte();
         glyphCount = dis.readUnsignedByte();


         fontName = "";
         for (int i = dis.readUnsignedByte(); i > 0; --i)
            fontName += (char)dis.readUnsignedByte();
         

        for (int i = 0; i < glyphCount; ++i)
         {
            // Codes are read as unsigned bytes, so they fit the 256-entry tables; a repeated code
            // overwrites the earlier record.
            int index = dis.readUnsignedByte();
            glyphOffsetX[index] = dis.readByte();
            glyphOffsetY[index] = dis.readByte();
            glyphWidth[index] = dis.readByte();
            glyphHeight[index] = dis.readByte();
            glyphDrop[index] = dis.readByte();
         }
         // A read failure skips the rest, keeping what was already read; untouched codes stay -1.
         is.close();
      }
      catch (Exception e) { }
   }

   private void initTables()
   {
      glyphOffsetX = new byte[0x100];
      glyphOffsetY = new byte[0x100];
      glyphWidth = new byte[0x100];
      glyphHeight = new byte[0x100];
      glyphDrop = new byte[0x100];

      for (int i = 0; i < 0x100; ++i)
         glyphOffsetX[i] = glyphOffsetY[i] = glyphWidth[i] = glyphHeight[i] = glyphDrop[i] = -1;
   }
}
