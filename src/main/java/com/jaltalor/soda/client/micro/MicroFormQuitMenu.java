/*
 * Shows a modal dialog with a question image and an exclusive list made of the caller's options
 * plus a trailing cancel entry. Picking any entry at once sends the OK command to the form's
 * registered command listener, which can then read getSelected. onShow builds the items and onHide
 * removes them, so getSelected and dismiss work only between those two calls.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Choice;
import de.belrovo.polish.ui.ChoiceGroup;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemStateListener;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

public class MicroFormQuitMenu extends ModalForm implements ItemStateListener
{
    private String m_title;
    private String m_message;
    private String[] m_options;
    private ChoiceGroup cgOptions;
    private int cancelIndex;

    public Command cmdOk;

    public MicroFormQuitMenu(ClientContext context, String title, String message, String[] options)
    {
        super(context, StyleSheet.dialogformStyle);
        m_title = title;
        m_message = message;
        m_options = options;
    }

    public void onShow()
    {
        cmdOk = new Command(Locale.get(79), Command.OK, 1);

        // add question image
        Image imageQuestion = ImageCache.loadScaledImage("help");
        append(imageQuestion, StyleSheet.imageitemdialogStyle);

        // create menu choice group
        cgOptions = new ChoiceGroup(m_message, Choice.EXCLUSIVE, StyleSheet.menuchoicegroupStyle);
        for (int ii = 0; ii < m_options.length; ii++)
        {
            cgOptions.append(m_options[ii],null,StyleSheet.centerwidebuttonitemStyle);
        }

        // The index returned by append is kept, so the cancel entry always sits right after the
        // options; with three options it is index 3.
        cancelIndex = cgOptions.append(Locale.get(164),null,StyleSheet.centerwidebuttonitemStyle);
        append(cgOptions);

        // set the item state listener for the menu
        this.setItemStateListener(this);
    }

    public void onHide()
    {
        deleteAll();
        cgOptions = null;
    }

    public void itemStateChanged(Item item)
    {
        // A selection in the group counts as confirmation; the OK command goes to whatever command
        // listener is set on this form instead of being handled here.
        if (item == cgOptions)
        {
            // close the menu
            UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(cmdOk, this);
        }
    }

    public int getSelected()
    {
        return cgOptions.getSelectedIndex();
    }

    public void dismiss()
    {
        // Selects the cancel entry so that a later getSelected returns cancelIndex; cgOptions is
        // null before onShow and after onHide.
        cgOptions.setSelectedIndex(cancelIndex, true);
    }

    public void enableNavigation()
    {

    }

    public void disableNavigation()
    {

    }
}
