/*
 * Builds the message-center menu, shows it, and routes the user's choices to the other message
 * screens or to a sync. onShow creates the commands, loads the icons, and reads the unsent and
 * unread counts from the client device. It appends one icon item per action, and each item fires
 * one of the commands. An Outbox entry and a warning entry appear only when unsent messages exist.
 * commandAction then opens the matching form, goes back, or queues a SyncEvent whose completion
 * rebuilds this screen.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SyncEvent;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.util.Locale;

import java.io.IOException;

public class MicroFormMessageHome extends MicroClientForm implements CommandListener {
   
   /**
    * Each command is recreated on every onShow. commandAction tells them apart by reference, so it
    * compares against the instances from the latest onShow.
    */
   private Command cmdInbox;
   private Command cmdNew;
   private Command cmdSentbox;
   private Command cmdBack;
   private Command cmdSync;
   private Command cmdOutbox;
   
   public MicroFormMessageHome(ClientContext context) {
      super(context, StyleSheet.formmessagelistStyle);
   }
   
   public void enableNavigation() {
   
   }
   
   public void disableNavigation() {
   
   }
   
   /**
    * The labels and counts are read here rather than in the constructor, so each time the form is
    * shown it reflects the device's current unsent and unread totals.
    */
   public void onShow() {
      setTitle(Locale.get(90));
      cmdInbox = new Command(Locale.get(91), Command.SCREEN,1);
      cmdNew = new Command(Locale.get(92), Command.SCREEN,1);
      cmdSentbox = new Command(Locale.get(98), Command.SCREEN,1);
      cmdBack = new Command(Locale.get(70), Command.BACK,2);
      cmdSync = new Command(Locale.get(83), Command.SCREEN,2);
      cmdOutbox = new Command(Locale.get(94), Command.SCREEN, 1);
      
      Image imageInbox = ImageCache.loadScaledImage("email");
      Image imageNewMessage = ImageCache.loadScaledImage("email_edit");
      Image imageSentItems = ImageCache.loadScaledImage("email_go");
      Image imageSync = ImageCache.loadScaledImage("arrow_refresh");
      Image imageHome = ImageCache.loadScaledImage("house");
      
      addCommand(cmdInbox);
      addCommand(cmdNew);
      addCommand(cmdSentbox);
      addCommand(cmdBack);
      addCommand(cmdSync);
      
      // Any exception while reading counts or building items stops the remaining items. The form
      // then ends with a single text line holding the exception, and the listener is still set
      // below.
      try {
         int unsent = getClientContext().getClientDevice().getUnsentMessageCount();

         // The warning item sits above the normal entries and only appears when something is
         // waiting to go out. Tapping it fires the same sync command as the regular sync entry.
         if (unsent > 0) {
            Image imageWarn = ImageCache.loadScaledImage("error");
            
            IconCustomItem syncItem = null;
            String param = Integer.toString(unsent);

            // Screens of 160 dpi or less get the lowres style and denser screens get the regular
            // one. For example, 160 dpi picks iconhometasklowresStyle and 240 dpi picks
            // iconhometaskStyle. The same threshold is repeated for every item below.
            if (getMicroClientDevice().getScreenDPI() <= 160) {
               syncItem = new IconCustomItem(Locale.get(3,param), imageWarn, StyleSheet.iconhometasklowresStyle);
            }
            else {
               syncItem = new IconCustomItem(Locale.get(3,param), imageWarn, StyleSheet.iconhometaskStyle);
            }
            syncItem.setDefaultCommand(cmdSync);
            append(syncItem);
         }

         String inboxLabel = Locale.get(91);
         int unReadMessages = getClientContext().getClientDevice().getUnreadMessageCount();

         // The unread count is appended only when positive, so 3 unread turns the inbox label into
         // "<inbox label> (3)" and 0 leaves it bare.
         if (unReadMessages > 0) {
            inboxLabel += (" ("+unReadMessages+")");
         }
         
         IconCustomItem inboxItem = null;
         
         if (getMicroClientDevice().getScreenDPI() <= 160) {
            inboxItem = new IconCustomItem(inboxLabel, imageInbox, StyleSheet.iconhomeactionlowresStyle);
         }
         else {
            inboxItem = new IconCustomItem(inboxLabel, imageInbox, StyleSheet.iconhomeactionStyle);
         }
         inboxItem.setDefaultCommand(cmdInbox);
         append(inboxItem);
         
         IconCustomItem newMsgItem = null;
         
         if (getMicroClientDevice().getScreenDPI() <= 160) {
            newMsgItem = new IconCustomItem(Locale.get(92), imageNewMessage, StyleSheet.iconhomeactionlowresStyle);
         }
         else {
            newMsgItem = new IconCustomItem(Locale.get(92), imageNewMessage, StyleSheet.iconhomeactionStyle);
         }
         newMsgItem.setDefaultCommand(cmdNew);
         append(newMsgItem);
         
         IconCustomItem sentItem = null;
         
         if (getMicroClientDevice().getScreenDPI() <= 160) {

            sentItem = new IconCustomItem(Locale.get(98), imageSentItems, StyleSheet.iconhomeactionlowresStyle);
         }
         else {
            sentItem = new IconCustomItem(Locale.get(98), imageSentItems, StyleSheet.iconhomeactionStyle);
         }
         sentItem.setDefaultCommand(cmdSentbox);
         append(sentItem);
         
         // Both cmdOutbox and its item are added only under this condition. With zero unsent
         // messages, no outbox entry can be reached from this screen.
         if (unsent > 0) {
            addCommand(cmdOutbox);
            
            IconCustomItem outboxItem = null;
         
            if (getMicroClientDevice().getScreenDPI() <= 160) {
               // The count is joined straight onto the label with no space, so 2 unsent gives
               // "<outbox label>(2)".
               outboxItem = new IconCustomItem(Locale.get(94)+"("+unsent+")", imageSentItems, StyleSheet.iconhomeactionlowresStyle);
            }
            else {
               outboxItem = new IconCustomItem(Locale.get(94)+"("+unsent+")",imageSentItems, StyleSheet.iconhomeactionStyle);
            }
            outboxItem.setDefaultCommand(cmdOutbox);
            append(outboxItem);
         }
               
         // This is a separate syncItem from the warning one inside the first if block. Both are
         // bound to cmdSync.
         IconCustomItem syncItem = null;

         if (getMicroClientDevice().getScreenDPI() <= 160) {
            syncItem = new IconCustomItem(Locale.get(242), imageSync, StyleSheet.iconhomeactionlowresStyle);
         }
         else {
            syncItem = new IconCustomItem(Locale.get(242), imageSync, StyleSheet.iconhomeactionStyle);
         }
         syncItem.setDefaultCommand(cmdSync);
         append(syncItem);

         IconCustomItem homeItem = null;
         
         if (getMicroClientDevice().getScreenDPI() <= 160) {
            homeItem = new IconCustomItem(Locale.get(76),imageHome,StyleSheet.iconhomeactionlowresStyle);
         }
         else {
            homeItem = new IconCustomItem(Locale.get(76),imageHome,StyleSheet.iconhomeactionStyle);
         }
         // The home entry reuses cmdBack, so choosing it returns to the previous screen.
         homeItem.setDefaultCommand(cmdBack);
         append(homeItem);
      }
      catch (Exception ex) {
         append("Error loading message center: " + ex.toString());
      }
      setCommandListener(this);
   }
   
   /**
    * deleteAll removes the items and the commands. onShow adds them again with current counts.
    */
   public void onHide() {
      deleteAll();
   }
   
   /**
    * Each navigation branch builds a fresh form from the shared ClientContext and hands it to the
    * GUI.
    */
   public void commandAction(Command c, Displayable d) {
      if (c == cmdBack) {
         getMicroClientGUI().displayPrevious();
      }
      else if (c == cmdInbox) {
         MicroFormMessageInbox inbox = new MicroFormMessageInbox(getClientContext());
         getMicroClientGUI().display(inbox);
      }
      else if (c == cmdNew) {
         MicroFormMessageNew message = new MicroFormMessageNew(getClientContext());
         getMicroClientGUI().display(message);
      }
      else if (c == cmdSentbox) {
         MicroFormMessageSentbox sentbox = new MicroFormMessageSentbox(getClientContext());
         getMicroClientGUI().display(sentbox);
      }
      else if (c == cmdOutbox) {
         MicroFormMessageOutbox outbox = new MicroFormMessageOutbox(getClientContext());
         getMicroClientGUI().display(outbox);

      }
      else if (c == cmdSync) {
         // The sync runs through the engine's event queue. Its listener's onFinish displays a
         // brand-new home form, so the counts shown afterwards come from a fresh onShow rather
         // than this instance.
         getClientContext().getClientEngine().queueEvent(new SyncEvent(new MicroClientGUI.MessageSyncListener(getMicroClientGUI()) {
            public void onFinish() {
               MicroFormMessageHome messageHome = new MicroFormMessageHome(MicroFormMessageHome.this.getClientContext());
               MicroFormMessageHome.this.getMicroClientGUI().display(messageHome);
            }
         }));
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
