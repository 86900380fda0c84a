/*
 * A multiple-choice group in the rank style. Number keys 1 to 9 toggle the matching entry and fire
 * a change notification, and other keys go to the base group.
 */
package com.jaltalor.soda.client.micro.ui;

import de.belrovo.polish.android.lcdui.Canvas;
import de.belrovo.polish.ui.Choice;
import de.belrovo.polish.ui.ChoiceGroup;
import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.StyleSheet;

public class MicroRankChoiceGroup extends ChoiceGroup {

    /**
     * Creates a new choice group
     * @param label the label of the choice group
     */
    public MicroRankChoiceGroup(String label) {
        super(label, Choice.MULTIPLE, StyleSheet.rankchoicegroupStyle);
    }

    @Override
    protected boolean handleKeyPressed(int keyCode, int gameAction) {
        boolean handled = true;
        if (this.choiceType == Choice.MULTIPLE
                && (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9)) {
            // Key 1 maps to index 0, so key 3 toggles the third entry.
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

    @Override
    protected boolean handleKeyReleased(int keyCode, int gameAction) {
        boolean handled = super.handleKeyReleased(keyCode, gameAction);
        // After the base group handles a fire-key release, a change notification is sent only when
        // the focused entry ends up unselected.
        if (this.choiceType == Choice.MULTIPLE
                && getScreen().isGameActionFire(keyCode, gameAction)) {
            ChoiceItem choiceItem = (ChoiceItem) this.focusedItem;
            if (!choiceItem.isSelected) {
                // fire change notification
                notifyStateChanged();
            }
        }
        return handled;
    }
}
