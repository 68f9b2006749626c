/*
 * Shows one frame of image 5, outlined in white, with the selected slam's name under it and arrows
 * around it. The image is cut into four equal rows, and index (0..3) picks both the row and the
 * name. setIndex and onKey change index, and both go through refresh, so the text and the frame
 * always change together. The caller places the box by setting originX and originY after
 * construction.
 */
package tennis.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tennis.Court;
import tennis.GameScreen;
import tennis.Texts;

// picker cycling through the four slams, one image frame each
public final class OptionPicker extends Button {
    private FrameSprite indicator;
    private int imageWidth = 0;
    private int rowHeight = 0;

    public int index = 0;

    public OptionPicker(int x, int y, GameScreen game) {
        super(0, 0, game.imageCache);
        Image img = display.getImage(5);
        this.imageWidth = img.getWidth();
        // The image holds four frames stacked vertically, so an 80-pixel-high image gives rows of
        // 20.
        rowHeight = img.getHeight() / 4;
        indicator = new FrameSprite(img, imageWidth, rowHeight);
        // calculate size from longest name
        int max = imageWidth;
        // The width is the larger of the image width and the widest name in slamNames, plus 8.
        for (int i = 0; i < 4; i++) {
            int w;
            if ((w = font.measure(Court.slamNames[i])) > max) max = w;
        }
        height = 10 + rowHeight + ImageCache.lineHeight;
        width = max + 8;
        // Centered horizontally at y 4, so the outline drawn one pixel outside it starts at y 3.
        indicator.setPosition((width - imageWidth) / 2, 5 - 1);
        originX = 0;
        originY = 0;
    }

    public final void paint(Graphics g) {
        g.translate(originX, originY);
        drawFrame(g);

        indicator.paint(g);
        g.setColor(0xffffff);
        g.drawRect(indicator.x - 1, indicator.y - 1, imageWidth + 1, rowHeight + 1);
        int i = width / 2 - 5;
        // This works out to height + 1 - lineHeight, which puts the name below the frame.
        int j = height - 1 - 2 - ImageCache.lineHeight + 4;
        font.draw(g, text, i, j, Graphics.HCENTER);

        drawArrows(g);
        g.translate(-originX, -originY);
    }

    /**
     * index must be 0..3, because it indexes the name arrays and the sprite frames without a
     * check.
     */
    public final void setIndex(int index) {
        this.index = index;
        refresh();
    }

    private void refresh() {
        if (!Texts.isChinese) {
            text = Court.slamNames[index];
        } else {
            text = Court.slamNamesCn[index];
        }
        indicator.setFrame(index);
    }

    /**
     * Mask 4 steps back from 0 to 3, and mask 0x20 steps forward from 3 to 0.
     */
    public final boolean onKey(int keys) {
        if ((keys & 4) != 0) {
            index--;
            if (index < 0) index = 3;
            refresh();
        } else if ((keys & 0x20) != 0) {
            index++;
            if (index >= 4) index = 0;
            refresh();
        }
        return false;
    }
}
