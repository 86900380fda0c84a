/*
 * Shows a categorical variable on a question form in one of three modes, chosen from the
 * variable's display settings. The modes are a popup button that opens a MicroFormCategorical, a
 * filtered radio list with a lookup field and button, or a plain radio list. append builds the
 * items, and lookup rebuilds the choice group from the category under the form's paint lock.
 * itemStateChanged writes the chosen value back to the variable, and notify refreshes the display
 * from it. Most methods depend on m_form and the items that append creates.
 */
package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODAItem;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.micro.ImageCache;
import com.jaltalor.soda.client.micro.ImageUtils;
import com.jaltalor.soda.client.micro.MicroFormCategorical;
import com.jaltalor.soda.client.micro.MicroFormQuestion;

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
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.io.IOException;
import java.util.Enumeration;

public class MicroCatVarItem extends MicroVarItem {
	private MicroFormQuestion	m_form;
	
	private StringItem			m_label;
	private ChoiceGroup			m_choiceGroup;
	private IconCustomItem		m_btnLookup, m_btnPopup;
	private MicroTextField		m_lookupField;
	
	/**
	 * cmdLookup is the lookup button's default command and cmdSelect the popup button's;
	 * commandAction tells them apart by identity.
	 */
	private Command	cmdLookup = new Command(Locale.get(146), Command.ITEM, 1);
	private Command	cmdSelect = new Command(Locale.get(183), Command.ITEM, 1);
	
	/**
	 * Form position that holds either the choice group or a help text in its place, so
	 * commandAction can swap between them with set.
	 */
	private int		m_choiceGroupIndex;
	
	public MicroCatVarItem(ClientContext clientContext, SODAVar var) {
		super(clientContext, var);
	}

	@Override
	public void append(MicroFormQuestion form) {
		m_form = form;
		
		String label = m_var.getLabel();
		// The label item is added only for a non-empty label; otherwise m_label stays null.
		if (label.length() > 0) {
			m_label = new StringItem(null, label, Item.PLAIN, StyleSheet.questiontextStyle);
			form.append(m_label);
		}

		if (isPopup()) {
			m_btnPopup = new IconCustomItem(null, ImageCache.loadScaledImage("magnifier"), StyleSheet.iconbuttonStyle);
			m_btnPopup.setDefaultCommand(cmdSelect);
			m_btnPopup.setItemCommandListener(this);
			m_form.append(m_btnPopup);
			// Sets the button text from the current value right away.
			notify(m_var);
		}
		else {
			m_choiceGroup = new ChoiceGroup(null, Choice.EXCLUSIVE, StyleSheet.exclusivechoicegroupStyle);
			// Selection changes reach itemStateChanged on this object, while item commands go to
			// the form.
			UiAccess.setItemStateListener(m_choiceGroup, this);
			m_choiceGroup.setItemCommandListener(form);
			
			if (isFiltered()) {
				Container container = new Container(false, StyleSheet.lookupcontainerStyle);
				
				m_lookupField = new MicroTextField(null, "", 10, StyleSheet.lookuptextfielditemStyle);
				container.add(m_lookupField);
				
				m_btnLookup = new IconCustomItem(Locale.get(128),
												 ImageCache.loadScaledImage("magnifier"),
												 StyleSheet.iconbuttonStyle);
				m_btnLookup.setItemCommandListener(this);
				m_btnLookup.setDefaultCommand(cmdLookup);
				container.add(m_btnLookup);
				
				form.append(UiAccess.cast(container));
				
				// The list is filled first so the code can decide what goes in this slot: the
				// filter help text when nothing was listed, otherwise the choice group.
				lookup(null);
				if(m_choiceGroup.size() == 0){
					m_choiceGroupIndex = form.append(Locale.get(130), StyleSheet.filterhelpStyle);
				} else {
					m_choiceGroupIndex = form.append(m_choiceGroup);
				}
				
			}
			else {
			    lookup(null);
				 m_choiceGroupIndex = form.append(m_choiceGroup);
			}
		}
	}
	
	protected boolean isPopup() {return m_var.getVariableRef().getDisplayStyle() == 4;}
	protected boolean isFiltered() {return m_var.getVariableRef().getDisplayOrder() == 4 ||
										   m_var.getVariableRef().getDisplayOrder() == 5;}

	@Override
	public boolean isVarItem(Item item) {
		// Fields that were not built for the current mode stay null.
		return item == m_choiceGroup ||
			   item == m_btnLookup ||
			   item == m_lookupField ||
			   item == m_btnPopup ||
			   item == m_label;
	}

	@Override
	public void notify(SODAVar var) {
		if (isPopup()) {
			// A missing value of 0 means the variable holds a value, so its category label is
			// shown; otherwise the button shows the same text as the select command.
			if (m_var.getMissing() == 0) {
				try {
					SODAItem item = m_var.getCategory().findItemByValue(m_var.asInt());
					m_btnPopup.setText(item.getLabel());
				}
				catch (IOException ignore) {
					m_btnPopup.setText("Unknown value");
				}
			}
			else {
				m_btnPopup.setText(Locale.get(183));
			}
		}
		else {
			if (isFiltered()) {
				// The current filter text is applied again, so a refresh keeps the list filtered
				// the same way.
				lookup(m_lookupField.getString());
			}
			else {
				lookup(null);
			}
		}
	}

