package com.jaltalor.soda.client.micro.ui;

import de.belrovo.polish.android.lcdui.Canvas;
import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Choice;
import de.belrovo.polish.ui.ChoiceGroup;
import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;

/**
 * MULTIPLE choice group in which keys 1 to 9 toggle items directly.
 */
public class MicroMultiChoiceGroup extends ChoiceGroup {

    /**
     * Creates a new choice group
     * @param label the label of the choice group
     */
    public MicroMultiChoiceGroup(String label) {
        super(label, Choice.MULTIPLE, StyleSheet.multiplechoicegroupStyle);
    }

    /**
     * isGrid is not read. This constructor only selects the grid row style.
     */
    public MicroMultiChoiceGroup(String label, boolean isGrid) {
        super(label, Choice.MULTIPLE, StyleSheet.exclusivegridchoicerowStyle);
    }

    /**
     * KEY_NUM1 to KEY_NUM9 map to indexes 0 to 8, so KEY_NUM3 toggles item 2. A digit beyond the
     * item count is still reported as handled. KEY_NUM0 and other keys go to the superclass.
     */
    @Override
    protected boolean handleKeyPressed(int keyCode, int gameAction) {
        boolean handled = true;
        if (this.choiceType == Choice.MULTIPLE
                && (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9)) {
            int choiceNum = keyCode - Canvas.KEY_NUM1;
            // ensure the choiceNum is within bounds
            if (choiceNum < this.itemsList.size()) {
                this.setSelectedIndex(choiceNum, !isSelected(choiceNum));
                // fire change notification
                notifyStateChanged();
            }
        } else {
            handled = super.handleKeyPressed(keyCode, gameAction);
        }
        return handled;
    }

    /**
     * The superclass runs first. A notification is sent only when the focused item is unselected
     * after that.
     */
    @Override
    protected boolean handleKeyReleased(int keyCode, int gameAction) {
        boolean handled = super.handleKeyReleased(keyCode, gameAction);
        if (this.choiceType == Choice.MULTIPLE
                && getScreen().isGameActionFire(keyCode, gameAction)) {
            // Assumes the focused item exists and is a ChoiceItem.
            ChoiceItem choiceItem = (ChoiceItem) this.focusedItem;
            if (!choiceItem.isSelected) {
                // fire change notification
                notifyStateChanged();
            }
        }
        return handled;
    }

    /**
     * Appends the specified element to this ChoiceGroup.
     * @param stringPart the string part of the choice item
     * @param imagePart the image part of the choice item
     */
    public int append(String stringPart, Image imagePart, boolean isRadioNotCheckbox) {
        return append(stringPart, imagePart, isRadioNotCheckbox, null);
    }

    /**
     * Appends the specified element to this ChoiceGroup.
     * @param stringPart the string part of the ChoiceItem
     * @param imagePart the image part of the ChoiceItem
     * @param style the preferred style of the given ChoiceItem
     */
    public int append(String stringPart, Image imagePart, boolean isRadioNotCheckbox, Style style) {
        int number;
        // Only the item is EXCLUSIVE. The group itself stays MULTIPLE.
        if (isRadioNotCheckbox) {
            ChoiceItem item = new ChoiceItem(stringPart, imagePart, Choice.EXCLUSIVE, style);
            number = super.append(item, style);
        } else {
            number = super.append(stringPart, imagePart, style);
        }
        return number;
    }
}
