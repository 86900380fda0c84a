/*
 * Grid question that holds a header and rows of categorical or set variables in one container.
 * append must run first: it creates the container, adds the header for the grid's variable and
 * puts the container on the form. appendCatRow and appendSetRow then build each row into that
 * container and keep it in m_rows. The item has no input of its own; item state changes are passed
 * on to the rows.
 */
package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.micro.MicroFormQuestion;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.StyleSheet;

import java.util.Enumeration;
import java.util.Vector;

public class MicroGridItem extends MicroVarItem {
    private Vector m_rows;
    private Container m_container;
    private MicroFormQuestion m_form;

    public MicroGridItem(ClientContext context, SODAVar variable) {
        super(context, variable);

    }

    public void append(MicroFormQuestion form) {
        m_form = form;
        m_rows = new Vector();
        m_container = new Container(false, StyleSheet.gridcontainerStyle);
        MicroGridHeader header = new MicroGridHeader(getClientContext(), m_var);
        header.append(form, m_container);
        m_form.append(m_container);
    }

    /**
     * Relies on append having run, since m_form, m_container and m_rows are only set there.
     */
    public void appendCatRow(SODAVar var){
        MicroGridRow row;    
        row = new MicroGridCatRow(getClientContext(), var);
        row.append(m_form, m_container);
        m_rows.addElement(row);        
    }
    
    public void appendSetRow(SODAVar var){
        MicroGridRow row;
        row = new MicroGridSetRow(getClientContext(), var);
        row.append(m_form, m_container);
        m_rows.addElement(row);        
    }

    public Item getRowVarItem(SODAVar var){
        Enumeration iter = m_rows.elements();
        while(iter.hasMoreElements()){
            MicroGridRow row = (MicroGridRow)iter.nextElement();
            // A row matches on both variable ID and index; the first match wins, and null is
            // returned when none matches.
            if(row.getVar().getVariableID() == var.getVariableID() && row.getVar().getIndex() == var.getIndex()){
                return row.getRowItem();
            }
        }
        return null;
    }

    public boolean isVarItem(Item item) {
        return false;
    }

    public Item getInputItem() {
        return null;
    }

    public void stopListener() {
    }

    public void notify(SODAVar var) {
    }

    public void commandAction(Command c, Item item) {
    }
    
    public void itemStateChanged(Item item) {
        // Every row receives every event, and each row compares the item against its own.
        Enumeration iter = m_rows.elements();
        while(iter.hasMoreElements()){
            MicroGridRow row = (MicroGridRow)iter.nextElement();
            row.itemStateChanged(item);
        }
    }
    
}
