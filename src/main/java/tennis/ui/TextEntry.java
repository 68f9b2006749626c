package tennis.ui;

import javax.microedition.lcdui.Graphics;
import tennis.FixedMath;

public final class TextEntry extends Button {

	// input text length limits
	private int minLength = 0, maxLength = 20;

	// 0 any character, 1 upper case, 2 digits
	private int inputMode = 0;

	// text cursor blink flag and timer
	public boolean cursorVisible = true;
	private static final int	blinkTime = FixedMath.fromParts(1, 1000),
								blinkHalf = blinkTime / 2,
								repeatDelay = FixedMath.toFixed(2);

	// initialize displayed time to blink time
	private int blinkCounter = blinkHalf;

	// width of current text
	private int textWidth = 0;

	// current input text
	private StringBuffer buffer = new StringBuffer();

	// letters assigned to each key
	private static final char[] 
								spaceChars	= {' ', '0'},
								symbolChars	= {'.', '\'', '1', '-', '@', '_', '+', '*', '#'},
								abcChars	= {'a', 'b', 'c', 'A', 'B', 'C', '2'},
								defChars	= {'d', 'e', 'f', 'D', 'E', 'F', '3'},
								ghiChars	= {'g', 'h', 'i', 'G', 'H', 'I', '4'},
								jklChars	= {'j', 'k', 'l', 'J', 'K', 'L', '5'},
								mnoChars	= {'m', 'n', 'o', 'M', 'N', 'O', '6'},
								pqrsChars	= {'p', 'q', 'r', 's', 'P', 'Q', 'R', 'S', '7'},
								tuvChars	= {'t', 'u', 'v', 'T', 'U', 'V', '8'},
								wxyzChars	= {'w', 'x', 'y', 'z', 'W', 'X', 'Y', 'Z', '9'};

	// index in character list and last key pressed
	private int charIndex = 0, lastKey;

	public TextEntry(int x, int y, ImageCache imageCache) {

		// initialize button
		super(120, 150, imageCache);
	}

	// set input text length limits
	public final void setMaxLength(int minLength, int maxLength) {
		this.minLength = 0;
		this.maxLength = maxLength;
		if (buffer.length() > maxLength) {
			// Existing text is cut to the new limit.
			buffer.setLength(maxLength);
			syncText();
		}
	}

	// select upper case entry mode
	public final void setInputMode(int inputMode) {
		this.inputMode = 1;
	}

	// set text and restart animation
	public final void setText(String text) {
		this.text = text;
		buffer.setLength(0);
		buffer.append(text);
		textWidth = font.measure(text);
		cursorVisible = true;
		blinkCounter = blinkHalf;
		// lastKey is cleared so the next key press starts a new character.
		lastKey = 0;
	}

	// reflect buffer changes to text and cursor position
	private void syncText() {
		text = buffer.toString();
		textWidth = font.measure(text);
	}

	// paint text entry button and text cursor
	public final void paint(Graphics g) {

		// base renderer
		g.translate(originX, originY);
		drawFrame(g);
		drawLabel(g);

		// display blinking text cursor
		if (cursorVisible) {
			// Just right of the label, which drawLabel centres at width / 2; e.g. width 190 and
			// text 40 wide put the cursor at x 116.
			int cursorPosition = (width + textWidth) / 2 + 1;
			g.drawLine(cursorPosition, 3, cursorPosition, 3 + ImageCache.lineHeight - 1);
		}
		g.translate(-originX, -originY);
	}

