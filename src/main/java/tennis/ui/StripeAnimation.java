/*
 * Draws a 120 by 6 wait bar whose bottom edge sits at y 314, hidden until a caller makes it
 * visible. It is filled with 10-pixel stripes every 20 pixels. update moves the stripes by delta
 * times a fixed rate and wraps the offset, so the stripes appear to move continuously.
 */
package tennis.ui;

import javax.microedition.lcdui.Graphics;

import tennis.FixedMath;
import tennis.GameScreen;

public final class StripeAnimation extends Button {
    // fixed-point wrap bound of the stripe offset
    private static final int wrapWidth = FixedMath.toFixed(10);
    private int offset = -wrapWidth;
    
    private static final int scrollStep = FixedMath.toFixed(20);

    public StripeAnimation(int x, int y, GameScreen g) {
        super(120, 314, g.imageCache);
        this.width = 120;
        this.height = 6;
        this.originX = 120 - width / 2;
        originY = 314 - height;
        visible = false;
    }

    public final void paint(Graphics g) {
        if (!visible) return;

        g.translate(originX, originY);
        drawFrame(g);

        g.setColor(ImageCache.themeShadow);
        g.setClip(1, 1, 120 - 2, height - 2);
        // show stripes
        int i = FixedMath.toInt(offset);
        for (; i < 120 - 2; i += 20) {
            g.fillRect(i + 1, 1, 10, height - 2);
        }
        g.setClip(-originX, -originY, 240, 320);
        g.translate(-originX, -originY);
    }

    public final boolean update(int delta) {
        offset += FixedMath.mulFixed(scrollStep, delta);
        // The offset stays within -10 to 10 in fixed point. Subtracting 20, one stripe period,
        // keeps the pattern in place, so 11 becomes -9.
        if (offset >= wrapWidth) {
            offset -= wrapWidth + wrapWidth;
        }
        return false;
    }
}
