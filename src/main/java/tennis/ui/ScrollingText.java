/*
 * Draws text word-wrapped into lines inside a frame and clipped to a view 6 pixels smaller than
 * the box. setText splits the text into lines, and setItems measures the lines, centers them and
 * resets the scroll. In auto mode, the default, onKey moves the text upward over time and paint
 * restarts it from the bottom once it has left the top. After stopAutoScroll, the text moves one
 * line per key, and clampScroll sets the flag bits for the arrows.
 */
package tennis.ui;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import tennis.FixedMath;

public final class ScrollingText extends Button {
    private String[] items = null;
    public int scrollOffset = 0;
    private int scrollVelocity = 0;
    /**
     * A fixed-point rate that onKey multiplies by delta. Bit 0x40 of keyCode makes it ten times
     * faster.
     */
    private int scrollSpeed = FixedMath.toFixed(10);
    /**
     * Only stopAutoScroll changes this, and it sets it to false.
     */
    private boolean autoScroll = true;
    private int textWidth = 0;
    private int viewHeight = 0;
    private int textX = 3;
    private int contentHeight = 0;
    private int lineHeight = 0;

    /**
     * x is unused, and the box is centered on x 120 and on y. width 190 and height 95 at y 150
     * give origin 25, 103. The view is the box less 6.
     */
    public ScrollingText(int x, int y, int width, int height, ImageCache images) {
        super(120, y, images);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.width = width;
        textWidth = width - 6;
        viewHeight = height - 6;
        this.height = height;
        originX = 120 - width / 2;
        originY = y - height / 2;
        lineHeight = ImageCache.lineHeight + 2;
    }

    public final void paint(Graphics g) {
        if (!visible) return;
        g.translate(originX, originY);
        drawFrame(g);

        g.setClip(3, 3, textWidth, viewHeight);

        // The line tops start at 3 + scrollOffset. A line is drawn only when its top lies between
        // 2 and height - lineHeight, and it is drawn 10 pixels lower while MainScreen.state is 6.
        int i = 3 + scrollOffset;
        for (int k = 0; k < items.length; k++) {
            if (i >= 2 && i < height - lineHeight) {
                if (i >= 2 && i < height - lineHeight && MainScreen.state != 6) {
                    font.draw(g, items[k], textX, i, 0);
                } else if (i >= 2 && i < height - lineHeight && MainScreen.state == 6) {
                    font.draw(g, items[k], textX, i + 10, 0);
                }
            }
            i += lineHeight;
        }
        // After the loop, i is below the last line. A negative i means the whole text has left the
        // top, so it starts again from the bottom.
        if (autoScroll && i < 0) {
            scrollOffset = height;
            scrollVelocity = FixedMath.toFixed(height);
        }
        g.setClip(-originX, -originY, 240, 320);
        drawArrows(g);
        g.translate(-originX, -originY);
    }

    public final boolean onKey(int keyCode, int keys, int delta) {
        if (!visible) return false;

        // Auto mode reads keyCode and manual mode reads keys. The velocity is fixed point, and the
        // offset is its integer part.
        if (autoScroll) {
            int k;
            if ((keyCode & 0x40) != 0) {
                k = scrollSpeed * 10;
            } else {
                k = scrollSpeed;
            }
            scrollVelocity -= FixedMath.mulFixed(delta, k);
            scrollOffset = FixedMath.toInt(scrollVelocity);
        } else if (contentHeight > viewHeight) {
            if ((keys & 0x40) != 0) {
                scrollOffset -= lineHeight;

                // This is the lowest offset. With content 120 and view 89, the text scrolls up to
                // -31.
                int i = -(contentHeight - viewHeight);
                
                if (scrollOffset < i) scrollOffset = i;

                clampScroll();
            } else if ((keys & 2) != 0) {
                scrollOffset += lineHeight;

                if (scrollOffset > 0) scrollOffset = 0;

                clampScroll();
            }
        }
        return false;
    }

    public final void setText(String text) {
        visible = true;

        Vector lines = new Vector();

        // split to lines
        final char[] bytes = text.toCharArray();
        // start of the current line and position of the last space in it
        int j = 0;
        int k = -1;

        String s;
        int l = 0;
        for (; l < bytes.length;) {
            switch (bytes[l]) {
            default:
                l++;
                continue;
            case ' ':
            case 13:
            case 10:
                {
                    boolean flag = false;

                    switch(bytes[l]) {
                    case ' ':
                        flag = false;
                        break;

                    default:
                        flag = true;
                        break;
                    }

                    // A space at the start of a line is skipped rather than kept.
                    if (!flag && l - j == 0) {
                        l++;
                        j = l;
                        continue;
                    }

                    s = text.substring(j, l);
                    int i1;
                    // For a line that is too wide, the text breaks at the last space and scanning
                    // resumes after it. With no space, the whole too-wide piece becomes one line.
                    if ((i1 = font.measure(s)) > textWidth) {
                        if (k != -1) {
                            lines.addElement(text.substring(j, k));
                            l = k + 1;
                            j = l;
                            k = -1;
                        } else {
                            s = text.substring(j, l);
                            lines.addElement(s);
                            l++;
                            j = l;
                        }
                        continue;
                    }
                    // CR and LF end the line. A fitting space only records a break point. For "ab
                    // cd ef\n" where only "ab cd" fits, the newline check yields "ab cd" and then
                    // "ef".
                    if (flag) {
                        s = text.substring(j, l);
                        lines.addElement(s);
                        l++;
                        j = l;
                        k = -1;
                    } else {
                        k = l;
                        l++;
                    }
                    continue;
                }
            }
        }
        // Text after the last break character becomes the final line without a width check.
        if (l - j > 0) {
            s = text.substring(j, l);
            lines.addElement(s);
        }
        items = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            items[i] = (String) lines.elementAt(i);
        }

        setItems(items);
    }

    public final void setItems(String[] items) {
        this.items = items;
        if (autoScroll) {
            // Auto mode starts the text just below the box.
            scrollOffset = height;
            scrollVelocity = FixedMath.toFixed(height);
        }

        int maxWidth = 0;
        contentHeight = 0;
        for (int k = 0; k < items.length; k++) {
            int j;
            if ((j = font.measure(items[k])) > maxWidth) {
                maxWidth = j;
            }
            contentHeight += lineHeight;
        }
        // The block is centered on the widest line, so a width of 190 and a widest line of 150
        // give textX 20.
        textX = (width - maxWidth) / 2;
        clampScroll();
    }

    /**
     * The argument has no effect. The call always switches to manual mode and puts the text at the
     * top.
     */
    public final void stopAutoScroll(boolean flag) {
        autoScroll = false;
        if (!autoScroll) scrollOffset = 0;
    }

    /**
     * This does not move the offset. It masks with -13, which clears bits 4 and 8, and then sets 8
     * when scrolled down from the top and 4 when more text remains below.
     */
    private void clampScroll() {
        if (autoScroll) return;
        flags &= -13;
        if (contentHeight > viewHeight) {
            if (scrollOffset < 0) {
                flags |= 8;
            }

            final int maxScroll = -(contentHeight - viewHeight);
            if (scrollOffset  > maxScroll) {
                flags |= 4;
            }
        }
    }
}
