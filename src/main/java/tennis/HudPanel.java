/*
 * Holds the in-match overlay: a scoreboard, a scrolling status bar and a message banner, all built
 * from the engine's image cache. setMatch fills the scoreboard and slides the bar in, and reset
 * hides the scoreboard and slides the bar out. paint and update touch only the parts that are
 * visible, and the scoreboard's visibility also decides whether the status bar is drawn or
 * updated.
 */
package tennis;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import tennis.ui.MessageBanner;
import tennis.ui.ScrollLabel;
import tennis.ui.StatsPanel;

public final class HudPanel {
    private StatsPanel scoreboard;
    private MessageBanner messageBox;
    private ScrollLabel statusBar;

    public HudPanel(GameEngine engine) {
        scoreboard = new StatsPanel(2, 318, engine);
        Image hudImage = engine.imageCache.getImage(0);
        // Places the status bar just above the bottom edge from the HUD image height. A height of
        // 20 gives y 299; the bar then sits at 297 and is 24 pixels wide.
        int statusBarY = 320 - (hudImage.getHeight() + 2) + 1;
        statusBar = new ScrollLabel(238, statusBarY - 2, engine.imageCache, null, true);
        statusBar.collapse(0);
        statusBar.resize(4 + hudImage.getHeight());
        statusBar.flags = 4;
        messageBox = new MessageBanner(120, 150, engine.imageCache);
    }

    public final void showMessage(String text) {
        messageBox.show(text);
    }

    public final void hideMessage() {
        messageBox.visible = false;
    }

    public final void setMatch(PlayerRecord home, PlayerRecord away, ScoreKeeper homeScore, ScoreKeeper awayScore) {
        scoreboard.layout(home, away, homeScore, awayScore);
        statusBar.slideIn(true);
    }

    public final void reset() {
        scoreboard.hide();
        statusBar.slideOut();
    }

    /**
     * Draws the banner first, then the status bar, then the scoreboard, so the scoreboard ends up
     * on top where they overlap.
     */
    public final void paint(Graphics g) {
        if (messageBox.visible) {
            messageBox.paint(g);
        }
        if (scoreboard.visible) {
            statusBar.paint(g);
            scoreboard.paint(g);
        }
    }

    public final void update(int dt) {
        if (messageBox.visible) {
            messageBox.update(dt);
        }
        // The status bar has no visibility check of its own; it is updated and painted only while
        // the scoreboard is visible.
        if (scoreboard.visible) {
            scoreboard.update(dt);
            statusBar.update(dt);
        }
    }
}
