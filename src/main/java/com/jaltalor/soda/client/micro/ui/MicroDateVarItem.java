/*
 * Shows a SODA date/time variable as one or two icon buttons labelled with the formatted value,
 * and edits it through Android date and time picker dialogs. append builds the buttons the display
 * style asks for and then calls notify to set their text. Pressing a button reaches commandAction,
 * which opens a picker seeded from the stored value; the picker's callback writes the chosen value
 * back into the variable. The dialogs are kept in fields so that stopListener can dismiss one that
 * is still open.
 */
package com.jaltalor.soda.client.micro.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.micro.ImageCache;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.client.micro.MicroUtils;

import de.belrovo.polish.android.midlet.MidletBridge;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.util.Calendar;
import java.util.Date;

/**
 * A widget for SODA DATE and TIME variables containing one button each which 
 * opens up a date and time editor screen
 *
 */
public class MicroDateVarItem extends MicroVarItem {

    private IconCustomItem m_btnDate;
    private IconCustomItem m_btnTime;
    private StringItem m_label;
    private MicroFormQuestion m_form;
    private Command cmdEditDate = new Command(Locale.get(142), Command.ITEM, 8);
    private Command cmdEditTime = new Command(Locale.get(145), Command.ITEM, 9);
	/**
	 * Kept after show() so that stopListener can dismiss a dialog that is still open.
	 */
	private DatePickerDialog androidDatePicker;
	private TimePickerDialog androidTimePicker;
	/**
	 * Working copy of the value being edited. Each picker callback changes only the fields it
	 * picked, so a date edit keeps the stored time of day and a time edit keeps the stored date.
	 */
	private Calendar tempCalendar;
    
    public MicroDateVarItem(ClientContext context, SODAVar variable){
        super(context, variable);
        m_label = null;
    }

    @Override
    public void append(MicroFormQuestion form) {
        m_form = form;
        // With display style 3 this container holds the date button followed by the time button.
        Container dateTimeContainer = new Container(false, StyleSheet.datefieldcontainerStyle);        
        String label = m_var.getLabel();
        // The label is added only when it is non-empty; otherwise m_label stays null.
        if(label != null && label.length() > 0){
            m_label = new StringItem(null, label, StyleSheet.defaultformtextStyle);
            m_form.append(m_label);
        }
        
        if(hasDate()){
            m_btnDate = new IconCustomItem(null, ImageCache.loadScaledImage("date"), StyleSheet.iconbuttonStyle);
            m_btnDate.setItemCommandListener(this);
            m_btnDate.setDefaultCommand(cmdEditDate);
            dateTimeContainer.add(m_btnDate);
        }
        
        if(hasTime()){
            m_btnTime = new IconCustomItem(null, ImageCache.loadScaledImage("clock"), StyleSheet.iconbuttonStyle);
            m_btnTime.setItemCommandListener(this);
            m_btnTime.setDefaultCommand(cmdEditTime);
            dateTimeContainer.add(m_btnTime);
        }
        // Must come after the buttons are created, because notify sets the text on them.
        this.notify(m_var);        
        
        form.append(UiAccess.cast(dateTimeContainer));
    }

    @Override
    public boolean isVarItem(Item item) {
        return (item == m_btnDate || item == m_btnTime || item == m_label);
    }

    // display style 1 = date only, 2 = time only, 3 = date and time
    protected boolean hasDate(){
        return (m_var.getVariableRef().getDisplayStyle() == 1 || m_var.getVariableRef().getDisplayStyle() == 3);
    }
    
    protected boolean hasTime(){        
        return (m_var.getVariableRef().getDisplayStyle() == 2 || m_var.getVariableRef().getDisplayStyle() == 3);
    }
    
    @Override
    public void notify(SODAVar var) {
        // A non-zero missing code shows a localized placeholder instead of formatting asDate();
        // format argument 1 gives the date text and 2 the time text.
        if(hasDate()){
            String dateLabel;
            if(m_var.getMissing() == 0)
                dateLabel = MicroUtils.formatDate(m_var.asDate(), 1);
            else
                dateLabel = Locale.get(111);
            m_btnDate.setText(dateLabel);
        }
        if(hasTime()){
            String timeLabel;
            if(m_var.getMissing() == 0)
                timeLabel = MicroUtils.formatDate(m_var.asDate(), 2);
            else
                timeLabel = Locale.get(186);
            m_btnTime.setText(timeLabel);
        }        
    }

    @Override
    public void commandAction(Command c, Item item) {
    	if(c == cmdEditDate){
    		Date d;
            // With no stored value, the date dialog opens on today at midnight.
            if(m_var.getMissing() == 0)
                d = m_var.asDate();
            else{
                Calendar calendar = Calendar.getInstance();
            	calendar.set(Calendar.SECOND, 0);
            	calendar.set(Calendar.MILLISECOND, 0);
            	calendar.set(Calendar.MINUTE, 0);
            	calendar.set(Calendar.HOUR_OF_DAY, 0);
            	d = calendar.getTime();
            }
            tempCalendar = Calendar.getInstance();
            tempCalendar.setTime(d);
            // java.util.Calendar and DatePickerDialog both count months from 0, so the month
            // passes through unchanged in both directions.
            androidDatePicker = new DatePickerDialog(MidletBridge.getInstance(),
    			new DatePickerDialog.OnDateSetListener() {
    				
					@Override
					public void onDateSet(DatePicker dp, int year, int month, int day) {
                        tempCalendar.set(Calendar.YEAR, year);
                        tempCalendar.set(Calendar.MONTH, month);
                        tempCalendar.set(Calendar.DAY_OF_MONTH, day);
                        m_var.setValue(tempCalendar.getTime(), true);
					}
    			},
    			tempCalendar.get(Calendar.YEAR),
    			tempCalendar.get(Calendar.MONTH),
    			tempCalendar.get(Calendar.DAY_OF_MONTH)
            );
            androidDatePicker.show();
    	}
    	else if(c == cmdEditTime){
       		Date d;
            if(m_var.getMissing() == 0)
                d = m_var.asDate();
            else{
                // With no stored value, the time dialog opens on the current hour with minutes
                // zeroed; the hour is not reset.
                Calendar calendar = Calendar.getInstance();
            	calendar.set(Calendar.SECOND, 0);
            	calendar.set(Calendar.MILLISECOND, 0);
            	calendar.set(Calendar.MINUTE, 0);
            	d = calendar.getTime();
            }
            tempCalendar = Calendar.getInstance();
            tempCalendar.setTime(d);
            // Shows a 24-hour clock instead of AM/PM.
            boolean is24HourView = true;

            androidTimePicker = new TimePickerDialog(MidletBridge.getInstance(),
    				new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	                        tempCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
	                        tempCalendar.set(Calendar.MINUTE, minute);
	                        m_var.setValue(tempCalendar.getTime(), true);						
						}
    				}, 
    				tempCalendar.get(Calendar.HOUR_OF_DAY), 
    				tempCalendar.get(Calendar.MINUTE), 
    				is24HourView);
            androidTimePicker.show();
    	}
    }

    @Override
    public void itemStateChanged(Item item) {
    }

	@Override
	public Item getInputItem() {
		// Display style 2 returns the time button; styles 1 and 3 return the date button.
		if(hasDate())
			return m_btnDate;
		else
			return m_btnTime;
	}

	@Override
	public void stopListener() {
		// The null checks cover a dialog that was never opened.
		if(androidDatePicker != null)
			androidDatePicker.dismiss();
		if(androidTimePicker != null)
			androidTimePicker.dismiss();
	}
}
