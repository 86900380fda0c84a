/*
 * One row of a grid question for a single-choice categorical variable, shown as an exclusive
 * ChoiceGroup with one radio-image item per category item. The grid calls append(form, container),
 * which adds the row header, fills in the choices with the stored value selected and adds the
 * group to the shared container; the one-argument append does nothing. When the user picks a
 * choice, itemStateChanged maps the selected position to the category item's value and stores it.
 * It remembers the position in m_selectedIndex, so that a failed update can restore the display.
 */
package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODAItem;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.micro.ImageCache;
import com.jaltalor.soda.client.micro.MicroClientDevice;
import com.jaltalor.soda.client.micro.MicroFormQuestion;

import de.belrovo.polish.ui.ChoiceGroup;
import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;

import java.io.IOException;
import java.util.Enumeration;

public class MicroGridCatRow extends MicroGridRow {
    private ChoiceGroup m_choiceGroup;
    /**
     * Position of the choice that matches the stored value, or -1 when none does.
     */
    private int m_selectedIndex = -1;
    
    public MicroGridCatRow(ClientContext context, SODAVar variable) {
        super(context, variable);
    }

    protected boolean isPopup(){
        return (m_var.getVariableRef().getDisplayStyle() == 4);
    }
    protected boolean isFiltered(){
        return ((m_var.getVariableRef().getDisplayOrder() == 4)
             || m_var.getVariableRef().getDisplayOrder() == 5);
    }
    
    @Override
    public void append(MicroFormQuestion form) {

    }

    @Override
    public boolean isVarItem(Item item) {
        return (item == m_choiceGroup);
    }

    @Override
    public void notify(SODAVar var) {
    }

    @Override
    public void commandAction(Command c, Item item) {
        
    }

    @Override
    public void itemStateChanged(Item item) {
        if(item == m_choiceGroup){
            // The row is detached while it writes the variable, so it is not called back for its
            // own change. It is reattached afterwards even when the write fails.
            m_var.removeObserver(this);                    
            int index = m_choiceGroup.getSelectedIndex();
            try{
                // The position maps to a value through the index each item was given when the
                // choices were built.
                int value = m_var.getCategory().findItemByIndex(index).getValue();
                m_var.setValue(value, true);
                m_selectedIndex = index;
            } catch (IOException ioe){
                System.out.println("Error updating categorical variable " + ioe.getMessage());
                // Puts the display back to the choice that matches the variable's stored value.
                if (m_selectedIndex >= 0)
                    m_choiceGroup.setSelectedIndex(m_selectedIndex, true);
                else if (index >= 0)
                    m_choiceGroup.setSelectedIndex(index, false);
            }            
            m_var.addObserver(this);
        }
    }

    @Override
    public void append(MicroFormQuestion form, Container container) {
        try {
            addRowHeader(form, container);
            
            m_choiceGroup = new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE, StyleSheet.exclusivegridchoicerowStyle);
            // Item state events go to this row; commands go to the form.
            UiAccess.setItemStateListener(m_choiceGroup, this);
            m_choiceGroup.setItemCommandListener(form);
            int value = m_var.asInt();
            // A missing value uses -1, so the loop selects no choice unless an item's value is -1.
            if(m_var.getMissing() != 0)
                value = -1;
            
            // load choices
            m_choiceGroup.deleteAll();
            m_selectedIndex = -1;
            Enumeration items = m_var.getCategory().getItems();
            int index = 0;
            while(items.hasMoreElements()){
                SODAItem item = (SODAItem)items.nextElement();
                ChoiceItem citem;
                // Screens of 160 dpi or less get the low-resolution item style.
                if(((MicroClientDevice)getClientContext().getClientDevice()).getScreenDPI() <= 160){
                        citem = new ChoiceItem("", null, ChoiceGroup.EXCLUSIVE, StyleSheet.exclusivegridchoiceitemlowresStyle);
                }
                else{
                        citem = new ChoiceItem("", null, ChoiceGroup.EXCLUSIVE, StyleSheet.exclusivegridchoiceitemStyle);
                }
                citem.setSelectedImage(ImageCache.loadGridRadioImage("RadioButtonChecked"));
                citem.setPlainImage(ImageCache.loadGridRadioImage("RadioButtonUnchecked"));
                
                UiAccess.appendChoiceGroupItem(m_choiceGroup, citem);
                // For example, with item values 1, 2 and 3 and a stored value of 2, only position
                // 1 is selected and m_selectedIndex becomes 1.
                m_choiceGroup.setSelectedIndex(index, (value == item.getValue()));
                if (value == item.getValue())
                    m_selectedIndex = index;
                
                // Records the position that findItemByIndex resolves in itemStateChanged.
                item.setIndex(index);
                index++;
            }
            // set number of columns
            Style tempStyle = new Style(StyleSheet.exclusivegridchoicerowStyle);
            tempStyle.addAttribute(4, new Integer(index));
            m_choiceGroup.setStyle(tempStyle);
            // The row header is sized for the same column count.
            setRowHeaderSize(index);

            // append object
            container.add(m_choiceGroup);
        }
        catch (Exception e) {
            // Any failure replaces the row with a single error choice, creating the group first if
            // the failure came before it existed, so the container still receives an item for this
            // row.
            if (m_choiceGroup == null)
                m_choiceGroup = new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE, StyleSheet.exclusivegridchoicerowStyle);
            m_choiceGroup.deleteAll();
            m_selectedIndex = -1;
            m_choiceGroup.append("Error displaying category", null);
            container.add(m_choiceGroup);
        }
    }

    @Override
    public Item getRowItem() {
        return m_choiceGroup;
    }

    @Override
    public Item getInputItem() {
        return null;
    }

	@Override
	public void stopListener() {
	}
}
