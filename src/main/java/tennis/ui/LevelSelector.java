package tennis.ui;

import javax.microedition.lcdui.Graphics;

import tennis.GameScreen;
import tennis.Texts;

public final class LevelSelector {
    private static final int[] pageTexts = {
        1039, 1040,
        1041 };

    /**
     * page is 1-based in 1..pageCount, so the text index is page - 1.
     */
    private static final int pageCount = pageTexts.length;

    private int page = 1;
    private ScrollingText textView = null;
    private MainScreen host;

    public LevelSelector(GameScreen game, MainScreen screen) {
        this.host = screen;
        textView = new ScrollingText(120, 150, 190, 190, game.imageCache);
    }

    public final void paint(Graphics g) {
        textView.paint(g);
    }

    public final void showPage(boolean firstPage) {
        // Header reads "[page/pageCount]", for example "[2/3]". Passing true starts again at 1.
        if (firstPage) page = 1;
        host.showText(Texts.getText(1006) + " [" + page + "/" + pageCount + "]");
        textView.flags = 3;
        textView.stopAutoScroll(false);
        textView.setText(Texts.getText(pageTexts[page - 1]));
    }

    public final boolean onKey(int x, int keys, int delta) {
        // Left and right wrap around the pages. Other keys scroll the text.
        if ((keys & 4) != 0) {
            page--;
            if (page < 1) page = pageCount;
            showPage(false);
            return false;
        } else if ((keys & 0x20) != 0) {
            page++;
            if (page > pageCount) page = 1;
            showPage(false);
            return false;
        }
        
        textView.onKey(x, keys, delta);
        return false;
    }
}
