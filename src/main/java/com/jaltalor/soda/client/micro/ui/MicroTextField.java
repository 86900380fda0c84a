/*
 * Wraps a native Android EditText in a Polish container so a form can show a labelled numeric or
 * text field. The numeric constructor derives a character limit from its bounds and picks a number
 * keyboard. The text constructor takes the limit directly and may set password, URI or four-line
 * input. The editor sends key, click, long-click, touch and text-change callbacks back here, where
 * decimals are trimmed, multiline fields grow, drags scroll the current screen and
 * notifyStateChanged reports edits. The scrolling flag written by onTouch decides whether a click
 * opens the keyboard and whether a long click is consumed.
 */
package com.jaltalor.soda.client.micro.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import de.belrovo.polish.android.lcdui.AndroidDisplay;
import de.belrovo.polish.android.lcdui.ViewItem;
import de.belrovo.polish.android.midlet.MidletBridge;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Dimension;
import de.belrovo.polish.ui.Screen;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.util.Locale;

import javame.text.DecimalFormat;

public class MicroTextField extends Container implements View.OnKeyListener, TextWatcher, View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {

    /**
     * Character limit given to the editor's LengthFilter and returned by getMaxSize; the numeric
     * constructor never sets it below the initial text length.
     */
    private int maxSize;

    /**
     * Digits allowed after Locale.DECIMAL_SEPARATOR; afterTextChanged deletes any beyond it, and 0
     * turns that trimming off.
     */
    private int numDecimals = 0;
    private double max = Double.MAX_VALUE;
    private double min = Double.MIN_VALUE;
    /**
     * Set true only at the end of the numeric constructor; it turns on decimal trimming and keeps
     * a pointer release with no command from opening the keyboard.
     */
    private boolean isEditableNumeric = false;
    private Command defaultTapCommand = null;

    private CharacterValidator charValidator = null;

    // Android editor
    private boolean scrolling = false;
    /**
     * Created during field initialisation with the MIDlet bridge as its Android context, so it
     * already exists when either main constructor wires listeners and wraps it in a ViewItem.
     */
    private EditText editor = new EditText(MidletBridge.getInstance());

    /**
     * Raw Y and screen scroll offset captured on ACTION_DOWN; each ACTION_MOVE scrolls relative to
     * these, not to the previous move, and they keep old values if no screen was current at the
     * press.
     */
    private float yPosAtPointerPress;
    private int scrollOffsetAtPointerPress;

    /**
     * Style may be null here, since the five-argument numeric constructor passes null straight to
     * the container.
     */
    public MicroTextField(String label, String text, double min, double max, int numDecimals,
            Style style) {
        super(style);

        // Listeners are attached before setText, so the initial text already reaches
        // afterTextChanged and notifyStateChanged; decimal trimming is still off at that point
        // because isEditableNumeric and numDecimals are assigned only at the end.
        editor.setOnClickListener(this);
        editor.setOnKeyListener(this);
        editor.setOnTouchListener(this);
        editor.setOnLongClickListener(this);
        editor.addTextChangedListener(this);
        editor.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        StringItem item = new StringItem(label, null);
        add(item);

        ViewItem sv = new ViewItem(editor);
        add(sv);

        editor.setText(text);

        // The filter is set after the text, so taking the larger of the derived width and the text
        // length keeps the existing text within the limit; a derived 6 with initial text "1234567"
        // gives 7.
        maxSize = Math.max(fieldSize(min, max, numDecimals), text.length());
        InputFilter filter = new InputFilter.LengthFilter(maxSize);
        editor.setFilters(new InputFilter[] { filter });

        // Bounds shape the keyboard: numDecimals 2 with min -10 yields a signed decimal number
        // pad, while numDecimals 0 with min 0 yields digits only.
        int inputType = InputType.TYPE_CLASS_NUMBER;
        if (numDecimals > 0) {
            inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }
        if (min < 0) {
            inputType |= InputType.TYPE_NUMBER_FLAG_SIGNED;
        }

        editor.setInputType(inputType);
        this.min = min;
        this.max = max;
        this.numDecimals = numDecimals;
        this.isEditableNumeric = true;
    }

