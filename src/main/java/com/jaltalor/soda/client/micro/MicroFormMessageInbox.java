/*
 * Lists the stored inbox messages, lets the user open, delete or reply to one, and can clear the
 * whole inbox. onShow reads the inbox from the client device sorted by
 * MessageList.MessageCreatedComparator. It maps each appended item to its Message in
 * m_messageHash, so the item-level commandAction can find the message that was chosen. Every
 * change reads the inbox list, edits it, saves it back, then calls onHide followed by onShow so
 * the items are rebuilt from storage. Opening a message shows MicroFormMessageView modally, and
 * its listener handles delete, OK and reply.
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
import de.belrovo.polish.util.Locale;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class MicroFormMessageInbox extends MicroClientForm implements ItemCommandListener, CommandListener {
   private Command cmdOpen;
   private Command cmdDelete;
   private Command cmdBack;
   private Command cmdDeleteAll;
   /**
    * This maps each displayed IconCustomItem to its Message. It is filled in onShow and cleared in
    * onHide, so lookups only work for items from the current rebuild.
    */
   private Hashtable m_messageHash = new Hashtable();
   
   public MicroFormMessageInbox(ClientContext context) {
      super(context, StyleSheet.formmessagelistStyle);
   }
   
   public void enableNavigation() {

   }
   
   public void disableNavigation() {

   }
   
   public void onShow() {
      setTitle(Locale.get(91));
      
      cmdOpen = new Command(Locale.get(80) , Command.ITEM,1);
      cmdDelete = new Command(Locale.get(73), Command.ITEM,2);
      cmdDeleteAll = new Command(Locale.get(85),Command.SCREEN,5);
      cmdBack = new Command(Locale.get(70), Command.BACK, 2);
      
      Image imageUnreadEmail = ImageCache.loadScaledImage("email");
      Image imageReadEmail = ImageCache.loadScaledImage("email_open");
      
      try {
         // The MessageCreatedComparator passed in sets the order in which the items are appended.
         Enumeration iter = getClientContext().getClientDevice().getMessagesInbox().getMessages(new MessageList.MessageCreatedComparator());

         while (iter.hasMoreElements()) {
            Message message = (Message)iter.nextElement();
            StringBuffer msgLabel = new StringBuffer();
            msgLabel.append(message.getSenderUserName());
            msgLabel.append(": ");
            msgLabel.append(message.getSubject());

            IconCustomItem inboxItem = null;

            if (getMicroClientDevice().getScreenDPI() <= 160) {
               // A status of 0 picks the closed envelope icon and any other status the open one.
               // Opening a message sets status 1, so its icon changes after the refresh.
               inboxItem = new IconCustomItem(msgLabel.toString(), message.getStatus() == 0 ? imageUnreadEmail : imageReadEmail , StyleSheet.iconhomeactionlowresStyle);
            }
            else {
               inboxItem = new IconCustomItem(msgLabel.toString(), message.getStatus() == 0 ? imageUnreadEmail : imageReadEmail , StyleSheet.iconhomeactionStyle);
            }
            inboxItem.setDefaultCommand(cmdOpen);
            // Open and Delete are item commands, which arrive in commandAction(Command, Item)
            // rather than in the form-level listener.
            inboxItem.setItemCommandListener(this);
            inboxItem.addCommand(cmdDelete);
            append(inboxItem);
            m_messageHash.put(inboxItem,message);
         }
      }
      catch (IOException ioex) {
         append("Failed to load messages");
      }
      
      addCommand(cmdBack);
      addCommand(cmdDeleteAll);
      setCommandListener(this);
   }
   
   public void onHide() {
      // Commands, items and the item map are all cleared, so the next onShow starts from an empty
      // form.
      removeAllCommands();
      deleteAll();
      m_messageHash.clear();
   }
   
   public void commandAction(Command c, Item item) {
      if (c == cmdOpen) {
         final Message message = (Message)m_messageHash.get(item);
         
         // Only mark the message as read if it is not read yet
         
         if (message.getStatus() != 1) {
            try {
               MessageList messages = getClientContext().getClientDevice().getMessagesInbox();
               // The message is taken out of the inbox list, given status 1, added back, and the
               // list is saved. This keeps the read flag persisted for the next onShow.
               messages.removeMessage(message);
               message.setStatus(1);
               messages.addMessage(message);
               getClientContext().getClientDevice().saveMessagesInbox(messages);
               // The viewer is shown first, then the list is rebuilt underneath it so the icon
               // switches to the read image.
               displayMessage(message);
               onHide();
               onShow();
            }
            catch (Exception ex) {
               MicroFormMessage error = new MicroFormMessage(getClientContext(), "Failed to mark message as read", ImageCache.getMessageErrorIcon());
               // If marking as read fails, an error appears first and the message still opens once
               // it is closed.
               getMicroClientGUI().displayMessage(error, new MicroClientGUI.MessageListener() {
                  public void onClose() {
                     displayMessage(message);
                     onHide();
                     onShow();
                  }
               });
            }
         }
         else {
            displayMessage(message);
         }
      }
      else if (c == cmdDelete) {
         Message message = (Message)m_messageHash.get(item);
         
         try {
            MessageList messages = getClientContext().getClientDevice().getMessagesInbox();
            // The item's Message is removed from a freshly read inbox list and saved. The refresh
            // then drops its item.
            messages.removeMessage(message);
            getClientContext().getClientDevice().saveMessagesInbox(messages);
            onHide();
            onShow();
         }
         catch (IOException ioex) {
            MicroFormMessage error = new MicroFormMessage(getClientContext(),
               "Failed to delete message "+message.getSubject(), ImageCache.getMessageErrorIcon());
            getMicroClientGUI().displayMessage(error,null);
         }
      }
   }

   /**
    * The viewer is shown modally with this anonymous listener, which handles the viewer's delete,
    * OK and reply commands instead of this form's listener.
    */
   private void displayMessage(final Message message) {
      final MicroFormMessageView viewer = new MicroFormMessageView(getClientContext(), message);
      showModal(viewer, new CommandListener() {
         public void commandAction(Command c, Displayable d) {
            if (c == viewer.getCmdDelete()) {
               try {
                  MessageList messages = getClientContext().getClientDevice().getMessagesInbox();
                  messages.removeMessage(message);
                  getClientContext().getClientDevice().saveMessagesInbox(messages);
                  onHide();
                  onShow();
                  // hideModal runs after the refresh, so the viewer closes onto the rebuilt list
                  // without the deleted message.
                  hideModal();
               }
               catch (IOException ioex) {
                  MicroFormMessage error = new MicroFormMessage(getClientContext(), "Error deleting message ", ImageCache.getMessageErrorIcon());
                  getMicroClientGUI().displayMessage(error,
                     new MicroClientGUI.MessageListener() {
                        public void onClose() {
                           onHide();
                           onShow();
                           hideModal();
                        }
                     });
               }
            }
            else if (c == viewer.getCmdOk()){
               hideModal();
            }
            else if (c == viewer.getCmdReply()) {
               String subject = message.getSubject();
               // The prefix is added once, so "Hi" becomes "Re: Hi" while "Re: Hi" stays
               // unchanged. The check is case-sensitive, so "RE: Hi" still gets a second prefix.
               if (!subject.startsWith("Re:")) {
                  subject = "Re: " + subject;
               }
               // The reply goes to the original sender with an empty body.
               MicroFormMessageNew composer = new MicroFormMessageNew(getClientContext(), message.getSenderUserName(),subject,"");
               getMicroClientGUI().display(composer);
            }
         }
      });
   }
   
   public void commandAction(Command c, Displayable d) {
      if (c == cmdBack) {
         getMicroClientGUI().displayPrevious();
      }
      else if (c == cmdDeleteAll) {
         MicroFormDialog dialog = new MicroFormDialog(getClientContext(), Locale.get(86),new String[] {
            Locale.get(88),
            Locale.get(87)
         },1
         );
         getMicroClientGUI().displayDialog(dialog,new MicroClientGUI.DialogListener() {
            public void onSelected(int option) {
               // Option 0 is the first string in the dialog's option array, and any other choice
               // leaves the inbox untouched.
               if (option == 0) {
                  try {
                     // Saving a new empty MessageList replaces the stored inbox, which removes
                     // every message at once.
                     getClientContext().getClientDevice().saveMessagesInbox(new MessageList());
                     onHide();
                     onShow();
                  }
                  catch (Exception ex) {
                     MicroFormMessage error = new MicroFormMessage(getClientContext(),	"Failed to delete all messages.", ImageCache.getMessageErrorIcon());
                     getMicroClientGUI().displayMessage(error,null);
                  }
               }
            }
         });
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
