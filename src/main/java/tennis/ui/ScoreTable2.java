/*
 * Scrollable high-score table drawn as a framed button. The constructor fits as many rows as the
 * height limit allows, and setScores takes a Vector of NamedScore and sizes the columns to the
 * widest text. paint draws a header row plus entries starting at scrollOffset, and handleKey moves
 * the window and sets the flags bits. Window row i shows entry i + scrollOffset, so an offset of
 * -1 puts the header first.
 */
package tennis.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import tennis.GameScreen;
import tennis.NamedScore;
import tennis.PlayerRecord;

public final class ScoreTable2 extends Button {
	/**
	 * Entry k is visible while scrollOffset <= k < scrollOffset + rowsVisible.
	 */
	private int scrollOffset = -1;
	private Vector scores;
	private PlayerRecord player;
	private GameScreen game = null;
	private int rowsVisible;

	// Column widths computed in setScores().
	private int numberWidth;
	private int nameWidth;
	private int pointsWidth;

	public ScoreTable2(final int centerX, final int centerY,
			final int maxWidth, final GameScreen game) {
		super(120, 150, game.imageCache);
		this.game = game;
		// After the first row each row shares a one-pixel border, so n rows take rowHeight +
		// (n-1)(rowHeight-1). With rowHeight 20 and maxWidth 120, the limit of 104 fits 5 rows at
		// height 96, since a sixth would need 115.
		int remaining = maxWidth - 16;
		int totalHeight = 0;
		rowsVisible = 0;
		while (true) {
			if (rowsVisible == 0)
				totalHeight += ImageCache.rowHeight;
			else
				totalHeight += ImageCache.rowHeight - 1;
			if (totalHeight > remaining)
				break;
			this.height = totalHeight;
			rowsVisible++;
		}
		this.originX = 120 - this.width / 2;
		this.originY = 150 - this.height / 2;
	}

	public final void paint(final Graphics g) {
		int drawY;
		g.translate(this.originX, this.originY);
		this.drawFrame(g);
		if (this.scores != null) {
			int rowY = 1;
			for (int i = 0; i < this.rowsVisible; ++i) {
				drawY = i + this.scrollOffset;
				if (drawY >= this.scores.size())
					break;

				// Row -1 is the header and has no score entry.
				final NamedScore score = (drawY != -1) ? (NamedScore) this.scores
						.elementAt(drawY)
						: null;

				if (drawY == -1) {
					g.setColor(ImageCache.themeLight);
					g.fillRect(1, rowY, this.width - 2, ImageCache.rowHeight - 2);
				} else if (score.points == this.player.score && score.name.equals(this.player.name)) {
					g.setColor(ImageCache.themeLight);
					g.fillRect(1, rowY, this.width - 2, ImageCache.rowHeight - 2);
				}

				rowY += 2;
				final int x1 = 1 + this.numberWidth;
				String s = (drawY == -1) ? "#" : Integer.toString(score.rank);
				font.draw(g, s, x1 - 2, rowY + 4, 8);
				final int x2 = x1 + 2;
				s = (drawY == -1) ? "Name" : score.name;
				font.draw(g, s, x2 + 5, rowY + 4, 4);
				final int x3 = this.width - 2 - 1;
				s = (drawY == -1) ? "Pts" : Integer.toString(score.points);
				font.draw(g, s, x3 - 35, rowY + 4, 4);
				this.drawOutline(g, 0, rowY - 2 - 1, this.width - 1, ImageCache.rowHeight - 1);
				// Each row advances lineHeight + 5 pixels: 2 above the text, lineHeight + 2 for
				// the text, then the one-pixel white separator.
				rowY += ImageCache.lineHeight + 2;
				g.setColor(16777215);
				g.drawLine(1, rowY, this.width - 4, rowY);
				++rowY;
			}
		}
		this.drawArrows(g);
		g.translate(-this.originX, -this.originY);
	}

	public final void setScores(final Vector scores) {
		this.scores = scores;
		this.player = this.game.roster.getSelectedPlayer();
		this.scrollOffset = -1;
		// The default width is 190, and the column sizing below may widen it.
		this.width = 120 + 70;

		// The header takes a row, so more than rowsVisible - 1 entries need scrolling, which flag
		// 4 marks.
		if (scores == null || scores.size() + 1 <= this.rowsVisible) {
			this.flags = 0;
		} else {
			this.flags = 4;
		}

		// Compute optimal column widths and resize the table to fit.
		this.numberWidth = font.measure("#");
		this.nameWidth = font.measure("Name");
		this.pointsWidth = font.measure("Pts");

		if (scores != null) {
			for (int i = 0; i < scores.size(); ++i) {
				final NamedScore entry = (NamedScore) scores.elementAt(i);
				int w;
				
				if ((w = font.measure(Integer.toString(entry.rank))) > this.numberWidth)
					this.numberWidth = w;
				if ((w = font.measure(entry.name)) > this.nameWidth)
					this.nameWidth = w;
				if ((w = font.measure(Integer.toString(entry.points))) > this.pointsWidth)
					this.pointsWidth = w;
			}
		}

		// Adds 4 pixels of padding to each column.
		this.numberWidth += 4;
		this.nameWidth += 4;
		this.pointsWidth += 4;

		int totalW;
		// Spare width goes to the name column; otherwise the table grows. Widths 10, 60 and 20 pad
		// to 14, 64 and 24, totalling 104 with the two border pixels, so nameWidth gains 86 and
		// reaches 150.
		if ((totalW = 1 + this.numberWidth + this.nameWidth + this.pointsWidth
				+ 1) < this.width)
			this.nameWidth += this.width - totalW;
		else
			this.width = totalW;

		// Recentres the table horizontally on the 240-pixel area after its width changes.
		this.originX = (240 - this.width) / 2;
	}

	public final boolean handleKey(final int keys) {
		// 0x2000010 is bits 4 and 25, which GameCanvas.keyToBit sets for key codes -7 and -11, and
		// either one returns true without scrolling.
		if ((keys & 0x2000010) != 0x0)
			return true;

		if (this.scores == null)
			return false;

		// 0x40 is 1 << Canvas.DOWN and 0x2 is 1 << Canvas.UP. Down stops once the last entry is in
		// view: with 10 entries and 5 rows it stops at offset 5, showing entries 5 to 9.
		if ((keys & 0x40) != 0x0) {
			if (this.scrollOffset + this.rowsVisible < this.scores.size())
				++this.scrollOffset;
		} else if ((keys & 0x2) != 0x0 && this.scrollOffset > -1) {
			--this.scrollOffset;
		}
		// The flags are rebuilt on every key: 8 while the header is scrolled off and 4 while
		// entries remain below.
		this.flags = 0;
		if (this.scrollOffset > -1)
			this.flags |= 0x8;
		if (this.scrollOffset + this.rowsVisible < this.scores.size())
			this.flags |= 0x4;
		return false;
	}

}
