/*
 * Lets the user enter an invite code, optionally below a welcome line, and submits it to the
 * client engine as a SurveyCodeEvent. commandAction trims and checks the code before queuing the
 * event. The event carries a listener whose callbacks re-enable the buttons. Its failure callbacks
 * first run the inherited handler and then ask the device to revert its username and password.
 * Only the welcome flag is saved and restored as form state.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SurveyCodeEvent;
import com.jaltalor.soda.client.micro.ui.MicroTextField;
import com.jaltalor.soda.common.GeneralUtils;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * <p> Displays the accept invite screen. </p>
 *
 */
public class MicroFormTaskInvite extends MicroClientForm implements CommandListener {

   private MicroTextField txtInviteCode;

   //buttons
   private IconCustomItem btnOk;
   private IconCustomItem btnCancel;

   private Command cmdOk;
   private Command cmdCancel;

   /**
    * When true, a welcome heading is shown above the prompt. It is the only value kept in the
    * saved state.
    */
   private boolean m_showWelcome;

   public MicroFormTaskInvite(ClientContext clientContext, boolean showWelcome) {
      super(clientContext, StyleSheet.taskinviteformStyle);
      m_showWelcome = showWelcome;
   }

   /**
    * The state is a single boolean written through DataOutputStream. setState reads it back in the
    * same order, so the two methods must change together.
    */
   public byte[] getState() throws IOException {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      dos.writeBoolean(m_showWelcome);
      return baos.toByteArray();
   }

   /**
    * DataInputStream.readBoolean throws EOFException if the array is empty.
    */
   public void setState(byte[] data) throws IOException {
      DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
      m_showWelcome = dis.readBoolean();

   }

   public void onShow() {
      // Commands are recreated on each show, and commandAction compares against these instances by
      // identity.
      this.cmdOk = new Command(Locale.get(55), Command.OK, 1);
      this.cmdCancel = new Command(Locale.get(71), Command.BACK, 2);
      Image imageOK = ImageCache.loadScaledImage("tick");
      Image imageCancel = ImageCache.loadScaledImage("cross");

      if (m_showWelcome) {
         this.append(Locale.get(193), StyleSheet.defaultcentertitletextStyle);
      }
      this.append(Locale.get(54), StyleSheet.defaultcenterheadertextStyle);

      // The code field sits between two empty entries inside a centered container.
      Container dummyContainer = new Container(true, StyleSheet.centertextfieldcontainerStyle);

      dummyContainer.add("");

      this.txtInviteCode = new MicroTextField(null, "", 200, null, false, false, StyleSheet.surveycodetextfielditemStyle);
      dummyContainer.add(txtInviteCode);

      dummyContainer.add("");

      this.append(UiAccess.cast(dummyContainer));

      Container actionsContainer = new Container(false, StyleSheet.centerokcancelbuttoncontainerStyle);

      this.btnOk = new IconCustomItem(Locale.get(55), imageOK, StyleSheet.iconbuttonStyle);
      this.btnOk.setDefaultCommand(this.cmdOk);
      actionsContainer.add(this.btnOk);

      this.btnCancel = new IconCustomItem(Locale.get(71), imageCancel, StyleSheet.iconbuttonStyle);
      this.btnCancel.setDefaultCommand(this.cmdCancel);
      actionsContainer.add(this.btnCancel);

      this.append(UiAccess.cast(actionsContainer));

      this.setCommandListener(this);

   }

   /**
    * Clears the items and the field reference. resetCode and getInviteCode need onShow to have run
    * again before they are used.
    */
   public void onHide() {
      this.deleteAll();
      this.txtInviteCode = null;
   }

   /**
    * Empties the field and moves focus to it. commandAction uses it when the submitted code is
    * blank.
    */
   public void resetCode() {
      this.txtInviteCode.setString("");
      UiAccess.setFocusedItem(this, txtInviteCode);
   }

   public String getInviteCode() {
      return this.txtInviteCode.getString();
   }

