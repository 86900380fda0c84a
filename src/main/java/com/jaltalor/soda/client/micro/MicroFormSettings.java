/*
 * Builds and handles the settings screen: onShow reads the service URL, auto-sync flag and
 * application version from the client device, and save writes the URL and auto-sync choice back.
 * On a locked device only the OK and cancel buttons, the version text and the license link appear,
 * and the purge command is not added. Every command ends in commandAction(Command, Displayable),
 * either directly or forwarded from an item command. That method first clears all button default
 * commands through disableNavigation. Each branch then restores them with enableNavigation or
 * leaves the screen. The language-change path calls onHide and onShow in turn to rebuild the form.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.BrandManager;
import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.micro.ui.MicroTextField;
import com.jaltalor.soda.common.GeneralUtils;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Choice;
import de.belrovo.polish.ui.ChoiceGroup;
import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.io.IOException;

/**
 * <p> The Settings Screen</p>
 *
 */
public class MicroFormSettings extends MicroClientForm implements ItemCommandListener, CommandListener {

   /**
    * Never assigned in this class, so it keeps its default of 0, the first choice, which onShow
    * selects when the stored auto-sync value is 1. save reads the selection at this index.
    */
   private int autoSyncEnabledIndex;
   private int autoSyncDisabledIndex;

   /**
    * Created in onShow only when the device is unlocked, and set back to null in onHide.
    */
   private ChoiceGroup cgAutoSync;
   private MicroTextField txtServiceURL;

   private IconCustomItem btnOk;
   private IconCustomItem btnCancel;
   private IconCustomItem btnLink;

   private StringItem btnSyncLog;

   private StringItem btnLocale;

   private Command cmdOk;
   private Command cmdCancel;
   private Command cmdSyncLog;
   private Command cmdChangeProxyPassword;
   private Command cmdViewTerms;
   private Command cmdLocales;
   private Command cmdPurge;

   public MicroFormSettings(ClientContext clientContext) {
      super(clientContext, StyleSheet.inputformStyle);
   }

