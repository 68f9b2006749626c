/*
 * Full-screen canvas that turns key events into a bitmask in keyMask and centres a fixed 240 by
 * 320 drawing area on the real screen. Painting is handed to GameEngine.paintGame. keyPressed and
 * keyReleased set and clear the bits that keyToBit builds, so the game reads every held key from
 * one int. Static fields hold the screen size and run, pause and exit flags shared with other
 * code. hideNotify writes the exit flag and MainScreen state.
 */
package app.game;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tennis.GameEngine;
import tennis.ui.MainScreen;

public final class GameCanvas extends FullCanvas {

	private static int screenWidth;
	private static int screenHeight;
	private GameEngine game = null;
	public int keyMask = 0;
	private int offsetX;
	private int offsetY;
	public static boolean running = true;
	public static boolean paused = false;
	public static int screenState = 0;
	public static int hideCount = -1;
	public static boolean exitRequested = false;

	public GameCanvas(final GameEngine game) {
		this.game = game;
		GameCanvas.screenWidth = this.getWidth();
		GameCanvas.screenHeight = this.getHeight();
		// The offsets centre the 240x320 area: a 360x640 screen gives (121/2, 321/2) = (60, 160),
		// and a smaller screen gives negative offsets, which crop both sides.
		this.offsetX = (GameCanvas.screenWidth + 1 - 240) / 2;
		this.offsetY = (GameCanvas.screenHeight + 1 - 320) / 2;
	}

	/**
	 * Combines two bits: 1 << getGameAction for the key, and a fixed bit from the switch. Soft
	 * keys -6, -7 and -8 go to bits 3, 4 and 7, -11 to 25, pound to 24, star to 23 and digits to
	 * 13 through 22, so KEY_NUM5 gives bit 18. getGameAction throws for codes it cannot map, and
	 * the empty catch absorbs that.
	 */
	private int keyToBit(final int keyCode) {
		int bitmask = 0;
		int bit = 0;
		try {
			if ((bit = this.getGameAction(keyCode)) != 0) {
				bitmask = 1 << bit;
			}
		} catch (Exception ex) {
		}
		switch (keyCode) {
		case -6: {
			bit = 3;
			break;
		}
		case -7: {
			bit = 4;
			break;
		}
		case -8: {
			bit = 7;
			break;
		}
		case -11: {
			bit = 25;
			break;
		}
		case KEY_POUND: {
			bit = 24;
			break;
		}
		case KEY_STAR: {
			bit = 23;
			break;
		}
		default: {
			if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
				bit = 13 + (keyCode - KEY_NUM0);
				break;
			}
			bit = 0;
			break;
		}
		}
		if (bit != 0) {
			bitmask |= 1 << bit;
		}
		return bitmask;
	}

	protected final void keyPressed(final int keyCode) {
		// Key code -10 is dropped before it can set any bit.
		if (keyCode == -10)
			return;
		this.keyMask |= this.keyToBit(keyCode);
	}

	public final void keyReleased(final int keyCode) {
		// Clears every bit the key maps to, including a game-action bit that another held key may
		// share.
		this.keyMask &= ~this.keyToBit(keyCode);
	}

	public final void clearKeys() {
		this.keyMask = 0;
	}

	public final void showNotify() {
	}

	public final void hideNotify() {
		// Runs only while hideCount is -1, and the increment makes later hides do nothing until
		// hideCount is set back to -1.
		if (GameCanvas.hideCount == -1) {
			++GameCanvas.hideCount;
			this.game.volume = 0;
			MainScreen.returnState = MainScreen.state;
			if (this.game.active) {
				MainScreen.state = 399;
				this.keyMask = 0;
			} else {
				this.keyMask = 0;
				GameCanvas.exitRequested = true;
			}
		}
	}

	public final void paint(final Graphics graphics) {
		if (this.offsetX != 0) {
			graphics.translate(this.offsetX, 0);
		}
		if (this.offsetY != 0) {
			graphics.translate(0, this.offsetY);
		}
		this.game.paintGame(graphics);
		if (this.offsetY != 0) {
			graphics.translate(0, -this.offsetY);
		}
		if (this.offsetX != 0) {
			graphics.translate(-this.offsetX, 0);
		}
		// The translations are undone first so the clip and the border bars use screen
		// coordinates.
		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		// Black bars fill the space outside the 240x320 area, and only on axes where the offset is
		// positive.
		if (this.offsetY > 0) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, GameCanvas.screenWidth, this.offsetY);
			graphics.fillRect(0, this.offsetY + 320, GameCanvas.screenWidth,
					GameCanvas.screenHeight - this.offsetY - 320);
		}
		if (this.offsetX != 0 && this.offsetX > 0) {
			graphics.setColor(0);
			graphics.fillRect(0, this.offsetY, this.offsetX, 320);
			graphics.fillRect(240 + this.offsetX, this.offsetY,
					GameCanvas.screenWidth - this.offsetX - 240, 320);
		}
	}

	public final void repaintNow() {
		this.repaint();
		// serviceRepaints blocks until the pending paint has run.
		this.serviceRepaints();
	}

	public static void drawBanner(final Graphics g, final Image img,
			final int y, final int k) {
		// Anchor 0 draws from the image's top-left corner, at horizontal position y and fixed
		// vertical position 28.
		g.drawImage(img, y, 28, 0);
	}
}
