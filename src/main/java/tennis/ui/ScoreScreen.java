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
		if (Texts.isMainMenu)
			this.table.setItems(Texts.getCompanyInfo());
		else
			this.table.setItems(Texts.emptyStringArray());
	}

	public final boolean handleTouch(final int x, final int y, final int action) {
		this.table.onKey(x, y, action);
		return false;
	}
}