   public void onShow() {
      // Clears the items from any earlier show, so a repeated onShow, as on the language-change
      // path, rebuilds the form instead of appending duplicates.
      this.deleteAll();

      this.setTitle(Locale.get(227));

      // Commands are recreated on every show so their labels use the current locale. The new
      // objects also replace the ones that commandAction compares against by identity.
      this.cmdOk = new Command(Locale.get(79), Command.SCREEN, 1);
      this.cmdCancel = new Command(Locale.get(71), Command.CANCEL, 1);
      this.cmdLocales = new Command(Locale.get(77), Command.ITEM, 1);
      this.cmdSyncLog = new Command(Locale.get(225), Command.ITEM, 1);
      this.cmdPurge = new Command(Locale.get(221), Command.SCREEN, 1);
      this.cmdChangeProxyPassword = new Command(Locale.get(66), Command.ITEM, 3);
      this.cmdViewTerms = new Command(Locale.get(60), Command.SCREEN, 1);

      Image imageOK = ImageCache.loadScaledImage("tick");
      Image imageCancel = ImageCache.loadScaledImage("cross");
      Image imageLicense = ImageCache.loadScaledImage("page_white_stack");

      this.addCommand(cmdOk);
      this.addCommand(cmdCancel);
      // Purging all data is offered only on an unlocked device.
      if (!this.getMicroClientDevice().isLocked()) {
         this.addCommand(cmdPurge);
      }

      if (BrandManager.showSettingsLogo()) {
         if (BrandManager.isSODABrand()) {
            ImageUtils.addSODALogo(this);
         } else {
            ImageUtils.addLogo(this);
         }
      }

      if (!this.getMicroClientDevice().isLocked()) {

         Container langContainer = new Container(false, StyleSheet.twocolumnscontainerStyle);

         this.btnLocale = new StringItem(null, Locale.get(287), Item.BUTTON, StyleSheet.buttonitemStyle);
         this.btnLocale.setDefaultCommand(this.cmdLocales);

         langContainer.add(Locale.get(77), StyleSheet.middlealignedtextStyle);
         langContainer.add(this.btnLocale);

         this.append(UiAccess.cast(langContainer));

         // Empty strings with the separator style divide the sections of the form.
         this.append("", StyleSheet.separatorformitemsStyle);

         this.append(Locale.get(226), StyleSheet.middlealignedtextStyle);
         // The field is prefilled with the URL currently stored on the device, so saving without
         // edits writes the same value back.
         String serviceURL = this.getClientContext().getClientDevice().getServiceURL();
         txtServiceURL = new MicroTextField(null, serviceURL, 200, null, false, false, StyleSheet.urltextfielditemStyle);
         this.append(txtServiceURL);

         this.append("", StyleSheet.separatorformitemsStyle);

         Container logContainer = new Container(false, StyleSheet.twocolumnscontainerStyle);

         this.btnSyncLog = new StringItem(null, Locale.get(225), Item.BUTTON, StyleSheet.buttonitemStyle);
         this.btnSyncLog.setDefaultCommand(this.cmdSyncLog);

         logContainer.add(Locale.get(224), StyleSheet.middlealignedtextStyle);
         logContainer.add(btnSyncLog);

         this.append(UiAccess.cast(logContainer));

         this.append("", StyleSheet.separatorformitemsStyle);

         int autoSync = this.getClientContext().getClientDevice().getAutoSync();

         cgAutoSync = new ChoiceGroup(Locale.get(223), Choice.EXCLUSIVE, StyleSheet.menuchoicegroupStyle);

         ChoiceItem firstChoice = null;
         // Screens of 160 DPI or less get the low-resolution choice style. For example, a 160 DPI
         // device uses settingformchoiceitemlowresStyle and a 240 DPI device uses
         // settingformchoiceitemStyle.
         if (this.getMicroClientDevice().getScreenDPI() <= 160) {
            firstChoice = new ChoiceItem(Locale.get(219), null, Choice.EXCLUSIVE, StyleSheet.settingformchoiceitemlowresStyle);
         } else {
            firstChoice = new ChoiceItem(Locale.get(219), null, Choice.EXCLUSIVE, StyleSheet.settingformchoiceitemStyle);
         }
         firstChoice.setSelectedImage(ImageCache.loadScaledImage("RadioButtonChecked"));
         firstChoice.setPlainImage(ImageCache.loadScaledImage("RadioButtonUnchecked"));
         UiAccess.appendChoiceGroupItem(cgAutoSync, firstChoice);

         ChoiceItem secondChoice = null;
         if (this.getMicroClientDevice().getScreenDPI() <= 160) {
            secondChoice = new ChoiceItem(Locale.get(218), null, Choice.EXCLUSIVE, StyleSheet.settingformchoiceitemlowresStyle);
         } else {
            secondChoice = new ChoiceItem(Locale.get(218), null, Choice.EXCLUSIVE, StyleSheet.settingformchoiceitemStyle);
         }
         secondChoice.setSelectedImage(ImageCache.loadScaledImage("RadioButtonChecked"));
         secondChoice.setPlainImage(ImageCache.loadScaledImage("RadioButtonUnchecked"));
         UiAccess.appendChoiceGroupItem(cgAutoSync, secondChoice);

         // Only the value 1 selects the first choice. A 0 or any other stored value selects the
         // second.
         if (autoSync == 1) {
            cgAutoSync.setSelectedIndex(0, true);
         } else {
            cgAutoSync.setSelectedIndex(1, true);
         }

         this.append(cgAutoSync);

      }

      Container actionsContainer = new Container(false, StyleSheet.centerokcancelbuttoncontainerStyle);

      this.btnOk = new IconCustomItem(Locale.get(79), imageOK, StyleSheet.iconbuttonStyle);
      this.btnOk.setDefaultCommand(cmdOk);
      actionsContainer.add(btnOk);

      this.btnCancel = new IconCustomItem(Locale.get(71), imageCancel, StyleSheet.iconbuttonStyle);
      this.btnCancel.setDefaultCommand(cmdCancel);
      actionsContainer.add(this.btnCancel);

      this.append(UiAccess.cast(actionsContainer));

      this.append("");
      String build = this.getClientContext().getClientDevice().getApplicationVersion();
      // The application version is passed into the localized text as its argument.
      this.append(Locale.get(1, build), StyleSheet.copyrighttextStyle);
      this.append(Locale.get(29), StyleSheet.copyrighttextStyle);
      this.btnLink = new IconCustomItem(Locale.get(60), imageLicense, StyleSheet.centericonbuttonlightStyle);
      this.btnLink.setDefaultCommand(cmdViewTerms);
      // The license link is the only item with this form as its item command listener, so its
      // command goes through commandAction(Command, Item).
      this.btnLink.setItemCommandListener(this);
      this.append(this.btnLink);

      // commandAction(Command, Item) looks up this registered listener to forward item commands.
      this.setCommandListener(this);

   }

