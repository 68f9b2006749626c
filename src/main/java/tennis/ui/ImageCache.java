/*
 * Loads the game's images by index from a fixed path table on first request and caches each one in
 * an array until clearImage or releaseImages drops it. getImageFor skips the cache for player
 * sprites and the title image. For those, loadRecoloredImage reads the PNG bytes, rewrites the
 * colors in its PLTE chunk, recomputes that chunk's CRC and decodes the patched bytes, falling
 * back to getImage on any exception. setTheme recolors the title and copies one palette row into
 * the static theme colors, which other panels read along with the static line metrics set by the
 * constructor.
 */
package tennis.ui;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

import app.game.GameCanvas;
import tennis.HsvColor;

public final class ImageCache {
    // Theme color palettes, indexed by (theme - 12)
    private static int[] themeDarkColors = {4150563, 5911326, 3489821, 3033909, 2763087};
    /**
     * Entry i of each palette array serves theme index i + 12, so setTheme only accepts indexes 12
     * to 16.
     */
    private static int[] themeLightColors = {7510335, 10049332, 6848569, 5540962, 5328792};
    private static int[] themeShadowColors = {10013780, 13399109, 9614160, 7585670, 7170764};

    // Current theme colors
    public static int themeDark = themeDarkColors[4];
    public static int themeLight = themeLightColors[4];
    /**
     * Stays 0 until the first setTheme call, while themeDark and themeLight start with the colors
     * for palette index 16.
     */
    public static int themeShadow;

    // Bitmap font for game text
    public BitmapFont font = null;

    // UI layout metrics
    public static int lineHeight = 0;
    /**
     * Static like lineHeight, so each new cache overwrites both and panels read them through the
     * class.
     */
    public static int rowHeight;

    // Resource paths: index 0-41
    private static final String[] imagePaths = {
        "/gfx/arrows.png",      // 0
        null, null,             // 1-2 (unused)
        "/gfx/heads.png",       // 3
        "/gfx/logo.png",        // 4
        "/gfx/courts.png",      // 5
        "/gfx/title.png",       // 6
        "/gfx/crthard2.png",    // 7
        "/gfx/crtclay.png",     // 8
        "/gfx/crtgras.png",     // 9
        "/gfx/crthard1.png",    // 10
        "/gfx/p_hit.png",       // 11
        "/gfx/p_run.png",       // 12
        "/gfx/p_srv.png",       // 13
        "/gfx/p_wlk.png",       // 14
        "/gfx/o_hit.png",       // 15
        "/gfx/o_run.png",       // 16
        "/gfx/o_srv.png",       // 17
        "/gfx/o_wlk.png",       // 18
        "/gfx/fp_hit.png",      // 19
        "/gfx/fp_run.png",      // 20
        "/gfx/fp_srv.png",      // 21
        "/gfx/fp_wlk.png",      // 22
        "/gfx/fo_hit.png",      // 23
        "/gfx/fo_run.png",      // 24
        "/gfx/fo_srv.png",      // 25
        "/gfx/fo_wlk.png",      // 26
        null, null, null, null, // 27-30 (unused)
        "/gfx/or_hit.png",      // 31
        "/gfx/or_run.png",      // 32
        "/gfx/or_srv.png",      // 33
        "/gfx/or_wlk.png",      // 34
        "/gfx/aud.png",         // 35
        "/gfx/ball.png",        // 36
        "/gfx/net.png",         // 37
        "/gfx/scf_mini.png",    // 38
        "/gfx/ui_ball.png",     // 39
        "/gfx/fence.png",       // 40
        "/gfx/judge.png"        // 41
    };

    // Recolor parameters per theme (hue, saturation, brightness)
    private static final int[][] spriteRects = {
        {187, 8, 8},
        {50, 6, 8},
        {284, 8, 8},
        {130, 8, 6},
        {80, 8, 8},
        {43, 8, 8},
        {0, 8, 8},
        {198, 8, 6},
        {220, 7, 8},
        {153, -10, 0},
        {87, -10, 0},
        {80, -10, 0},
        {86, 36, 35},
        {21, 49, 35},
        {80, 40, 0},
        {135, 25, 35},
        {242, 30, 35}
    };

