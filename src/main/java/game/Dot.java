package game;

/**
 * This class manages the dot on the board.
 */
public final class Dot {
    
    /**
     * Row or X-position of the Dot.
     */
    int row;
    
    /**
     * Column or Y-position of the Dot.
     */
    int column;
    
    /**
     * 1 once the top line of the box is drawn; on the cursor, 1 while the top line is selected.
     */
    byte topLine;
    
    /**
     * 1 once the right line of the box is drawn, or while it is selected on the cursor.
     */
    byte rightLine;
    
    /**
     * Size of the dot.
     */
    int size;
    
    /**
     * 1 once the bottom line of the box is drawn, or while it is selected on the cursor.
     */
    byte bottomLine;
    
    /**
     * 1 once the left line of the box is drawn, or while it is selected on the cursor.
     */
    byte leftLine;
    
    /**
     * Color of the Dot.
     */
    int color;
    
    /**
     * Line state of the Dot.
     */
    byte lineState;
    
    byte moveState;
    byte lastMove;
    byte hoverState;
    
    /**
     * Active state of the dot.
     */
    byte active;
    
    /**
     * Holds the score of the dot.
     */
    byte score;

    /**
     * Creates a Dot with {@code X-} and {@code Y-}coordinates.
     * @param x X-position of the dot.
     * @param y Y-position of the dot.
     */
    public Dot(int x, int y) {
        // A new dot starts inactive with colour 255; the other fields keep Java's default of 0.
        color = 255;
        active = 0;
        // row takes the x argument and column takes the y argument.
        row = x;
        column = y;
    }
}
