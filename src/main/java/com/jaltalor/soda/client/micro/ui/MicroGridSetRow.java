/*
 * Shows a set (multi-select) variable as one grid row: a header cell followed by one choice cell
 * per category item, with no text in the cells. Each cell shows a radio image for an exclusive
 * item and a checkbox image for any other item, and starts selected when the set variable already
 * holds that item's value. When the user changes a selection, every flag is written back to the
 * variable. notify and commandAction do nothing.
 */
package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODAItem;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.micro.ImageCache;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.common.response.SetVariable;

import de.belrovo.polish.ui.Choice;
import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;

import java.util.Enumeration;

public class MicroGridSetRow extends MicroGridRow {

    private MicroMultiChoiceGroup m_choiceGroup;

    /**
     * Creates a new instance.
     *
     * @param clientCtx the client context
     * @param var the variable associated with this form item
     */
    public MicroGridSetRow(ClientContext clientCtx, SODAVar var) {
        super(clientCtx, var);
    }

    @Override
    public void append(MicroFormQuestion form) {
    }

    @Override
    public boolean isVarItem(Item item) {
        return item == m_choiceGroup;
    }

    protected boolean isPopup() {
        // Display style 4 counts as a popup.
        return m_var.getVariableRef().getDisplayStyle() == 4;
    }

    protected boolean isFiltered() {
        // These are the same two display-order values that make append use the filtered item list.
        return m_var.getVariableRef().getDisplayOrder() == 4 || m_var.getVariableRef().getDisplayOrder() == 5;
    }

    @Override
    public void notify(SODAVar var) {
        //no need for updating UI if selection is made on UI
    }

    @Override
    public void commandAction(Command c, Item item) {
        //no command support
    }

    @Override
    public void itemStateChanged(Item item) {
        // This item is detached as an observer while it writes the variable, so the write does not
        // call back into notify. It is re-attached after the try block, so this happens even when
        // the write fails.
        m_var.removeObserver(this);
        // The focused cell is saved before the flags are re-applied and restored afterwards.
        int focused = UiAccess.getFocusedIndex(m_choiceGroup);

        try {
            boolean[] selected = new boolean[m_choiceGroup.size()];
            m_choiceGroup.getSelectedFlags(selected);
            // The flag array has one entry per cell, in the order the cells were appended.
            m_var.setValues(selected);

            // re-apply the selection flags to the choice group
            m_choiceGroup.setSelectedFlags(selected);

        } catch (Exception e) {
            System.out.println("Error updating set choice group " + e.getMessage());

        }
        UiAccess.focus(m_choiceGroup, focused);
        m_var.addObserver(this);
    }

    @Override
    public void append(MicroFormQuestion form, Container cont) {

        try {
            addRowHeader(form, cont);

            // The header goes into the container first, so it sits to the left of the choice
            // cells.
            m_choiceGroup = new MicroMultiChoiceGroup(null, true);
            UiAccess.setItemStateListener(m_choiceGroup, this);
            m_choiceGroup.deleteAll();
            SetVariable setVar = m_var.asSetVariable();

            Enumeration items;
            if (m_var.getVariableRef().getDisplayOrder() == 4 || m_var.getVariableRef().getDisplayOrder() == 5) {
                // For display orders 4 and 5, the item list comes from getFilteredItems with an
                // empty filter string.
                items = m_var.getCategory().getFilteredItems("");
            } else {
                items = m_var.getCategory().getItems();
            }

            int index = 0;
            ChoiceItem citem = null;
            while (items.hasMoreElements()) {
                SODAItem item = (SODAItem) items.nextElement();


                if (getMicroClientDevice().getScreenDPI() <= 160) {
                    citem = new ChoiceItem("", null, Choice.MULTIPLE, StyleSheet.exclusivegridchoiceitemlowresStyle);
                } else {
                    citem = new ChoiceItem("", null, Choice.MULTIPLE, StyleSheet.exclusivegridchoiceitemStyle);
                }
                // Each cell gets its images one by one: an exclusive item gets radio-button
                // images, and every other item gets checkbox images.
                if (item.isExclusive()) {
                    citem.setSelectedImage(ImageCache.loadGridRadioImage("RadioButtonChecked"));
                    citem.setPlainImage(ImageCache.loadGridRadioImage("RadioButtonUnchecked"));
                } else {
                    citem.setSelectedImage(ImageCache.loadGridRadioImage("CheckboxChecked"));
                    citem.setPlainImage(ImageCache.loadGridRadioImage("CheckboxUnchecked"));
                }

                UiAccess.appendChoiceGroupItem(m_choiceGroup, citem);
                m_choiceGroup.setSelectedIndex(index, setVar.selected(item.getValue()));
                // Each item is stamped with its cell index, the same position its flag has in
                // itemStateChanged.
                item.setIndex(index);
                index++;
            }

            // index now equals the number of cells and is stored as style attribute 4. For
            // example, two items give 2, which also makes setRowHeaderSize give the header its
            // relative width. Three items would leave the header style unchanged.
            Style tempStyle = new Style(StyleSheet.exclusivegridchoicerowStyle);
            tempStyle.addAttribute(4, new Integer(index));
            m_choiceGroup.setStyle(tempStyle);
            setRowHeaderSize(index);
            cont.add(m_choiceGroup);

        } catch (Exception ex) {
            // If the failure came before the group was created, a new group is made here. The
            // header may already have been added, so the row can show the header next to the error
            // entry.
            if (m_choiceGroup == null) {
                m_choiceGroup = new MicroMultiChoiceGroup(null, true);
            }
            m_choiceGroup.append("Error displaying category", null);
            cont.add(m_choiceGroup);
        }
    }

    @Override
    public Item getRowItem() {
        return this.m_choiceGroup;
    }

    @Override
    public Item getInputItem() {
        // Grid set rows have no single input item, so null is returned and getRowItem exposes the
        // choice group instead.
        return null;
    }

    @Override
    public void stopListener() {
    }
}
