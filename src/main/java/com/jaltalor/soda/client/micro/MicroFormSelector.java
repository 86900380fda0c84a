/*
 * Lists the project's forms by form group so the user can pick one to open, with a text field and
 * button that filter the list by name. searchForms rebuilds the whole form: a header, the search
 * container, and then for each group in order a heading (skipped for the group named defaultgroup)
 * and one item per matching form that is flagged for the selector. Forms already on the form stack
 * get an eye icon. m_formHash maps each shown item to its FormDef so the open command can queue a
 * GotoFormEvent, and onShow must run before searchForms because it creates the commands and the
 * search field.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.FormEvent;
import com.jaltalor.soda.client.GotoFormEvent;
import com.jaltalor.soda.client.micro.ui.MicroTextField;
import com.jaltalor.soda.common.project.FormDef;
import com.jaltalor.soda.common.project.FormGroup;
import com.jaltalor.soda.common.response.FormStack;
import com.jaltalor.soda.common.response.FormStackRec;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class MicroFormSelector extends MicroClientForm implements ItemCommandListener, CommandListener
{
    private Command cmdOpen;
    private Command cmdBack;
    private Command cmdSearch;
    private Container m_lookupContainer;
    private MicroTextField m_tfLookup;
    /**
     * Keys are the IconCustomItem instances appended by searchForms and values are the FormDef
     * each one shows; it is cleared on every rebuild.
     */
    private Hashtable m_formHash = new Hashtable();

    public MicroFormSelector(ClientContext clientContext)
    {
        super(clientContext, StyleSheet.formformselectorStyle);
    }

    private void searchForms()
    {
        try
        {
            // Everything is removed and added again, but the same container object is re-appended,
            // so the text typed in m_tfLookup is kept.
            this.deleteAll();
            this.append(Locale.get(44), StyleSheet.formselectorformtextStyle);
            this.append("", StyleSheet.verticalspace10Style);

            this.append(UiAccess.cast(m_lookupContainer));
            this.append("", StyleSheet.verticalspace10Style);

            m_formHash.clear();

            IconCustomItem item;
            int count = getClientContext().getClientEngine().getProjectUI().getFormGroupCount();
            // Group and form orders are 1-based, so the loops run from 1 up to the count
            // inclusive.
            for (int ii = 1; ii <= count; ii++)
            {
                FormGroup group = getClientContext().getClientEngine().getProjectUI().getFormGroupByOrder(ii);

                // check to see if any of the forms in this group are in the selector
                if (this.isAnyFormInGroupInSelector(group))
                {
                    // add the group name if not the default group
                    if (!group.getName().equalsIgnoreCase("defaultgroup"))
                    {
                        if (getMicroClientDevice().getScreenDPI() <= 160)
                            item = new IconCustomItem(group.getName(), null, StyleSheet.iconformselectorsectionitemlowresStyle);
                        else
                            item = new IconCustomItem(group.getName(), null, StyleSheet.iconformselectorsectionitemStyle);
                        // Headings get no default command and no entry in m_formHash, and are
                        // marked not accessible.
                        UiAccess.setAccessible(item, false);
                        this.append(item);
                    }

                    // list all valid forms (defined by search criteria) in group
                    for (int jj = 1; jj <= group.getFormDefCount(); jj++)
                    {
                        FormDef form = group.getFormDefByOrder(jj);
                        String name = form.getName();

                        // only show if in selector and form matches the search criteria
                        if (form.getFormInSelector() && searchMatch(name))
                        {
                            Image image = null;
                            // The eye icon marks a form already on the form stack; otherwise the
                            // image stays null.
                            if (isFormInStack(form))
                            {
                                image = ImageCache.loadScaledImage("eye");
                            }

                            // add with or without indent - based on group type
                            if (group.getName().equalsIgnoreCase("defaultgroup"))
                            {
                                if (getMicroClientDevice().getScreenDPI() <= 160)
                                    item = new IconCustomItem(name, image, StyleSheet.iconformselectoritemlowresStyle);
                                else
                                    item = new IconCustomItem(name, image, StyleSheet.iconformselectoritemStyle);
                            }
                            else
                            {
                                if (getMicroClientDevice().getScreenDPI() <= 160)
                                    item = new IconCustomItem(name, image, StyleSheet.iconformselectorindenteditemlowresStyle);
                                else
                                    item = new IconCustomItem(name, image, StyleSheet.iconformselectorindenteditemStyle);
                            }
                            item.setDefaultCommand(cmdOpen);
                            item.setItemCommandListener(this);
                            this.append(item);

                            // Only openable form items enter the map, which is what commandAction
                            // looks up for cmdOpen.
                            m_formHash.put(item, form);
                        }
                    }
                }
            }

            // append vertical spacer at bottom
            this.append("", StyleSheet.verticalspace10Style);
        }
        catch (Exception ex)
        {
            // An exception ends the build early and appends the error text after whatever items
            // were already added.
            this.append("Error displaying forms " + ex);
        }
    }

    public void onShow()
    {
        // set title
        setTitle(Locale.get(46));

        // setup commands
        cmdOpen = new Command(Locale.get(80), Command.OK, 2);
        cmdBack = new Command(Locale.get(70), Command.BACK, 4);
        cmdSearch = new Command(Locale.get(199), Command.ITEM, 3);

        // create the lookup container (search)
        m_lookupContainer = new Container(false, StyleSheet.responsesearchcontainerStyle);
        m_tfLookup = new MicroTextField(null, "", 50, StyleSheet.lookuptextfielditemStyle);
        m_lookupContainer.add(m_tfLookup);

        // create the search button
        IconCustomItem btnLookup = new IconCustomItem(Locale.get(45), ImageCache.loadScaledImage("magnifier"), StyleSheet.iconbuttonStyle);
        btnLookup.setItemCommandListener(this);
        btnLookup.setDefaultCommand(cmdSearch);
        m_lookupContainer.add(btnLookup);

        // items container
        searchForms();

        // add commands
        addCommand(cmdBack);

        // add the command listener
        this.setCommandListener(this);
    }

    public void onHide()
    {
        // clean-up other form artifacts
        deleteAll();
        m_formHash.clear();
        m_lookupContainer = null;
        m_tfLookup = null;
    }


    private boolean searchMatch(String name)
    {
        // Both sides are lower-cased for a case-insensitive substring test, so typing "Vis"
        // matches "Site visit"; an empty field matches every name.
        String searchText = searchText();
        return (searchText == null) || (searchText.length() == 0) || (name.toLowerCase().indexOf(searchText) >= 0);
    }

    /**
     * This uses the same two tests as the inner loop of searchForms, so a heading appears only
     * when at least one form will be listed under it; any exception counts as no match.
     */
    private boolean isAnyFormInGroupInSelector(FormGroup group)
    {
        try
        {
            for (int ii = 1; ii <= group.getFormDefCount(); ii++)
            {
                FormDef form = group.getFormDefByOrder(ii);
                if (searchMatch(form.getName()))
                {
                    if (form.getFormInSelector())
                    {
                        return true;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // ignore
        }

        return false;
    }


    private boolean isFormInStack(FormDef form)
    {
        try
        {
            // Forms are compared by form ID, so a form counts as open if any stack record has the
            // same ID; errors count as not on the stack.
            FormStack formStack = getClientContext().getClientEngine().getFormStack();
            Enumeration enu = formStack.getFormStackRecs();
            while (enu.hasMoreElements() == true)
            {
                FormStackRec rec = (FormStackRec) enu.nextElement();
                if (rec.getFormID() == form.getFormID())
                {
                    return true;
                }
            }
        }
        catch (Exception ex)
        {
            // ignore...
        }

        return false;
    }

    public void commandAction(Command c, Item item)
    {
        if (c == cmdOpen)
        {
            // The item is the one whose default command fired, so its FormDef is found in
            // m_formHash; the empty listener adds nothing when the event finishes.
            FormDef selected = (FormDef) m_formHash.get(item);

            getClientContext().getClientEngine().resetLastEditedTime();
            getClientContext().getClientEngine().queueEvent(new GotoFormEvent(selected, new FormEvent.FormEventListener()
            {
                public void onFinish()
                {
                }
            }));
        }
        else if (c == cmdSearch)
        {
            // The rebuild runs under the paint lock so no paint sees the form half rebuilt, and
            // focus then returns to the search button that sent cmdSearch.
            synchronized (UiAccess.getPaintLock(this))
            {
                searchForms();
                UiAccess.focus(this, item);
            }
        }
        else
        {
            // Other commands go to the form's command listener, which onShow sets to this form, so
            // cmdBack ends up in the Displayable overload.
            UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(c, this);
        }
    }

    private String searchText()
    {
        // m_tfLookup is created in onShow, so this works only while the form is shown.
        return m_tfLookup.getString().toLowerCase();
    }

    public byte[] getState() throws IOException
    {
        // No state is kept, because the list is rebuilt from the engine on each show.
        return null;
    }

    public void setState(byte[] data) throws IOException
    {
    }

    public void dismiss()
    {
        // Dismissing behaves the same as pressing back.
        UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(cmdBack, this);
    }

    public void commandAction(Command cmd, Displayable displayable)
    {
        // Only back is handled here; any other command reaching this overload is ignored.
        if (cmd == cmdBack)
        {
            getMicroClientGUI().displayPrevious();
        }
    }

    public void enableNavigation()
    {

    }

    public void disableNavigation()
    {

    }
}