   /**
    * Drops the items and both input fields. The buttons and commands stay referenced until the
    * next onShow replaces them.
    */
   public void onHide() {
      this.deleteAll();
      this.cgAutoSync = null;
      this.txtServiceURL = null;
   }

   /**
    * Needs onShow to have built the fields. It reads them only when the device is unlocked, the
    * same condition under which onShow creates them, and writes nothing when the device is locked.
    * An IOException from the device setters reaches the caller, which shows an error message.
    */
   public void save() throws IOException {

      if (!this.getMicroClientDevice().isLocked()) {

         String serverURL = this.txtServiceURL.getString();
         // An empty field falls back to a fixed default URL instead of being stored as empty. The
         // text is not trimmed, so a field of only spaces is stored as it is.
         if (serverURL.length() == 0) {
            serverURL = "https://service.example";
         }

         this.getClientContext().getClientDevice().setServiceURL(serverURL);
         // Stores whether the choice at autoSyncEnabledIndex is selected, converted to an int by
         // GeneralUtils.booleanToInt.
         this.getClientContext().getClientDevice().setAutoSync(GeneralUtils.booleanToInt(this.cgAutoSync.isSelected(this.autoSyncEnabledIndex)));
      }

   }

   public void commandAction(Command c, Item item) {
      // Any item command other than cmdChangeProxyPassword is passed, with this form as the
      // displayable, to the form's registered command listener, which onShow sets to this form.
      // cmdChangeProxyPassword goes nowhere.
      if (c != this.cmdChangeProxyPassword) {
         UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(c, this);
      }
   }

