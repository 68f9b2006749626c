/*
 * A text label box that slides horizontally in from x = 240 to a rest position and back out again.
 * slideIn and slideOut only set the velocity. update must then be called each frame to move
 * originX, stop it at restX, or hide the label once it passes 240. When the label is
 * right-aligned, setText and resize shift restX so the box's right edge stays put as its width
 * changes.
 */
package tennis.ui;

import javax.microedition.lcdui.Graphics;

import tennis.FixedMath;

public final class ScrollLabel extends Button {

   /**
    * Resting originX; for right-aligned labels it is the given x minus the width.
    */
   private int restX;
   private static final int SPEED = FixedMath.toFixed(180);
   private int velocity = 0;
   private boolean alignRight;
   /**
    *  创建动画条。
    *
    * @param x      初始X坐标。
    * @param y      初始Y坐标。
    * @param images 图像缓冲对象。
    * @param text   文字（不使用，初始文字为空）。
    * @param right  尾部对齐。
    */
   public ScrollLabel(int x, int y, ImageCache images, String text, boolean right) {
      super(x, y, images);
this.text="";
alignRight = right;
width = 7 + this.text.length()*9;

      restX = right ? x - width : x;
 visible = false;
        originY = y - height;
   }

   public final void paint(Graphics g) {
      if (visible == false || text == null)
         return;

      g.translate(originX, originY);
      drawFrame(g);
      drawLabel(g);
      drawArrows(g);
      g.translate(-originX, -originY);
   }

   public final void slideIn(boolean sound) {
      visible = true;
      originX = 240;
      velocity =  - SPEED;
   }

   public final void slideOut() {
      velocity = SPEED;
   }

   public final boolean update(int dt) {
      if (visible == false)
         return false;

      if (velocity < 0) {
         // Each step is the fixed-point product of velocity and dt converted to whole pixels, and
         // any overshoot is clamped to restX.
         originX += FixedMath.toInt(FixedMath.mulFixed(velocity, dt));
         if (originX <= restX) {
            originX = restX;
            velocity = 0;
         }
      } else if (velocity > 0) {
         originX += FixedMath.toInt(FixedMath.mulFixed(velocity, dt));
         // Sliding out is not clamped; the label simply becomes invisible once it reaches 240.
         if (originX >= 240) {
            velocity = 0;
            visible = false;
         }
      }
      return false;
   }
   public final void setText(String string) {
      text = string;
      if (text != null) {
         visible = true;
         int w = 6 + font.measure(text);
         int dw = w - width;
         width = w;
         if (alignRight == true) {
            // Right-aligned labels move left by the width growth: width 40 to 60 with restX 200
            // gives restX 180, keeping the right edge at 240.
            restX -= dw;
            originX = restX;
         }
      }
   }
   public final void collapse(int dy) {
      // Moving originY down by the old height before zeroing it keeps the bottom edge in place.
      originY += height;
      height = 0;
   }
   public final void resize(int w) {
      if (alignRight)
      {
    	  restX += this.width - w;
    	  originX=restX;
      }
      width = w;
   }
}
