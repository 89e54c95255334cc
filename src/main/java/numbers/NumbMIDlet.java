/*
 * Runs a lottery-number picker on a phone: a splash screen, an options form for how many numbers
 * and the highest one, a text box that collects picked rows, and a form that sends that text by
 * SMS. Each screen and command is built lazily by its getter and cached in a field, and
 * commandAction routes every command by comparing the shown screen and the command against those
 * cached objects. Options pass through applyOptions into the shared NumberGenerator, and
 * pickNumbers appends its rows to the text box. The two options persist as record 1 of a record
 * store opened in startApp, saved on pause and destroy and loaded when the splash is dismissed.
 */
package numbers;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class NumbMIDlet extends MIDlet implements CommandListener {

    /**
     * Set by pauseApp and cleared at the end of startApp; it tells startApp whether to resume the
     * existing screens or do first-time setup.
     */
    private boolean paused = false;
    /**
     * Shared by applyOptions, which sets its size and range, and pickNumbers, which draws from it.
     */
    private NumberGenerator generator;
    
    /**
     * Null when opening failed or after destroyApp closed it; saveOptions and the splash's Ok then
     * skip persistence.
     */
    private RecordStore recordStore;
    /**
     * Created in startApp and reused for input and send errors. The no-space branch replaces it
     * with a new Alert.
     */
    private Alert alert;

    /**
     * Built from the phone field just before the send thread starts, and read by that thread.
     */
    private String smsAddress;
    private MessageConnection smsConnection;
    private TextMessage smsMessage;
    
    private TextBox columnBox;
    private Form mainForm;

    private TextField highestField;
    private TextField quantityField;

    private SplashCanvas splash;
    private Form messageForm;
    private TextField phoneField;
    private TextField messageField;

    private Command exitCommand;
    private Command pullCommand;
    private Command cancelCommand;
    private Command okCommand;
    private Command backCommand;
    private Command splashOkCommand;
    private Command smsCommand;
    private Command sendCommand;

    public NumbMIDlet() {
        generator = new NumberGenerator();
    }

    /**
     * Entry for a first start; getSplash builds the splash and starts its animation.
     */
    public void startMIDlet() {
        switchDisplayable(null, getSplash());
    }

    public void resumeMIDlet() {
        // A pause during the splash returns to it, so its Ok still loads the saved options.
        switchDisplayable(null, mainForm == null ? getSplash() : getMainForm());
    }

    /**
     * Shows nextDisplayable directly, or shows alert first and moves to nextDisplayable once the
     * alert is dismissed or times out.
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        Display display = getDisplay();
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }
    }

    /**
     * Dispatches by screen first, then by command, because Exit and Back sit on several screens
     * and lead to different places on each.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (displayable == columnBox) {
            if (command == backCommand) {
                switchDisplayable(null, getMainForm());
            } else if (command == cancelCommand) {
                // Delete all empties the whole box, which also frees room for more rows.
                columnBox.setString("");
            } else if (command == exitCommand) {
                exitMIDlet();
            } else if (command == smsCommand) {
                // The form is created by getMessageForm before messageField is filled, so the field
                // exists by then.
                switchDisplayable(null, getMessageForm());
                messageField.setString(columnBox.getString());
            } else if (command == pullCommand) {
                // Picking only runs while more than 73 of the box's 1000 characters are free; the
                // widest row, 12 numbers of at most 5 characters plus a newline, takes 61.
                if (columnBox.getMaxSize() - columnBox.size()>73) {
                    pickNumbers();
                } else {
                    // A fresh alert with the platform's default timeout, unlike the shared one,
                    // which waits until dismissed.
                    alert = new Alert(Texts.warning, Texts.noSpaceWarning, null, null);
                    switchDisplayable(alert, columnBox);
                }
            }
        } else if (displayable == mainForm) {
            if (command == exitCommand) {
                exitMIDlet();
            } else if (command == okCommand) {
                try {
                    // Non-numeric text and out-of-range values both end up in the catch. applyOptions
                    // signals range errors with a NumberFormatException.
                    int quantity = Integer.parseInt(quantityField.getString());
                    int highest = Integer.parseInt(highestField.getString());
                    applyOptions(quantity, highest);
                    // getColumnBox must run first, because the pull writes into columnBox, which it
                    // creates. A row is picked as Pick does; a box without room for it is not shown
                    // here, but under Pick's warning.
                    if (getColumnBox().getMaxSize() - columnBox.size()>73) {
                        switchDisplayable(null, columnBox);
                    }
                    // Reuses the Pick branch above, which repeats the space check and shows the
                    // warning over the box when it is full.
                    commandAction(getPullCommand(), columnBox);
                } catch (Exception ex) {
                    // The shared alert stays up until dismissed and then returns to the options
                    // form so the values can be corrected.
                    alert.setString(Texts.invalidDigit);
                    switchDisplayable(alert, getMainForm());
                }
            }
        } else if (displayable == messageForm) {
            if (command == backCommand) {
                switchDisplayable(null, getColumnBox());
            } else if (command == exitCommand) {
                exitMIDlet();
            } else if (command == sendCommand) {
                smsAddress = new StringBuffer().append("sms://").append(phoneField.getString()).toString();
                // Sending may block, for example on the phone's permission prompt, so it runs on a
                // thread of its own and the command handler returns at once.
                new Thread() {
                    public void run() {
                        try {
                            // Opens a connection to the address built above and sends the text
                            // copied from the numbers box into messageField as one text message.
                            smsConnection = (MessageConnection) Connector.open(smsAddress);
                            smsMessage = (TextMessage) smsConnection.newMessage(MessageConnection.TEXT_MESSAGE);
                            smsMessage.setPayloadText(messageField.getString());
                            smsConnection.send(smsMessage);
                        } catch (IOException ex) {
                            // An I/O failure is shown in the shared alert, which then returns to
                            // the message form so the send can be tried again.
                            ex.printStackTrace();
                            alert.setString(ex.toString());
                            switchDisplayable(alert, messageForm);
                        } finally {
                            try {
                                // Skipped when no connection was ever opened.
                                if (smsConnection != null) {
                                    smsConnection.close();
                                }
                            } catch (IOException ex) {
                            }
                        }
                    }
                }.start();
            }
        } else if (displayable == splash) {
            if (command == splashOkCommand) {
                // Stops the animation timer before leaving the splash, so no more frames are
                // drawn.
                splash.stop();
                switchDisplayable(null, getMainForm());
                // Loading happens after getMainForm, so both fields exist. A missing record, for
                // example on first run, or any other failure leaves the defaults of 6 and 90.
                if (recordStore != null) {
                    try {
                        // Record 1 holds quantity then highest, as written by saveOptions; a
                        // record of any other length is ignored.
                        byte[] data = recordStore.getRecord(1);
                        if (data.length == 2) {
                            quantityField.setString(data[0] + "");
                            highestField.setString(data[1] + "");
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    /**
     * The 1000-character limit bounds how many rows fit before Pick refuses; SENSITIVE asks the
     * platform not to keep the typed text in its dictionaries or caches.
     */
    public TextBox getColumnBox() {
        if (columnBox == null) {
            columnBox = new TextBox(Texts.numbers, null, 1000, TextField.SENSITIVE);
            columnBox.addCommand(getExitCommand());
            columnBox.addCommand(getPullCommand());
            columnBox.addCommand(getCancelCommand());
            columnBox.addCommand(getBackCommand());
            columnBox.addCommand(getSmsCommand());
            columnBox.setCommandListener(this);
        }
        return columnBox;
    }

    /**
     * One Exit object serves the box, the options form and the message form, so commandAction can
     * compare it by identity on each.
     */
    public Command getExitCommand() {
        if (exitCommand == null) {
            exitCommand = new Command(Texts.exit, Command.EXIT, 3);
        }
        return exitCommand;
    }

    /**
     * Pick is both a button on the box and the command that the options form's Ok fires through
     * commandAction.
     */
    public Command getPullCommand() {
        if (pullCommand == null) {
            pullCommand = new Command(Texts.pick, Command.OK, 0);
        }
        return pullCommand;
    }

    public Command getCancelCommand() {
        if (cancelCommand == null) {
            cancelCommand = new Command(Texts.deleteAll, Command.CANCEL, 1);
        }
        return cancelCommand;
    }

    public Form getMainForm() {
        if (mainForm == null) {
            // The two fields are created by their getters here, so code that reads them relies on
            // this form having been built.
            mainForm = new Form(Texts.chooseDetails, new Item[]{getQuantityField(), getHighestField()});
            mainForm.addCommand(getOkCommand());
            mainForm.addCommand(getExitCommand());
            mainForm.setCommandListener(this);
        }
        return mainForm;
    }


    public TextField getQuantityField() {
        if (quantityField == null) {
            // Defaults to 6 numbers. Range checks happen in applyOptions, not in the field.
            quantityField = new TextField(Texts.howManyNumbers, "6", 32, TextField.NUMERIC);
        }
        return quantityField;
    }


    public TextField getHighestField() {
        if (highestField == null) {
            // The default of 90 matches the generator's initial range of 1 to 90.
            highestField = new TextField(Texts.highestPrompt, "90", 32, TextField.NUMERIC);
        }
        return highestField;
    }

    public Command getOkCommand() {
        if (okCommand == null) {
            okCommand = new Command(Texts.goToPicker, Command.OK, 0);
        }
        return okCommand;
    }

    public Command getBackCommand() {
        if (backCommand == null) {
            backCommand = new Command(Texts.back, Command.BACK, 1);
        }
        return backCommand;
    }

    /**
     * The first call also starts the animation timer, so the splash is built only when it is about
     * to be shown.
     */
    public SplashCanvas getSplash() {
        if (splash == null) {
            splash = new SplashCanvas();
            splash.setTitle("LOTTERY PICKER");
            splash.addCommand(getSplashOkCommand());
            splash.setCommandListener(this);
            splash.start();
        }
        return splash;
    }


    public Command getSplashOkCommand() {
        if (splashOkCommand == null) {
            splashOkCommand = new Command("Ok", Command.OK, 0);
        }
        return splashOkCommand;
    }

    public Command getSmsCommand() {
        if (smsCommand == null) {
            smsCommand = new Command(Texts.smsNumbers, Command.OK, 2);
        }
        return smsCommand;
    }

    public Form getMessageForm() {
        if (messageForm == null) {
            messageForm = new Form("MessageForm", new Item[]{getPhoneField(), getMessageField()});
            messageForm.addCommand(getSendCommand());
            messageForm.addCommand(getBackCommand());
            messageForm.addCommand(getExitCommand());
            messageForm.setCommandListener(this);
        }
        return messageForm;
    }

    public TextField getPhoneField() {
        if (phoneField == null) {
            phoneField = new TextField(Texts.phoneNumber, "+00000000", 32, TextField.PHONENUMBER);
        }
        return phoneField;
    }


    public TextField getMessageField() {
        if (messageField == null) {
            // Holds the whole numbers box, so it takes the box's 1000 characters.
            messageField = new TextField(Texts.message, null, 1000, TextField.ANY);
            // Width -1 keeps the platform's default; the height asks for five lines of the default
            // font.
            messageField.setPreferredSize(-1, Font.getDefaultFont().getHeight()*5);
        }
        return messageField;
    }

    public Command getSendCommand() {
        if (sendCommand == null) {
            sendCommand = new Command(Texts.send, Command.OK, 0);
        }
        return sendCommand;
    }

    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    /**
     * Clears the screen, saves the options and closes the store, then tells the platform the
     * MIDlet has ended.
     */
    public void exitMIDlet() {
        switchDisplayable(null, null);
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * The first call opens or creates "LotteryOpt", builds the alert and shows the splash. Later
     * calls, after a pause, return to the options form, or to the splash before its Ok.
     */
    public void startApp() {
        if (paused) {
            resumeMIDlet();
        } else {
            try {
                // The second argument creates the store on first run.
                recordStore = RecordStore.openRecordStore("LotteryOpt", true);
            } catch (RecordStoreException rsx) {
                recordStore = null;
            }

            // Built once with only a title; each error sets its text just before showing it.
            alert = new Alert(Texts.warning);
            alert.setTimeout(Alert.FOREVER);
            startMIDlet();
        }
        // Cleared after either branch, so each pause sets it again.
        paused = false;
    }

    public void pauseApp() {
        paused = true;
        // Saves on every pause, not only on exit, so the options survive if the MIDlet does not
        // resume.
        saveOptions();
    }

    public void destroyApp(boolean unconditional) {
        saveOptions();
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
                // Nulling it turns any later saveOptions call into a no-op.
                recordStore = null;
            } catch (RecordStoreException rsx) {
            }
        }
    }

     /**
      * Draws one set from the generator and appends it to the box as text, one line per generator
      * row, each piece inserted at the caret.
      */
     private void pickNumbers() {
        generator.generate();
        int[][] results = generator.getResults();

        for (int y = 0; y < generator.getRows(); y++) {
            for (int x = 0; x < generator.getColumns(); x++) {
                // Numbers below 10 become two spaces, the digit and two spaces, 5 characters in
                // all; larger ones get one trailing space, so 42 takes 3 characters and 126 takes
                // 4.
                columnBox.insert(
                        (results[y][x]<10)
                                ? new StringBuffer().append("  ").append(results[y][x]).append("  ").toString()
                                : new StringBuffer().append(results[y][x]).append(" ").toString(),
                        columnBox.getCaretPosition());
            }
            columnBox.insert("\n", columnBox.getCaretPosition());
        }
    }

    /**
     * Stores quantity and highest as two bytes in record 1. Validated values of at most 12 and 126
     * fit in a signed byte. Before the splash's Ok builds the form, or while a field holds no byte,
     * the options saved before stay.
     */
    private void saveOptions() {
        // A non-null quantityField shows the options form exists; getMainForm builds both fields
        // together, so highestField is set as well.
        if (recordStore != null && quantityField != null) {
            byte[] rawData = new byte[2];
            try {
                rawData[0] = Byte.parseByte(quantityField.getString());
                rawData[1] = Byte.parseByte(highestField.getString());
                recordStore.setRecord(1, rawData, 0, rawData.length);
            } catch (NumberFormatException ex) {
            } catch (InvalidRecordIDException ex) {
                try {
                    recordStore.addRecord(rawData, 0, rawData.length);
                } catch (RecordStoreException ex1) {
                }
            } catch (RecordStoreException ex) {
            }
        }
    }

    /**
     * Accepts 1 to 12 numbers with a highest of at least the count and at most 126; the count
     * bound keeps enough distinct values for generate's duplicate check to finish. maxValue is
     * exclusive, so highest 90 sets 91 and draws 1 to 90.
     */
    public void applyOptions(int howMany, int highest){
        if (howMany < 1 || howMany > 12 || highest < howMany || highest > 126)
            throw new NumberFormatException();
        generator.setColumns(howMany);
        generator.setMaxValue(highest + 1);
    }

}
