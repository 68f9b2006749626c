/*
 * Slides a one-line text banner in from the left, holds it centered on x 120, then slides it on to
 * the right and hides it. show sets the width and start position and starts the slide. update must
 * be called every frame with the elapsed time; phase holds the speed and timer counts the hold.
 */
package tennis.ui;

import javax.microedition.lcdui.Graphics;

import app.game.GameCanvas;
import tennis.FixedMath;

public final class MessageBanner extends Button {
    private int anchorX = 0;
    private int targetX = 0;
    private static final int holdTime = FixedMath.toFixed(2);
    private int timer = 0;
    private static final int cycleTime = FixedMath.toFixed(480);
    private int phase = 0;

    public MessageBanner(int x, int y, ImageCache imageCache) {
        super(120, 150, imageCache);
        anchorX = 120;
        visible = false;
        // Raises the top by half the height so the banner is centered vertically on its y.
        originY -= height / 2;
    }

    public final void paint(Graphics g) {
        if (!visible) return;
        g.translate(originX, originY);
        drawFrame(g);
        drawLabel(g);
        g.translate(-originX, -originY);
    }

    public final void show(String text) {
        this.text = text;

        if (GameCanvas.running) {
            // Width grows with the character count. With GameCanvas.running, "DEUCE" gives 4 * 12
            // + 24 = 72, so the banner starts at x -72 and stops at 120 - 36 = 84.
            width = (text.length() - 1) * 12 + 4 + 20;
        } else {
            width = (text.length() - 1) * MainScreen.font.stringWidth("我") + 4 + 20;
        }

        originX = -width;
        targetX = anchorX - (width / 2);
        visible = true;
        phase = cycleTime;
    }

    public final boolean update(int delta) {
        if (!visible) return false;
        
        if (phase > 0) {
            if (originX < targetX) {
                // The step is speed times delta through FixedMath, converted to whole pixels; an
                // overshoot is snapped back to the target and the hold begins.
                originX += FixedMath.toInt(FixedMath.mulFixed(phase, delta));
                if (originX >= targetX) {
                    originX = targetX;
                    phase = 0;
                    timer = 0;
                }
            } else {
                // After the hold, originX already equals targetX, so this branch keeps moving it
                // until it passes x 240.
                originX += FixedMath.toInt(FixedMath.mulFixed(phase, delta));
                if (originX >= 240) {
                    visible = false;
                }
            }
        } else {
            timer += delta;
            // Once the accumulated delta reaches holdTime, the same speed restarts, now carrying
            // the banner off screen.
            if (timer >= holdTime) {
                phase = cycleTime;
            }
        }

        return false;
    }
}
