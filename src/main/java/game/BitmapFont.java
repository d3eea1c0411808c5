package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class manages and deals with the font needed for the game.
 */
public final class BitmapFont {

    /**
     * Array of Images - font.
     */
    private Image fontImages[];
    /**
     * Images of the digits.
     */
    private Image digitImages[];
    /**
     * Defines of the characters for displaying symbols of Font.
     */
    private String charset;
    /**
     * Defines Width of a single glyph.
     */
    private byte glyphWidths[][] = {
        {
            12, 10, 12, 13, 13, 13, 13, 13, 13, 13, 
            13
        }
    };
    /**
     * Defines Size of a single glyph.
     */
    private byte glyphSize[];

    /**
     * Constructs the set of glyphs ids in the bitmap
     */
    public BitmapFont() {
        // A character's index in this string selects both its width and its cell in the image
        // strip.
        charset = "0123456789-";
        // Each glyph cell is 16 pixels wide and 24 high.
        glyphSize = (new byte[] {
            16, 24
        });

        try {
            fontImages = new Image[1];
            fontImages[0] = Image.createImage("/res/drawstring/font0.png");
            digitImages = new Image[2];
            digitImages[0] = Image.createImage("/res/drawstring/number0.png");
            digitImages[1] = Image.createImage("/res/drawstring/number1.png");
        } catch (Exception exception) {
        }

    }

    /**
     * Draw a text on the {@link Graphics} object.
     * @param text the text to draw.
     * @param g destination {@link Graphics} to draw.
     * @param x coordinates of the text reference point (center handled internally)
     * @param y not used; the text is drawn at a fixed y of 166
     * @param width not used
     * @param height not used
     */
    public final void drawText(String text, Graphics g, int x, int y, int width, int height) {
        int clipx = g.getClipX();
        int clipy = g.getClipY();
        int clipwidth = g.getClipWidth();
        int clipheight = g.getClipHeight();
        int linewidth = 0;
        // First pass: each known character adds its width plus 1 pixel of spacing, so "10"
        // measures 11 + 13 = 24. Unknown characters add nothing and are not drawn.
        for (byte byte0 = 0; byte0 < text.length(); byte0++) {
            int i = charset.indexOf(text.charAt(byte0));
            if (i >= 0) {
                linewidth += glyphWidths[0][i] + 1;
            }
        }

        // Centres the text on x: for "10", x moves left by 12.
        x = x - (linewidth >> 1);
        for (byte byte1 = 0; byte1 < text.length(); byte1++) {
            int j = charset.indexOf(text.charAt(byte1));
            if (j >= 0) {
                // Clips to one cell and shifts the strip left by j * 16, so only glyph j shows.
                g.clipRect(x, 166, glyphSize[0], glyphSize[1]);
                g.drawImage(digitImages[0], x - j * glyphSize[0], 166, Graphics.TOP | Graphics.LEFT);
                x += glyphWidths[0][j] + 1;
            }
            // clipRect only narrows the clip, so the caller's clip is restored after each
            // character.
            g.setClip(clipx, clipy, clipwidth, clipheight);
        }

        g.setClip(clipx, clipy, clipwidth, clipheight);
    }
}
