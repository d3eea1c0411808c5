package game;

/**
 * This thread runs once when a new board opens: it collects the memory of the menu and score
 * screen images that were just dropped, then repaints the canvas.
 */
public final class TransitionThread extends Thread {

    /**
     * The canvas to repaint.
     * @see BoardCanvas
     */
    private BoardCanvas canvas;

    /**
     * Creates the thread for a canvas.
     * @param canvas the canvas to repaint.
     */
    public TransitionThread(BoardCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Collects the freed memory, then repaints the canvas.
     */
    public void run() {
        System.gc();
        canvas.repaint();
    }
}
