/*
 * Starts the game in the emulator and paints it into a Recorder at three moments: just after
 * start, after the canvas's phaseTicks passes 40, and once the menu's state becomes 1. Each paint
 * is checked against the images and top-left fills expected at that stage.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 1: the MIDlet starts with the logo splash, then the menu backdrop, then the main menu.
 */
public class StartTest {

    @Test
    public void splashThenBackdropThenMenuWithPlayHighlighted() throws Exception {
        Emulator.start();
        MenuScreen menu = Emulator.menu;
        assertEquals(0, menu.state);
        Recorder splash = Emulator.paint();
        // The splash clears the screen white from the top-left corner.
        assertEquals(new Integer(0xFFFFFF), splash.fills.lastElement());
        assertEquals(menu.logo, splash.images.lastElement());

        Emulator.waitPast(Emulator.canvas, "phaseTicks", 40);
        Recorder backdrop = Emulator.paint();
        assertEquals(menu.background, backdrop.images.firstElement());
        assertFalse(backdrop.images.contains(menu.logo));

        Emulator.waitFor(menu, "state", 1);
        int ticks = Emulator.canvas.phaseTicks;
        // The menu must appear within a three-frame window rather than at one exact tick.
        assertTrue("menu after " + ticks + " frames", ticks >= 61 && ticks <= 63);
        assertNull(menu.logo);
        assertEquals(1, menu.selectedItem);
        Recorder shown = Emulator.paint();
        // Continue is left out of the first menu.
        assertFalse(shown.images.contains(menu.continueButton.images[0]));
        Button[] buttons = {menu.playButton, menu.optionButton, menu.helpButton, menu.aboutButton, menu.exitButton};
        for (int i = 0; i < buttons.length; i++) {
            // Image 0 of each listed button is its unpressed look.
            assertTrue(shown.images.contains(buttons[i].images[0]));
        }
        // Play is drawn a second time, pressed.
        assertEquals(menu.playButton.images[1], shown.images.lastElement());
    }
}
