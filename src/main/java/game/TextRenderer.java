package game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * This class wraps and draws plain text: the help text and the landscape notice.
 */
public final class TextRenderer {

    /**
     * Font the help text is wrapped and drawn in.
     */
    static Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Font of the landscape notice.
     */
    static Font messageFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    /**
     * Height of one line of the help text; one key press scrolls the help text by this much.
     */
    static int lineHeight = textFont.getHeight();

    /**
     * Counts the lines a text takes when it is broken to a width.
     * @param text the text.
     * @param font the font the text is measured in.
     * @param width the widest a line may be.
     * @return the number of lines.
     */
    static byte wrapText(String text, Font font, int width) {
        return layout(text, font, width, null, 0, 0);
    }

    /**
     * Draws a text in the current font of g, broken into lines exactly as {@link #wrapText} counts them.
     * @param text the text to draw.
     * @param g destination {@link Graphics} to draw.
     * @param x left of the lines.
     * @param y top of the first line.
     * @param width the widest a line may be.
     * @param n not used
     */
    static void drawText(String text, Graphics g, int x, int y, int width, int n) {
        layout(text, g.getFont(), width, g, x, y);
    }

    /**
     * Breaks a text at '\n' and at spaces so that no line is wider than width; a word wider than
     * width stands alone on its line. Each line is drawn below the one before when g is not null.
     * @return the number of lines.
     */
    private static byte layout(String text, Font font, int width, Graphics g, int x, int y) {
        byte lines = 0;
        int length = text.length();
        int start = 0;
        while (start < length) {
            // end closes the line so far; i is where the next word starts.
            int end = start;
            int i = start;
            while (i < length && text.charAt(i) != '\n') {
                int wordEnd = i;
                while (wordEnd < length && text.charAt(wordEnd) != ' ' && text.charAt(wordEnd) != '\n') {
                    wordEnd++;
                }
                if (end > start && font.substringWidth(text, start, wordEnd - start) > width) {
                    break;
                }
                end = wordEnd;
                i = wordEnd < length && text.charAt(wordEnd) == ' ' ? wordEnd + 1 : wordEnd;
            }
            if (g != null) {
                g.drawSubstring(text, start, end - start, x, y + lines * font.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            lines++;
            start = i < length && text.charAt(i) == '\n' ? i + 1 : i;
        }
        return lines;
    }
}
