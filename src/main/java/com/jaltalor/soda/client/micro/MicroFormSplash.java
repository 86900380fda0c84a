/*
 * Shows a branded splash image and closes after two seconds, on a key press or on a pointer
 * release, whichever comes first. Closing notifies the form's command listener once with a newly
 * created OK-type command.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.BrandManager;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Form;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;

/**
 * <p> Splash Form</p>
 *
 */
public class MicroFormSplash extends Form {

   /**
    * Milliseconds that run() waits before closing.
    */
   private static final long SHOW_SPLASH_DELAY = 2000;
   private boolean m_closed = false;

   public MicroFormSplash() {
      super("", StyleSheet.splashformStyle);
      // A failure while adding the image is only printed, so the form is still built.
      try {
         if (BrandManager.isSODABrand()) {
            ImageUtils.addSODASplash(this);
         } else {
            ImageUtils.addSplashImage(this);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void close() {
      // The check and set of the flag are synchronized so only the first of the timer, key and
      // pointer paths notifies the listener. The notification itself runs outside the lock.
      synchronized (this) {
         if (this.m_closed) {
            return;
         }
         this.m_closed = true;
      }

      if (UiAccess.getCommandListener(this) != null) {
         UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(new Command("Dummy", Command.OK, 1), this);
      }

   }

   public void pointerReleased(int x, int y) {
      this.close();
   }

   protected boolean handleKeyPressed(int keyCode, int gameAction) {
      this.close();
      return true;
   }

   public void run() {
      try {
         // An interrupted sleep closes the splash early.
         Thread.sleep(SHOW_SPLASH_DELAY);
      } catch (InterruptedException e) {
      }

      this.close();
   }
}
