/*
 * Modal numeric entry pad: a label row, an editable MicroTextField with clear, OK and cancel
 * buttons, and a keypad of digits, the decimal separator and minus. The constructor stores the
 * label, initial value, min, max and decimals, and creates the digit commands once; onShow creates
 * the remaining commands and builds the whole form from those stored values. Every button sends
 * its command to commandAction, which edits the field directly for digits, clear, decimal and
 * minus, and passes anything else, such as OK and Cancel, to the form's command listener. The
 * caller reads the result with getText, which must happen before onHide sets the field to null.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.micro.ui.MicroTextField;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.ImageItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.TextField;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

public class MicroFormNumberPad extends ModalForm implements ItemCommandListener {

    private MicroTextField m_numberField;

    private Command cmdOne;
    private Command cmdTwo;
    private Command cmdThree;
    private Command cmdFour;
    private Command cmdFive;
    private Command cmdSix;
    private Command cmdSeven;
    private Command cmdEight;
    private Command cmdNine;
    private Command cmdZero;
    private Command cmdDecimal;
    private Command cmdMinus;
    private Command cmdClear;
    private Command cmdOk;
    private Command cmdCancel;

    private String m_label;
    private String m_value;
    /**
     * m_min, m_max and m_decimals are stored unchanged and only passed to the MicroTextField built
     * in onShow.
     */
    private double m_min;
    private double m_max;
    private int m_decimals;

    public MicroFormNumberPad(ClientContext context, String label, String value, double min, double max, int decimals) {
        super(context, StyleSheet.numericentryformStyle);

        m_label = label;
        m_value = value;
        m_min = min;
        m_max = max;
        m_decimals = decimals;

        // Digit commands are created once here, unlike the others that onShow rebuilds, so buttons
        // from every show share the same digit command objects.
        cmdOne = new Command("1", Command.ITEM, 1);
        cmdTwo = new Command("2", Command.ITEM, 1);
        cmdThree = new Command("3", Command.ITEM, 1);
        cmdFour = new Command("4", Command.ITEM, 1);
        cmdFive = new Command("5", Command.ITEM, 1);
        cmdSix = new Command("6", Command.ITEM, 1);
        cmdSeven = new Command("7", Command.ITEM, 1);
        cmdEight = new Command("8", Command.ITEM, 1);
        cmdNine = new Command("9", Command.ITEM, 1);
        cmdZero = new Command("0", Command.ITEM, 1);
    }

    /**
     * Called on show to allow form to initialize itself
     */
    public void onShow() {
        cmdClear = new Command(Locale.get(72), Command.ITEM, 1);        //Clear
        // The minus and decimal commands are labelled with one-character strings built from the
        // locale's characters.
        cmdMinus = new Command(new String(new char[]{Locale.MINUS_SIGN}), Command.ITEM, 1);
        cmdDecimal = new Command(new String(new char[]{Locale.DECIMAL_SEPARATOR}), Command.ITEM, 1);
        cmdOk = new Command(Locale.get(79), Command.OK, 1);           //OK
        cmdCancel = new Command(Locale.get(71), Command.BACK, 1);     //Cancel

        Image imageOK = ImageCache.loadScaledImage("tick");
        Image imageCancel = ImageCache.loadScaledImage("cross");
        Image imageCalc = ImageCache.loadScaledImage("calculator");
        Image imageClear = ImageCache.loadScaledImage("arrow_left");

        Image imageNum0 = ImageCache.loadScaledImage("num0_");
        Image imageNum1 = ImageCache.loadScaledImage("num1_");
        Image imageNum2 = ImageCache.loadScaledImage("num2_");
        Image imageNum3 = ImageCache.loadScaledImage("num3_");
        Image imageNum4 = ImageCache.loadScaledImage("num4_");
        Image imageNum5 = ImageCache.loadScaledImage("num5_");
        Image imageNum6 = ImageCache.loadScaledImage("num6_");
        Image imageNum7 = ImageCache.loadScaledImage("num7_");
        Image imageNum8 = ImageCache.loadScaledImage("num8_");
        Image imageNum9 = ImageCache.loadScaledImage("num9_");
        Image imageDec = ImageCache.loadScaledImage("num_decimal_dot");
        // The decimal key image follows the locale: the dot image by default, replaced by the
        // comma image when the separator is ','.
        if (Locale.DECIMAL_SEPARATOR == ',') {
            imageDec = ImageCache.loadScaledImage("num_decimal_comma");
        }
        Image imageMinus = ImageCache.loadScaledImage("num_plusminus");

        Container containerLabel = new Container(false, StyleSheet.numberpadlabelcontainerStyle);
        containerLabel.add(new ImageItem(null, imageCalc, Item.LAYOUT_LEFT, null));
        // A null label is turned into an empty string so the container always receives a string.
        if (m_label == null || m_label.length() == 0) {
            m_label = "";
        }
        containerLabel.add(m_label);
        append(UiAccess.cast(containerLabel));

        append("", StyleSheet.separatorhomeitemStyle);

        Container containerField = new Container(false, StyleSheet.numberfieldcontainerStyle);

        // The field starts from m_value on each show, not from the text left by a previous show.
        m_numberField = new MicroTextField(null, m_value, m_min, m_max, m_decimals, StyleSheet.numberfielditemStyle);
        m_numberField.setDefaultTapCommand(null);
        containerField.add(m_numberField);

        IconCustomItem btnDelete = new IconCustomItem(null, imageClear, StyleSheet.icononlybuttonStyle);
        btnDelete.setItemCommandListener(this);
        btnDelete.setDefaultCommand(cmdClear);
        containerField.add(btnDelete);

        IconCustomItem btnOk = new IconCustomItem(null, imageOK, StyleSheet.icononlybuttonStyle);
        btnOk.setDefaultCommand(cmdOk);
        btnOk.setItemCommandListener(this);
        containerField.add(btnOk);

        IconCustomItem btnCancel = new IconCustomItem(null, imageCancel, StyleSheet.icononlybuttonStyle);
        btnCancel.setDefaultCommand(cmdCancel);
        btnCancel.setItemCommandListener(this);
        containerField.add(btnCancel);


        append(UiAccess.cast(containerField));

        Container container = new Container(false, StyleSheet.numberpadcontainerStyle);


        // Keypad buttons are added in the order 1 to 9, then decimal, 0 and minus.
        IconCustomItem btnOne = new IconCustomItem(null, "", imageNum1, StyleSheet.numberpadbuttonStyle);
        btnOne.setDefaultCommand(cmdOne);
        btnOne.setItemCommandListener(this);
        container.add(btnOne);

        IconCustomItem btnTwo = new IconCustomItem(null, "", imageNum2, StyleSheet.numberpadbuttonStyle);
        btnTwo.setDefaultCommand(cmdTwo);
        btnTwo.setItemCommandListener(this);
        container.add(btnTwo);

        IconCustomItem btnThree = new IconCustomItem(null, "", imageNum3, StyleSheet.numberpadbuttonStyle);
        btnThree.setDefaultCommand(cmdThree);
        btnThree.setItemCommandListener(this);
        container.add(btnThree);

        IconCustomItem btnFour = new IconCustomItem(null, "", imageNum4, StyleSheet.numberpadbuttonStyle);
        btnFour.setDefaultCommand(cmdFour);
        btnFour.setItemCommandListener(this);
        container.add(btnFour);

        IconCustomItem btnFive = new IconCustomItem(null, "", imageNum5, StyleSheet.numberpadbuttonStyle);
        btnFive.setDefaultCommand(cmdFive);
        btnFive.setItemCommandListener(this);
        container.add(btnFive);

        IconCustomItem btnSix = new IconCustomItem(null, "", imageNum6, StyleSheet.numberpadbuttonStyle);
        btnSix.setDefaultCommand(cmdSix);
        btnSix.setItemCommandListener(this);
        container.add(btnSix);

        IconCustomItem btnSeven = new IconCustomItem(null, "", imageNum7, StyleSheet.numberpadbuttonStyle);
        btnSeven.setDefaultCommand(cmdSeven);
        btnSeven.setItemCommandListener(this);
        container.add(btnSeven);

        IconCustomItem btnEight = new IconCustomItem(null, "", imageNum8, StyleSheet.numberpadbuttonStyle);
        btnEight.setDefaultCommand(cmdEight);
        btnEight.setItemCommandListener(this);
        container.add(btnEight);

        IconCustomItem btnNine = new IconCustomItem(null, "", imageNum9, StyleSheet.numberpadbuttonStyle);
        btnNine.setDefaultCommand(cmdNine);
        btnNine.setItemCommandListener(this);
        container.add(btnNine);


        IconCustomItem btnDecimal = new IconCustomItem(null, "", imageDec, StyleSheet.numberpadbuttonStyle);
        btnDecimal.setDefaultCommand(cmdDecimal);
        btnDecimal.setItemCommandListener(this);
        container.add(btnDecimal);

        IconCustomItem btnZero = new IconCustomItem(null, "", imageNum0, StyleSheet.numberpadbuttonStyle);
        btnZero.setDefaultCommand(cmdZero);
        btnZero.setItemCommandListener(this);
        container.add(btnZero);

        IconCustomItem btnMinus = new IconCustomItem(null, "", imageMinus, StyleSheet.numberpadbuttonStyle);
        btnMinus.setDefaultCommand(cmdMinus);
        btnMinus.setItemCommandListener(this);
        container.add(btnMinus);


        append(UiAccess.cast(container));

    }

    /**
     * Called on hide to allow form to clean-up forms etc
     **/
    public void onHide() {

        // After this, getText, appendNumber and the editing branches of commandAction must not run
        // until the next onShow, because the field is null.
        deleteAll();
        m_numberField = null;

    }

    public void commandAction(Command cmd, Item item) {

        // Clearing is delegated to the field's own clear command rather than done by editing the
        // text here.
        if (cmd == cmdClear) {
            UiAccess.handleCommand(m_numberField, TextField.CLEAR_CMD);
        }
        else if (cmd == cmdDecimal) {
            // Decimal and minus are fed to the field as key presses of the locale character, so
            // the field decides whether to accept them; they skip the length check used for
            // digits.
            UiAccess.handleKeyPressed(m_numberField, Locale.DECIMAL_SEPARATOR, -1);
        }
        else if (cmd == cmdEight) {
            // A digit is appended only while the text is shorter than the field's maximum size;
            // with a maximum of 5, "1234" accepts one more digit and "12345" ignores further
            // presses.
            if((m_numberField.getString()).length() < m_numberField.getMaxSize()) {
                appendNumber("8");
            }
        }
        else if (cmd == cmdFive) {
            if((m_numberField.getString()).length() < m_numberField.getMaxSize()) {
                appendNumber("5");
            }
        }
        else if (cmd == cmdFour) {
            if((m_numberField.getString()).length() < m_numberField.getMaxSize()) {
                appendNumber("4");
            }
        }
        else if (cmd == cmdMinus) {
            UiAccess.handleKeyPressed(m_numberField, Locale.MINUS_SIGN, -1);
        }
        else if (cmd == cmdNine) {
            if((m_numberField.getString()).length() < m_numberField.getMaxSize()) {
                appendNumber("9");
            }
        }
        else if (cmd == cmdOne) {
            if((m_numberField.getString()).length() < m_numberField.getMaxSize()) {
                appendNumber("1");
            }
        }
        else if (cmd == cmdSeven) {
            if((m_numberField.getString()).length() < m_numberField.getMaxSize()) {
                appendNumber("7");
            }
        }
        else if (cmd == cmdSix) {
            if((m_numberField.getString()).length() < m_numberField.getMaxSize()) {
                appendNumber("6");
            }
        }
        else if (cmd == cmdThree) {
            if((m_numberField.getString()).length() < m_numberField.getMaxSize()) {
                appendNumber("3");
            }
        }
        else if (cmd == cmdTwo) {
            if((m_numberField.getString()).length() < m_numberField.getMaxSize()) {
                appendNumber("2");
            }
        }
        else if (cmd == cmdZero) {
            if((m_numberField.getString()).length() < m_numberField.getMaxSize()) {
                appendNumber("0");
            }
        }
        else {
            // Every other command, including OK and Cancel, goes to the form's command listener
            // with the form as displayable; there is no null check here, so a listener must be set
            // before OK or Cancel is pressed.
            UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(cmd, this);
        }
    }

    public String getText() {
        // Leading and trailing whitespace is removed from the field's text.
        return m_numberField.getString().trim();
    }


    public Command getCmdOk() {
        return cmdOk;
    }
    public Command getCmdCancel() {
        return cmdCancel;
    }

    public void dismiss() {
        // Dismissing is reported as cmdCancel, so it behaves like pressing Cancel and also needs a
        // listener to be set.
        UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(cmdCancel, this);
    }

    public void appendNumber(String num) {
        // Inserting at size() places the digit after the current text; no length check is done
        // here, so commandAction performs it before calling this.
        m_numberField.insert(num,m_numberField.size());
    }

    public void enableNavigation() {
    }

    public void disableNavigation() {
    }
}
