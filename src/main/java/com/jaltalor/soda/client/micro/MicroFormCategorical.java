/*
 * Shows a modal form where the user answers one categorical variable as a single-choice,
 * multi-choice or ranked list, chosen by the variable's type. onShow builds the commands, an
 * optional question label, the choice group, a lookup field and button when the variable is
 * filtered, and an OK/Cancel bar. lookup fills the group from the category's items and marks the
 * current answers. itemStateChanged writes each change straight back to the variable, and notify
 * rebuilds the list. The value and missing state saved in onShow are what revert restores, and
 * onHide drops the UI so that onShow must run again.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientUtils;
import com.jaltalor.soda.client.SODACategory;
import com.jaltalor.soda.client.SODAItem;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.VarRefObserver;
import com.jaltalor.soda.client.micro.ui.ImageThumbnailCreator;
import com.jaltalor.soda.client.micro.ui.MicroMultiChoiceGroup;
import com.jaltalor.soda.client.micro.ui.MicroRankChoiceGroup;
import com.jaltalor.soda.client.micro.ui.MicroTextField;
import com.jaltalor.soda.common.GeneralConstants;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.response.RankVariable;
import com.jaltalor.soda.common.response.SetVariable;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Choice;
import de.belrovo.polish.ui.ChoiceGroup;
import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.ItemStateListener;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.io.IOException;
import java.util.Enumeration;

public class MicroFormCategorical extends ModalForm implements VarRefObserver, ItemCommandListener,
		ItemStateListener {

	private IconCustomItem m_btnLookup;
	private ChoiceGroup m_choiceGroup;
	/**
	 * Form position of the choice group or of the text shown in its place, so commandAction can
	 * swap one for the other with set.
	 */
	private int m_choiceGroupIndex;
	private Command cmdCancel;
	private Command cmdLookup;
	private Command cmdOK;
	private MicroTextField m_lookupField;
	private SODAVar m_var;
	/**
	 * Snapshot taken in onShow before any edit, used only by revert.
	 */
	private int m_originalMissing;
	private String m_originalValue;

	private MicroFormQuestion m_questionForm;

	/**
	 * Only stores its arguments; all items and commands are created in onShow.
	 */
	public MicroFormCategorical(ClientContext context, MicroFormQuestion questionForm, SODAVar var) {
		super(context, StyleSheet.formformselectorStyle);
		m_var = var;
		m_questionForm = questionForm;
	}

	public void onShow() {

		cmdLookup = new Command(Locale.get(146), Command.ITEM, 1);
		cmdOK = new Command(Locale.get(79), Command.OK, 1);
		cmdCancel = new Command(Locale.get(71), Command.CANCEL, 1);
		addCommand(cmdOK);
		addCommand(cmdCancel);

		String label = m_questionForm.getVarLabel(m_var);
		if (!GeneralUtils.isStringEmpty(label)) {
			StringItem strText = new StringItem(null, label, Item.LAYOUT_DEFAULT,
					StyleSheet.questiontextStyle);
			append(strText);
			append("", StyleSheet.separatorhomeitemStyle);
		}

		// Saved before the group is built, because itemStateChanged writes each selection to the
		// variable at once and revert needs the state from before that.
		m_originalValue = m_var.asString();
		m_originalMissing = m_var.getMissing();

		if (m_var.getType() == 4)
			m_choiceGroup = new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE, StyleSheet.exclusivechoicegroupStyle);
		else if (m_var.getType() == 5)
			m_choiceGroup = new MicroMultiChoiceGroup(null);
		else if (m_var.getType() == 6)
			m_choiceGroup = new MicroRankChoiceGroup(null);

		// Registered before any rows exist, so every later user change in the group reaches
		// itemStateChanged.
		UiAccess.setItemStateListener(m_choiceGroup, this);

		if (isFiltered()) {

			Container container = new Container(false, StyleSheet.lookupcontainerStyle);
			m_lookupField = new MicroTextField(null, "", 10, StyleSheet.lookuptextfielditemStyle);
			container.add(m_lookupField);

			m_btnLookup = new IconCustomItem(Locale.get(128),
					ImageCache.loadScaledImage("magnifier"), StyleSheet.iconbuttonStyle);
			m_btnLookup.setItemCommandListener(this);
			m_btnLookup.setDefaultCommand(cmdLookup);
			container.add(m_btnLookup);

			append(UiAccess.cast(container));
			// Filled once with a null filter before choosing what to append.
			lookup(null);
			// An empty result puts a help text where the group would go; its index is kept so a
			// later lookup can replace it with the group.
			if (m_choiceGroup.size() == 0) {
				m_choiceGroupIndex = append(Locale.get(130),
						StyleSheet.filterhelpStyle);
			} else {
				m_choiceGroupIndex = append(m_choiceGroup);
			}
		} else {
			lookup(null);
			m_choiceGroupIndex = append(m_choiceGroup);
		}

		Container navBar = new Container(false, StyleSheet.centerokcancelbuttoncontainerStyle);

		IconCustomItem btnOk = new IconCustomItem(Locale.get(79),
				ImageCache.loadScaledImage("tick"), StyleSheet.iconbuttonStyle);
		btnOk.setDefaultCommand(cmdOK);
		navBar.add(btnOk);

		IconCustomItem btnCancel = new IconCustomItem(Locale.get(71),
				ImageCache.loadScaledImage("cancel"), StyleSheet.iconbuttonStyle);
		btnCancel.setDefaultCommand(cmdCancel);
		navBar.add(btnCancel);

		append(UiAccess.cast(navBar));
	}

	/**
	 * Navigation hooks do nothing on this form.
	 */
	public void enableNavigation() {
	}

	public void disableNavigation() {
	}

	/**
	 * Only the UI references are cleared; m_var and the saved originals are kept, so revert still
	 * works after the form is hidden.
	 */
	public void onHide() {
		deleteAll();
		m_btnLookup = null;
		m_choiceGroup = null;
		m_lookupField = null;
	}

	/**
	 * Filtering, with its lookup field and button, applies only when the variable reference's
	 * display order is 4 or 5.
	 */
	protected boolean isFiltered() {
		return (m_var.getVariableRef().getDisplayOrder() == 4)
				|| (m_var.getVariableRef().getDisplayOrder() == 5);
	}

	/**
	 * Only cmdLookup is handled here. A waiting text takes the group's slot during the search,
	 * then the slot gets either the refilled group or a no-match text.
	 */
	public void commandAction(Command c, Item item) {

		if (c == cmdLookup) {
			set(m_choiceGroupIndex, new StringItem(null, Locale.get(129)));
			// m_lookupField exists only when isFiltered built it, which is also the only case
			// where the lookup button carrying cmdLookup is added.
			lookup(m_lookupField.getString());
			if (m_choiceGroup.size() > 0) {
				set(m_choiceGroupIndex, m_choiceGroup);
			} else {
				set(m_choiceGroupIndex, new StringItem(null, Locale.get(127)),
						StyleSheet.filterhelpStyle);
			}

		}
	}

	public void itemStateChanged(Item item) {

		// Read first because rewriting flags or labels below can move focus; it is restored at the
		// end.
		int focused = UiAccess.getFocusedIndex(m_choiceGroup);

		try {

			if (m_var.getType() == 4) {

				int index = m_choiceGroup.getSelectedIndex();
				try {
					// The row index maps back to the category item through the index that lookup
					// stored with setIndex.
					int value = m_var.getCategory().findItemByIndex(index).getValue();

					m_var.setValue(value, true); // Fire the global variable update event
				} catch (IOException ioe) {
					System.out.println("Error updating categorical variable " + ioe.getMessage());
				}

			} else if (m_var.getType() == 5) {

				boolean[] selected = new boolean[m_choiceGroup.size()];
				m_choiceGroup.getSelectedFlags(selected);
				m_var.setValues(selected);
				// Written back after setValues so the group shows the flags as the array holds
				// them after the update.
				m_choiceGroup.setSelectedFlags(selected);

			} else if (m_var.getType() == 6) {

				boolean[] selected = new boolean[m_choiceGroup.size()];
				m_choiceGroup.getSelectedFlags(selected);
				// setRanks returns the resulting ranks, and every row is then relabelled from
				// them. For example, an item with rank 2 is selected and labelled by
				// createRankLabel(2, label), while rank 0 leaves the row unselected.
				RankVariable rankVar = m_var.setRanks(selected);

				SODACategory category = m_var.getCategory();

				for (int i = 0; i < m_choiceGroup.size(); i++) {
					SODAItem sItem = category.findItemByIndex(i);
					int rank = rankVar.getRank(sItem.getValue());
					ChoiceItem citem = UiAccess.getChoiceGroupItem(m_choiceGroup, i);
					citem.select(rank > 0);
					citem.setText(ClientUtils.createRankLabel(rank, sItem.getLabel()));
				}

			}
		} catch (IOException e) {
			// Any IOException is only logged; the focus is still restored below.
			System.out.println("Error updating choicegroup");
		}

		/* Restore the focus */
		UiAccess.focus(m_choiceGroup, focused);
	}

	/**
	 * Lookup items in the category
	 * 
	 * @param filter (if filtering enabled)
	 */
	private void lookup(String filter) {

		// Rebuilds the group from scratch on each call, so the rows always match the filter and
		// the variable's current state.
		m_choiceGroup.deleteAll();
		try {

			Enumeration items;
			// Read only for an answered single-choice variable; otherwise it stays -1, the value
			// every row's item value is compared against.
			int value = -1;
			SetVariable setVar = null;
			RankVariable rankVar = null;

			if (m_var.getType() == 4) {
				if (m_var.getMissing() == GeneralConstants.MISSING_ANSWERED)
					value = m_var.asInt();
			} else if (m_var.getType() == 5)
				setVar = m_var.asSetVariable();
			else if (m_var.getType() == 6) {
				rankVar = m_var.asRankVariable();
			}

			if (isFiltered()) {
				items = m_var.getCategory().getFilteredItems(filter);
			} else {
				items = m_var.getCategory().getItems();
			}

			int index = 0;
			while (items.hasMoreElements()) {
				SODAItem item = (SODAItem) items.nextElement();

				if (m_var.getType() == 4) {

					ChoiceItem citem;

					// Screens at or below 160 DPI get the low-resolution item style; the other two
					// types follow the same rule.
					if (getMicroClientDevice().getScreenDPI() <= 160) {
						/* Small, low resolution screens */
						citem = new ChoiceItem(item.getLabel(), null, Choice.EXCLUSIVE,
								StyleSheet.exclusivechoiceitemlowresStyle);
					} else {
						citem = new ChoiceItem(item.getLabel(), null, Choice.EXCLUSIVE,
								StyleSheet.exclusivechoiceitemStyle);
					}

					citem.setSelectedImage(ImageCache.loadScaledImage("RadioButtonChecked"));
					citem.setPlainImage(ImageCache.loadScaledImage("RadioButtonUnchecked"));

					if (item.getCategoryItem().getImageFileID() != 0) {

						// Images may take 80% of the screen width when the item has no label, but
						// only 30% beside a label. On a 480-pixel screen that is 384 or 144
						// pixels.
						int maxImageWidth = (int) (getClientContext().getClientGUI().getScreenWidth() * 0.8);
						/* set maximum image width */
						if (item.getLabel().length() > 0) {
							maxImageWidth = (int) (getClientContext().getClientGUI().getScreenWidth() * 0.3);
						}

						try {

							Image image = m_questionForm.loadProjectImage(item.getCategoryItem().getImageFileID());

							ImageThumbnailCreator.Size thumbSize = ImageThumbnailCreator.thumbnailSize(image,
									new ImageThumbnailCreator.Size(-1, maxImageWidth));

							citem.setImage(ImageUtils.resizeImage(image, thumbSize.width, thumbSize.height));

						} catch (Throwable e) {
							/* Catch exceptions and errors : Out Of Memory */
							Image image = ImageCache.loadImage("/picture_error.png");
							citem.setImage(image);
						}
					}

					UiAccess.appendChoiceGroupItem(m_choiceGroup, citem);
					// Only the row whose item value equals the answered value is selected.
					m_choiceGroup.setSelectedIndex(index, value == item.getValue());

					// Records the row position on the item; itemStateChanged passes this same
					// index to findItemByIndex.
					item.setIndex(index);
					index++;
				} else if (m_var.getType() == 5) {

					ChoiceItem citem;

					if (getMicroClientDevice().getScreenDPI() <= 160) {
						/* Small, low resolution screens */
						citem = new ChoiceItem(item.getLabel(), null, Choice.MULTIPLE,
								StyleSheet.multiplechoiceitemlowresStyle);
					} else {
						citem = new ChoiceItem(item.getLabel(), null, Choice.MULTIPLE,
								StyleSheet.multiplechoiceitemStyle);
					}

					// Within a multi-choice list, exclusive items use radio images and the rest
					// use checkboxes.
					if (item.isExclusive()) {
						citem.setSelectedImage(ImageCache.loadScaledImage("RadioButtonChecked"));
						citem.setPlainImage(ImageCache.loadScaledImage("RadioButtonUnchecked"));
					} else {
						citem.setSelectedImage(ImageCache.loadScaledImage("CheckboxChecked"));
						citem.setPlainImage(ImageCache.loadScaledImage("CheckboxUnchecked"));
					}

					if (item.getCategoryItem().getImageFileID() != 0) {

						int maxImageWidth = (int) (getClientContext().getClientGUI().getScreenWidth() * 0.8);
						/* set maximum image width */
						if (item.getLabel().length() > 0) {
							maxImageWidth = (int) (getClientContext().getClientGUI().getScreenWidth() * 0.3);
						}

						try {

							Image image = m_questionForm.loadProjectImage(item.getCategoryItem().getImageFileID());

							ImageThumbnailCreator.Size thumbSize = ImageThumbnailCreator.thumbnailSize(image,
									new ImageThumbnailCreator.Size(-1, maxImageWidth));

							citem.setImage(ImageUtils.resizeImage(image, thumbSize.width, thumbSize.height));

						} catch (Throwable e) {
							/* Catch exceptions and errors : Out Of Memory */
							Image image = ImageCache.loadImage("/picture_error.png");
							citem.setImage(image);
						}
					}

					UiAccess.appendChoiceGroupItem(m_choiceGroup, citem);
					// The selection comes from the set answer read before the loop.
					m_choiceGroup.setSelectedIndex(index, setVar.selected(item.getValue()));

					item.setIndex(index);

					index++;
				} else if (m_var.getType() == 6) {

					// The rank both prefixes the label and decides the selection: a row is
					// selected only when its rank is above 0.
					int rank = rankVar.getRank(item.getValue());
					ChoiceItem citem;

					if (getMicroClientDevice().getScreenDPI() <= 160) {
						/* Small, low resolution screens */
						citem = new ChoiceItem(ClientUtils.createRankLabel(rank, item.getLabel()), null,
								Choice.MULTIPLE, StyleSheet.multiplechoiceitemlowresStyle);
					} else {
						citem = new ChoiceItem(ClientUtils.createRankLabel(rank, item.getLabel()), null,
								Choice.MULTIPLE, StyleSheet.multiplechoiceitemStyle);
					}

					if (item.isExclusive()) {
						citem.setSelectedImage(ImageCache.loadScaledImage("RadioButtonChecked"));
						citem.setPlainImage(ImageCache.loadScaledImage("RadioButtonUnchecked"));
					} else {
						citem.setSelectedImage(ImageCache.loadScaledImage("CheckboxChecked"));
						citem.setPlainImage(ImageCache.loadScaledImage("CheckboxUnchecked"));
					}

					citem.select(rank > 0);

					if (item.getCategoryItem().getImageFileID() != 0) {

						int maxImageWidth = (int) (getClientContext().getClientGUI().getScreenWidth() * 0.8);
						/* set maximum image width */
						if (item.getLabel().length() > 0) {
							maxImageWidth = (int) (getClientContext().getClientGUI().getScreenWidth() * 0.3);
						}

						try {

							Image image = m_questionForm.loadProjectImage(item.getCategoryItem().getImageFileID());

							ImageThumbnailCreator.Size thumbSize = ImageThumbnailCreator.thumbnailSize(image,
									new ImageThumbnailCreator.Size(-1, maxImageWidth));

							citem.setImage(ImageUtils.resizeImage(image, thumbSize.width, thumbSize.height));

						} catch (Throwable e) {
							/* Catch exceptions and errors : Out Of Memory */
							Image image = ImageCache.loadImage("/picture_error.png");
							citem.setImage(image);
						}
					}

					UiAccess.appendChoiceGroupItem(m_choiceGroup, citem);

					item.setIndex(index);

					index++;
				}
			}
		} catch (Exception e) {
			// Any exception stops the filling; one error row is added after the rows already
			// appended.
			m_choiceGroup.append("Error displaying category", null);
		}

	}

	/**
	 * The rebuild keeps the text currently in the lookup field as the filter.
	 */
	public void notify(SODAVar var) {
		if (isFiltered()) {
			lookup(m_lookupField.getString());
		} else {
			lookup(null);
		}
	}

	/**
	 * Null when the form is not filtered or after onHide.
	 */
	public Item getInputItem() {
		return m_lookupField;
	}

	/**
	 * The missing state is restored first, then the value, passing false where itemStateChanged
	 * passes true.
	 */
	public void revert() {
		m_var.setMissing(m_originalMissing);
		m_var.setValue(m_originalValue, false);
	}

	public void dismiss() {
		// Sends cmdCancel to the form's command listener, as if Cancel had been chosen.
		UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(cmdCancel, this);
	}

	public Command getCmdOk() {
		return cmdOK;
	}

	public Command getCmdCancel() {
		return cmdCancel;
	}
}
