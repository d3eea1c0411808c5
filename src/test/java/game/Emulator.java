package game;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real MIDlet headless in MicroEmulator, once a JVM, and drives its
 * canvas through the canvas's own key and pointer handlers.
 */
final class Emulator {

    /** How long a state is waited for, in milliseconds. */
    private static final long TIMEOUT = 20000;

    static MakeYourBoxMidlet midlet;
    static BoardCanvas canvas;
    static MenuScreen menu;

    /**
     * Starts the MIDlet and waits until its canvas is shown.
     */
    static void start() throws Exception {
        if (canvas != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory", "--appclassloader", "system", "game.MakeYourBoxMidlet"});
        long end = System.currentTimeMillis() + TIMEOUT;
        while (canvas == null && System.currentTimeMillis() < end) {
            Object current = MIDletBridge.getCurrentMIDlet();
            if (current instanceof MakeYourBoxMidlet && ((MakeYourBoxMidlet) current).display.getCurrent() != null) {
                midlet = (MakeYourBoxMidlet) current;
                canvas = (BoardCanvas) midlet.display.getCurrent();
                menu = canvas.screenManager;
            }
            Thread.sleep(10);
        }
    }

    /**
     * Reads a field of any access, static or not, from an object or a class.
     */
    static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target instanceof Class ? null : target);
    }

    /**
     * Reads a number field.
     */
    static int getInt(Object target, String name) throws Exception {
        return ((Number) get(target, name)).intValue();
    }

    /**
     * Sets a field of any access, static or not.
     */
    static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof Class ? null : target, value);
    }

    private static Field field(Object target, String name) throws Exception {
        Field f = (target instanceof Class ? (Class) target : target.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Polls a number field until it holds the value; fails after the timeout.
     */
    static void waitFor(Object target, String name, int value) throws Exception {
        waitFor(target, name, value, value);
    }

    /**
     * Polls a number field until it reaches at least the value; fails after the timeout.
     */
    static void waitPast(Object target, String name, int value) throws Exception {
        waitFor(target, name, value, Integer.MAX_VALUE);
    }

    private static void waitFor(Object target, String name, int low, int high) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (getInt(target, name) < low || getInt(target, name) > high) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(name + " stayed " + getInt(target, name) + ", expected " + low);
            }
            Thread.sleep(5);
        }
    }

    /**
     * Presses and releases a key, holding it until the game loop has taken the action and ended
     * the frame: a screen change clears the action before it sets the new screen.
     */
    static void key(int code) throws Exception {
        betweenFrames();
        canvas.keyPressed(code);
        waitFor(canvas, "pendingAction", 0);
        betweenFrames();
        canvas.keyReleased(code);
    }

    /**
     * Waits until a frame has done its work and the game thread sleeps till the next one: input
     * that lands while a frame runs may be cleared by it.
     */
    private static void betweenFrames() throws Exception {
        int frame = canvas.phaseTicks;
        Thread loop = (Thread) get(canvas, "gameThread");
        long end = System.currentTimeMillis() + TIMEOUT;
        while ((canvas.phaseTicks == frame || loop.getState() != Thread.State.TIMED_WAITING)
                && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
    }

    /**
     * Touches a point and lifts the finger there.
     */
    static void touch(int x, int y) throws Exception {
        drag(x, y, x, y);
    }

    /**
     * Touches the middle of a button.
     */
    static void touch(Button button) throws Exception {
        touch(button.x + button.width / 2, button.y + button.height / 2);
    }

    /**
     * Drags from one point to another and lifts the finger there.
     */
    static void drag(int x1, int y1, int x2, int y2) throws Exception {
        betweenFrames();
        canvas.pointerPressed(x1, y1);
        canvas.pointerDragged(x2, y2);
        canvas.pointerReleased(x2, y2);
    }

    /**
     * Drags on the board from dot (row1, col1) to dot (row2, col2).
     */
    static void dragDots(int row1, int col1, int row2, int col2) throws Exception {
        drag(16 + col1 * 52, 70 + row1 * 52, 16 + col2 * 52, 70 + row2 * 52);
    }

    /**
     * Paints the canvas on a recorder.
     */
    static Recorder paint() {
        Recorder recorder = new Recorder();
        canvas.paint(recorder);
        return recorder;
    }

    static Dot[][] cells() throws Exception {
        return (Dot[][]) get(canvas, "cells");
    }

    static Dot cursor() throws Exception {
        return (Dot) get(canvas, "cursor");
    }

    /**
     * Arranges a board: the player draws one side of a box by the fire key, and the pause or
     * animation that follows is skipped so that the player keeps the turn.
     * @param box the box's index, row * 5 + column.
     * @param side the cursor field of the side: topLine, rightLine, bottomLine or leftLine.
     */
    static void line(int box, String side) throws Exception {
        Dot cursor = cursor();
        cursor.size = box;
        cursor.topLine = cursor.rightLine = cursor.bottomLine = cursor.leftLine = 0;
        set(cursor, side, new Byte((byte) 1));
        key(Canvas.KEY_NUM5);
        set(canvas, "turnPhase", new Integer(0));
    }

    /**
     * Goes back to the main menu from any screen.
     */
    static void toMenu() throws Exception {
        if (canvas.screenId == 5) {
            waitPast(canvas, "phaseTicks", 16);
            key(Canvas.KEY_NUM5);
        }
        if (canvas.screenId == 1) {
            // Keys count only on the player's turn, outside the animations: a pause that is
            // running may still hand the turn to the computer.
            waitFor(canvas, "turnPhase", 0);
            waitFor(canvas, "currentPlayer", 0);
            waitFor(canvas, "turnPhase", 0);
            key(Canvas.KEY_POUND);
            waitFor(canvas, "screenId", 0);
        }
        if (canvas.screenId == 4) {
            waitPast(canvas, "phaseTicks", 6);
            key(-7);
        }
        if (menu.state != 1) {
            key(Canvas.KEY_POUND);
        }
        waitFor(menu, "state", 1);
    }

    /**
     * Starts a new game from any screen and waits until play begins.
     */
    static void newGame() throws Exception {
        toMenu();
        touch(menu.playButton);
        waitFor(canvas, "screenId", 5);
        waitPast(canvas, "phaseTicks", 16);
        key(Canvas.KEY_NUM5);
        waitFor(canvas, "screenId", 1);
        // After a game's end the closing animation's phase is still set and runs out first.
        waitFor(canvas, "turnPhase", 0);
    }
}
