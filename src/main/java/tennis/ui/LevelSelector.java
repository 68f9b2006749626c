package tennis.ui;

import javax.microedition.lcdui.Graphics;

import tennis.GameScreen;
import tennis.Texts;

public final class LevelSelector {
    private static final int[] levelLabels = {
        1039, 1040,
        1041 };

    /**
     * level is 1-based in 1..levelCount, so the label index is level - 1.
     */
    private static final int levelCount = levelLabels.length;

    private int level = 1;
    private ScrollingText textView = null;
    private MainScreen host;

    public LevelSelector(GameScreen game, MainScreen screen) {
        this.host = screen;
        textView = new ScrollingText(120, 150, 190, 190, game.imageCache);
    }

    public final void paint(Graphics g) {
        textView.paint(g);
    }

    public final void showLevel(boolean resetLevel) {
        // Header reads "[level/levelCount]", for example "[2/3]". Passing true starts again at 1.
        if (resetLevel) level = 1;
        host.showText(Texts.getText(1006) + " [" + level + "/" + levelCount + "]");
        textView.flags = 3;
        textView.stopAutoScroll(false);
        textView.setText(Texts.getText(levelLabels[level - 1]));
    }

    public final boolean onKey(int x, int keys, int delta) {
        // Left and right wrap around the levels. Other keys scroll the text.
        if ((keys & 4) != 0) {
            level--;
            if (level < 1) level = levelCount;
            showLevel(false);
            return false;
        } else if ((keys & 0x20) != 0) {
            level++;
            if (level > levelCount) level = 1;
            showLevel(false);
            return false;
        }
        
        textView.onKey(x, keys, delta);
        return false;
    }
}
