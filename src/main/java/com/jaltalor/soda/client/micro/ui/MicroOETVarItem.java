/*
 * Shows a free-text variable as a label followed by one text field in a container. The field is
 * multiline or single-line depending on the variable's maximum, and its default command opens the
 * device's native input box. Every edit is written straight back to the variable, and notify
 * copies outside changes into the field.
 */
package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.common.project.VariableRef;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

public class MicroOETVarItem extends MicroVarItem {

    /**
     * Used as the length limit when the variable's maximum is Integer.MAX_VALUE.
     */
    private static final int MAX_TEXT_SIZE = 1000;
    /**
     * Maximum lengths above this use the multiline style.
     */
    private static final int MULTILINE_TEXT_SIZE = 20;
    private IconCustomItem m_btnEditText;
    private MicroTextField m_textField;
    private Command cmdEditText = new Command(Locale.get(144), Command.ITEM, 1);

    /**
     * Creates a new instance.
     *
     * @param clientCtx the client context
     * @param var the variable associated with this form item
     */
    public MicroOETVarItem(ClientContext clientCtx, SODAVar var) {
        super(clientCtx, var);
    }

    @Override
    public void append(MicroFormQuestion form) {

        VariableRef varRef = m_var.getVariableRef();
        int max = MAX_TEXT_SIZE;
        // Any other maximum is used as the limit after casting to int. For example, 50 becomes 50,
        // and Integer.MAX_VALUE keeps the limit at 1000.
        if (varRef.getMax() != Integer.MAX_VALUE) {
            max = (int) varRef.getMax();
        }

        String label = m_var.getLabel();
        if (label != null && label.length() > 0) {
            StringItem varLabelItem = new StringItem(label, "", StyleSheet.defaultformtextStyle);
            form.append(varLabelItem);
        }

        Container container = new Container(false, StyleSheet.numberfieldcontainerStyle);
        // A maximum of 50 picks the multiline style and 10 picks the single-line one. A maximum of
        // 0 also picks the multiline style.
        if (varRef.getMax() > MULTILINE_TEXT_SIZE || varRef.getMax() == 0) {
            m_textField = new MicroTextField("", m_var.asString(), max, StyleSheet.textboxitemmultilineStyle); //$NON-NLS-1$            
        } else {
            m_textField = new MicroTextField("", m_var.asString(), max, StyleSheet.textboxitemStyle); //$NON-NLS-1$           
        }

        // As the default command, edit text runs when the field is activated and calls
        // showNativeInputBox.
        m_textField.setDefaultCommand(cmdEditText);
        m_textField.setItemCommandListener(this);
        UiAccess.setItemStateListener(m_textField, this);
        container.add(m_textField);

        form.append(UiAccess.cast(container));
    }

    @Override
    public boolean isVarItem(Item item) {
        return item == m_textField || item == m_btnEditText;
    }

    @Override
    public void notify(SODAVar var) {
        m_textField.setString(var.asString());
    }

    @Override
    public void commandAction(Command c, Item item) {
        if (c == cmdEditText) {
            m_textField.showNativeInputBox();
        }
    }

    @Override
    public void itemStateChanged(Item item) {

        // The text is stored untrimmed, unlike the numeric item. The observer is removed during
        // the write so notify does not reset the field while the user is typing.
        m_var.removeObserver(this);
        m_var.setValue(m_textField.getString(), true);
        m_var.addObserver(this);

    }

    @Override
    public Item getInputItem() {
        return m_textField;
    }

    @Override
    public void stopListener() {
    }
}
