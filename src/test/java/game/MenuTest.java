/*
 * Drives the running MIDlet, started once by Emulator, through its menu, options, help and about
 * screens by keys and touches, and checks the shared MenuScreen's fields after each step. Every
 * test except the record-store one first calls toMenu, so no test depends on the screen the one
 * before it left. Painting on a Recorder lets the help tests compare each drawn line and its clip
 * with the help pane's bounds. The last test reads the SCORE record store directly to see what the
 * MIDlet writes.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 2, 10, 11, 12 and 15: the menu, options, help and about screens and the high-score store.
 */
public class MenuTest {

    /**
     * The canvas's own screen manager, shared by every test, so changes made here carry over to
     * later tests.
     */
    private static MenuScreen menu;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        menu = Emulator.menu;
    }

    @Test
    public void keysMoveAndWrapTheHighlightAndFireOrTouchOpens() throws Exception {
        Emulator.toMenu();
        // Without a saved game the items are 1 to 5.
        Emulator.key(Canvas.KEY_NUM2);
        // Up from item 1 wraps to the last item, 5; down from 5 then wraps back to 1.
        assertEquals(5, menu.selectedItem);
        Emulator.key(Canvas.KEY_NUM8);
        assertEquals(1, menu.selectedItem);
        Emulator.key(Canvas.KEY_NUM8);
        Emulator.key(Canvas.KEY_NUM8);
        // Two more downs from item 1 reach item 3, and fire opens state 3, the help screen.
        Emulator.key(Canvas.KEY_NUM5);
        assertEquals(3, menu.state);

        Emulator.toMenu();
        Emulator.touch(menu.aboutButton);
        assertEquals(4, menu.state);
    }

    @Test
    public void optionsToggleWithKeysAndTouch() throws Exception {
        Emulator.toMenu();
        Emulator.touch(menu.optionButton);
        assertEquals(2, menu.state);
        Emulator.key(Canvas.KEY_NUM8);
        assertEquals(1, menu.selectedOption);
        Emulator.key(Canvas.KEY_NUM5);
        // Only the highlighted option, vibrate, flips; sound keeps its value.
        assertFalse(menu.vibrateOn);
        assertTrue(menu.soundOn);
        // The highlighted entry is drawn a second time, pressed.
        assertEquals(menu.vibrateOffButton.images[1], Emulator.paint().images.elementAt(5));
        Emulator.key(Canvas.KEY_NUM2);
        assertEquals(0, menu.selectedOption);
        // A touch flips the option it lands on, whatever option the keys have highlighted.
        Emulator.touch(menu.soundOnButton);
        assertFalse(menu.soundOn);
        Emulator.touch(menu.vibrateOffButton);
        assertTrue(menu.vibrateOn);
        Emulator.key(-7);
        assertEquals(1, menu.state);
        // Sound is turned back on because the menu is shared and later tests expect it on.
        menu.soundOn = true;
    }

    @Test
    public void helpTextIsWrappedToItsPaneClippedAndScrolled() throws Exception {
        Emulator.toMenu();
        Emulator.touch(menu.helpButton);
        assertEquals(3, menu.state);
        Button pane = menu.helpText;
        Recorder top = Emulator.paint();
        assertEquals(menu.helpScrollRange, top.lines.size());
        for (int i = 0; i < top.lines.size(); i++) {
            // Each place is read as the line's x and y, followed by the clip's x, y, width and
            // height.
            int[] place = (int[]) top.linePlaces.elementAt(i);
            assertTrue(TextRenderer.textFont.stringWidth((String) top.lines.elementAt(i)) <= pane.width);
            assertEquals(pane.x, place[0]);
            assertEquals(pane.y + i * TextRenderer.lineHeight, place[1]);
            assertEquals(pane.x, place[2]);
            assertEquals(pane.y, place[3]);
            assertEquals(pane.width, place[4]);
            assertEquals(pane.height, place[5]);
        }
        // At the top only the down arrow shows, since there is text below the pane but none above.
        assertFalse(top.images.contains(menu.upArrow));
        assertTrue(top.images.contains(menu.downArrow));

        // Keys scroll by whole lines, a drag by the pixels it moves.
        Emulator.key(Canvas.KEY_NUM8);
        // One key press moves the text up by lineHeight but never past the point where the last
        // line reaches the pane's bottom.
        assertEquals(Math.max(pane.y - TextRenderer.lineHeight, lastLine()), pane.textY);
        Emulator.key(Canvas.KEY_NUM2);
        assertEquals(pane.y, pane.textY);
        // Dragging from y 200 to 197 moves the text up by those 3 pixels.
        Emulator.drag(200, 200, 200, 197);
        assertEquals(pane.y - 3, pane.textY);
        Recorder middle = Emulator.paint();
        assertTrue(middle.images.contains(menu.upArrow));
        assertTrue(middle.images.contains(menu.downArrow));
        Emulator.key(-7);
        assertEquals(1, menu.state);
    }

    @Test
    public void helpScrollIsHeldBetweenTheTopAndTheLastLine() throws Exception {
        Emulator.toMenu();
        Emulator.touch(menu.helpButton);
        Button pane = menu.helpText;
        Emulator.key(Canvas.KEY_NUM2);
        assertEquals(pane.y, pane.textY);
        // helpScrollRange presses are enough to reach the bottom, because the scroll distance is
        // helpScrollRange times lineHeight minus the pane height, and each press moves one
        // lineHeight.
        for (int i = 0; i < menu.helpScrollRange; i++) {
            Emulator.key(Canvas.KEY_NUM8);
        }
        assertEquals(lastLine(), pane.textY);
        assertFalse(Emulator.paint().images.contains(menu.downArrow));
        // Drags far past either end are held at the top or at the last line.
        Emulator.drag(200, 100, 200, 600);
        assertEquals(pane.y, pane.textY);
        Emulator.drag(200, 250, 200, -600);
        assertEquals(lastLine(), pane.textY);
    }

    /** The help text's top when its last line sits at the bottom of the pane. */
    private static int lastLine() {
        // For example, with the pane at y 70, 20 lines of 15 pixels and a pane height of 202, the
        // overflow is 300 - 202 = 98, so the top is 70 - 98 = -28.
        return menu.helpText.y - (menu.helpScrollRange * TextRenderer.lineHeight - menu.helpText.height);
    }

    @Test
    public void aboutShowsItsImageAndGoesBack() throws Exception {
        Emulator.toMenu();
        // Up from item 1 wraps to 5, and a second up reaches 4, which opens the about screen,
        // state 4.
        Emulator.key(Canvas.KEY_NUM2);
        Emulator.key(Canvas.KEY_NUM2);
        Emulator.key(Canvas.KEY_NUM5);
        assertEquals(4, menu.state);
        assertNotNull(menu.aboutLogo);
        assertTrue(Emulator.paint().images.contains(menu.aboutLogo));
        Emulator.touch(menu.homeButton);
        assertEquals(1, menu.state);
    }

    @Test
    public void highScoreStoreIsCreatedReadBackAndWritten() throws Exception {
        MakeYourBoxMidlet midlet = Emulator.midlet;
        assertEquals(0, storedScore());
        midlet.setHighScore(12);
        assertEquals(12, storedScore());
        // Zeroing the field first shows that getHighScores loads the value from the store.
        Emulator.set(midlet, "highScore", new Integer(0));
        midlet.getHighScores();
        assertEquals(12, Emulator.getInt(midlet, "highScore"));
        midlet.resetHighScore();
        assertEquals(0, storedScore());
        assertEquals(0, Emulator.getInt(midlet, "highScore"));
    }

    private static int storedScore() throws Exception {
        // Passing false means the store is not created here, so a missing store throws and the
        // test fails.
        RecordStore rs = RecordStore.openRecordStore("SCORE", false);
        assertEquals(1, rs.getNumRecords());
        byte[] record = rs.getRecord(1);
        rs.closeRecordStore();
        // readInt takes the record's first four bytes as a big-endian int, which is the stored
        // score.
        return new DataInputStream(new ByteArrayInputStream(record)).readInt();
    }
}
