/*
 * Draws a 120 by 6 framed bar centered on x 120 whose bottom edge is at y. It stays hidden until
 * reset, and setPercent moves the fill.
 */
package tennis.ui;

import javax.microedition.lcdui.Graphics;

import tennis.GameScreen;

// simulation progress bar
public final class ProgressBar extends Button {
    private int percent = 0;

    public ProgressBar(int x, int y, GameScreen g) {
        super(120, y, g.imageCache);
        this.width = 120;
        this.height = 6;
        originX = 120 - width / 2;
        originY = y - height;
        visible = false;
    }

    public final void paint(Graphics g) {
        if (!visible) return;

        g.translate(originX, originY);
        drawFrame(g);

        g.setColor(ImageCache.themeShadow);
        // The shadow covers the part from i + 1 to the right. At 50 percent, i is 59, so the left
        // half shows the frame and the right half shows shadow.
        int i = (width - 2) * percent / 100;
        g.fillRect(i + 1, 1, width - i + 3, height - 2);
        g.translate(-originX, -originY);
    }

    public final void setPercent(int val) {
        this.percent = val;
    }

    public final void reset() {
        percent = 0;
        visible = true;
    }
}
