/*
 * Draws text with a bitmap font read from a resource. loadFont must run first, because it reads
 * the character list, advance widths and glyph bitmaps that drawString and stringPixelLength use.
 * Each glyph is rows by cols bytes, and each byte holds eight pixels with the high bit leftmost.
 * Glyphs are drawn one pixel at a time.
 */
package tennis;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class MatrixFont {

	private String charset = "";
	private int rows;
	private int cols;
	private int bytesPerChar;
	private int charCount;
	private int totalBytes;
	private int spaceWidth;
	private int[] wideWidths;
	private int[] glyphData;
	private int[] charBuffer;
	public static MatrixFont instance;

	public final void loadFont(String path) {
		try {
			InputStream is = getClass().getResourceAsStream(path);
			DataInputStream dis = new DataInputStream(is);

			// The header is read in this order: rows, bytes per row, a two-byte character count,
			// the characters as two-byte values, the narrow advance, two more widths, then the
			// bytes of every glyph.
			rows = is.read();
			cols = is.read();
			bytesPerChar = rows * cols;
			charBuffer = new int[bytesPerChar];

			charCount = (is.read() << 8) + is.read();
			totalBytes = charCount * rows * cols;

			for (int i = 0; i < charCount; i++) {
				char c = dis.readChar();
				charset += c;
			}

			spaceWidth = is.read();

			wideWidths = new int[2];
			for (int i = 0; i < 2; i++) {
				wideWidths[i] = is.read();
			}

			glyphData = new int[totalBytes];
			for (int i = 0; i < totalBytes; i++) {
				glyphData[i] = is.read();
			}

			System.out.println("load MatrixFontData Succeed!");
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void drawString(Graphics g, String text, int x, int y,
			int anchor) {
		int len = text.length();
		int offset = 0;

		int lineWidth = stringPixelLength(text);
		// HCENTER shifts the text left by half the measured width and RIGHT by all of it; any
		// other anchor draws from x.
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= lineWidth / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= lineWidth;
		}
		// wideWidths[1] lifts the drawing start above y.
		int baseY = y - wideWidths[1];

		for (int i = 0; i < len; i++) {
			char ch = text.charAt(i);
			int idx = charset.indexOf(ch);

			// Unknown characters use the last glyph of the font
			if (idx == -1) {
				System.arraycopy(glyphData, (charCount - 1) * bytesPerChar,
						charBuffer, 0, bytesPerChar);
			} else {
				System.arraycopy(glyphData, idx * bytesPerChar, charBuffer, 0,
						bytesPerChar);
			}

			// Both cases draw the same way and only the advance differs, matching
			// stringPixelLength so that centered and right-aligned text lines up.
			if (ch < 127) {
				drawGlyph(g, x + offset, baseY);
				offset += spaceWidth;
			} else {
				drawGlyph(g, x + offset, baseY);
				offset += wideWidths[0];
			}
		}
	}

	private void drawGlyph(Graphics g, int x, int y) {
		for (int row = 0; row < rows; row++) {
			for (int block = 0; block < cols; block++) {
				int base = (row * cols + block);
				for (int bit = 0; bit < 8; bit++) {
					// A one-point drawLine plots a single pixel. block << 3 places each byte eight
					// pixels right of the one before, so cols 2 gives a glyph 16 pixels wide.
					if ((charBuffer[base] & (0x80 >> bit)) != 0) {
						g.drawLine(x + (block << 3) + bit, y + row, x
								+ (block << 3) + bit, y + row);
					}
				}
			}
		}
	}

	private int stringPixelLength(String text) {
		int w = 0;
		int len = text.length();
		for (int i = 0; i < len; i++) {
			char c = text.charAt(i);
			if (c >= 127) {
				w += wideWidths[0];
			} else {
				w += spaceWidth;
			}
		}
		return w;
	}
}
