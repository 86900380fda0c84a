/*
 * Shows a modal entry form with a message, a text field prefilled with the given text, and OK and
 * Cancel icon buttons. Cancel goes through dismiss, which empties the field before forwarding
 * cmdCancel, and any other command is forwarded to the form's registered listener, which reads the
 * entry through getText. Both commands are created in onShow, so the getters return null before
 * the first show.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.micro.ui.MicroTextField;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

public class MicroFormTextBox extends ModalForm implements ItemCommandListener {

  private String m_message;
  private String m_text;

  public Command cmdOk;
  public Command cmdCancel;

  private MicroTextField m_textField;
  
  
  public MicroFormTextBox(ClientContext context,String message,String text) {
    super(context, StyleSheet.textboxentryformStyle);
    m_message = message;
    m_text = text;
  }

  public void onShow() {

    // New command objects are made on every show, so a listener must compare against getCmdOk and
    // getCmdCancel after onShow instead of keeping older references.
    this.cmdOk = new Command(Locale.get(79),Command.OK,1);
    cmdCancel = new Command(Locale.get(71), Command.CANCEL, 1);
  
    append(m_message);
    
    m_textField = new MicroTextField(null,m_text,20, StyleSheet.textfielditemStyle);
    append(m_textField);
    append("");
    
    Image imageOK = ImageCache.loadScaledImage("tick");
    Image imageCancel = ImageCache.loadScaledImage("cross");
    
    Container actionsContainer = new Container(false, StyleSheet.centerokcancelbuttoncontainerStyle);
    
    IconCustomItem btnOk = new IconCustomItem(Locale.get(79), imageOK, StyleSheet.iconbuttonStyle);
    btnOk.setDefaultCommand(this.cmdOk);
    btnOk.setItemCommandListener(this);
    actionsContainer.add(btnOk);
    
    IconCustomItem btnCancel = new IconCustomItem(Locale.get(71), imageCancel, StyleSheet.iconbuttonStyle);
    btnCancel.setDefaultCommand(cmdCancel);
    btnCancel.setItemCommandListener(this);
    actionsContainer.add(btnCancel); 
    
    append(UiAccess.cast(actionsContainer));

  }

  public void onHide() {
      deleteAll();
      m_textField = null;
  }
  
  public void commandAction (Command c,Item item) {

    // Any command other than Cancel, including OK, goes straight to the registered listener.
    if(c == cmdCancel)
      dismiss();
    else
      UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(c,this);    

  }

  public void dismiss(){
    // The field is cleared first, so a caller reading getText after a cancel gets an empty string.
    m_textField.setString("");
    UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(cmdCancel,this);

  }

  public String getText(){
      // Leading and trailing spaces are trimmed from the entry.
      return m_textField.getString().trim();

  }

  public Command getCmdOk(){
    return cmdOk;
  }

  public Command getCmdCancel(){
    return cmdCancel;
  }

  /**
   * No-op; this form has no navigation to toggle.
   */
  public void enableNavigation() {}
  public void disableNavigation() {}
}
