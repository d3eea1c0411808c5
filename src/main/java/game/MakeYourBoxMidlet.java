package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * This class serves as the Starting point of the application. It's an Implementation of {@link javax.microedition.midlet.MIDlet} class in J2ME.
 * This class manages high scores, vibration and quitting of the game.
 */
public class MakeYourBoxMidlet extends MIDlet {

    /**
     * The BoardCanvas object of this class
     * @see BoardCanvas
     */
    private BoardCanvas canvas = new BoardCanvas(this);

    /**
     * Display object from the MIDlet
     * @see javax.microedition.lcdui.Display
     */
    Display display = Display.getDisplay(this);

    /**
     * Stores the High Score of the player. Uses RecordStore for storing data after exit.
     */
    private int highScore;

    /**
     * Default Constructor for this class - MakeYourBoxMidlet.
     * Calls the {@link #getHighScores()} method to get the High Score.
     * @see #getHighScores()
     */
    public MakeYourBoxMidlet() {
        // Loading here means highScore is set, and the "SCORE" store holds at least one record,
        // before startApp shows the canvas.
        getHighScores();
    }

    /**
     * Overrides the startApp of {@link javax.microedition.midlet.MIDlet}.
     * This method sets the canvas of this class as the current displayable of {@link #display}.
     */
    public void startApp() {
        // startApp can run again after a pause; the same canvas instance is shown again, so its
        // state is kept.
        display.setCurrent(canvas);
    }

    /**
     * An empty method as pauseApp has to be implemented but is not used.
     * It's an Override of {@link javax.microedition.midlet.MIDlet#pauseApp()}.
     */
    public void pauseApp() {
    }

    /**
     * An empty method as destroyApp has to be implemented but is not used.
     * It's an Override of {@link javax.microedition.midlet.MIDlet#destroyApp(boolean) }.
     * @param b whether the destruction is unconditional.
     */
    public void destroyApp(boolean b) {
    }

    /**
     * This method is for exiting from the application.
     */
    public void exit() {
        destroyApp(true);
        // MIDP does not call destroyApp on notifyDestroyed, so it is called explicitly first.
        notifyDestroyed();
    }

    /**
     * This method vibrates the device if vibration is switched on in the menu.
     * @see MenuScreen#vibrateOn
     * @see Display#vibrate(int)
     */
    public void vibrate() {
        // The flag belongs to the menu screen, so the options toggle takes effect on the next
        // call.
        if (canvas.screenManager.vibrateOn) {
            try {
                // The duration is 300 ms. If the call throws, it is tried once more, and an
                // exception from the retry is not caught here.
                display.vibrate(300);
            } catch (Exception e) {
                display.vibrate(300);
            }

        }
    }

    /**
     * This method gets the High Score of the game from RecordStore; if the store is empty, a record holding 0 is added.
     * @see RecordStore
     */
    public void getHighScores() {
        try {
            RecordStore rs;
            // Passing true creates the store on first run instead of throwing.
            rs = RecordStore.openRecordStore("SCORE", true);
            // On first run one record holding 0 is added; RecordStore IDs start at 1, so this
            // becomes record 1, which resetHighScore and setHighScore overwrite.
            if (rs.getNumRecords() == 0) {
                ByteArrayOutputStream outputstream = new ByteArrayOutputStream(60);
                DataOutputStream dataoutputstream = new DataOutputStream(outputstream);
                // writeInt stores 4 bytes; the 60 is only the initial buffer capacity.
                dataoutputstream.writeInt(0);
                dataoutputstream.flush();
                dataoutputstream.close();
                byte b[] = outputstream.toByteArray();
                outputstream.close();
                rs.addRecord(b, 0, b.length);
            } else {
                // Walks record IDs from the highest down to 1, and each read overwrites highScore,
                // so the value left is the one from record 1. A missing ID throws, which ends the
                // walk with whatever was read so far.
                for (int i = rs.getNextRecordID() - 1; i > 0; i--) {
                    byte[] record = rs.getRecord(i);
                    DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(record, 0, record.length));
                    highScore = datainputstream.readInt();
                    datainputstream.close();
                }
            }
            // Every exception in this method is swallowed, so highScore stays 0 if nothing could
            // be read.
            rs.closeRecordStore();
        } catch (Exception exception) {
        }
    }

    /**
     * This resets the High score in RecordStore.
     * @see RecordStore
     */
    public void resetHighScore() {
        try {
            RecordStore rs = RecordStore.openRecordStore("SCORE", true);
            ByteArrayOutputStream outputstream = new ByteArrayOutputStream(60);
            DataOutputStream dataoutputstream = new DataOutputStream(outputstream);
            // The in-memory score is cleared before the write, so it is 0 even if the store write
            // then fails.
            highScore = 0;
            dataoutputstream.writeInt(0);
            dataoutputstream.flush();
            dataoutputstream.close();
            byte b[] = outputstream.toByteArray();
            outputstream.close();
            // Only record 1 is overwritten, which is the record getHighScores ends on.
            rs.setRecord(1, b, 0, b.length);
            rs.closeRecordStore();
        } catch (Exception exception) {
        }
    }

    /**
     * This sets the High score in RecordStore.
     * @param score the new High Score.
     * @see RecordStore
     */
    public void setHighScore(int score) {
        try {
            RecordStore rs = RecordStore.openRecordStore("SCORE", true);
            highScore = score;
            // Writes the same value into each record ID from 1 to 5 that the store holds.
            for (int i = 1; i < 6 && i <= rs.getNumRecords(); i++) {
                ByteArrayOutputStream outputstream = new ByteArrayOutputStream(60);
                DataOutputStream dataoutputstream = new DataOutputStream(outputstream);
                dataoutputstream.writeInt(highScore);
                dataoutputstream.flush();
                dataoutputstream.close();
                byte b[] = outputstream.toByteArray();
                outputstream.close();
                rs.setRecord(i, b, 0, b.length);
            }
            rs.closeRecordStore();
        } catch (Exception exception) {
        }
    }
}
