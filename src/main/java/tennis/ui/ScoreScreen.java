/*
 * Shows a scrolling text panel drawn with the shared image cache: refresh loads
 * Texts.getCompanyInfo when Texts.isChinese is set and an empty list otherwise, draw paints it,
 * and handleKey forwards keys and always returns false.
 */
package tennis.ui;

import javax.microedition.lcdui.Graphics;

import tennis.GameScreen;
import tennis.Texts;

public final class ScoreScreen {
	private ScrollingText table;

	public ScoreScreen(final GameScreen game) {
		this.table = new ScrollingText(120, 150, 190, 190, game.imageCache);
	}

	public final void draw(final Graphics g) {
		this.table.paint(g);
	}

	public final void refresh() {
		if (Texts.isChinese)
			this.table.setItems(Texts.getCompanyInfo());
		else
			this.table.setItems(Texts.emptyStringArray());
	}

	public final boolean handleKey(final int heldKeys, final int pressedKeys, final int elapsed) {
		this.table.onKey(heldKeys, pressedKeys, elapsed);
		return false;
	}
}
