package game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Test helper: a Graphics that draws nothing and records what the game paints on it.
 */
final class Recorder extends Graphics {

    /** Every image drawn, in order. */
    Vector images = new Vector();
    /** Every text line drawn, in order. */
    Vector lines = new Vector();
    /** For each text line: x, y and the clip x, y, width and height it was drawn in. */
    Vector linePlaces = new Vector();
    /** The characters the bitmap font drew, each read off the cell of the strip it showed. */
    StringBuffer glyphs = new StringBuffer();
    /** Colours of the rectangles filled from the top-left corner. */
    Vector fills = new Vector();

    private int color;
    private Font font = Font.getDefaultFont();
    private int clipX = 0, clipY = 0, clipWidth = 240, clipHeight = 320;

    public void setColor(int rgb) {
        color = rgb;
    }

    public int getColor() {
        return color;
    }

    public void setFont(Font f) {
        font = f;
    }

    public Font getFont() {
        return font;
    }

    public void fillRect(int x, int y, int width, int height) {
        if (x == 0 && y == 0) {
            fills.addElement(new Integer(color));
        }
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
    }

    public void drawString(String s, int x, int y, int anchor) {
        lines.addElement(s);
        linePlaces.addElement(new int[] {x, y, clipX, clipY, clipWidth, clipHeight});
    }

    public void drawSubstring(String s, int offset, int length, int x, int y, int anchor) {
        drawString(s.substring(offset, offset + length), x, y, anchor);
    }

    public void drawImage(Image image, int x, int y, int anchor) {
        images.addElement(image);
        // The bitmap font clips to one 16 x 24 cell and shifts the strip left by the glyph's index.
        if (clipWidth == 16 && clipHeight == 24) {
            glyphs.append("0123456789-".charAt((clipX - x) / 16));
        }
    }

    public void setClip(int x, int y, int width, int height) {
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
    }

    public void clipRect(int x, int y, int width, int height) {
        int right = Math.min(clipX + clipWidth, x + width);
        int bottom = Math.min(clipY + clipHeight, y + height);
        clipX = Math.max(clipX, x);
        clipY = Math.max(clipY, y);
        clipWidth = right - clipX;
        clipHeight = bottom - clipY;
    }

    public int getClipX() {
        return clipX;
    }

    public int getClipY() {
        return clipY;
    }

    public int getClipWidth() {
        return clipWidth;
    }

    public int getClipHeight() {
        return clipHeight;
    }
}
