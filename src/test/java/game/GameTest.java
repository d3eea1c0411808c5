package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Jobs 3 to 9 and 14: the board against the computer, played by keypad and touch.
 */
public class GameTest {

    /** The cursor's and the cells' fields of the four sides, in the order the cursor turns. */
    private static final String[] SIDES = {"topLine", "rightLine", "bottomLine", "leftLine"};
    /** The cells' fields that record who drew each side, in the same order. */
    private static final String[] MARKS = {"lineState", "moveState", "lastMove", "hoverState"};

    private static BoardCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        canvas = Emulator.canvas;
    }

    /** The side the cursor or a cell has set, as an index into SIDES; -1 for none. */
    private static int side(Dot dot) throws Exception {
        for (int s = 0; s < 4; s++) {
            if (Emulator.getInt(dot, SIDES[s]) == 1) {
                return s;
            }
        }
        return -1;
    }

    /** Who drew a side of a box: 0 the player, 1 the computer, -1 nobody. */
    private static int drawnBy(int box, int side) throws Exception {
        return Emulator.getInt(Emulator.cells()[box / 5][box % 5], MARKS[side]);
    }

    private static int playerScore() throws Exception {
        return Emulator.getInt(BoardCanvas.class, "playerScore");
    }

    @Test
    public void playOpensTheBoardBehindThePromptAndThePlayerMovesFirst() throws Exception {
        Emulator.toMenu();
        Emulator.key(Canvas.KEY_NUM5);
        assertEquals(5, canvas.screenId);
        assertEquals(457, ((Image) Emulator.get(canvas, "touchPrompt")).getWidth());
        // A touch within the first 15 frames is dropped.
        Emulator.touch(120, 160);
        Emulator.waitFor(canvas, "pendingAction", 0);
        assertEquals(5, canvas.screenId);
        Emulator.waitPast(canvas, "phaseTicks", 16);
        Emulator.touch(120, 160);
        Emulator.waitFor(canvas, "screenId", 1);
        assertEquals(0, Emulator.getInt(canvas, "currentPlayer"));
        for (int box = 0; box < 25; box++) {
            assertEquals(0, Emulator.cells()[box / 5][box % 5].score);
        }
    }

    @Test
    public void keypadMovesTheCursorAndDrawsTheLineOnce() throws Exception {
        Emulator.newGame();
        Emulator.key(Canvas.KEY_NUM6);
        Emulator.key(canvas.getKeyCode(Canvas.DOWN));
        Emulator.key(Canvas.KEY_STAR);
        Emulator.touch((Button) Emulator.get(canvas, "rotateButton"));
        Emulator.waitFor(canvas, "pendingAction", 0);
        Dot cursor = Emulator.cursor();
        assertEquals(6, cursor.size);
        assertEquals(2, side(cursor));
        Emulator.key(Canvas.KEY_NUM5);
        assertEquals(0, drawnBy(6, 2));
        assertEquals(0, drawnBy(11, 0));
        assertEquals(2, Emulator.getInt(canvas, "turnPhase"));

        // Back on the player's turn the cursor stands on the computer's line: fire is refused.
        Emulator.waitFor(canvas, "currentPlayer", 1);
        Emulator.waitFor(canvas, "currentPlayer", 0);
        assertEquals(1, drawnBy(cursor.size, side(cursor)));
        Emulator.key(Canvas.KEY_NUM5);
        assertEquals(0, Emulator.getInt(canvas, "turnPhase"));
        assertEquals(0, Emulator.getInt(canvas, "currentPlayer"));
    }

    @Test
    public void cursorSwitchesToTheOuterSideAtTheEdgesAndTurnsRound() throws Exception {
        Emulator.newGame();
        Dot cursor = Emulator.cursor();
        int[] keys = {Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM2,
            Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2, -6, Canvas.KEY_NUM4, Canvas.KEY_NUM6,
            Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM6, -6, -6, -6};
        // The box and the side after each key: down to the last row, where top turns to bottom;
        // up to the first, where bottom turns to top; right side turns left on the first column,
        // left turns right on the last; then right, bottom, left, top.
        int[] boxes = {5, 10, 15, 15, 10, 5, 0, 0, 0, 0, 1, 2, 3, 3, 3, 3, 3};
        int[] sides = {0, 0, 0, 2, 2, 2, 2, 0, 1, 3, 3, 3, 3, 1, 2, 3, 0};
        for (int i = 0; i < keys.length; i++) {
            Emulator.key(keys[i]);
            assertEquals("key " + i, boxes[i], cursor.size);
            assertEquals("key " + i, sides[i], side(cursor));
        }
    }

    @Test
    public void dragToTheNextDotAcrossDrawsTheLine() throws Exception {
        Emulator.newGame();
        Emulator.dragDots(0, 0, 0, 1);
        assertEquals(0, drawnBy(0, 0));
        assertEquals(2, Emulator.getInt(canvas, "turnPhase"));

        // A capture on the bottom row keeps the turn with the cursor on the box above, so a
        // rotate and fire then draw no line off the board.
        Emulator.newGame();
        Emulator.line(15, "topLine");
        Emulator.line(15, "rightLine");
        Emulator.line(15, "leftLine");
        Emulator.dragDots(4, 0, 4, 1);
        assertEquals(15, Emulator.cursor().size);
        Emulator.waitFor(canvas, "turnPhase", 0);
        Emulator.key(-6);
        Emulator.key(Canvas.KEY_NUM5);
        assertEquals(0, Emulator.cells()[4][0].rightLine);
    }

    @Test
    public void dragsThatAreNotOneStepAcrossOrDownDrawNothing() throws Exception {
        Emulator.newGame();
        Emulator.dragDots(1, 1, 1, 1);
        Emulator.dragDots(1, 1, 2, 2);
        Emulator.dragDots(1, 1, 1, 3);
        Emulator.dragDots(1, 1, 3, 1);
        for (int box = 0; box < 25; box++) {
            assertEquals(0, Emulator.cells()[box / 5][box % 5].score);
        }
        assertEquals(0, Emulator.getInt(canvas, "turnPhase"));
        // Upwards on the last column of dots: the right side of the box beside it.
        Emulator.dragDots(2, 4, 1, 4);
        assertEquals(0, drawnBy(8, 1));
        assertEquals(0, drawnBy(9, 3));
    }

    @Test
    public void computerMovesOnItsTurnAndPassesItBack() throws Exception {
        Emulator.newGame();
        Emulator.dragDots(0, 0, 1, 0);
        Emulator.waitFor(canvas, "currentPlayer", 1);
        Emulator.waitFor(canvas, "turnPhase", 2);
        Dot cursor = Emulator.cursor();
        assertEquals(1, drawnBy(cursor.size, side(cursor)));
        Emulator.waitFor(canvas, "currentPlayer", 0);
    }

    /** Hands the turn to the computer and waits until the side is drawn. */
    private static void computerDraws(int box, int side) throws Exception {
        Emulator.set(canvas, "phaseTicks", new Integer(0));
        Emulator.set(canvas, "currentPlayer", new Byte((byte) 1));
        Emulator.waitFor(Emulator.cells()[box / 5][box % 5], MARKS[side], 1);
    }

    @Test
    public void computerClosesABoxElseAddsASafeSecondSideElseTakesTheFirstFreeSide() throws Exception {
        // A box with three sides is closed first, although box 0 has one side.
        Emulator.newGame();
        Emulator.line(5, "topLine");
        Emulator.line(5, "leftLine");
        Emulator.line(5, "bottomLine");
        computerDraws(5, 1);
        assertEquals(1, Emulator.getInt(BoardCanvas.class, "opponentScore"));

        // Box 0 has its top: its right is refused, since box 1 across it has two sides; the
        // bottom is taken, as box 5 below has none.
        Emulator.newGame();
        Emulator.line(0, "topLine");
        Emulator.line(1, "topLine");
        Emulator.line(1, "bottomLine");
        computerDraws(0, 2);

        // No box has one side: the first open box gets its first free side.
        Emulator.newGame();
        Emulator.line(0, "topLine");
        Emulator.line(0, "leftLine");
        computerDraws(0, 1);
    }

    @Test
    public void captureCreditsTheMoverKeepsTheTurnAndSoundsOnlyWhenOn() throws Exception {
        Emulator.newGame();
        Emulator.menu.soundOn = false;
        canvas.catchSound = null;
        int sounds = Speaker.starts;
        Emulator.line(0, "topLine");
        Emulator.line(0, "leftLine");
        Emulator.line(0, "bottomLine");
        // The left side of box 1 is the right side of box 0.
        Emulator.dragDots(0, 1, 1, 1);
        Dot box = Emulator.cells()[0][0];
        assertEquals(1, box.active);
        assertEquals(0, drawnBy(0, 1));
        assertEquals(0, drawnBy(1, 3));
        assertEquals(1, playerScore());
        assertEquals(1, Emulator.getInt(canvas, "turnPhase"));
        assertEquals(sounds, Speaker.starts);
        Emulator.waitFor(canvas, "turnPhase", 0);
        assertEquals(2, box.active);
        assertEquals(0, Emulator.getInt(canvas, "currentPlayer"));

        Emulator.menu.soundOn = true;
        Emulator.line(5, "rightLine");
        Emulator.line(5, "bottomLine");
        Emulator.key(-6);
        Emulator.key(Canvas.KEY_NUM5);
        assertEquals(2, playerScore());
        assertEquals(sounds + 1, Speaker.starts);
        Emulator.waitFor(canvas, "turnPhase", 0);

        // A line that closes nothing passes the turn after the pause.
        Emulator.dragDots(4, 0, 4, 1);
        assertEquals(2, Emulator.getInt(canvas, "turnPhase"));
        Emulator.waitFor(canvas, "currentPlayer", 1);
    }

    /** Arranges every line but the bottom of the last box, then sets the scores before it. */
    private static void fillAllButTheLastLine(int player, int computer) throws Exception {
        for (int box = 0; box < 19; box++) {
            for (int s = 0; s < 4 && box % 5 != 4; s++) {
                if (Emulator.getInt(Emulator.cells()[box / 5][box % 5], SIDES[s]) == 0 && !(box == 18 && s == 2)) {
                    Emulator.line(box, SIDES[s]);
                }
            }
        }
        Emulator.set(BoardCanvas.class, "playerScore", new Integer(player));
        Emulator.set(BoardCanvas.class, "opponentScore", new Integer(computer));
        // The player's last line closes the sixteenth box.
        Emulator.dragDots(4, 3, 4, 4);
        Emulator.waitFor(canvas, "screenId", 4);
    }

    @Test
    public void gameEndShowsTheResultHigherScoreFirstThenPlaysAgainOrGoesToTheMenu() throws Exception {
        Emulator.newGame();
        fillAllButTheLastLine(7, 8);
        Recorder draw = Emulator.paint();
        assertTrue(draw.images.contains(Emulator.get(canvas, "drawLabel")));
        assertEquals("8-8", draw.glyphs.toString());
        Button playAgain = (Button) Emulator.get(canvas, "playAgainButton");
        Emulator.waitPast(canvas, "phaseTicks", 26);
        Emulator.touch(playAgain);
        Emulator.waitFor(canvas, "screenId", 5);
        assertNull(Emulator.get(canvas, "playAgainButton"));
        assertEquals(0, Emulator.cells()[0][0].score);

        Emulator.waitPast(canvas, "phaseTicks", 16);
        Emulator.key(Canvas.KEY_NUM5);
        fillAllButTheLastLine(6, 9);
        assertNotSame(playAgain, Emulator.get(canvas, "playAgainButton"));
        Recorder lost = Emulator.paint();
        assertTrue(lost.images.contains(Emulator.get(canvas, "player2Label")));
        assertFalse(lost.images.contains(Emulator.get(canvas, "player1Label")));
        assertEquals("9-7", lost.glyphs.toString());
        Emulator.waitPast(canvas, "phaseTicks", 6);
        Emulator.key(-7);
        Emulator.waitFor(canvas, "screenId", 0);
        assertEquals(1, Emulator.menu.state);
        assertFalse(Emulator.menu.hasSavedGame);
    }

    @Test
    public void pauseShowsContinueWhichBringsBackTheSameBoardWhilePlayStartsAfreshBoard() throws Exception {
        Emulator.newGame();
        for (int s = 0; s < 4; s++) {
            Emulator.line(0, SIDES[s]);
        }
        Dot[][] board = Emulator.cells();
        Emulator.touch((Button) Emulator.get(canvas, "homeButton"));
        Emulator.waitFor(canvas, "screenId", 0);
        MenuScreen menu = Emulator.menu;
        assertTrue(menu.hasSavedGame);
        // With Continue the items are 0 to 5.
        int[] keys = {Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM8};
        int[] items = {0, 5, 0};
        for (int i = 0; i < keys.length; i++) {
            Emulator.key(keys[i]);
            assertEquals(items[i], menu.selectedItem);
        }
        Emulator.key(Canvas.KEY_NUM5);
        assertEquals(5, canvas.screenId);
        assertEquals(529, ((Image) Emulator.get(canvas, "touchPrompt")).getWidth());
        Emulator.waitPast(canvas, "phaseTicks", 16);
        Emulator.key(Canvas.KEY_NUM5);
        Emulator.waitFor(canvas, "screenId", 1);
        assertSame(board, Emulator.cells());
        assertEquals(1, playerScore());
        assertEquals(1, board[0][0].active);

        Emulator.key(-7);
        Emulator.waitFor(canvas, "screenId", 0);
        Emulator.key(Canvas.KEY_NUM5);
        assertEquals(5, canvas.screenId);
        assertNotSame(board, Emulator.cells());
        assertEquals(0, Emulator.cells()[0][0].score);
    }

    /** Resizes the emulated display as the window's Resize button does. */
    private static void resize(int width, int height) throws Exception {
        ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, width, height));
        MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
        assertEquals(width, canvas.getWidth());
    }

    @Test
    public void landscapeShowsOnlyTheNoticeAndIgnoresInputUntilPortrait() throws Exception {
        Emulator.newGame();
        Dot[][] board = Emulator.cells();
        resize(320, 240);
        try {
            Recorder notice = Emulator.paint();
            assertEquals(new Integer(0xFFFFFF), notice.fills.firstElement());
            assertTrue(notice.images.isEmpty());
            assertTrue(notice.lines.size() > 1);
            for (int i = 0; i < notice.lines.size(); i++) {
                assertTrue(TextRenderer.messageFont.stringWidth((String) notice.lines.elementAt(i)) <= 300);
            }
            canvas.keyPressed(Canvas.KEY_POUND);
            assertEquals(0, canvas.pendingAction);
            int ticks = canvas.phaseTicks;
            Thread.sleep(300);
            assertEquals(ticks, canvas.phaseTicks);
        } finally {
            resize(240, 320);
        }
        Emulator.waitPast(canvas, "phaseTicks", canvas.phaseTicks + 1);
        assertEquals(1, canvas.screenId);
        assertSame(board, Emulator.cells());
    }
}