    // Cached images
    private Image[] images = new Image[42];

    public ImageCache() {
        font = new BitmapFont("/gfx/hooge_5_53.b3f");
        
        // Calculate line height based on default font
        if (GameCanvas.running) {
            // When GameCanvas.running is set, the height is fixed at 13 pixels instead of being
            // taken from MainScreen's font.
            lineHeight = 10 + 3;
        } else {
            lineHeight = MainScreen.font.getHeight();
        }

        // Rows add 6 pixels of padding, so a 13-pixel line gives 19-pixel rows.
        rowHeight = lineHeight + 6;

        // Clear image references
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
    }

    /**
     * Gets or loads an image by index
     */
    public final Image getImage(int index) {
        // A failed load only prints the exception and leaves the slot null, so the caller gets
        // null and the next call tries again; this includes the indexes whose path is null.
        if (images[index] == null) {

            int id = index;
            ImageCache cache = this;
            if (cache.images[id] == null) {
                try {
                    Image img = Image.createImage(imagePaths[id]);
                    cache.images[id] = img;
                } catch (Exception e) {
                    System.out.println("111111111111111111111" + e);
                }
            }



        }
        return images[index];
    }

    /**
     * Forces an image to be reloaded on next access
     */
    public final void clearImage(int index) {
        // The next getImage reloads the original file, which discards any recolored copy stored in
        // this slot.
        images[index] = null;
    }

    /**
     * Gets an image for a specific theme variant.
     * Recolors player sprites and the title image based on theme.
     */
    public final Image getImageFor(int resource, int theme) {
        // Recolor player sprite images 11-26
        if (resource >= 11 && resource <= 26) {
            // Sprites 11 to 26 are recolored from the file on every call and never served from the
            // cache; the result is stored so later getImage calls return the recolored version.
            Image recolored = loadRecoloredImage(0, resource, theme);
            images[resource] = recolored;
            return recolored;
        }

        // Special case for title image
        if (resource == 6) {
            // Theme 19 keeps the title uncolored: the slot is emptied and reloaded from the file,
            // so an earlier recolored title is dropped.
            if (theme == 19) {
                // Clear and reload default
                images[resource] = null;
                System.gc();
                getImage(resource);
                return images[resource];
            }

            // Reload and recolor the title image
            images[resource] = null;
            // Dropping the old title and requesting collection first lets its memory be reused
            // before the file is decoded again.
            System.gc();

            Image recolored = loadRecoloredImage(2, resource, theme);
            images[resource] = recolored;
            return recolored;
        }

        // Default: just return cached image
        return getImage(resource);
    }

