/*
 * Edits the response-list settings stored on the device: which response states are listed (open,
 * completed), the sort order, and whether the remove-survey and remove-all options are shown.
 * onShow builds three choice groups and preloads each one from getSetting. save writes the
 * selections back as 0/1 flags and a sort code from 1 to 3. The save command runs save and then
 * returns to the previous form, while cancel returns without saving. The task is carried only
 * through getState and setState.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.micro.ui.MicroMultiChoiceGroup;
import com.jaltalor.soda.common.Task;

import de.belrovo.polish.ui.Choice;
import de.belrovo.polish.ui.ChoiceGroup;
import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.io.IOException;

public class MicroFormResponseListSettings extends MicroClientForm implements CommandListener
{
    private MicroMultiChoiceGroup m_responseStates;

    /**
     * These are positions of the open and completed entries inside m_responseStates, set in onShow
     * as the items are appended and used to index the flag arrays.
     */
    private int m_stateOpen;
    private int m_stateCompleted;

    private ChoiceGroup m_sortOrder;

    /**
     * These are positions of the three sort choices inside m_sortOrder; the stored setting uses
     * codes 1 to 3, which onShow and save map to and from these indexes.
     */
    private int m_sortOrderModified;
    private int m_sortOrderAlpha;
    private int m_sortOrderExternalID;

    private MicroMultiChoiceGroup m_showOptions;

    /**
     * These are positions of the two entries inside m_showOptions, used the same way as the state
     * indexes.
     */
    private int m_showRemoveAll;
    private int m_showRemoveSurvey;

    public Command cmdSave;
    public Command cmdCancel;

    private Task m_task;

    public MicroFormResponseListSettings(ClientContext clientContext, Task task)
    {
        // create the form
        super(clientContext, StyleSheet.formStyle);
        m_task = task;
    }

    public byte[] getState() throws IOException
    {
        // Only the task is serialized; the widget selections are rebuilt from device settings the
        // next time onShow runs.
        return MicroUtils.serialize(m_task, 2);
    }

    public void setState(byte[] data) throws IOException
    {
        // The state is restored into a new Task, which replaces the one given to the constructor.
        m_task = new Task();
        MicroUtils.deserialize(m_task, data);
    }

    public void onShow()
    {
        // set form title
        setTitle(Locale.get(210));

        // create commands
        cmdSave = new Command(Locale.get(82), Command.OK, 1);
        cmdCancel = new Command(Locale.get(71), Command.CANCEL, 1);

        // response states
        // - Open
        // - Completed
        m_responseStates = new MicroMultiChoiceGroup(Locale.get(207));

        ChoiceItem choiceOpen;
        // Screens at 160 DPI or lower get the low-resolution item style; every item below repeats
        // the same check.
        if (getMicroClientDevice().getScreenDPI() <= 160)
            choiceOpen = new ChoiceItem(Locale.get(209), null, Choice.MULTIPLE, StyleSheet.multiplechoiceitemlowresStyle);
        else
            choiceOpen = new ChoiceItem(Locale.get(209), null, Choice.MULTIPLE, StyleSheet.multiplechoiceitemStyle);
        choiceOpen.setSelectedImage(ImageCache.loadScaledImage("CheckboxChecked"));
        choiceOpen.setPlainImage(ImageCache.loadScaledImage("CheckboxUnchecked"));
        UiAccess.appendChoiceGroupItem(m_responseStates, choiceOpen);
        // This hard-coded index holds only because this is the first item appended to the group,
        // so reordering the appends means changing these constants too.
        m_stateOpen = 0;

        ChoiceItem choiceCompleted;
        if (getMicroClientDevice().getScreenDPI() <= 160)
            choiceCompleted = new ChoiceItem(Locale.get(208), null, Choice.MULTIPLE, StyleSheet.multiplechoiceitemlowresStyle);
        else
            choiceCompleted = new ChoiceItem(Locale.get(208), null, Choice.MULTIPLE, StyleSheet.multiplechoiceitemStyle);
        choiceCompleted.setSelectedImage(ImageCache.loadScaledImage("CheckboxChecked"));
        choiceCompleted.setPlainImage(ImageCache.loadScaledImage("CheckboxUnchecked"));
        UiAccess.appendChoiceGroupItem(m_responseStates, choiceCompleted);
        m_stateCompleted = 1;

        // load the current settings
        boolean[] stateFlags = new boolean[m_responseStates.size()];
        int stateOpen = getMicroClientDevice().getSetting("SODA_SETTING_RESPONSE_LIST_SHOW_OPEN", 1);
        // Only a stored value of exactly 1 checks the box; any other number leaves it unchecked.
        stateFlags[m_stateOpen] = (stateOpen == 1);
        int stateCompleted = getMicroClientDevice().getSetting("SODA_SETTING_RESPONSE_LIST_SHOW_COMPLETE", 0);
        stateFlags[m_stateCompleted] = (stateCompleted == 1);
        m_responseStates.setSelectedFlags(stateFlags);

        // append choice group to form
        append(m_responseStates);

        // response order
        // - Last Modified
        // - Name
        // - External Identifier
        m_sortOrder = new ChoiceGroup(Locale.get(203), Choice.EXCLUSIVE, StyleSheet.exclusivechoicegroupStyle);

        ChoiceItem lastModified;
        if (getMicroClientDevice().getScreenDPI() <= 160)
            lastModified = new ChoiceItem(Locale.get(205), null, Choice.EXCLUSIVE, StyleSheet.exclusivechoiceitemlowresStyle);
        else
            lastModified = new ChoiceItem(Locale.get(205), null, Choice.EXCLUSIVE, StyleSheet.exclusivechoiceitemStyle);
        lastModified.setSelectedImage(ImageCache.loadScaledImage("RadioButtonChecked"));
        lastModified.setPlainImage(ImageCache.loadScaledImage("RadioButtonUnchecked"));
        UiAccess.appendChoiceGroupItem(m_sortOrder, lastModified);
        m_sortOrderModified = 0;

        ChoiceItem alpha;
        if (getMicroClientDevice().getScreenDPI() <= 160)
            alpha = new ChoiceItem(Locale.get(206), null, Choice.EXCLUSIVE, StyleSheet.exclusivechoiceitemlowresStyle);
        else
            alpha = new ChoiceItem(Locale.get(206), null, Choice.EXCLUSIVE, StyleSheet.exclusivechoiceitemStyle);
        alpha.setSelectedImage(ImageCache.loadScaledImage("RadioButtonChecked"));
        alpha.setPlainImage(ImageCache.loadScaledImage("RadioButtonUnchecked"));
        UiAccess.appendChoiceGroupItem(m_sortOrder, alpha);
        m_sortOrderAlpha = 1;

        ChoiceItem externalID;
        if (getMicroClientDevice().getScreenDPI() <= 160)
            externalID = new ChoiceItem(Locale.get(204), null, Choice.EXCLUSIVE, StyleSheet.exclusivechoiceitemlowresStyle);
        else
            externalID = new ChoiceItem(Locale.get(204), null, Choice.EXCLUSIVE, StyleSheet.exclusivechoiceitemStyle);
        externalID.setSelectedImage(ImageCache.loadScaledImage("RadioButtonChecked"));
        externalID.setPlainImage(ImageCache.loadScaledImage("RadioButtonUnchecked"));
        UiAccess.appendChoiceGroupItem(m_sortOrder, externalID);
        m_sortOrderExternalID = 2;

        // load the current settings
        int sortOrder = getMicroClientDevice().getSetting("SODA_SETTING_RESPONSE_LIST_SORT_ORDER", 1);
        if (sortOrder == 1)
            m_sortOrder.setSelectedIndex(m_sortOrderModified, true);
        else if (sortOrder == 2)
            m_sortOrder.setSelectedIndex(m_sortOrderAlpha, true);
        else if (sortOrder == 3)
            m_sortOrder.setSelectedIndex(m_sortOrderExternalID, true);

        // append choice group to form
        append(m_sortOrder);

        // show options
        // - Remove Survey
        // - Remove All
        m_showOptions = new MicroMultiChoiceGroup(Locale.get(200));

        ChoiceItem removeSurvey;
        if (getMicroClientDevice().getScreenDPI() <= 160)
            removeSurvey = new ChoiceItem(Locale.get(202), null, Choice.MULTIPLE, StyleSheet.multiplechoiceitemlowresStyle);
        else
            removeSurvey = new ChoiceItem(Locale.get(202), null, Choice.MULTIPLE, StyleSheet.multiplechoiceitemStyle);
        removeSurvey.setSelectedImage(ImageCache.loadScaledImage("CheckboxChecked"));
        removeSurvey.setPlainImage(ImageCache.loadScaledImage("CheckboxUnchecked"));
        UiAccess.appendChoiceGroupItem(m_showOptions, removeSurvey);
        m_showRemoveSurvey = 0;

        ChoiceItem removeAll;
        if (getMicroClientDevice().getScreenDPI() <= 160)
            removeAll = new ChoiceItem(Locale.get(201), null, Choice.MULTIPLE, StyleSheet.multiplechoiceitemlowresStyle);
        else
            removeAll = new ChoiceItem(Locale.get(201), null, Choice.MULTIPLE, StyleSheet.multiplechoiceitemStyle);
        removeAll.setSelectedImage(ImageCache.loadScaledImage("CheckboxChecked"));
        removeAll.setPlainImage(ImageCache.loadScaledImage("CheckboxUnchecked"));
        UiAccess.appendChoiceGroupItem(m_showOptions, removeAll);
        m_showRemoveAll = 1;

        // load the current settings
        stateFlags = new boolean[m_showOptions.size()];
        int showRemoveSurvey = getMicroClientDevice().getSetting("SODA_SETTING_RESPONSE_LIST_SHOW_REMOVE_SURVEY", 0);
        stateFlags[m_showRemoveSurvey] = (showRemoveSurvey == 1);
        int showRemoveAll = getMicroClientDevice().getSetting("SODA_SETTING_RESPONSE_LIST_SHOW_REMOVE_ALL", 0);
        stateFlags[m_showRemoveAll] = (showRemoveAll == 1);
        m_showOptions.setSelectedFlags(stateFlags);

        // append choice group to form
        append(m_showOptions);

        // add commands
        addCommand(cmdSave);
        addCommand(cmdCancel);

        // add command listener
        this.setCommandListener(this);
    }

    public void onHide()
    {
        // Items and group references are dropped so the next onShow rebuilds everything; calling
        // save after this would meet null groups.
        deleteAll();

        m_responseStates = null;
        m_showOptions = null;
        m_sortOrder = null;
    }

    public void save() throws IOException
    {
        // save the sort order
        int selected = m_sortOrder.getSelectedIndex();
        int sortOrder = 1;
        if (selected == m_sortOrderModified)
            sortOrder = 1;
        else if (selected == m_sortOrderAlpha)
            sortOrder = 2;
        else if (selected == m_sortOrderExternalID)
            sortOrder = 3;
        // The settings are written one by one, so if a write throws, the writes after it are
        // skipped while the earlier ones stay stored.
        getMicroClientDevice().setSetting("SODA_SETTING_RESPONSE_LIST_SORT_ORDER", sortOrder);

        // load the selected states
        boolean[] stateFlags = new boolean[m_responseStates.size()];
        // getSelectedFlags fills the array in item order, so the stored index fields pick out each
        // entry.
        m_responseStates.getSelectedFlags(stateFlags);

        // save the "open" selection
        int stateOpen = stateFlags[m_stateOpen] ? 1 : 0;
        getMicroClientDevice().setSetting("SODA_SETTING_RESPONSE_LIST_SHOW_OPEN", stateOpen);

        // save the "completed" selection
        int stateCompleted = stateFlags[m_stateCompleted] ? 1 : 0;
        getMicroClientDevice().setSetting("SODA_SETTING_RESPONSE_LIST_SHOW_COMPLETE", stateCompleted);

        // load the show settings
        stateFlags = new boolean[m_showOptions.size()];
        m_showOptions.getSelectedFlags(stateFlags);

        // save the "remove survey" selection
        int showRemoveSurvey = stateFlags[m_showRemoveSurvey] ? 1 : 0;
        getMicroClientDevice().setSetting("SODA_SETTING_RESPONSE_LIST_SHOW_REMOVE_SURVEY", showRemoveSurvey);

        // save the "remove all" selection
        int showRemoveAll = stateFlags[m_showRemoveAll] ? 1 : 0;
        getMicroClientDevice().setSetting("SODA_SETTING_RESPONSE_LIST_SHOW_REMOVE_ALL", showRemoveAll);
    }

    public void commandAction(Command c, Displayable d)
    {
        // When saving fails, an error message is shown and the method returns early, so the form
        // stays open; cancel falls through to displayPrevious with nothing saved.
        if (c == cmdSave)
        {
            // save the settings
            try
            {
                save();
            }
            catch (IOException ioError)
            {
                MicroFormMessage error = new MicroFormMessage(getClientContext(), "Failed to save settings.", ImageCache.getMessageErrorIcon());
                getMicroClientGUI().displayMessage(error, null);
                return;
            }
        }
        else if (c == cmdCancel)
        {
            // swallow it and go to previous form
        }

        // display the previous form
        getMicroClientGUI().displayPrevious();
    }

    /**
     * The navigation hooks are empty for this form.
     */
    public void enableNavigation()
    {
        // does nothing
    }

    public void disableNavigation()
    {
        // does nothing
    }
}
