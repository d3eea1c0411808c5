package game;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

/**
 * Job 13: Exit in the menu ends the MIDlet, and the emulator goes back to its launcher.
 */
public class ExitTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Emulator.start();
        Emulator.toMenu();
        // Up from Play wraps to Exit.
        Emulator.key(Canvas.KEY_NUM2);
        Emulator.key(Canvas.KEY_NUM5);
        long end = System.currentTimeMillis() + 20000;
        while (!(MIDletBridge.getCurrentMIDlet() instanceof Launcher) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
