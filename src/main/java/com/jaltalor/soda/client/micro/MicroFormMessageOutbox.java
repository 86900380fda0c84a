/*
 * Lists the messages in the stored outbox and lets the user edit or delete each one. onShow reads
 * the outbox sorted by MessageList.MessageCreatedComparator and labels each item with its
 * recipients and subject. It keeps an item-to-Message map and surrounds the items with separators.
 * An item command records the chosen message in m_selectedMessage, then passes the same command to
 * the form's command listener. That form-level handler deletes the message from storage and
 * refreshes, or opens MicroFormMessageEdit on it.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.common.Message;
import com.jaltalor.soda.common.MessageList;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class MicroFormMessageOutbox extends MicroClientForm implements ItemCommandListener, CommandListener {
	  private Command cmdEdit;
	   private Command cmdDelete;
	   private Command cmdBack;
	   /**
	    * This maps each displayed item to its Message. It is only filled here and never cleared in
	    * this class.
	    */
	   private Hashtable m_messageHash = new Hashtable();
	   
	   /**
	    * This is set by the item handler just before it forwards a command, and the form-level
	    * handler reads it for Edit and Delete.
	    */
	   private Message m_selectedMessage = null;
	   
	   public MicroFormMessageOutbox(ClientContext context) {
	      super(context, StyleSheet.formmessagelistStyle);
	   }
	   
	   public void enableNavigation() {

	   }
	   
	   public void disableNavigation() {

	   }
	   
	   public void onShow() {
	      setTitle(Locale.get(98));
	      
	      cmdEdit = new Command(Locale.get(74) , Command.ITEM,1);
	      cmdDelete = new Command(Locale.get(84), Command.ITEM,2);
	      cmdBack = new Command(Locale.get(70), Command.BACK, 2);
	      Image imageEmailEdit = ImageCache.loadScaledImage("email_edit");
	      // One separator comes first and another follows each message, so n messages give n + 1
	      // separators.
	      append("", StyleSheet.separatorhomeitemStyle);
	      try {
	         Enumeration iter = getClientContext().getClientDevice().getMessagesOutbox().getMessages(new MessageList.MessageCreatedComparator());

	         while (iter.hasMoreElements()) {
	            Message message = (Message)iter.nextElement();
	            StringBuffer msgLabel = new StringBuffer();
	            // Outbox labels start with the recipients rather than a sender, since these
	            // messages have not been sent yet.
	            msgLabel.append(message.getRecipients());
	            msgLabel.append(": ");
	            msgLabel.append(message.getSubject());

	            IconCustomItem outboxItem = null;


	            if (getMicroClientDevice().getScreenDPI() <= 160) {
	               outboxItem = new IconCustomItem(msgLabel.toString(), imageEmailEdit, StyleSheet.iconhomeactionlowresStyle);
	            }
	            else {
	               outboxItem = new IconCustomItem(msgLabel.toString(), imageEmailEdit, StyleSheet.iconhomeactionStyle);
	            }
	            outboxItem.setDefaultCommand(cmdEdit);
	            outboxItem.setItemCommandListener(this);
	            outboxItem.addCommand(cmdDelete);
	            append(outboxItem);
	            m_messageHash.put(outboxItem,message);
	            append("", StyleSheet.separatorhomeitemStyle);
	         }
	      }
	      catch (IOException ioex) {
	         append("Error loading messages");
	      }

	      addCommand(cmdBack);
	      setCommandListener(this);
	   }
	   
	   /**
	    * deleteAll removes the items and the commands. onShow adds them again from the stored outbox.
	    */
	   public void onHide() {
	      deleteAll();
	   }
	   
	   /**
	    * The message for the item is recorded first, because the form-level handler has no item
	    * parameter. The command is then forwarded to the listener installed by setCommandListener
	    * in onShow, which is this form.
	    */
	   public void commandAction(Command c, Item item) {
	      if (c == cmdEdit) {
	         m_selectedMessage = (Message)m_messageHash.get(item);
	         UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(c, this);
	      }
	      else if (c == cmdDelete) {
	         m_selectedMessage = (Message)m_messageHash.get(item);
	         UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(c, this);
	      }
	   }

	   public void commandAction(Command c, Displayable d) {
	      if (c == cmdBack) {
	         getMicroClientGUI().displayPrevious();
	      }
	      else if (c == cmdDelete) {
	         try {
	            MessageList messages = getClientContext().getClientDevice().getMessagesOutbox();
	            // The message chosen by the last item command is removed from a freshly read
	            // outbox, saved, and the list is rebuilt.
	            messages.removeMessage(m_selectedMessage);
	            getClientContext().getClientDevice().saveMessagesOutbox(messages);
	            onHide();
	            onShow();
	         }
	         catch (IOException ioex) {
	            MicroFormMessage error = new MicroFormMessage(getClientContext(),
	               "Failed to delete message "+m_selectedMessage.getSubject(), ImageCache.getMessageErrorIcon());
	            getMicroClientGUI().displayMessage(error,null);
	         }
	      }
	      else if (c == cmdEdit) {
	         // The edit form receives the Message object taken from the item map.
	         MicroFormMessageEdit edit = new MicroFormMessageEdit(getClientContext(),
	            m_selectedMessage);
	         getMicroClientGUI().display(edit);
	      }
	   }
	   
	   /**
	    * No state is kept for this screen: getState returns null and setState ignores its input.
	    */
	   public byte[] getState() throws IOException {
	      return null;
	   }
	   	   
	   public void setState(byte []b) throws IOException{
	   
	   }



}
