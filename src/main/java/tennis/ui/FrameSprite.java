/*
 * Draws one cell of a sprite sheet laid out in a grid. setFrame turns a frame number into a
 * negative offset for the whole sheet. paint then clips to a frameW by frameH window at the
 * position minus the origin, so only that cell shows. Position, origin and frame can be set in any
 * order before paint.
 */
package tennis.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Frame-based sprite rendering
public final class FrameSprite
{
	public int x;
	public int y;
	public int frameW;
	public int frameH;
	private int originX;
	private int originY;
	private Image image;
	private int imageWidth;
	private int columns;
	private int drawX;
	private int drawY;

	public FrameSprite(Image image, int frameWidth, int frameHeight)
	{
		x = 0;
		y = 0;
		frameW = 0;
		frameH = 0;
		originX = 0;
		originY = 0;
		this.image = null;
		imageWidth = 0;
		columns = 0;
		drawX = 0;
		drawY = 0;
		this.image = image;
		imageWidth = image.getWidth();
		image.getHeight();
		frameW = frameWidth;
		frameH = frameHeight;
		// Frames fill the sheet row by row, so this is the number of whole frames per row; a zero
		// frame width throws ArithmeticException here.
		columns = imageWidth / frameW;
	}

	public final void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public final void paint(Graphics gfx)
	{
		int clipX = gfx.getClipX();
		int clipY = gfx.getClipY();
		int clipWidth = gfx.getClipWidth();
		int clipHeight = gfx.getClipHeight();
		int absX = x - originX;
		int absY = y - originY;
		// setClip replaces the caller's clip instead of intersecting it, so the clip is saved
		// above and restored afterwards.
		gfx.setClip(absX, absY, frameW, frameH);
		gfx.drawImage(image, drawX + absX, drawY + absY, Graphics.TOP | Graphics.LEFT);
		gfx.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public final void setFrame(int frame)
	{
		// Example: with 4 columns and 16 by 16 frames, frame 5 is column 1, row 1, so the sheet is
		// drawn 16 pixels left and 16 pixels up.
		drawX = -(frame % columns) * frameW;
		drawY = -(frame / columns) * frameH;
	}

	public final void setOrigin(int originX, int originY)
	{
		this.originX = originX;
		this.originY = originY;
	}
}
