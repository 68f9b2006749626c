package tennis.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.game.GameCanvas;

// menu button screen component

public class Button extends Widget {

	// display styling
	public BitmapFont font;
	public boolean selected = false;
	private int arrowWidth, arrowHeight;

	// displayed label and arrow flags
	protected String text = "";
	public int flags = 0;

	// arrow sprites
	private FrameSprite arrowSprite;

	// display default-sized button
	public Button(int x, int y, ImageCache imageCache) {
		// Width is always 190. x and y are the centre, so the origin moves back by half the size.
		super(x, y, 190, 0, imageCache);
		font = imageCache.font;

		// compute vertical placement and dimensions
		height = ImageCache.rowHeight;
		originX -= width / 2;
		originY -= height / 2;

		// create arrow sprite with four frames
		Image imageBuffer = imageCache.getImage(0);
		// The arrow image holds four equal frames side by side: 0 right, 1 left, 2 down, 3 up.
		arrowSprite = new FrameSprite(imageBuffer, imageBuffer.getWidth() / 4, imageBuffer.getHeight());
		arrowWidth = arrowSprite.frameW;
		arrowHeight = arrowSprite.frameH;
	}

	// relabel button
	public void setText(String text) {
		this.text = text;
		visible = true;
	}

	// paint button
	public void paint(Graphics g) {
		if (!visible)
			return;

		// paint frame
		g.translate(originX, originY);
		drawFrame(g);

		// paint label and arrows
		drawLabel(g);
		drawArrows(g);

		g.translate(-originX, -originY);
	}

	protected final void drawLabel(Graphics g) {

		// draw centered label using default font
		int centerX = width / 2, centerY = 0;
		// Uses the cache line height while GameCanvas.running, otherwise the height of
		// Screen.font.
		if (GameCanvas.running)
			centerY = (height - ImageCache.lineHeight) / 2;
		else
			centerY = (height - MainScreen.font.getHeight()) / 2;

		font.draw(g, text, centerX, centerY + 4, 1);
	}

	// draw arrows as specified by flags
	protected final void drawArrows(Graphics g) {
		// Flag bits are 1 right, 2 left, 4 down and 8 up. Each arrow box is drawn outside the
		// label area, in coordinates already translated to the button origin.
		if ((flags & 1) != 0) {

			// draw arrow border
			drawOutline(g, width - 1, 0, arrowWidth + 1, height - 1);

			// fill arrow background
			g.setColor(selected ? ImageCache.themeLight : ImageCache.themeDark);
			g.fillRect(width, 1, arrowWidth, height - 2);

			// draw right arrow
			arrowSprite.setFrame(0);
			arrowSprite.setPosition(width, (height - arrowHeight) / 2);
			arrowSprite.paint(g);
		}
		if ((flags & 2) != 0) {

			// draw arrow border
			drawOutline(g, -arrowWidth - 1, 0, arrowWidth + 1, height - 1);

			// fill arrow background
			g.setColor(selected ? ImageCache.themeLight : ImageCache.themeDark);
			g.fillRect(-arrowWidth, 1, arrowWidth, height - 2);

			// draw left arrow
			arrowSprite.setFrame(1);
			arrowSprite.setPosition(-arrowWidth, (height - arrowHeight) / 2);
			arrowSprite.paint(g);
		}
		if ((flags & 4) != 0) {

			// draw arrow border
			drawOutline(g, 0, height - 1, width - 1, arrowHeight + 1);

			// fill arrow background
			g.setColor(selected ? ImageCache.themeLight : ImageCache.themeDark);
			g.fillRect(1, height, width - 2, arrowHeight);

			// draw down arrow
			arrowSprite.setFrame(2);
			arrowSprite.setPosition((width - arrowWidth) / 2, height);
			arrowSprite.paint(g);
		}
		if ((flags & 8) != 0) {

			// draw arrow border
			drawOutline(g, 0, -arrowHeight - 1, width - 1, arrowHeight + 1);

			// fill arrow background
			g.setColor(selected ? ImageCache.themeLight : ImageCache.themeDark);
			g.fillRect(1, -arrowHeight, width - 2, arrowHeight);

			// draw up arrow
			arrowSprite.setFrame(3);
			arrowSprite.setPosition((width - arrowWidth) / 2, -arrowHeight);
			arrowSprite.paint(g);
		}
	}

	// draw standard button frame
	protected final void drawFrame(Graphics g) {

		// fill background
		g.setColor(selected ? ImageCache.themeLight : ImageCache.themeDark);
		// drawRect spans w + 1 by h + 1 pixels, so this fill covers exactly the inside of the
		// outline below.
		g.fillRect(1, 1, width + 3, height - 2);

		// draw outline
		drawOutline(g, 0, 0, width + 4, height - 1);
	}

	// draw white outline for specified shape
	protected static void drawOutline(Graphics g, int x, int y, int w, int h) {
		// A zero or negative size draws nothing, so a button with height 0 shows no frame.
		if ((w <= 0) || (h <= 0))
			return;

		g.setColor(16777215);
		g.drawRect(x, y, w, h);
	}
}
