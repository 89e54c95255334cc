package numbers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs in a JVM of its own, so Texts is first loaded here, with an Italian locale.
 */
public class LanguageTest {

    @Test
    public void italianLocaleGivesItalianTexts() {
        System.setProperty("microedition.locale", "it-IT");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "numbers.NumbMIDlet"});
        NumbMIDlet m = (NumbMIDlet) MIDletBridge.getCurrentMIDlet();
        m.commandAction(m.getSplashOkCommand(), m.getSplash());
        assertEquals("Scegli il tipo di estrazione.", m.getMainForm().getTitle());
        assertEquals("Estrai numeri", m.getOkCommand().getLabel());
        assertEquals("Numeri", m.getColumnBox().getTitle());
    }
}
