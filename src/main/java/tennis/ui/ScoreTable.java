package tennis.ui;

import javax.microedition.lcdui.Graphics;
import tennis.GameScreen;
import tennis.PlayerRecord;
import tennis.ScoreKeeper;
import tennis.Tournament;

/**
 * Shows one match per row, two players per row, with up and down arrows when matches lie outside
 * the visible rows.
 */
public final class ScoreTable extends Button {

	// index of top-most displayed match row
	private int scrollOffset = 0;

	// height of each row and number of visible rows
	private int rowHeight = 0, visibleRows;
	
	// match data to display
	private Tournament match = null;

	// highlight button used to paint background
	private Button highlight = null;

	// rank and score table columns
	private int rankX, scoreX, numberWidth, centerX;

	public ScoreTable(int x, int y, int height, GameScreen owner) {
		super(120, 150, owner.imageCache);
		height -= 16;

		// row highlight rectangle
		highlight = new Button(0, 0, display);

		// each row holds two text lines
		rowHeight = 2 * ImageCache.rowHeight - 1;

		// compute number of visible rows
		int total = 0;
		visibleRows = 0;
		highlight.width = width;
		highlight.height = rowHeight;
		highlight.originX = 0;
		// Rows are 2 pixels apart, so each row after the first costs rowHeight + 2. The loop stops
		// before the total passes the available height. Example: rowHeight 21 and height 100 give
		// 21, 44, 67, 90, then 113 stops, leaving 4 rows and a table height of 90. If not even one
		// row fits, visibleRows stays 0.
		for (;;) {
			if (total != 0)
				total += 2;

			total += rowHeight;
			if (total > height)
				break;

			this.height = total;
			visibleRows++;
		}

		// Align score table vertically and horizontally
		originY = 150 - this.height/2;
		originX = 120 - this.width/2;
		centerX = 120;
	}

	public final void paint(Graphics g) {
		g.translate(originX, originY);

		// vertical position, row number, half row height
		int top = 0;
		int row = -1;
		int bottom = rowHeight / 2;

		// Row -1 is the slot for the up arrow and row visibleRows the slot for the down arrow; the
		// rows in between each show one match.
		for (; row <= visibleRows; row++) {

			// index of first player in this row
			int index = 2 * (row + scrollOffset);
			// Cleared first so the arrow boxes are never painted in the highlighted colour.
			highlight.selected = false;
			if (index >= match.playerCount)
				break;

			if (row == -1) {

				// paint top arrow
				if ((flags & 8) != 0) {
					highlight.flags = 8;
					// Zero height leaves the frame fill and outline empty, so only the arrow box
					// is drawn, just above the first row.
					highlight.height = 0;
					highlight.originY = -2;
					highlight.paint(g);
				}
				continue;
			}

			if (row == visibleRows) {

				// paint bottom arrow
				if ((flags & 4) != 0) {
					highlight.flags = 4;
					highlight.height = 0;
					highlight.originY = top;
					highlight.paint(g);
				}
				continue;
			}

			// paint row background, highlighted for the human player's match
			highlight.selected = (index / 2) == match.humanMatch;
			highlight.flags = 0;
			highlight.height = rowHeight;
			highlight.originY = top;
			highlight.paint(g);

			// paint row column lines
			g.setColor(16777215);
			g.drawLine(scoreX - 2 - 1, top + 1, scoreX - 2 - 1, top + rowHeight - 1);
			g.drawLine(1, top + bottom, width - 2, top + bottom);
			top += 3;

			// paint two player rows
			drawRow(g, index, top - 2, top, bottom);
			// The second player line sits lineHeight + 5 below the first; topLine is 2 above each
			// text top, so column lines start above the digits.
			int next = top + (ImageCache.lineHeight + 2 + 1 + 2);
			index++;
			drawRow(g, index, next - 2, next, bottom);
			top = next + (ImageCache.lineHeight + 2 + 1 + 2);
		}
		g.translate(-originX, -originY);
	}

