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

    private NumbMIDlet m;

    @Before
    public void start() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "numbers.NumbMIDlet"});
        m = (NumbMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    /** The display switches screens on its own thread: waits for the screen to come up. */
    private Displayable shown(Displayable expected) throws InterruptedException {
        Displayable current = null;
        for (int i = 0; i < 100; i++) {
            current = m.getDisplay().getCurrent();
            if (current == expected || (expected == null && current instanceof Alert)) {
                return current;
            }
            Thread.sleep(20);
        }
        fail("shown: " + current);
        return null;
    }

    private void goToPicker(String quantity, String highest) {
        m.getQuantiNumeri().setString(quantity);
        m.getPiuAlto().setString(highest);
        m.commandAction(m.getOkCommand(), m.getForm());
    }

    private static byte[] savedOptions() throws Exception {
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
        assertTrue(SplashCanvas.running);
        assertNotNull("sprite from /L.png", m.getSplash().sprite);
        m.commandAction(m.getOkCommand2(), m.getSplash());
        assertFalse(SplashCanvas.running);
        assertEquals("Choose your lottery details:", shown(m.getForm()).getTitle());
        assertEquals("6", m.getQuantiNumeri().getString());
        assertEquals("90", m.getPiuAlto().getString());
    }

    @Test
    public void optionsRefuseInvalidInputWithWarning() throws Exception {
        m.commandAction(m.getOkCommand2(), m.getSplash());
        shown(m.getForm());
        goToPicker("", "90");
        Alert alert = (Alert) shown(null);
        assertEquals("Your digit is not a number or it's a number not allowed!", alert.getString());
        goToPicker("6", "90");
        shown(m.getColonne());
    }

    @Test
    public void throwExAcceptsOneToTwelveNumbersUpToHighest126() {
        int[][] accepted = {{1, 1}, {12, 12}, {12, 126}};
        for (int i = 0; i < accepted.length; i++) {
            m.throwEx(accepted[i][0], accepted[i][1]);
        }
        int[][] refused = {{0, 90}, {13, 90}, {6, 5}, {6, 127}};
        for (int i = 0; i < refused.length; i++) {
            try {
                m.throwEx(refused[i][0], refused[i][1]);
                fail(refused[i][0] + "/" + refused[i][1]);
            } catch (NumberFormatException expected) {
            }
        }
    }

    @Test
    public void pickAppendsDistinctAscendingRowsDeleteAllEmptiesBackReturns() throws Exception {
        // Twelve numbers up to 12: a row is only right with every value of 1..12 once, in order.
        String row = "  1    2    3    4    5    6    7    8    9  10 11 12 \n";
        m.commandAction(m.getOkCommand2(), m.getSplash());
        goToPicker("12", "12");
        shown(m.getColonne());
        assertEquals(row, m.getColonne().getString());
        m.commandAction(m.getPull(), m.getColonne());
        assertEquals(row + row, m.getColonne().getString());
        m.commandAction(m.getCancelCommand(), m.getColonne());
        assertEquals("", m.getColonne().getString());
        m.commandAction(m.getBackCommand(), m.getColonne());
        shown(m.getForm());
    }

    @Test
    public void pickWarnsAndKeepsBoxWhen73OrFewerCharactersAreFree() throws Exception {
        m.commandAction(m.getOkCommand2(), m.getSplash());
        goToPicker("6", "90");
        shown(m.getColonne());
        StringBuffer text = new StringBuffer();
        while (text.length() < 926) {
            text.append('x');
        }
        m.getColonne().setString(text.toString());
        m.commandAction(m.getPull(), m.getColonne());
        assertTrue(m.getColonne().size() > 926);

        m.getColonne().setString(text.append('x').toString());
        m.commandAction(m.getPull(), m.getColonne());
        assertEquals("Not enough space left for further picking! Delete numbers!", ((Alert) shown(null)).getString());
        assertEquals(text.toString(), m.getColonne().getString());
    }

    @Test
    public void smsSendsTheNumbersToTheTypedPhoneNumber() throws Exception {
        m.commandAction(m.getOkCommand2(), m.getSplash());
        goToPicker("6", "90");
        String numbers = m.getColonne().getString();
        m.commandAction(m.getOkCommand3(), m.getColonne());
        shown(m.getMForm());
        assertEquals(numbers, m.getMessage().getString());
        m.getPhoneNumb().setString("+391234567");

        PrintStream out = System.out;
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sent, true));
        try {
            m.commandAction(m.getOkCommand1(), m.getMForm());
        } finally {
            System.setOut(out);
        }
        assertTrue(sent.toString(), sent.toString().contains("sms://+391234567: " + numbers));
        m.commandAction(m.getBackCommand(), m.getMForm());
        shown(m.getColonne());
    }

    @Test
    public void optionsSavedOnExitComeBackAfterSplashOnNextStart() throws Exception {
        m.commandAction(m.getOkCommand2(), m.getSplash());
        m.getQuantiNumeri().setString("5");
        m.getPiuAlto().setString("50");
        m.commandAction(m.getExitCommand(), m.getForm());
        assertArrayEquals(new byte[] {5, 50}, savedOptions());

        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        m = (NumbMIDlet) MIDletBridge.getCurrentMIDlet();
        m.commandAction(m.getOkCommand2(), m.getSplash());
        assertEquals("5", m.getQuantiNumeri().getString());
        assertEquals("50", m.getPiuAlto().getString());
    }

    @Test
    public void splashLoaderIgnoresRecordThatIsNotTwoBytes() throws Exception {
        RecordStore store = RecordStore.openRecordStore("LotteryOpt", false);
        store.addRecord(new byte[] {5, 50, 1}, 0, 3);
        store.closeRecordStore();
        m.commandAction(m.getOkCommand2(), m.getSplash());
        assertEquals("6", m.getQuantiNumeri().getString());
        assertEquals("90", m.getPiuAlto().getString());
    }

    @Test
    public void pauseSavesOptionsAndResumeShowsOptionsForm() throws Exception {
        m.commandAction(m.getOkCommand2(), m.getSplash());
        goToPicker("7", "40");
        shown(m.getColonne());
        MIDletBridge.getMIDletAccess(m).pauseApp();
        assertArrayEquals(new byte[] {7, 40}, savedOptions());
        MIDletBridge.getMIDletAccess(m).startApp();
        shown(m.getForm());
    }

    @Test
    public void exitEndsTheMIDletFromEachScreen() throws Exception {
        for (int screen = 0; screen < 3; screen++) {
            if (screen > 0) {
                start();
            }
            m.commandAction(m.getOkCommand2(), m.getSplash());
            Displayable from = m.getForm();
            if (screen > 0) {
                goToPicker("6", "90");
                from = m.getColonne();
            }
            if (screen > 1) {
                m.commandAction(m.getOkCommand3(), from);
                from = m.getMForm();
            }
            m.commandAction(m.getExitCommand(), from);
            assertNotSame(m, MIDletBridge.getCurrentMIDlet());
            assertArrayEquals(new byte[] {6, 90}, savedOptions());
        }
    }
}
