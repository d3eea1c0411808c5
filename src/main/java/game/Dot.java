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
     * Index of the cell on the board, row * columnCount + column.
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
     * Player who drew the top line, or -1 while it is undrawn.
     */
    byte lineState;
    
    /**
     * Player who drew the right line, or -1 while it is undrawn.
     */
    byte moveState;
    /**
     * Player who drew the bottom line, or -1 while it is undrawn.
     */
    byte lastMove;
    /**
     * Player who drew the left line, or -1 while it is undrawn.
     */
    byte hoverState;
    
    /**
     * Capture state of the box: 0 open, 1 while its fill is animated, 2 captured.
     */
    byte active;
    
    /**
     * Number of the box's lines drawn; the fourth captures it.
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
