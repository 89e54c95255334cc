/*
 * Holds the UI strings as public static fields, filled once in a static initializer: Italian when
 * the microedition.locale property starts with "it", English otherwise, also when the property is
 * absent. The first access to any field from NumbMIDlet or SplashCanvas runs the initializer, so
 * every string is set before a screen uses it. At its end the initializer also creates one Warmup
 * instance.
 */
package numbers;

import javax.microedition.lcdui.Ticker;

public final class Texts {

    /**
     * 1 selects Italian and 0 English; only the assignments below read it.
     */
    private static int italian;	
    public static String pick;
    public static String exit;
    public static String deleteAll;
    public static String numbers;
    public static String noSpaceWarning;
    public static String warning;
    public static String howManyNumbers;
    public static String highestPrompt;
    public static String chooseDetails;
    public static String invalidDigit;
    public static String goToPicker;
    public static String smsNumbers;
    
    public static String back;
    public static String generatorTitle;    
    public static String phoneNumber;
    public static String message;
    public static String send;

    static {
        new Ticker("");
        
        // prepare localized texts:
        String locale;
        // A locale such as it-IT matches, as does plain "it".
        if ((locale = System.getProperty("microedition.locale")) != null && locale.startsWith("it")) {
            italian = 1;
        } else {
            italian = 0;
        }
        goToPicker = (italian == 1) ? "Estrai numeri" : "Go to Picker";
        pick = (italian == 1) ? "Estrai" : "Pick";
        exit = (italian == 1) ? "Esci" : "Exit";
        deleteAll = (italian == 1) ? "Cancella tutto" : "Delete all";
        numbers = (italian == 1) ? "Numeri" : "Numbers";
        noSpaceWarning = (italian == 1) ? "Spazio insufficiente per ulteriori estrazioni! Cancellare!" : "Not enough space left for further picking! Delete numbers!";
        warning = (italian == 1) ? "Attenzione!" : "Warning!";
        howManyNumbers = (italian == 1) ? "Quanti numeri vuoi estrarre?(Max 12)" : "How many numbers?(Max 12)";
        highestPrompt = (italian == 1) ? "Il piu' alto deve essere:(Max 126)" : "The highest of which has to be:(Max 126)";
        chooseDetails = (italian == 1) ? "Scegli il tipo di estrazione." : "Choose your lottery details:";
        invalidDigit = (italian == 1) ? "Sono stati digitati caratteri diversi da numeri o numeri non ammessi!" : "Your digit is not a number or it's a number not allowed!";
        smsNumbers = (italian == 1) ? "Spedisci i numeri" : "SMS Numbers";
        back = (italian == 1) ? "Indietro" : "Back";
        generatorTitle = (italian == 1) ? "Generatore di numeri casuali" : "Random numbers generator";
        phoneNumber = (italian == 1) ? "Numero telefono:" : "Phone number:";
        message = (italian == 1) ? "Messaggio:" : "Message:";
        send = (italian == 1) ? "Invia" : "Send";
        new Warmup();
    }
        
    /**
     * Private, so the class only serves as a holder of static strings.
     */
    private Texts() {
    }

}