    /**
     * Loads and recolors an image by rewriting its PNG palette.
     * @param mode 0=hue-selective recolor, 1=orange range shift, 2=grayscale tint
     * @param resource Resource index
     * @param theme Row of the recolor parameter table
     */
    private Image loadRecoloredImage(int mode, int resource, int theme) {
        int resId = resource;
        ImageCache cache = this;
        // Clearing the slot before reading lets the old image be collected while the new bytes are
        // loaded.
        this.images[resId] = null;

        // The whole file must fit in 14336 bytes; reading past the end throws, and the catch turns
        // that into a plain getImage.
        byte[] data = new byte[14336];

        try {
            // Read PNG data
            InputStream stream = getClass().getResourceAsStream(imagePaths[resource]);
            int total = 0;
            int read;

            // Reads one byte per call until end of stream, so total ends up as the file length.
            while ((read = stream.read(data, total, 1)) != -1) {
                total += read;
            }
            stream.close();

            // Search for PLTE chunk (palette)
            byte[] chunk = data;
            int markerLen = 4;
            // The ASCII chunk type PLTE; on any mismatch, matching restarts at the first marker
            // byte.
            byte[] marker = {0x50, 0x4C, 0x54, 0x45};
            int matched = 0;
            int markerPos = -1;

            for (int i = 0; i < total; i++) {
                if (chunk[i] == marker[matched]) {
                    matched++;
                } else {
                    matched = 0;
                }
                if (matched == markerLen) {
                    // i is the last type byte, so subtracting 7 lands on the 4-byte length field
                    // before the type. Example: type bytes at 37 to 40 give markerPos 33, and the
                    // first palette byte sits at 33 + 8 = 41. With no match, markerPos stays -1,
                    // readInt throws and the catch falls back to getImage.
                    markerPos = i - (markerLen + 3);
                    break;
                }
            }

            // Get palette entries
            int paletteBase = markerPos;
            int paletteLen = readInt(data, paletteBase);
            // Each palette entry is three bytes of red, green and blue, so a 48-byte chunk holds
            // 16 entries.
            int entryCount = paletteLen / 3;
            int offset = paletteBase + 8; // Skip chunk length & type

            HsvColor color = new HsvColor();

            // Process each palette entry
            for (int i = 0; i < entryCount; i++) {
                // Masking turns Java's signed bytes into values from 0 to 255.
                int r = data[offset] & 0xFF;
                int g = data[offset + 1] & 0xFF;
                int b = data[offset + 2] & 0xFF;

                color.setRgb(r, g, b);
                int hue = color.hue;
                int sat = color.saturation;
                int val = color.value;

                // Apply recoloring based on mode
                switch (mode) {
                    case 0: {
                        // Recolor saturated colors outside the 20-340 hue band (and hues 103/104)
                        boolean matchesHue = hue < 20 || hue > 340 || hue == 103 || hue == 104;
                        // Only strongly saturated, not too dark colors change. The hue is replaced
                        // by the row's first value, and saturation and value are scaled in eighths
                        // by the other two. A factor of 8 keeps them and 6 gives 75%, so
                        // saturation 80 becomes 480 >> 3 = 60.
                        if (matchesHue && sat >= 75 && val >= 30) {
                            color.setHsv(
                                spriteRects[theme][0],
                                (spriteRects[theme][1] * sat) >> 3,
                                (spriteRects[theme][2] * val) >> 3
                            );
                            data[offset] = (byte) color.red;
                            data[offset + 1] = (byte) color.green;
                            data[offset + 2] = (byte) color.blue;
                        }
                        break;
                    }

                    case 1: {
                        // Only recolor the orange hue range
                        if (hue >= 10 && hue <= 40) {
                            // Here the row's second and third values are added to saturation and
                            // value instead of scaling them.
                            color.setHsv(
                                spriteRects[theme][0],
                                sat + spriteRects[theme][1],
                                val + spriteRects[theme][2]
                            );
                            data[offset] = (byte) color.red;
                            data[offset + 1] = (byte) color.green;
                            data[offset + 2] = (byte) color.blue;
                        }
                        break;
                    }

                    case 2: {
                        // Saturation 0 removes all hue, leaving a gray of the original brightness
                        // before the row's three values are applied.
                        color.setHsv(Integer.MAX_VALUE, 0, val);
                        color.adjustLightness(
                            spriteRects[theme][0],
                            spriteRects[theme][1],
                            spriteRects[theme][2]
                        );
                        data[offset] = (byte) color.red;
                        data[offset + 1] = (byte) color.green;
                        data[offset + 2] = (byte) color.blue;
                        break;
                    }
                }

                // Moves to the next entry whether or not this one changed, because entries are
                // rewritten in place.
                offset += 3;
            }

            // Recalculate PNG CRC checksum
            int chunkLen = readInt(data, markerPos) + 4;
            int crcInput = markerPos + 4;
            // Standard CRC-32: start from all ones, fold each byte through the table, then invert
            // the result.
            int crc = -1;
            for (int i = chunkLen; --i >= 0; ) {
                crc = crcTable[(crc ^ data[crcInput++]) & 0xFF] ^ (crc >>> 8);
            }
            crc = ~crc;
            long crcUnsigned = (long)crc & 0xFFFFFFFFL;
            // The CRC sits right after the chunk data and is written most significant byte first,
            // replacing the old value so the decoder accepts the changed palette.
            int insertPos = markerPos + 4 + chunkLen;
            data[insertPos] = (byte)((crcUnsigned & 0xFF000000L) >> 24);
            data[insertPos + 1] = (byte)((crcUnsigned & 0x00FF0000L) >> 16);
            data[insertPos + 2] = (byte)((crcUnsigned & 0x0000FF00L) >> 8);
            data[insertPos + 3] = (byte)(crcUnsigned & 0x000000FFL);

            // Create recolored image
            return Image.createImage(data, 0, total);

        } catch (Exception e) {
            // Fallback to default image
            return getImage(resource);
        }
    }

