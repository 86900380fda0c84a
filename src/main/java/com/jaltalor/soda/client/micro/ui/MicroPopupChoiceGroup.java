package com.jaltalor.soda.client.micro.ui;

import de.belrovo.polish.ui.Choice;
import de.belrovo.polish.ui.ChoiceGroup;
import de.belrovo.polish.ui.StyleSheet;

/**
 * A popup choice group: one choice at a time, or none shown as chosen until the user picks one.
 */
public class MicroPopupChoiceGroup extends ChoiceGroup {

	public MicroPopupChoiceGroup(String label) {
		super(label, Choice.POPUP, StyleSheet.popupchoicegroupStyle);
	}

	/**
	 * Shows no choice as selected.
	 */
	public void showUnselected() {
		for (int i = 0; i < size(); i++) {
			if (isSelected(i)) {
				setSelectedIndex(i, false);
			}
		}
	}
}