	private void drawRow(Graphics g, int index, int topLine, int top, int bottom) {

		// retrieve player and match data
		PlayerRecord player = match.players[index];
		ScoreKeeper controller = match.controllers[index];

		// paint player rank
		font.draw(g, Integer.toString(player.rank), rankX, top + 4, 1);

		// paint player last name
		font.draw(g, player.getLastName(), scoreX, top + 4, 0);

		// draw score entries from right to left
		int numberHalf = numberWidth / 2;
		// x of the rightmost set column divider. The last set is drawn first, and each step left
		// is numberWidth + 5 pixels, the same width setModel reserves per column.
		int col = width - 1 - 2 - numberWidth - 2 - 1;
		// With no controller, sets is 0 and no score columns are drawn.
		int sets = (controller == null) ? 0 : controller.setNumber;
		while (sets >= 1) {

			// draw column line
			g.drawLine(col, topLine, col, topLine + bottom - 2);

			// display set score
			String text = (controller == null) ? "0" : Integer.toString(controller.gamesInSet(sets));
			font.draw(g, text, col + 1 + 2 + numberHalf, top + 4, 1);
			col -= numberWidth + 2 + 1 + 2;
			sets--;
		}
	}

	// attach to score data model
	public final void setModel(Tournament match) {

		// set score data model
		this.match = match;

		// scroll if the human player's match won't fit in view
		if ((match.humanMatch != -1) && ((match.playerCount / 2) > visibleRows)) {

			// attempt to center match vertically
			scrollOffset = match.humanMatch - visibleRows / 2;

			// adjust boundaries
			if (scrollOffset < 0)
				scrollOffset = 0;
			else
			if ((scrollOffset + visibleRows) > (match.playerCount / 2))
				scrollOffset = match.playerCount / 2 - visibleRows;
		}
		else
			scrollOffset = 0;

		// update arrow flags
		flags = 0;
		// scrollOffset is now within 0 to matchCount - visibleRows. Example: 10 matches, 4 visible
		// rows and humanMatch 9 give 9 - 2 = 7, clamped to 6. Flag 8 (up arrow) and flag 4 (down
		// arrow) appear only when matches lie beyond that edge.
		if (scrollOffset > 0)
			flags |= 8;

		if ((scrollOffset + visibleRows) < (match.playerCount / 2))
			flags |= 4;

		// measure longest player name
		int i, nameWidth = 0;
		for (i = 0; i < match.playerCount; i++) {

			// measure player last name
			int w;
			if ((w = font.measure(match.players[i].getLastName())) > nameWidth)
				nameWidth = w;
		}

		// maximum rank is "00"
		int rankWidth = font.measure("00");

		// rankX is the centre of a column wide enough for a two-digit rank. scoreX, where names
		// start, lies past that column and its divider.
		rankX = 3 + (rankWidth / 2);
		scoreX = rankWidth + 3 + 2 + 1 + 2;

		// compute width for column of score digit
		numberWidth = font.measure("0");

		// Leaves room for five set columns of numberWidth + 5 pixels each; e.g. numberWidth 6 adds
		// 55 pixels.
		width = scoreX + 1 + 2 + nameWidth + 2 + 1 + (5 * (numberWidth + 4 + 1));

		// Re-centred on x 120, since width depends on the longest name.
		originX = centerX - width / 2;
		highlight.width = width;
	}

	// scroll table up or down
	public final boolean handleKey(int keysPressed) {

		// Keys are ignored until setModel has been called.
		if (match == null)
			return false;

		// 0x40 scrolls down and 2 scrolls up, each stopping at the ends of the match list.
		if ((keysPressed & 0x40) != 0) {
			if ((scrollOffset + visibleRows) < (match.playerCount / 2))
				scrollOffset++;
		}
		else
		if ((keysPressed & 2) != 0) {
			if (scrollOffset > 0)
				scrollOffset--;
		}
		else
			return false;

		// update arrow flags
		flags = 0;
		if (scrollOffset > 0)
			flags |= 8;

		if ((scrollOffset + visibleRows) < (match.playerCount / 2))
			flags |= 4;

		// Returns false whether or not the table scrolled.
		return false;
	}
}