    // Read big-endian 32-bit integer
    private static int readInt(byte[] data, int offset) {
        // Builds the value most significant byte first; only the low 7 bits of the top byte are
        // kept, so the result is never negative.
        int result = 0;
        result += (data[offset] & 0x7F) << 24;
        result += (data[offset + 1] & 0xFF) << 16;
        result += (data[offset + 2] & 0xFF) << 8;
        result += data[offset + 3] & 0xFF;
        return result;
    }

    // CRC32 lookup table
    private static int[] crcTable;

    static {
        // Precomputes the CRC-32 of every byte value with the reflected polynomial 0xEDB88320, the
        // one PNG uses, so loadRecoloredImage needs one lookup per byte.
        crcTable = new int[256];
        int c;
        int n = 0;

        do {
            int k = 8;
            c = n;

            while (--k >= 0) {
                if ((c & 1) != 0) {
                    c = 0xEDB88320 ^ (c >>> 1);
                } else {
                    c = c >>> 1;
                }
            }

            crcTable[n] = c;
            n++;
        } while (n < 256);
    }

    /**
     * Releases unnecessary image resources to free memory.
     */
    public final void releaseImages() {
        // Drops courts 7 to 10, every slot from 11 to 34, index 37 and the title. Indexes 0, 3, 4,
        // 5, 35, 36 and 38 to 41 stay cached.
        for (int i = 7; i <= 10; i++) {
            int id = i;
            ImageCache cache = this;
            images[id] = null;
        }

        for (int i = 11; i <= 34; i++) {
            int id = i;
            ImageCache cache = this;
            images[id] = null;
        }

        int audId = 37;
        ImageCache cache = this;
        images[audId] = null;

        int titleId = 6;
        ImageCache cache2 = this;
        images[titleId] = null;

        System.gc();
    }

    /**
     * Sets the active theme for UI colors
     */
    public final void setTheme(int themeId) {
        int actualTheme = 0;
        int paletteIndex = 0;

        // Ids 17 and 18 have no palette row of their own and borrow the colors of index 16. For
        // 17, the title goes through theme 19 and stays uncolored; for 18, it is recolored with
        // parameter row 13. Any other id must be 12 to 16; for example, 14 recolors the title with
        // row 14 and takes the third palette colors.
        switch (themeId) {
            case 17: {
                actualTheme = 19;
                paletteIndex = 16;
                break;
            }

            case 18: {
                actualTheme = 13;
                paletteIndex = 16;
                break;
            }

            default: {
                actualTheme = themeId;
                paletteIndex = themeId;
                break;
            }
        }

        // Load the theme-specific title image
        getImageFor(6, actualTheme);

        // Apply UI colors
        themeDark = themeDarkColors[paletteIndex - 12];
        themeLight = themeLightColors[paletteIndex - 12];
        themeShadow = themeShadowColors[paletteIndex - 12];
    }
}
