/*
 * Lets the user pick the application language from the device's available locales, shown as
 * radio-style items in an exclusive choice group. A selection loads that locale's translation
 * file, stores the language on the device, and sends an OK command to the form's listener. If
 * loading fails, English translations are loaded and an error message is shown; closing it sends
 * OK. dismiss also sends OK.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;

import de.belrovo.polish.ui.ChoiceGroup;
import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemStateListener;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.io.IOException;
import java.util.Hashtable;

public class MicroFormLanguage extends ModalForm implements ItemStateListener {

	private ChoiceGroup cgLanguages;
	/**
	 * Keys are Integer positions that match choice group indexes, because items and entries are
	 * added in the same loop.
	 */
	private Hashtable m_locales = new Hashtable();
	private MicroLocale m_currentLocale;
	private MicroLocale m_selectedLocale;
	
	public MicroFormLanguage(ClientContext context) {
		super(context, StyleSheet.languageformStyle);
	}

	@Override
	public void onShow() {
		try {
			MicroLocales locales = this.getMicroClientDevice().availableLocales();	
			String currentLang = this.getMicroClientDevice().getApplicationLang();
			
			cgLanguages = new ChoiceGroup(Locale.get(62), ChoiceGroup.EXCLUSIVE, StyleSheet.menuchoicegroupStyle);
			for (int i = 0; i < locales.size(); i++) {
				MicroLocale locale = locales.get(i);
				ChoiceItem citem = null;			  
				// Screens at or below 160 DPI get the low-resolution item style.
				if(getMicroClientDevice().getScreenDPI() <= 160) {
					citem = new ChoiceItem(locale.getName(), null, ChoiceGroup.EXCLUSIVE, StyleSheet.exclusivechoiceitemlowresStyle);
				} else {
					citem = new ChoiceItem(locale.getName(), null, ChoiceGroup.EXCLUSIVE, StyleSheet.exclusivechoiceitemStyle);
				}
			  citem.setSelectedImage(ImageCache.loadScaledImage("RadioButtonChecked"));
			  citem.setPlainImage(ImageCache.loadScaledImage("RadioButtonUnchecked"));
  			UiAccess.appendChoiceGroupItem(cgLanguages, citem);
				
				if(currentLang != null) {
					if(currentLang.equalsIgnoreCase(locale.getLang())) {
						// When several locales match case-insensitively, the last one wins.
						m_currentLocale = locale;
					}
				}
				
				m_locales.put(new Integer(i), locale);
			}
		} catch (Exception e) {
			// Returning here skips adding the choice group and the item state listener, so no
			// selection can be made.
			super.append("Error loading locales");
			return;
		}
		
		append(cgLanguages);
		setItemStateListener(this);
	}

	@Override
	public void onHide() {
		deleteAll();
	}

	@Override
	public void enableNavigation() {}

	@Override
	public void disableNavigation() {}

	@Override
	public void itemStateChanged(Item item) {
		if (item == cgLanguages) {
			m_selectedLocale = (MicroLocale) m_locales.get(new Integer(cgLanguages.getSelectedIndex()));			
			try {
				// A locale whose getLang returns "xx" loads "/xx.loc"; the device language is
				// stored only after this succeeds.
				Locale.loadTranslations("/" + m_selectedLocale.getLang() + ".loc");
				getMicroClientDevice().setApplicationLang(m_selectedLocale.getLang());			
				CommandListener listener = UiAccess.cast(UiAccess.getCommandListener(this));
				if(listener != null) {
					listener.commandAction(new Command("Ok", Command.OK, 1), this);
				}
			} catch (IOException e) {
				try {	
					// A failure here is ignored and the error message is still shown.
					Locale.loadTranslations("/eng.loc");
				} catch (IOException e1) {
					// ignored
				}
      	MicroFormMessage error = new MicroFormMessage(this.getClientContext(), "Failed to switch language", ImageCache.getMessageErrorIcon());
      	getMicroClientGUI().displayMessage(error, (new MicroClientGUI.MessageListener() {
      		public void onClose() {
      			if(UiAccess.getCommandListener(MicroFormLanguage.this) != null) {
      			  // The OK command has a null label; the listener sees only its OK type.
      			  UiAccess.cast(UiAccess.getCommandListener(MicroFormLanguage.this)).commandAction(new Command(null, Command.OK, 1), MicroFormLanguage.this);
      			}
      		}
      	}));
			}
		}
	}

  public void dismiss() {
  	// Sends OK rather than a cancel, with no selection needed first.
  	if(UiAccess.getCommandListener(this) != null) {
	  	UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(new Command(null, Command.OK, 1), this);
  	}
  }
  
}
