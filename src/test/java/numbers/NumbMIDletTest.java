/*
 * Tests drive NumbMIDlet by calling commandAction with the MIDlet's own commands and screens, as
 * key presses would, then check its screens, fields and the LotteryOpt record store. Each test
 * starts from a new headless launch, and some relaunch mid-test through start or initMIDlet.
 * Screen changes happen on the display's own thread, so checks of what is current go through
 * shown, which polls. The SMS test captures standard output, where the sms Connection prints each
 * sent message, and uses a lock around println to stand in for a busy radio.
 */
package numbers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Drives NumbMIDlet as MicroEmulator runs it with no display, each test on a fresh emulator with
 * an empty in-memory record store.
 */
public class NumbMIDletTest {

    /**
     * The MIDlet under test; it is reassigned after every relaunch, so helpers always act on the
     * current instance.
     */
    private NumbMIDlet m;

    @Before
    public void start() {
        // The system class loader loads the MIDlet, so the cast below works and the test sees the
        // same static SplashCanvas.running; under another loader the cast would throw
        // ClassCastException.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "numbers.NumbMIDlet"});
        m = (NumbMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    /** The display switches screens on its own thread: waits for the screen to come up. */
    private Displayable shown(Displayable expected) throws InterruptedException {
        // Polls up to 100 times, 20 ms apart, about two seconds in all; an expected of null
        // accepts any Alert.
        Displayable current = null;
        for (int i = 0; i < 100; i++) {
            current = m.getDisplay().getCurrent();
            if (current == expected || (expected == null && current instanceof Alert)) {
                return current;
            }
            Thread.sleep(20);
        }
        // fail throws, so the return after it only satisfies the compiler.
        fail("shown: " + current);
        return null;
    }

    /**
     * Sets both fields as text and presses OK on the form, so the MIDlet's own parsing and range
     * checks run.
     */
    private void goToPicker(String quantity, String highest) {
        m.getQuantityField().setString(quantity);
        m.getHighestField().setString(highest);
        m.commandAction(m.getOkCommand(), m.getMainForm());
    }

    private static byte[] savedOptions() throws Exception {
        // Opens without creating, so this throws if no options were ever saved; finally closes the
        // store even when getRecord throws.
        RecordStore store = RecordStore.openRecordStore("LotteryOpt", false);
        try {
            return store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void splashOkStopsTimerAndShowsOptionsWithDefaults() throws Exception {
        shown(m.getSplash());
        // The static flag is true while the splash timer runs, and OK must clear it.
        assertTrue(SplashCanvas.running);
        assertNotNull("sprite from /L.png", m.getSplash().sprite);
        m.commandAction(m.getSplashOkCommand(), m.getSplash());
        assertFalse(SplashCanvas.running);
        assertEquals("Choose your lottery details:", shown(m.getMainForm()).getTitle());
        assertEquals("6", m.getQuantityField().getString());
        assertEquals("90", m.getHighestField().getString());

        // clearProperty returns the old value, which is put back afterwards; drawing the splash
        // with no platform property must not throw.
        String platform = System.clearProperty("microedition.platform");
        try {
            new SplashCanvas().drawScreen();
        } finally {
            System.setProperty("microedition.platform", platform);
        }
    }

    @Test
    public void optionsRefuseInvalidInputWithWarning() throws Exception {
        m.commandAction(m.getSplashOkCommand(), m.getSplash());
        shown(m.getMainForm());
        goToPicker("", "90");
        Alert alert = (Alert) shown(null);
        assertEquals("Your digit is not a number or it's a number not allowed!", alert.getString());
        goToPicker("6", "90");
        shown(m.getColumnBox());
    }

    @Test
    public void applyOptionsAcceptsOneToTwelveNumbersUpToHighest126() {
        // Accepted pairs cover the limits: quantity 1 to 12, and highest up to 126 but not below
        // quantity, so {6, 5} is refused, as six distinct numbers can't come from 1..5.
        int[][] accepted = {{1, 1}, {12, 12}, {12, 126}};
        for (int i = 0; i < accepted.length; i++) {
            m.applyOptions(accepted[i][0], accepted[i][1]);
        }
        int[][] refused = {{0, 90}, {13, 90}, {6, 5}, {6, 127}};
        for (int i = 0; i < refused.length; i++) {
            try {
                m.applyOptions(refused[i][0], refused[i][1]);
                fail(refused[i][0] + "/" + refused[i][1]);
            } catch (NumberFormatException expected) {
            }
        }
    }

    @Test
    public void pickAppendsDistinctAscendingRowsDeleteAllEmptiesBackReturns() throws Exception {
        // Twelve numbers up to 12: a row is only right with every value of 1..12 once, in order.
        String row = "  1    2    3    4    5    6    7    8    9  10 11 12 \n";
        m.commandAction(m.getSplashOkCommand(), m.getSplash());
        goToPicker("12", "12");
        shown(m.getColumnBox());
        assertEquals(row, m.getColumnBox().getString());
        // Pull appends one more row beneath the first instead of replacing it.
        m.commandAction(m.getPullCommand(), m.getColumnBox());
        assertEquals(row + row, m.getColumnBox().getString());
        // Cancel, labelled Delete all, empties the box; Back then returns to the options form.
        m.commandAction(m.getCancelCommand(), m.getColumnBox());
        assertEquals("", m.getColumnBox().getString());
        m.commandAction(m.getBackCommand(), m.getColumnBox());
        shown(m.getMainForm());
    }

    @Test
    public void pickWarnsAndKeepsBoxWhen73OrFewerCharactersAreFree() throws Exception {
        m.commandAction(m.getSplashOkCommand(), m.getSplash());
        goToPicker("6", "90");
        shown(m.getColumnBox());
        StringBuffer text = new StringBuffer();
        // A box with 926 characters still accepts a pick.
        while (text.length() < 926) {
            text.append('x');
        }
        m.getColumnBox().setString(text.toString());
        m.commandAction(m.getPullCommand(), m.getColumnBox());
        // A row was appended, so the box grew past 926.
        assertTrue(m.getColumnBox().size() > 926);

        // At 927 characters the pick is refused with a warning and the box text stays exactly as
        // it was.
        m.getColumnBox().setString(text.append('x').toString());
        m.commandAction(m.getPullCommand(), m.getColumnBox());
        assertEquals("Not enough space left for further picking! Delete numbers!", ((Alert) shown(null)).getString());
        assertEquals(text.toString(), m.getColumnBox().getString());

        // Go to Picker again, with too little room for a row: the same warning, no partial row.
        while (text.length() < 990) {
            text.append('x');
        }
        m.getColumnBox().setString(text.toString());
        // Opening the picker again on a nearly full box keeps its text instead of adding a partial
        // row, and shows the same warning.
        goToPicker("6", "90");
        assertEquals(text.toString(), m.getColumnBox().getString());
        assertEquals("Not enough space left for further picking! Delete numbers!", ((Alert) shown(null)).getString());
    }

    @Test
    public void smsSendsTheNumbersToTheTypedPhoneNumber() throws Exception {
        m.commandAction(m.getSplashOkCommand(), m.getSplash());
        goToPicker("6", "90");
        // A box filled up to the Pick warning holds more than 900 characters.
        for (int i = 0; i < 60; i++) {
            // Repeated pulls fill the box until picks are refused, giving a long message text.
            m.commandAction(m.getPullCommand(), m.getColumnBox());
        }
        String numbers = m.getColumnBox().getString();
        assertTrue(numbers.length() > 900);
        m.commandAction(m.getSmsCommand(), m.getColumnBox());
        shown(m.getMessageForm());
        assertEquals(numbers, m.getMessageField().getString());
        m.getPhoneField().setString("+391234567");

        PrintStream out = System.out;
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // The replaced println takes this lock, so while the test holds it any send blocks inside
        // the stub as if the radio were waiting.
        final Object radio = new Object();
        System.setOut(new PrintStream(sent, true) {
            public void println(String line) {
                synchronized (radio) {
                    super.println(line);
                }
            }
        });
        try {
            // While the radio is busy, as behind a permission prompt, Send still returns.
            synchronized (radio) {
                // Send must return while output is blocked, and nothing may be written yet, so
                // sending runs off the command thread.
                m.commandAction(m.getSendCommand(), m.getMessageForm());
                assertEquals("", sent.toString());
            }
            // Once the lock is released, waits up to about two seconds for the line to appear.
            for (int i = 0; i < 100 && sent.size() == 0; i++) {
                Thread.sleep(20);
            }
        } finally {
            // Restores standard output even if an assertion fails, so later tests print normally.
            System.setOut(out);
        }
        assertTrue(sent.toString(), sent.toString().contains("sms://+391234567: " + numbers));
        m.commandAction(m.getBackCommand(), m.getMessageForm());
        shown(m.getColumnBox());
    }

    @Test
    public void optionsSavedOnExitComeBackAfterSplashOnNextStart() throws Exception {
        m.commandAction(m.getSplashOkCommand(), m.getSplash());
        m.getQuantityField().setString("5");
        m.getHighestField().setString("50");
        m.commandAction(m.getExitCommand(), m.getMainForm());
        // Each option is saved as one byte: quantity 5, then highest 50.
        assertArrayEquals(new byte[] {5, 50}, savedOptions());

        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // initMIDlet(true) builds a new MIDlet in the same emulator; its in-memory store still
        // holds the record saved on exit.
        m = (NumbMIDlet) MIDletBridge.getCurrentMIDlet();
        m.commandAction(m.getSplashOkCommand(), m.getSplash());
        assertEquals("5", m.getQuantityField().getString());
        assertEquals("50", m.getHighestField().getString());
    }

    @Test
    public void splashLoaderIgnoresRecordThatIsNotTwoBytes() throws Exception {
        RecordStore store = RecordStore.openRecordStore("LotteryOpt", false);
        // A three-byte record is not the expected two-byte form, so the loader falls back to the
        // defaults 6 and 90.
        store.addRecord(new byte[] {5, 50, 1}, 0, 3);
        store.closeRecordStore();
        m.commandAction(m.getSplashOkCommand(), m.getSplash());
        assertEquals("6", m.getQuantityField().getString());
        assertEquals("90", m.getHighestField().getString());
    }

    @Test
    public void pauseSavesOptionsAndResumeShowsOptionsForm() throws Exception {
        m.commandAction(m.getSplashOkCommand(), m.getSplash());
        goToPicker("7", "40");
        shown(m.getColumnBox());
        // Pausing saves the form's options; resuming returns to the options form, not the number
        // box.
        MIDletBridge.getMIDletAccess(m).pauseApp();
        assertArrayEquals(new byte[] {7, 40}, savedOptions());
        MIDletBridge.getMIDletAccess(m).startApp();
        shown(m.getMainForm());

        // Paused and resumed on the splash, before the form exists: the splash comes back.
        start();
        // A fresh launch paused and resumed on the splash, before the form exists, brings the
        // splash back.
        MIDletBridge.getMIDletAccess(m).pauseApp();
        MIDletBridge.getMIDletAccess(m).startApp();
        shown(m.getSplash());
    }

    @Test
    public void exitEndsTheMIDletFromEachScreen() throws Exception {
        // Screen 0 exits from the options form, 1 from the number box, 2 from the message form.
        for (int screen = 0; screen < 3; screen++) {
            if (screen > 0) {
                start();
            }
            m.commandAction(m.getSplashOkCommand(), m.getSplash());
            Displayable from = m.getMainForm();
            if (screen > 0) {
                goToPicker("6", "90");
                from = m.getColumnBox();
            }
            if (screen > 1) {
                m.commandAction(m.getSmsCommand(), from);
                from = m.getMessageForm();
            }
            m.commandAction(m.getExitCommand(), from);
            assertNotSame(m, MIDletBridge.getCurrentMIDlet());
            // Each exit saves the default options 6 and 90.
            assertArrayEquals(new byte[] {6, 90}, savedOptions());
        }

        // An empty field can't be saved: exit still ends the MIDlet, and the saved options stay.
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        m = (NumbMIDlet) MIDletBridge.getCurrentMIDlet();
        m.commandAction(m.getSplashOkCommand(), m.getSplash());
        // With the quantity field empty, nothing new can be saved, so the earlier 6 and 90 must
        // remain after exit.
        m.getQuantityField().setString("");
        m.commandAction(m.getExitCommand(), m.getMainForm());
        assertNotSame(m, MIDletBridge.getCurrentMIDlet());
        assertArrayEquals(new byte[] {6, 90}, savedOptions());
    }
}
