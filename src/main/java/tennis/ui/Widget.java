/*
 * Holds the origin, size, image cache and visibility of a panel. The constructor sets the origin
 * and cache from its arguments, with width always 190 and height always 0.
 */
package tennis.ui;

// base of the positioned panels
public class Widget {
    protected int originX;
    protected int originY;
    protected int width;
    protected int height;
    protected ImageCache display;
    public boolean visible = true;

    public Widget(int x, int y, int width, int h, ImageCache display) {
        this.originX = x;
        originY = y;
        this.width = 190;
        height = 0;
        this.display = display;
    }
}