	// add character to current input
	public final boolean handleKey(int repeatKeys, int dt) {

		// update cursor blink time
		blinkCounter -= dt;
		// After a key press blinkCounter holds repeatDelay. When it runs out, lastKey is cleared,
		// so the next press of the same key starts a new character instead of cycling. Adding
		// blinkHalf keeps any overshoot.
		if (blinkCounter <= 0) {

			// reset cursor flag after key repeat
			if (lastKey != 0) {
				cursorVisible = true;
				lastKey = 0;
			}
			else {
				cursorVisible = !cursorVisible;
			}
			blinkCounter += blinkHalf;
		}

		// process fire key
		if ((repeatKeys & 8) != 0)
			return true;

		// process number keys
		if ((repeatKeys & 0x7fe000) != 0) {
			// Bits 8192 to 4194304 are the ten number keys. If more than one is held, no case
			// matches and nothing is typed.
			int keyValue = repeatKeys & 0x7fe000;

			// get character list assigned to current key
			char[] charList = null;
			switch (keyValue) {
				case 8192:		charList = spaceChars; break;
				case 16384:		charList = symbolChars; break;
				case 32768:		charList = abcChars; break;
				case 65536:		charList = defChars; break;
				case 131072:	charList = ghiChars; break;
				case 262144:	charList = jklChars; break;
				case 524288:	charList = mnoChars; break;
				case 1048576:	charList = pqrsChars; break;
				case 2097152:	charList = tuvChars; break;
				case 4194304:	charList = wxyzChars; break;
				default:
					break;
			}
			if (charList != null) {

				// check if previous character is being edited
				if ((keyValue == lastKey) && (inputMode != 2) && (buffer.length() > 0)) {

					// restart repeat delay
					blinkCounter = repeatDelay;

					// cycle current character
					charIndex++;
					// Wrapping through findCharIndex keeps the mode; e.g. upper case on abcChars
					// cycles indices 3 to 6 ('A', 'B', 'C', '2') and back to 3.
					if (charIndex >= charList.length) {

						// wrap to first character matching input mode
						charIndex = findCharIndex(charList);
					}

					// update character at end of text
					buffer.setCharAt(buffer.length() - 1, charList[charIndex]);
				}
				else {
					// A different key, digit mode or an empty buffer starts a new character. At
					// maxLength it replaces the last one.
					charIndex = findCharIndex(charList);
					lastKey = keyValue;
	
					// hide cursor and start repeat delay
					cursorVisible = false;
					blinkCounter = repeatDelay;

					// append character to end of text
					if (buffer.length() < maxLength)
						buffer.append(charList[charIndex]);
					else
						buffer.setCharAt(buffer.length() - 1, charList[charIndex]);
				}
				syncText();
			}
		}
		else
		if ((repeatKeys & 0x84) != 0) {

			// remove last character from text
			if (buffer.length() > minLength) {
				// Never shortens the text below minLength. The next key press starts a new character.
				buffer.setLength(buffer.length() - 1);
				lastKey = 0;
				syncText();
			}
		}
		else
		if ((repeatKeys & 0x1800020) != 0) {

			// finish editing the last character
			if (lastKey != 0) {
				// The first press confirms a character still being cycled. Only a later press adds
				// a space, replacing the last character once maxLength is reached.
				lastKey = 0;
				cursorVisible = true;
				blinkCounter = blinkHalf;
			}
			else {
				// append space to end of text
				if (buffer.length() < maxLength)
					buffer.append(' ');
				else
					buffer.setCharAt(buffer.length() - 1, ' ');
			}
			syncText();
		}

		return false;
	}

	// find first character matching entry field mode
	private int findCharIndex(char[] charList) {
		int i;
		// Mode 0 always takes the first entry. Modes 1 and 2 take the first upper-case letter or
		// digit, or 0 when the list has none; e.g. symbolChars in mode 1 gives '.'.
		for (i = 0; i < charList.length; i++) {
			switch (inputMode) {
				case 1:
					// check for first upper case character
					if ((charList[i] >= 'A') && (charList[i] <= 'Z'))
						return i;
					break;
				case 2:
					// check for first digit
					if ((charList[i] >= '0') && (charList[i] <= '9'))
						return i;
					break;
				default:
					return 0;
			}
		}
		return 0;
	}
}
