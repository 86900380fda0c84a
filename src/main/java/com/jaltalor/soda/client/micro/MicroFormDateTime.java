/*
 * Lets the user edit a date, a time, or both, starting from the Date given to the constructor.
 * onShow builds every widget afresh: a label row, a validation message, a year field with a month
 * popup and a day field, hour and minute fields, and OK and Cancel buttons. onHide removes them
 * and nulls the field references, so validate and getValue work only while the form is shown.
 * Tapping a numeric field opens a number pad modally and copies its text back on OK. Every other
 * command is forwarded to the command listener registered on this form, and getValue writes the
 * fields into the shared Calendar m_value.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.micro.ui.MicroPopupChoiceGroup;
import com.jaltalor.soda.client.micro.ui.MicroTextField;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.ImageItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.util.Calendar;
import java.util.Date;

public class MicroFormDateTime extends ModalForm implements ItemCommandListener
{
	/**
	 * Indexed by zero-based month, as Calendar.MONTH is. February holds 29; validate uses the
	 * calendar's actual February length for the entered year.
	 */
	private static final int[] DAYS_PER_MONTH = new int[] {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
  
	/**
	 * Each of these is null until onShow, and again after onHide; only the fields for the captured
	 * parts are ever created.
	 */
	MicroTextField m_dayField;
	MicroTextField m_hourField;
  MicroTextField m_minuteField;
  MicroPopupChoiceGroup m_monthPopup;
  StringItem m_validationMessage;
  MicroTextField m_yearField;  
  // Defines for the command objects.
  Command m_cmdEdit = new Command(Locale.get(74), Command.ITEM, 1);
  Command m_cmdOk = new Command(Locale.get(79), Command.OK, 1);
  Command m_cmdCancel = new Command(Locale.get(71), Command.CANCEL, 1);
  /**
   * Both default to true but are always overwritten in the constructor from type.
   */
  boolean captureDate = true;
  boolean captureTime = true;
  private String m_label;
  
	/**
	 * type 3 sets both flags; any type other than 1, 2 or 3 sets neither, so the form shows no
	 * inputs, validate returns true and getValue returns the original time unchanged.
	 */
	public MicroFormDateTime(ClientContext context, String label, Date value, int type) {
    super(context, StyleSheet.datetimeentryformStyle);
    
    m_label = label;
    // This replaces the Calendar from the field initializer, which runs before this body even
    // though it is declared further down.
    m_value = Calendar.getInstance();
    m_value.setTime(value);
    // type: 1 = date, 2 = time, 3 = date and time
    captureDate = (type == 1 || type == 3);
    captureTime = (type == 2 || type == 3);
  }
  
  /**
   * getValue mutates this instance in place, so the seconds and milliseconds of the original
   * value, and any parts not captured, carry through to the result.
   */
  private Calendar m_value = Calendar.getInstance();
  
  public void onShow() {
  	
  	m_cmdEdit = new Command(Locale.get(74), Command.ITEM, 1);
    m_cmdOk = new Command(Locale.get(79), Command.OK, 1);
    m_cmdCancel = new Command(Locale.get(71), Command.CANCEL, 1);
    
		Image imageOK = ImageCache.loadScaledImage("tick");
    Image imageCancel = ImageCache.loadScaledImage("cross");
    Image imageCalendar = ImageCache.loadScaledImage("date");
    Image imageClock = ImageCache.loadScaledImage("clock");
    
    Container containerLabel = new Container(false, StyleSheet.datelabelcontainerStyle);
    if(captureDate) {
        containerLabel.add(new ImageItem(null, imageCalendar, ImageItem.LAYOUT_LEFT, null));
        containerLabel.add(Locale.get(111));
    }
    if(captureTime) {
        containerLabel.add(new ImageItem(null, imageClock, ImageItem.LAYOUT_LEFT, null));
        containerLabel.add(Locale.get(186));
    }
    // The label row shows a calendar icon and text, a clock icon and text, or both, depending on
    // the capture flags.
    append(UiAccess.cast(containerLabel));
    
    // Starts empty; validate writes the error text for the first field that fails.
    m_validationMessage = new StringItem(null, "");
    append(m_validationMessage);
    
    //Date input group
    if(captureDate) {
        Container containerDate = new Container(false, StyleSheet.dateeditorcontainerStyle);
        containerDate.add(Locale.get(39), StyleSheet.labelstyleStyle);
        containerDate.add(Locale.get(34), StyleSheet.labelstyleStyle);
        containerDate.add(Locale.get(31), StyleSheet.labelstyleStyle);
        // The year field allows 0 to 9999, matching the range that validate enforces.
        m_yearField = new MicroTextField(null, Integer.toString(m_value.get(Calendar.YEAR)), 0.0D, 9999D, 0, StyleSheet.numberfielditemdatepartStyle);
        m_yearField.setDefaultTapCommand(m_cmdEdit);
        m_yearField.setItemCommandListener(this);
        containerDate.add(m_yearField);
        m_monthPopup = new MicroPopupChoiceGroup(null);
        for(int i=1; i<=12; i++) {
            m_monthPopup.append(MicroUtils.getMonth(i), null, StyleSheet.popupchoiceitemStyle); 
        }
        // Calendar.MONTH is zero-based and the popup items were appended for months 1 to 12, so
        // index 0 is the first month; validate and getValue rely on the same mapping.
        m_monthPopup.setSelectedIndex(m_value.get(Calendar.MONTH), true);
        containerDate.add(m_monthPopup);
        // The field allows 1 to 31 for every month; the limit for the chosen month and year is
        // enforced only in validate.
        m_dayField = new MicroTextField(null, Integer.toString(m_value.get(Calendar.DAY_OF_MONTH)), 1.0D, 31D, 0, StyleSheet.numberfielditemdatepartStyle);
        m_dayField.setItemCommandListener(this);        
        m_dayField.setDefaultTapCommand(m_cmdEdit);
        containerDate.add(m_dayField);
        append(UiAccess.cast(containerDate));
    }
    
    //Time input group
    if(captureTime) {
        Container containerTime = new Container(false, StyleSheet.timeeditorcontainerStyle);
        containerTime.add(Locale.get(32), StyleSheet.labelstyleStyle);
        containerTime.add("");
        containerTime.add(Locale.get(33), StyleSheet.labelstyleStyle);
        // HOUR_OF_DAY gives the 24-hour value, so the hour field ranges from 0 to 23.
        m_hourField = new MicroTextField(null, Integer.toString(m_value.get(Calendar.HOUR_OF_DAY)), 0.0D, 23D, 0, StyleSheet.numberfielditemtimepartStyle);
        m_hourField.setItemCommandListener(this);
        m_hourField.setDefaultTapCommand(m_cmdEdit);
        containerTime.add(m_hourField);
        containerTime.add(" : ", StyleSheet.labelstyleStyle);
        m_minuteField = new MicroTextField(null, Integer.toString(m_value.get(Calendar.MINUTE)), 0.0D, 59D, 0, StyleSheet.numberfielditemtimepartStyle);
        m_minuteField.setDefaultTapCommand(m_cmdEdit);
        m_minuteField.setItemCommandListener(this);
        containerTime.add(m_minuteField);
        append(UiAccess.cast(containerTime));
    }

    // The button commands are not m_cmdEdit, so commandAction forwards them to the form's
    // listener.
    Container actionsContainer = new Container(false, StyleSheet.centerokcancelbuttoncontainerStyle);
    IconCustomItem btnOk = new IconCustomItem (Locale.get(79), imageOK, StyleSheet.iconbuttonStyle);
    btnOk.setDefaultCommand(m_cmdOk);
    btnOk.setItemCommandListener(this);
    actionsContainer.add(btnOk);    
    IconCustomItem btnCancel = new IconCustomItem (Locale.get(71), imageCancel, StyleSheet.iconbuttonStyle);
    btnCancel.setDefaultCommand(m_cmdCancel);
    btnCancel.setItemCommandListener(this);
    actionsContainer.add(btnCancel);
    append(UiAccess.cast(actionsContainer));
  }

	@Override
	public void enableNavigation() {}

	@Override
	public void disableNavigation() {}

  /**
   * m_validationMessage is not nulled here but is rebuilt on the next onShow.
   */
  public void onHide() {
  	deleteAll();
    m_dayField = null;
    m_hourField = null;
    m_minuteField = null;
    m_monthPopup = null;
    m_yearField = null;
  }
  
  /**
   * Edit taps are routed by the identity of the tapped item. Each branch opens a number pad with
   * that field's label, its current text and the same bounds as the field. On OK the pad's text is
   * copied into the field unchecked, leaving validation to validate, and any command closes the
   * pad.
   */
  public void commandAction(Command c, Item item) {
  	if(c == m_cmdEdit) {
  		if (item == m_dayField && c == m_cmdEdit) {
  			MicroFormNumberPad numberPad = new MicroFormNumberPad(getClientContext(),
  					Locale.get(31), m_dayField.getString(), 1.0, 31.0, 0);
  			// The listener runs when the pad issues a command, after this method has returned.
  			showModal(numberPad, new CommandListener() {
  				@Override
  				public void commandAction(Command c, Displayable d) {
  					MicroFormNumberPad numPad = (MicroFormNumberPad) d;
  					if (c == numPad.getCmdOk()) {
  						m_dayField.setString(numPad.getText());
  					}
  					hideModal();
  				}
  			});
  		} else if (item == m_yearField && c == m_cmdEdit) {
  			MicroFormNumberPad numberPad = new MicroFormNumberPad(getClientContext(),
  					Locale.get(39), m_yearField.getString(), 0.0, 9999.0, 0);
  			showModal(numberPad, new CommandListener() {
  				@Override
  				public void commandAction(Command c, Displayable d) {
  					MicroFormNumberPad numPad = (MicroFormNumberPad) d;
  					if (c == numPad.getCmdOk()) {
  						m_yearField.setString(numPad.getText());
  					}
  					hideModal();
  				}
  			});
  		} else if (item == m_hourField && c == m_cmdEdit) {
  			MicroFormNumberPad numberPad = new MicroFormNumberPad(getClientContext(), 
  					Locale.get(32), m_hourField.getString(), 0.0, 23.0, 0);
  			showModal(numberPad, new CommandListener() {
  				@Override
  				public void commandAction(Command c, Displayable d) {
  					MicroFormNumberPad numPad = (MicroFormNumberPad) d;
  					if (c == numPad.getCmdOk()) {
  						m_hourField.setString(numPad.getText());
  					}
  					hideModal();
  				}
  			});
  		} else if (item == m_minuteField && c == m_cmdEdit) {
  			MicroFormNumberPad numberPad = new MicroFormNumberPad(getClientContext(), 
  					Locale.get(33), 
  					m_minuteField.getString(), 0.0, 59.0, 0);
  			showModal(numberPad, new CommandListener() {
  				@Override
  				public void commandAction(Command c, Displayable d) {
  					MicroFormNumberPad numPad = (MicroFormNumberPad) d;
  					if (c == numPad.getCmdOk()) {
  						m_minuteField.setString(numPad.getText());
  					}
  					hideModal();
  				}
  			});
  		}
  	} else {
  		// OK, Cancel and any other non-edit commands go to this form's registered listener, with
  		// the form itself passed as the displayable.
  		UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(c, this);
  	}
  }
  
  public void dismiss() {
  	// Dismissing reaches the listener exactly as a tap on Cancel would.
  	UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(m_cmdCancel, this);
  }
  
  /**
   * Checks the date fields, then the time fields. The first failure sets the message, focuses that
   * field and returns false. Only emptiness and range are tested, so text that is not a decimal
   * integer makes parseInt throw.
   */
  public boolean validate() {
    if(captureDate) {
        if(MicroUtils.EmptyString(m_yearField.getString())) {
            m_validationMessage.setText(Locale.get(38));
            UiAccess.focus(this, m_yearField);
            return false;
        }
        int year = Integer.parseInt(m_yearField.getString());
        if(year < 0 || year > 9999) {
          m_validationMessage.setText(Locale.get(38));
          UiAccess.focus(this, m_yearField);
          return false;
        }
        int month = m_monthPopup.getSelectedIndex();
        int maxDay = DAYS_PER_MONTH[month];
        if(month == Calendar.FEBRUARY) {
          Calendar cal = Calendar.getInstance();
          // Clearing first means only the year and month decide the result. A non-leap year gives
          // 28 for February, a leap year 29.
          cal.clear();
          cal.set(year, month, 1);
          maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        // The maximum is fed into the message text; for example, month index 3 gives "30".
        String param = Integer.toString(maxDay);
        if(MicroUtils.EmptyString(m_dayField.getString())) {
            m_validationMessage.setText(Locale.get(2, param));
            UiAccess.focus(this, m_dayField);
            return false;
        }
        int day = Integer.parseInt(m_dayField.getString());
        if(day < 1 || day > maxDay) {
          m_validationMessage.setText(Locale.get(2, param));
          UiAccess.focus(this, m_dayField);
          return false;
        }
    }
    if(captureTime) {
        // Minute is checked before hour, so when both are bad the minute message is shown first.
        if(MicroUtils.EmptyString(m_minuteField.getString())) {
            m_validationMessage.setText(Locale.get(37));
            UiAccess.focus(this, m_minuteField);
            return false;
        }
        int minute = Integer.parseInt(m_minuteField.getString());
        if(minute < 0 || minute > 59) {
            m_validationMessage.setText(Locale.get(37));
            UiAccess.focus(this, m_minuteField);
            return false;
        }
        if(MicroUtils.EmptyString(m_hourField.getString())) {
            m_validationMessage.setText(Locale.get(36));
            UiAccess.focus(this, m_hourField);
            return false;
        }
        int hour = Integer.parseInt(m_hourField.getString());
        if(hour < 0 || hour > 23) {
          m_validationMessage.setText(Locale.get(36));
          UiAccess.focus(this, m_hourField);
          return false;
        }
    }
    return true;
  }

  /**
   * Reads the widgets directly, so it must run while the form is shown and after validate has
   * passed. Calendar.set defers recomputation until getTime, so setting the month before the day
   * does not roll a 31st over into the next month.
   */
  public Date getValue() {
  	if(captureDate) {
    	m_value.set(Calendar.YEAR, Integer.parseInt(m_yearField.getString()));
    	m_value.set(Calendar.MONTH, m_monthPopup.getSelectedIndex());
    	m_value.set(Calendar.DAY_OF_MONTH, Integer.parseInt(m_dayField.getString()));
  	}
  	if(captureTime) {
    	m_value.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m_hourField.getString()));
    	m_value.set(Calendar.MINUTE, Integer.parseInt(m_minuteField.getString()));
  	}
    return m_value.getTime();
  }
  
  /**
   * Returns the instance created by the latest onShow.
   */
  public Command getCmdOk() {
  	return m_cmdOk;
  }
  
  public Command getCmdCancel() {
  	return m_cmdCancel;
  }
}