   public void commandAction(Command c, Displayable d) {
      this.disableNavigation();
      if (c == this.cmdOk) {
         // Surrounding spaces are removed, so "  AB12 " is submitted as "AB12" and a field of only
         // spaces counts as empty.
         String code = this.getInviteCode().trim();
         if (code.length() == 0) {
            this.resetCode();
            this.enableNavigation();
         } else if (!GeneralUtils.isStringURLSafe(code)) {
            MicroFormMessage message = new MicroFormMessage(this.getClientContext(), Locale.get(26), ImageCache.getMessageWarningIcon());
            this.getMicroClientGUI().displayMessage(message, null);
            this.enableNavigation();
         } else {
            // Navigation stays disabled until one of the listener callbacks below runs.
            this.getClientContext().getClientEngine().queueEvent(new SurveyCodeEvent(code, new MicroClientGUI.MessageSurveyCodeListener(this.getMicroClientGUI()) {

               // onFinish and onTaskCreated only re-enable the buttons and do not call the
               // inherited listener methods.
               public void onFinish() {
                  MicroFormTaskInvite.this.enableNavigation();
               }

               public void onTaskCreated(int taskID) {
                  MicroFormTaskInvite.this.enableNavigation();
               }

               public void onOverQuota() {
                  // The inherited handler runs first, then the device credentials are reverted. A
                  // failed revert is only logged, so navigation is still re-enabled.
                  super.onOverQuota();
                  try {
                     ((MicroClientDevice) MicroFormTaskInvite.this.getClientContext().getClientDevice()).revertUsernameAndPassword();
                  } catch (IOException revertEx) {
                     System.err.println("Error reverting Username and Password");
                  }
                  MicroFormTaskInvite.this.enableNavigation();
               }

               public void onDoesNotExist() {
                  // Same order as the over-quota case: inherited handler, credential revert, then
                  // re-enable.
                  super.onDoesNotExist();
                  try {
                     ((MicroClientDevice) MicroFormTaskInvite.this.getClientContext().getClientDevice()).revertUsernameAndPassword();
                  } catch (IOException revertEx) {
                     System.err.println("Error reverting Username and Password");
                  }
                  MicroFormTaskInvite.this.enableNavigation();
               }

               public void onExpired() {
                  super.onExpired();
                  try {
                     ((MicroClientDevice) MicroFormTaskInvite.this.getClientContext().getClientDevice()).revertUsernameAndPassword();
                  } catch (IOException revertEx) {
                     System.err.println("Error reverting Username and Password");
                  }
                  MicroFormTaskInvite.this.enableNavigation();
               }

               public void onLoginError() {
                  super.onLoginError();
                  try {
                     ((MicroClientDevice) MicroFormTaskInvite.this.getClientContext().getClientDevice()).revertUsernameAndPassword();
                  } catch (IOException revertEx) {
                     System.err.println("Error reverting Username and Password");
                  }
                  MicroFormTaskInvite.this.enableNavigation();
               }

               public void onConnectionError(IOException e) {
                  // Same pattern again, with the IOException passed on to the inherited handler.
                  super.onConnectionError(e);
                  try {
                     ((MicroClientDevice) MicroFormTaskInvite.this.getClientContext().getClientDevice()).revertUsernameAndPassword();
                  } catch (IOException revertEx) {
                     System.err.println("Error reverting Username and Password");
                  }
                  MicroFormTaskInvite.this.enableNavigation();
               }

               public void onSyncError(Exception e) {
                  super.onSyncError(e);
                  try {
                     ((MicroClientDevice) MicroFormTaskInvite.this.getClientContext().getClientDevice()).revertUsernameAndPassword();
                  } catch (IOException revertEx) {
                     System.err.println("Error reverting Username and Password");
                  }
                  MicroFormTaskInvite.this.enableNavigation();
               }
            }));
         }
      } else if (c == this.cmdCancel) {
         // Returns to the previous screen and then re-enables the buttons.
         this.getMicroClientGUI().displayPrevious();
         this.enableNavigation();

      }

   }

   /**
    * Restores the default commands cleared by disableNavigation. It needs onShow to have created
    * the buttons.
    */
   public void enableNavigation() {
      this.btnOk.setDefaultCommand(this.cmdOk);
      this.btnCancel.setDefaultCommand(this.cmdCancel);
   }

   /**
    * A null default command means tapping a button issues nothing while a code is being handled.
    */
   public void disableNavigation() {
      this.btnOk.setDefaultCommand(null);
      this.btnCancel.setDefaultCommand(null);
   }
}