	@Override
	public void commandAction(Command c, Item item) {
		if (c == cmdLookup) {
			// While lookup runs, the slot first shows a placeholder message; afterwards it shows
			// the choice group if anything matched, or the filter help text if nothing did.
			m_form.set(m_choiceGroupIndex, new StringItem(null, Locale.get(129)));
			lookup(m_lookupField.getString());
			if(m_choiceGroup. size() > 0){
				m_form.set(m_choiceGroupIndex, m_choiceGroup);
			} else {
	    		m_form.set(m_choiceGroupIndex, new StringItem(null, Locale.get(127)), StyleSheet.filterhelpStyle);
			}
		}
		else if (c == cmdSelect) {
			// The popup edits the variable directly; Cancel calls revert before the modal is
			// hidden, while any other command only hides it.
			MicroFormCategorical popup = new MicroFormCategorical(getClientContext(), m_form, m_var);
			m_form.showModal(popup, new CommandListener() {
				public void commandAction(Command c, Displayable d) {
					MicroFormCategorical cat = (MicroFormCategorical) d;
					if (c == cat.getCmdCancel()) {
						cat.revert();
					}
					m_form.hideModal();
				}
			});
		}
	}

	@Override
	public void itemStateChanged(Item item) {
		if (item == m_choiceGroup) {
			// This item is detached as an observer around setValue, so it is not notified of its
			// own change, and it is added again on both the success and the failure path.
			m_var.removeObserver(this);

			int index = m_choiceGroup.getSelectedIndex();

			try {
				// lookup stored each category item's list position with setIndex, and
				// findItemByIndex maps the selected position back to that item's value.
				int value = m_var.getCategory().findItemByIndex(index).getValue();
				m_var.setValue(value, true);
			}
			catch (IOException ioe) {
				System.out.println("Error updating categorical variable " + ioe.getMessage());
				// The list is rebuilt so it shows the value the variable still holds.
				notify(m_var);
			}

			m_var.addObserver(this);
		}
	}

	@SuppressWarnings("unchecked")
	private void lookup(String filter) {
		// Clearing and refilling the list happen under the paint lock, so a repaint never runs in
		// the middle of the rebuild.
		synchronized (UiAccess.getPaintLock(m_form)) {
			m_choiceGroup.deleteAll();

			int value = m_var.asInt();
			int missing = m_var.getMissing();

			try {
				if (missing != 0) {
					// When the value is missing, value becomes -1, so only an item whose value is
					// -1 gets selected.
					value = -1;
				}

				Enumeration items;

				if (isFiltered()) {
					items = m_var.getCategory().getFilteredItems(filter);
				}
				else {
					items = m_var.getCategory().getItems();
				}

				int index = 0;
				while (items.hasMoreElements())	{
					// Add to new list
					SODAItem item = (SODAItem) items.nextElement();
					if (isPopup()) {
						index = m_choiceGroup.append(item.getLabel(), null, StyleSheet.popupchoiceitemStyle);
					}
					else {
						ChoiceItem citem;
						// Screens at 160 DPI or less use the low-resolution item style.
						if (getMicroClientDevice().getScreenDPI() <= 160)
							citem = new ChoiceItem(item.getLabel(),
												   null,
												   Choice.EXCLUSIVE,
												   StyleSheet.exclusivechoiceitemlowresStyle);
						else
							citem = new ChoiceItem(item.getLabel(),
												   null,
												   Choice.EXCLUSIVE,
												   StyleSheet.exclusivechoiceitemStyle);
					
						citem.setSelectedImage(ImageCache.loadScaledImage("RadioButtonChecked"));
						citem.setPlainImage(ImageCache.loadScaledImage("RadioButtonUnchecked"));
						if (item.getCategoryItem().getImageFileID() != 0) {
							// The image width limit is 80% of the screen width for an image-only
							// item and 30% when a label shares the row. Example: on a
							// 480-pixel-wide screen that is 384 or 144 pixels.
							int maxImageWidth = (int)(getClientContext().getClientGUI().getScreenWidth() * 0.8);
							if (item.getLabel().length() > 0) {
								maxImageWidth = (int)(getClientContext().getClientGUI().getScreenWidth() * 0.3);
							}
							try {
								Image image = m_form.loadProjectImage(item.getCategoryItem().getImageFileID());
								ImageThumbnailCreator.Size thumbSize = ImageThumbnailCreator.thumbnailSize(image, new ImageThumbnailCreator.Size(-1, maxImageWidth));
								
								citem.setImage(ImageUtils.resizeImage(image, thumbSize.width, thumbSize.height));
								
							} catch (Throwable e) {
								// Show an error picture if the image can't be loaded or resized
								Image image = ImageCache.loadImage("/picture_error.png");
								// Any failure while loading or resizing, including an Error, falls
								// back to the error picture, and the item is still appended.
								citem.setImage(image);
							}

						}
						UiAccess.appendChoiceGroupItem(m_choiceGroup, citem);
					}

					// Each item's state is set explicitly, and the item whose value equals the
					// variable's value is the one selected.
					if (value == item.getValue()) {
						m_choiceGroup.setSelectedIndex(index, true);
					}
					else {
						m_choiceGroup.setSelectedIndex(index, false);
					}

					// Records this list position on the category item; itemStateChanged later
					// resolves the selected index through it.
					item.setIndex(index);
					index++;
				}
			}
			catch (Exception e) {
				// A failure while listing keeps the entries added so far and appends an error
				// entry after them.
				m_choiceGroup.append("Error displaying category", null);
			}

			if (m_var.getMissing() != 0 && isPopup())
				((MicroPopupChoiceGroup) m_choiceGroup).showUnselected();
		}
	}

	@Override
	public Item getInputItem() {
		// Null unless the filtered list mode was built in append.
		return m_lookupField;
	}

	@Override
	public void stopListener() {
	}
}
