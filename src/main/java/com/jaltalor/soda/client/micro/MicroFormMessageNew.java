/*
 * Lets the user compose a message and queue it for sending. The fields can be prefilled for a
 * reply or restored from saved state. m_message holds the recipients, subject and body that onShow
 * copies into three text fields. On send, a new Message with the next device message ID and the
 * trimmed field text is added to the stored outbox. A SyncEvent is then queued, and the previous
 * screen returns once the sync finishes. getState and setState carry the draft through m_message,
 * so a draft restored by setState appears on the next onShow.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SyncEvent;
import com.jaltalor.soda.client.micro.ui.MicroTextField;
import com.jaltalor.soda.common.Message;
import com.jaltalor.soda.common.MessageList;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.io.IOException;

public class MicroFormMessageNew extends MicroClientForm implements CommandListener {
	   private MicroTextField txtTo;
	   private MicroTextField txtSubject;
	   private MicroTextField txtBody;
	   
	   private Command cmdSend;
	   private Command cmdCancel;
	   /**
	    * This object is only a draft holder for prefill and saved state. The message actually sent
	    * is built fresh in commandAction.
	    */
	   private Message m_message = new Message();
	   
	   public MicroFormMessageNew(ClientContext context) {
	      super(context, StyleSheet.inputformStyle);
	   }
	   
	   /**
	    * The values are placed in the draft only, and they reach the screen when onShow creates
	    * the text fields from it.
	    */
	   public MicroFormMessageNew(ClientContext context, String receipients, String subject, String body) {
	      this(context);
	      m_message.setRecipients(receipients);
	      m_message.setSubject(subject);
	      m_message.setBody(body);
	   }
	   
	   public void commandAction(Command c, Displayable d) {
	      if (c == cmdCancel) {
	         getMicroClientGUI().displayPrevious();
	      }
	      else if (c == cmdSend) {
	         try {
	            Message message = new Message();
	            // Each sent message gets its ID from the device's getNextMessageID at send time,
	            // so the draft's own ID plays no part.
	            message.setMessageID(getMicroClientDevice().getNextMessageID());
	            // Leading and trailing whitespace is trimmed from every field, so "  bob " is
	            // stored as "bob".
	            message.setRecipients(txtTo.getString().trim());
	            message.setSubject(txtSubject.getString().trim());
	            message.setBody(txtBody.getString().trim());
	            // The message is stored in the outbox before the sync is queued. If saving throws,
	            // no sync is queued and an error message is shown instead.
	            MessageList messages = getClientContext().getClientDevice().getMessagesOutbox();
	            messages.addMessage(message);
	            getClientContext().getClientDevice().saveMessagesOutbox(messages);
	            // The form stays visible until the sync reports onFinish, and then the previous
	            // screen is shown.
	            getClientContext().getClientEngine().queueEvent(new SyncEvent(new MicroClientGUI.MessageSyncListener(getMicroClientGUI()) {
	               public void onFinish() {
	                  MicroFormMessageNew.this.getMicroClientGUI().displayPrevious();
	               }
	            }));
	         }
	         catch (IOException ioex) {
	            MicroFormMessage error = new MicroFormMessage(getClientContext(), "Error sending message", ImageCache.getMessageErrorIcon());
	            getMicroClientGUI().displayMessage(error,null);
	         }
	      }
	   }
	   
	   public void enableNavigation() {

	   }
	   
	   public void disableNavigation() {

	   }
	   
	   /**
	    * The current field text is copied into the draft untrimmed before serializing, so a
	    * restored draft matches exactly what was typed.
	    */
	   public byte[] getState() throws IOException {
	      m_message.setBody(txtBody.getString());
	      m_message.setRecipients(txtTo.getString());
	      m_message.setSubject(txtSubject.getString());
	      return MicroUtils.serialize(m_message, 2);
	   }
	   
	   /**
	    * The draft is replaced with a new Message filled from the bytes. The fields only pick it
	    * up when onShow next builds them.
	    */
	   public void setState(byte []b) throws IOException{
	      m_message = new Message();
	      MicroUtils.deserialize(m_message, b);
	   }
	   
	   public void onShow() {
	      setTitle(Locale.get(92));
	      
	      cmdSend = new Command(Locale.get(97), Command.OK,1);
	      cmdCancel = new Command(Locale.get(71), Command.CANCEL,2);
	      
	      addCommand(cmdSend);
	      addCommand(cmdCancel);
	      
	      txtTo = new MicroTextField(Locale.get(100),
	         m_message.getRecipients(),
	         100,
	         null,
	         false,
	         true,
	         StyleSheet.textfielditemStyle);
	      
	      append(txtTo);
	      
	      txtSubject = new MicroTextField(Locale.get(99),
	         m_message.getSubject(),
	         100,
	         null,
	         false,
	         true,
	         StyleSheet.textfielditemStyle);
	      
	      append(txtSubject);
	      
	      txtBody = new MicroTextField(null,
	         m_message.getBody(),
	         1000,
	         StyleSheet.textboxitemmultilineStyle);
	      
	      append(txtBody);
	      // An empty string item is appended between the body and the button row.
	      append("");
	      
	      Container actionsContainer = new Container(false, StyleSheet.centerokcancelbuttoncontainerStyle);
	      
	      IconCustomItem btnOk = new IconCustomItem(Locale.get(97),
	         ImageCache.loadScaledImage("email_go"),
	         StyleSheet.iconbuttonStyle);
	      
	      // The on-screen buttons fire the same cmdSend and cmdCancel as the menu commands, so
	      // both paths run the same commandAction branches.
	      btnOk.setDefaultCommand(cmdSend);
	      
	      actionsContainer.add(btnOk);
	      
	      IconCustomItem btnCancel = new IconCustomItem(Locale.get(71),
	         ImageCache.loadScaledImage("cross"),
	         StyleSheet.iconbuttonStyle);
	      
	      btnCancel.setDefaultCommand(cmdCancel);
	      
	      actionsContainer.add(btnCancel);
	      
	      append(UiAccess.cast(actionsContainer));
	      
	      setCommandListener(this);
	   }
	   
	   public void onHide() {
	      deleteAll();
	   }
}