   public void commandAction(Command c, Displayable d) {
      // Clearing the default commands first keeps button taps from starting a second action while
      // this one runs.
      this.disableNavigation();

      if (c == this.cmdOk) {
         try {
            this.save();
            // On success navigation stays disabled, because the next onShow creates new buttons
            // with their default commands set.
            this.getMicroClientGUI().displayPrevious();
         } catch (IOException e) {
            MicroFormMessage error = new MicroFormMessage(this.getClientContext(), "Failed to save settings.", ImageCache.getMessageErrorIcon());
            this.getMicroClientGUI().displayMessage(error, null);
            this.enableNavigation();
         }
      } else if (c == this.cmdCancel) {

         this.getMicroClientGUI().displayPrevious();

      } else if (c == this.cmdViewTerms) {
         MicroFormLicense license = new MicroFormLicense(this.getClientContext(), true);
         this.getMicroClientGUI().display(license);
         this.enableNavigation();
      } else if (c == this.cmdLocales) {

         try {
            // Saving first keeps the URL and auto-sync edits. Closing the language form rebuilds
            // the screen from device values through onHide and onShow, which would otherwise lose
            // them.
            this.save();
         } catch (IOException e) {
            MicroFormMessage error = new MicroFormMessage(this.getClientContext(), "Failed to save settings.", ImageCache.getMessageErrorIcon());
            this.getMicroClientGUI().displayMessage(error, null);
            this.enableNavigation();
            return;
         }

         try {
            MicroFormLanguage lang = new MicroFormLanguage(this.getClientContext());
            this.showModal(lang, new CommandListener() {

               public void commandAction(Command c, Displayable d) {
                  // The rebuild recreates every label and command with the newly chosen language.
                  // hideModal is called after it.
                  MicroFormSettings.this.onHide();
                  MicroFormSettings.this.onShow();
                  MicroFormSettings.this.hideModal();
               }
            });
         } catch (Exception e) {
            MicroFormMessage error = new MicroFormMessage(this.getClientContext(), "Failed to load locales", ImageCache.getMessageErrorIcon());
            this.getMicroClientGUI().displayMessage(error, null);
         }

         this.enableNavigation();
      } else if (c == this.cmdPurge) {
         // The dialog offers two options, and index 1 is the one that starts the purge.
         String[] options = new String[]{Locale.get(278), Locale.get(285)};
         MicroFormDialog dialog = new MicroFormDialog(this.getClientContext(), Locale.get(103), options, 0);
         this.getMicroClientGUI().displayDialog(dialog, new MicroClientGUI.DialogListener() {

            public void onSelected(int option) {

               // Only option 1 runs the purge task. Any other option just falls through to
               // re-enable navigation.
               if (option == 1) {
                  MicroFormSettings.this.getMicroClientGUI().runTask(Locale.get(334), new Runnable() {

                     public void run() {
                        try {
                           // The language is read before deleteAllData and written back afterwards
                           // so the purge keeps the current UI language. save then rewrites the
                           // URL and auto-sync setting from the form fields, which the purge does
                           // not touch, and the license is marked accepted again.
                           String lang = MicroFormSettings.this.getMicroClientDevice().getApplicationLang();
                           MicroFormSettings.this.getMicroClientDevice().deleteAllData();
                           MicroFormSettings.this.save();
                           MicroFormSettings.this.getMicroClientDevice().setAcceptedLicense(true);
                           MicroFormSettings.this.getMicroClientDevice().setApplicationLang(lang);
                           // The alarm manager is stopped and started only after the settings have
                           // been restored.
                           MicroFormSettings.this.getClientContext().getAlarmManager().stop();
                           MicroFormSettings.this.getClientContext().getAlarmManager().start();
                        } catch (Exception taskEx) {
                           MicroFormMessage error = new MicroFormMessage(MicroFormSettings.this.getClientContext(), "Error deleting all data", ImageCache.getMessageErrorIcon());
                           MicroFormSettings.this.getMicroClientGUI().displayMessage(error, new MicroClientGUI.MessageListener() {

                              public void onClose() {
                                 MicroFormSettings.this.getClientContext().getClientEngine().start();
                              }
                           });
                        }

                        // Runs whether the purge succeeded or failed.
                        MicroFormSettings.this.enableNavigation();
                     }
                  });
               }

               // Reached for every option, including right after runTask is called for option 1.
               MicroFormSettings.this.enableNavigation();
            }
         });
      } else if (c == this.cmdSyncLog) {

         MicroFormCommLog log = new MicroFormCommLog(MicroFormSettings.this.getClientContext());
         // The communication log opens as a modal. Its command listener hides the modal and
         // re-enables navigation.
         MicroFormSettings.this.showModal(log, new CommandListener() {

            public void commandAction(Command c, Displayable d) {
               MicroFormSettings.this.hideModal();
               MicroFormSettings.this.enableNavigation();
            }
         });
      }

   }

   /**
    * The form keeps no state of its own because onShow rebuilds everything from device values.
    * setState accordingly ignores its input.
    */
   public byte[] getState() throws IOException {
      return null;
   }

   public void setState(byte[] state) throws IOException {

   }

   /**
    * Restores the default commands that disableNavigation cleared. It must run after onShow, since
    * btnOk, btnCancel and btnLink are dereferenced without null checks.
    */
   public void enableNavigation() {
      this.btnOk.setDefaultCommand(this.cmdOk);
      this.btnCancel.setDefaultCommand(this.cmdCancel);
      // the sync log and locale buttons only exist when the device is not locked
      if (this.btnSyncLog != null) {
         this.btnSyncLog.setDefaultCommand(this.cmdSyncLog);
      }
      if (this.btnLocale != null) {
         this.btnLocale.setDefaultCommand(this.cmdLocales);
      }
      this.btnLink.setDefaultCommand(this.cmdViewTerms);

   }

   /**
    * A null default command means activating that button issues nothing until enableNavigation
    * runs.
    */
   public void disableNavigation() {
      this.btnOk.setDefaultCommand(null);
      this.btnCancel.setDefaultCommand(null);
      if (this.btnSyncLog != null) {
         this.btnSyncLog.setDefaultCommand(null);
      }
      if (this.btnLocale != null) {
         this.btnLocale.setDefaultCommand(null);
      }
      this.btnLink.setDefaultCommand(null);
   }
}
