package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Button press and release, on which every touch of the menus and the board rests.
 */
public class ButtonTest {

    @Test
    public void pressHitsInsideTheBoundsOnceAndReleaseActsOnlyOverTheButton() {
        // A pane at (33, 70), 100 wide and 202 high.
        Button button = new Button(0, 0, 100, 202, -1, -1);
        assertFalse(button.press(33, 100));
        assertFalse(button.press(133, 100));
        assertFalse(button.release(50, 100));
        assertTrue(button.press(34, 71));
        assertEquals(71, button.pressY);
        assertFalse(button.press(50, 100));
        assertFalse(button.release(200, 100));
        assertEquals(0, button.pressState);
        assertTrue(button.press(132, 271));
        assertTrue(button.release(100, 200));
        assertEquals(0, button.pressState);
    }
}