    public MicroTextField(String label, String text, int maxSize, CharacterValidator validator,
            boolean password, boolean labelAsHint, Style style) {
        super(style);

        // Unlike the numeric constructor, the text is set before the text watcher is added, so it
        // does not trigger afterTextChanged.
        editor.setText(text);
        editor.setOnClickListener(this);
        editor.setOnKeyListener(this);
        editor.setOnTouchListener(this);
        editor.setOnLongClickListener(this);
        editor.addTextChangedListener(this);
        editor.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // A null label adds nothing; otherwise it becomes the editor hint or a StringItem added
        // ahead of the editor.
        if (label != null) {
            if (labelAsHint) {
                editor.setHint(label);
            } else {
                StringItem item = new StringItem(label, null);
                add(item);
            }
        }

        ViewItem sv = new ViewItem(editor);
        add(sv);

        InputFilter filter = new InputFilter.LengthFilter(maxSize);
        editor.setFilters(new InputFilter[] { filter });

        // The style must not be null, because its name is read below. The URI check runs after the
        // password one, so a urlTextFieldItem style replaces the password input type; with
        // neither, the editor keeps its default type.
        if (password) {
            editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        if (style.name.equalsIgnoreCase("urlTextFieldItem")) {
            editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        }
        // Multiline boxes start at four lines; afterTextChanged grows the editor once its content
        // needs more.
        if (style.name.equalsIgnoreCase("textBoxItemMultiLine")) {
            editor.setLines(4);
        }

        charValidator = validator;
        this.maxSize = maxSize;
    }

    public MicroTextField(String label, String text, int maxSize) {
        this(label, text, maxSize, false, new Style());
    }

    public MicroTextField(String label, String text, int maxSize, Style style) {
        this(label, text, maxSize, false, style);
    }

    public MicroTextField(String label, String text, int maxSize, boolean labelAsHint, Style style) {
        this(label, text, maxSize, null, false, labelAsHint, style);
    }

    public MicroTextField(String label, String text, double min, double max, int numDecimals) {
        this(label, text, min, max, numDecimals, null);
    }

    public MicroTextField(String label, String text, int maxSize, CharacterValidator validator,
            boolean password) {
        this(label, text, maxSize, validator, password, false, new Style());
    }

    public MicroTextField(String label, String text, int maxSize, CharacterValidator validator) {
        this(label, text, maxSize, validator, false, false, new Style());
    }

    public MicroTextField(String label, String text, int maxSize, CharacterValidator validator,
            Style style) {
        this(label, text, maxSize, validator, false, false, style);
    }

    public MicroTextField(String label, String text, int maxSize, CharacterValidator validator,
            boolean password, boolean labelAsHint) {
        this(label, text, maxSize, validator, password, labelAsHint, new Style());
    }

    /**
     * Counts the characters of the longer formatted bound, ignoring a trailing ".0", then adds the
     * separator and the decimal digits. With max formatted as "100.0", min as "-5" and numDecimals
     * 2: 5-2=3, max(3,2)=3, then 3+2+1=6. An infinite bound counts as 20.
     */
    private static int fieldSize(double min, double max, int numDecimals) {
        DecimalFormat df = new DecimalFormat("#.#");
        String maxSTr;
        String minSTr;
        int fielSize;
        int maxLen = 20;
        if (max != Double.POSITIVE_INFINITY) {
            maxSTr = df.format(max);
            maxLen = maxSTr.length();
            if (maxSTr.endsWith(".0")) {
                maxLen = maxLen - 2;
            }
        }
        int minLen = 20;
        if (min != Double.NEGATIVE_INFINITY) {
            minSTr = df.format(min);
            minLen = minSTr.length();
            if (minSTr.endsWith(".0")) {
                minLen = minLen - 2;
            }
        }
        fielSize = Math.max(maxLen, minLen);
        if (numDecimals > 0) {
            fielSize = fielSize + numDecimals + 1;
        }
        return fielSize;
    }

    protected boolean handlePointerPressed(int x, int y) {
        return false;
    }

    /**
     * Order on a release inside the item: the tap command, then the default command, each only
     * when a command listener exists; otherwise a non-numeric field opens the keyboard. A numeric
     * field with neither command returns false.
     */
    protected boolean handlePointerReleased(int x, int y) {
        boolean consumed = false;
        if (isInItemArea(x, y)) {

            if ((defaultTapCommand != null) && (itemCommandListener != null)) {
                itemCommandListener.commandAction(defaultTapCommand, this);
                consumed = true;
            } else if ((defaultCommand != null) && (itemCommandListener != null)) {
                itemCommandListener.commandAction(defaultCommand, this);
                consumed = true;
            } else if (isEditableNumeric == false) {
                // automatically show native text field
                showNativeInputBox();
                consumed = true;
            }
        }

        return consumed;
    }

    /**
     * Sets the default tap command
     *
     * @param command
     *            , may be null
     */
    public void setDefaultTapCommand(Command command) {
        defaultTapCommand = command;
    }

    /**
     * Display native text input box for Android
     */
    public void showNativeInputBox() {
        MidletBridge.getInstance().showSoftKeyboard();
    }

    public String getString() {
        return editor.getText().toString();
    }

    public void setString(String s) {
        editor.setText(s);

    }

    /**
     * Derived from the text length, not the editor selection: the index of the last character, or
     * -1 for empty text.
     */
    public int getCaretPosition() {
        return (getString().length() - 1);

    }

    /**
     * The character always goes at the end of the text, whatever append and commit say.
     */
    public void insertCharacter(char c, boolean append, boolean commit) {
        editor.getText().insert(editor.getText().length(), String.valueOf(c));
    }

    /**
     * index must lie between 0 and the current length, as the Editable rejects positions outside
     * that range.
     */
    public void insert(String str, int index) {
        editor.getText().insert(index, str);
    }

    public int size() {
        return editor.getText().length();
    }

    public int getMaxSize() {
        return maxSize;
    }

    protected boolean isValidInput(char insertChar, int position, String text) {

        return true;
    }

    /**
     * Only the back key's ACTION_UP on this editor is consumed. Every other key event, including
     * the back key's ACTION_DOWN, reports a state change and returns false so the editor still
     * processes it.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean processed = true;
        Log.d("SODA", "Key " + keyCode);
        if ((v == editor) && (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_UP)) {
            Log.d("SODA", "Ingoring back button");
        } else {
            notifyStateChanged();
            processed = false;
        }

        return processed;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void afterTextChanged(Editable s) {
        Log.d("SODA", "afterTextChange " + s);
        if (isEditableNumeric) {
            if (numDecimals > 0) {
                String str = s.toString();
                // With numDecimals 2 and "3.14159", the separator is at 1 and 5 digits follow, so
                // deleting from 4 to the end leaves "3.14". The delete fires afterTextChanged
                // again, and that pass finds 2 digits and stops.
                int sepIndex = str.indexOf(Locale.DECIMAL_SEPARATOR);
                if (sepIndex >= 0) {
                    int chars = s.length() - (sepIndex + 1);
                    if (chars > numDecimals) {
                        s.delete(sepIndex + 1 + numDecimals, s.length());
                    }
                }
            }
        }
        // Sets the line count and a layout height of line height times line count, then applies a
        // copy of the multiline style carrying that height and requests a full re-layout so the
        // container picks up the new size.
        if (editor.getLineCount() > 4) {
            editor.setLines(editor.getLineCount());
            AndroidDisplay.LayoutParams mlp = (AndroidDisplay.LayoutParams) editor.getLayoutParams();
            mlp.height = editor.getLineHeight() * editor.getLineCount();
            Style fieldStyle = new Style(StyleSheet.textboxitemmultilineStyle);
            fieldStyle.addAttribute(144, new Dimension(mlp.height));
            setStyle(fieldStyle);
            requestFullInit();
        }
        notifyStateChanged();

    }

    public void onClick(View v) {
        Log.d("SODA", "onClick " + scrolling);
        if (scrolling == false) {
            try {
                InputMethodManager imm = (InputMethodManager) MidletBridge.getInstance()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Asks for the keyboard only when the input method manager is not already serving
                // this editor; any failure is logged rather than thrown.
                if (imm.isActive(editor) == false) {
                    imm.toggleSoftInputFromWindow(editor.getWindowToken(), 0, 0);
                    imm.showSoftInput(editor, 0);
                    Log.d("SODA", "Keyboard requested");
                }
            } catch (Exception e) {
                Log.e("SODA", "Error displaying keyboard", e);
            }
        }
    }

    public boolean onLongClick(View v) {
        Log.d("SODA", "OnLongClick " + scrolling);
        // Scrolling consumes long click
        return scrolling;
    }

    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            scrolling = false;
            Screen screen = AndroidDisplay.getInstance().getCurrentPolishScreen();
            if (screen != null) {
                yPosAtPointerPress = event.getRawY();
                scrollOffsetAtPointerPress = screen.getScrollYOffset();
            }
        }
        if (action == MotionEvent.ACTION_MOVE) {
            scrolling = true;
            Screen screen = AndroidDisplay.getInstance().getCurrentPolishScreen();
            if (screen != null) {
                // The screen follows the finger: pressed at Y 500 with offset 0 and moved to 440
                // gives diff 60 and a new offset of -60.
                int diff = (int) (this.yPosAtPointerPress - event.getRawY());
                int newOffset = this.scrollOffsetAtPointerPress - diff;
                screen.setScrollYOffset(newOffset, false);
                AndroidDisplay.getInstance().invalidate();
            }
        }
        if (action == MotionEvent.ACTION_UP) {
            scrolling = false;
        }

        // Returning false lets the editor still handle the touch itself, including its clicks and
        // long clicks.
        return false;
    }
}
