/*
 * Drives the screen of a mobile survey client over a navigation stack of forms: the last entry of
 * the list is the form on screen, and the first is the root that back navigation returns to.
 * Ordinary forms are pushed and popped through the display methods. Messages and dialogs are shown
 * on top without entering the stack and restore the previous screen from their command listeners.
 * Modal forms block the calling thread on this object's monitor until a command on the form or
 * cancelModals releases it. Background threads show a processing form while work runs, and the
 * nested listener classes turn sync and login outcomes into modal messages.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientContextAware;
import com.jaltalor.soda.client.ClientGUI;
import com.jaltalor.soda.client.LoginTestEvent;
import com.jaltalor.soda.client.SODAForm;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.SurveyCodeEvent;
import com.jaltalor.soda.client.SyncEvent;
import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.micro.comms.ServerUnavailableException;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.project.Project;
import com.jaltalor.soda.common.project.ProjectFile;
import com.jaltalor.soda.common.project.ProjectRevision;
import com.jaltalor.soda.common.response.Response;

import de.belrovo.polish.android.midlet.MIDlet;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Display;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.Form;
import de.belrovo.polish.util.ArrayList;
import de.belrovo.polish.util.Locale;

import java.io.IOException;

import javame.text.DecimalFormat;
import javame.text.NumberFormat;

public class MicroClientGUI extends ClientContextAware implements ClientGUI {
    /**
     * Poll interval, in milliseconds, of the delayed-processing thread between checks of its
     * flags.
     */
    public static final long PROCESSING_FORM_DELAY = 1000;

    /**
     * Form history whose last element is the visible form. Stack changes are made while holding
     * this list's monitor, though several readers below index it without the lock, so each of them
     * expects at least one entry.
     */
    private final ArrayList m_formStack = new ArrayList();
    /**
     * These flags are volatile because the background threads started by displayDelayedProcessing
     * read them while other threads write them.
     */
    private volatile boolean skipDelayedProcessDialog = false;
    /**
     * Cleared by cancelModals so that later displayModally calls return at once; every display
     * method that navigates sets it back to true.
     */
    private volatile boolean showModals = true;
    /**
     * Read and cleared under this object's monitor by the two runTask threads, so whichever takes
     * the lock first decides whether the processing form appears.
     */
    private volatile boolean m_showProcessing = true;
    private volatile boolean isOtherModalOpened = false;
    private volatile boolean isDelayedProcessingOpened = false;
    /**
     * Set under this object's monitor when the current modal is closed or cancelled.
     */
    private boolean m_modalReleased = false;

    private MIDlet m_midlet;

    public MicroClientGUI( MIDlet midlet, ClientContext context )
    {
        super( context );
        m_midlet = midlet;
    }

    /**
     * Looks the Display up from the MIDlet on every call rather than caching it.
     */
    public Display getDisplay()
    {
        return Display.getDisplay(m_midlet);
    }

    /**
     * Clearing and pushing under one lock keeps other stack operations from seeing the list empty
     * between the two steps; display takes the same monitor again, which Java allows because the
     * lock is reentrant.
     */
    public void displayAsRoot(MicroClientForm root)
    {
        synchronized (m_formStack)
        {
            m_formStack.clear();
            display(root);
        }
    }

    public MIDlet getMIDlet()
    {
        return m_midlet;
    }

    /**
     * Calls onShow on the new form, makes it current, then calls onHide on the old top. When the
     * new form is an instance of the old top's class, it is shown but not pushed and the menu
     * state is left alone, so the stack keeps the old entry. Any exception is printed and
     * swallowed, which can leave the screen changed but the stack not updated.
     */
    public void display(MicroClientForm next)
    {
        showModals = true;
        synchronized (m_formStack)
        {
            try
            {
                next.onShow();
                Display.getDisplay(m_midlet).setCurrent(next);

                if (m_formStack.size() > 0)
                {
                    MicroClientForm prev = (MicroClientForm) m_formStack.get( m_formStack.size() - 1 );
                    prev.onHide();

                    if (prev.getClass().isInstance( next ))
                    {
                        return;
                    }
                }

                MicroUtils.menuVisibilityController((AndroidMidlet) getMIDlet(), next);
                m_formStack.add( next );
            }
            catch ( Throwable t )
            {
                t.printStackTrace();
            }
        }
    }

    /**
     * Shows a message without pushing it. When it is closed, the listener returns to the stack's
     * top form, not to whatever was on screen before, and only then calls the optional listener,
     * which may be null.
     */
    public void displayMessage(final MicroFormMessage message, final MessageListener listener)
    {
        showModals = true;
        message.onShow();

        message.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                if (m_formStack.size() > 0  )
                {
                    Display.getDisplay(m_midlet).setCurrent((Displayable)m_formStack.get(m_formStack.size() - 1));
                    MicroUtils.menuVisibilityController((AndroidMidlet) getMIDlet(), (Form)m_formStack.get(m_formStack.size() - 1));
                }

                if(listener != null) listener.onClose();
            }
        });

        MicroUtils.menuVisibilityController((AndroidMidlet) getMIDlet(), message);
        Display.getDisplay(m_midlet).setCurrent(message);
    }

    /**
     * Unlike displayMessage, this remembers the screen that was current at call time and returns
     * to it, casting it to Form for the menu update. The listener must be non-null, and it
     * receives the selected index before the dialog's onHide runs.
     */
    public void displayDialog( final MicroFormDialog dialog, final DialogListener listener )
    {
        showModals = true;
        dialog.onShow();

        final Displayable prev = Display.getDisplay(m_midlet).getCurrent();

        dialog.setCommandListener(new CommandListener() {
            public void commandAction( Command c, Displayable d )
            {
                if (prev != null)
                {
                    Display.getDisplay(m_midlet).setCurrent(prev);
                    MicroUtils.menuVisibilityController((AndroidMidlet) getMIDlet(), (Form)prev);
                }

                listener.onSelected( dialog.getSelected() );
                dialog.onHide();
            }
        });

        MicroUtils.menuVisibilityController((AndroidMidlet) getMIDlet(), dialog);
        Display.getDisplay(m_midlet).setCurrent( dialog );
    }

    /**
     * Pops the top form only while more than one remains, so the root is never removed. With a
     * single form, that form is simply shown again with onShow and navigation re-enabled.
     */
    public void displayPrevious()
    {
        showModals = true;
        synchronized (m_formStack)
        {
            if (m_formStack.size() > 1)
            {
                MicroClientForm form = (MicroClientForm) m_formStack.get( m_formStack.size() - 1 );
                form.onHide();
                m_formStack.remove( form );
            }

            MicroClientForm form = (MicroClientForm) m_formStack.get( m_formStack.size() - 1 );
            form.onShow();
            form.enableNavigation();

            MicroUtils.menuVisibilityController((AndroidMidlet) getMIDlet(), form);
            Display.getDisplay(m_midlet).setCurrent(form);
        }
    }

    /**
     * Drops every form above the root without calling onHide on them, then shows the root. The
     * stack must hold at least one form.
     */
    public void displayRootForm()
    {
        showModals = true;
        synchronized (m_formStack)
        {
            while (m_formStack.size() > 1)
            {
                m_formStack.remove( m_formStack.size() - 1 );
            }

            Display.getDisplay(m_midlet).setCurrent((Displayable) m_formStack.get(m_formStack.size() - 1));
            MicroUtils.menuVisibilityController((AndroidMidlet) getMIDlet(), (Form)m_formStack.get(m_formStack.size() - 1));
            ((MicroClientForm) m_formStack.get(m_formStack.size() - 1)).enableNavigation();
        }
    }

    /**
     * Releases any thread blocked in displayModally and turns off further modals until the next
     * navigation call. The client context is cast to AndroidMidlet to close an options menu, so
     * that context must be one.
     */
    public void cancelModals()
    {
        synchronized ( this )
        {
            Displayable current = Display.getDisplay(m_midlet).getCurrent();
            if (current instanceof MicroClientForm)
            {
                AndroidMidlet midlet = (AndroidMidlet) getClientContext();
                midlet._getMidletBridge().closeOptionsMenu();
            }

            showModals = false;
            m_modalReleased = true;
            notify();
        }
    }

    /**
     * Blocks the caller until the form's command listener or cancelModals sets the release flag
     * and notifies. That release runs on another thread, so the thread that handles commands must
     * not be the one waiting here. When showModals is false the method returns at once without
     * showing anything.
     */
    public void displayModally(final ModalForm form)
    {
        if (showModals)
        {
            // Marked before the form is shown so the delayed-processing thread stops showing its
            // wait message while this modal is up.
            isOtherModalOpened = true;
            synchronized (this) {
                // Resets any release left over from an earlier cancelModals; otherwise the wait
                // loop below would end at once.
                m_modalReleased = false;
            }
            System.out.println("Displaying Modal!");
            form.onShow();
            Display.getDisplay(m_midlet).setCurrent(form);
            form.setCommandListener(new CommandListener() {
                public void commandAction(Command c, Displayable d) {
                    synchronized (MicroClientGUI.this) {

                        if (m_formStack.size() > 0) {
                            MicroClientForm orig = (MicroClientForm) m_formStack.get(m_formStack.size() - 1);
                            Display.getDisplay(m_midlet).setCurrent(orig);
                            MicroUtils.menuVisibilityController((AndroidMidlet) getMIDlet(), orig);
                        }

                        form.onHide();
                        isOtherModalOpened = false;
                        m_modalReleased = true;
                        MicroClientGUI.this.notify();
                    }
                }
            });
            MicroUtils.menuVisibilityController((AndroidMidlet) getMIDlet(), form);
            try {
                synchronized (this) {
                    // The loop guards against waking up without the flag set. An interrupt ends
                    // the wait silently, just as a release does.
                    while (!m_modalReleased) {
                        wait();
                    }
                }
            } catch (InterruptedException e1) {
            }

            System.out.println("Modal released!");
        }
    }

    /**
     * Starts the worker and the display thread together with no delay between them. If the worker
     * finishes and clears the flag before the other thread gets the monitor, the processing form
     * never appears. If the task throws, the worker ends before clearing the flag or restoring the
     * top form.
     */
    public void runTask(final String processingMessage, final Runnable task )
    {
        m_showProcessing = true;
        Thread timer = new Thread(new Runnable() {
            public void run() {
                synchronized (MicroClientGUI.this) {

                    if (m_showProcessing) {
                        MicroFormProcessing processing = new MicroFormProcessing();
                        processing.setMessage(processingMessage, null);

                        Display.getDisplay(m_midlet).setCurrent(processing);
                    }
                }
            }
        });

        Thread worker = new Thread(new Runnable() {
            public void run() {
                task.run();
                synchronized (MicroClientGUI.this) {
                    m_showProcessing = false;
                    if (m_formStack.size() > 0) {
                        // With an empty stack nothing replaces the processing form, and it stays
                        // on screen.
                        Display.getDisplay(m_midlet).setCurrent((Displayable) m_formStack.get(m_formStack.size() - 1));
                    }
                }
            }
        });

        worker.start();
        timer.start();
    }

    public int getScreenWidth()
    {
        return Display.getScreenWidth();
    }

    public int getScreenHeight()
    {
        return Display.getScreenHeight();
    }

    public void displayHome()
    {
        MicroFormTaskList taskList = new MicroFormTaskList( getClientContext() );
        displayAsRoot( taskList );
    }

    /**
     * Rebuilds the stack as a fresh task list under the response list, so going back from the
     * survey lands on the task list. The clear and add happen outside the stack's lock.
     */
    public void displaySurveyHome(Task task)
    {
        MicroFormTaskResponseList responseList = new MicroFormTaskResponseList(getClientContext(), task);
        m_formStack.clear();
        MicroFormTaskList tasks = new MicroFormTaskList(getClientContext());
        m_formStack.add(tasks);
        display(responseList);
    }

    public void displayForm(SODAForm form)
    {
        MicroFormQuestion frmQuestion = new MicroFormQuestion( getClientContext(), form);
        displayAsRoot( frmQuestion );
    }

    /**
     * Reads the result only after the modal is released. If modals were cancelled or turned off,
     * it returns whatever getAccepted holds for a form the user may never have answered.
     */
    public boolean displayLicenseModally()
    {
        System.out.println("Displaying license modally");
        MicroFormLicense license = new MicroFormLicense( getClientContext(), false);
        displayModally(license);
        return license.getAccepted();
    }

    public void displayLanguagesModally()
    {
        System.out.println("Displaying languages modally");
        MicroFormLanguage languages = new MicroFormLanguage(getClientContext());
        displayModally( languages );
    }

    /**
     * Returns the id unchanged; no lookup is done here.
     */
    public String getString(String id)
    {
        return id;
    }

    public void displayWaitMessage(String message)
    {
        displayProcessing(message);
    }

    public void displayInfoMessageModally(String message)
    {
        MicroFormMessage modal = new MicroFormMessage( getClientContext(), message, ImageCache.getMessageInfoIcon());
        displayModally( modal );
    }

    public void displayWarningMessageModally(String message)
    {
        MicroFormMessage modal = new MicroFormMessage( getClientContext(), message, ImageCache.getMessageWarningIcon());
        displayModally( modal );
    }

    public void displayErrorMessageModally(String message)
    {
        MicroFormMessage modal = new MicroFormMessage( getClientContext(), message, ImageCache.getMessageErrorIcon());
        displayModally( modal );
    }

    public void displaySyncStart()
    {
        displayProcessing("Syncing...");
    }

    /**
     * Progress is applied only when a processing form is on screen; otherwise the value is
     * dropped.
     */
    public void updateSyncProgress(int progress)
    {
        Displayable current = Display.getDisplay(m_midlet).getCurrent();
        if (current instanceof MicroFormProcessing)
        {
            MicroFormProcessing processing = (MicroFormProcessing)current;
            processing.updateProgressBar(progress);
        }
    }

    /**
     * Failed counts also count as changes, so nothing is shown only when all six counts are zero.
     * For example, 3 responses uploaded and 1 project failed give a header chosen by the error
     * case, then a line per non-zero count with the 3 before the 1, then a closing line and a
     * two-option dialog with option 0 preselected.
     */
    public void displaySyncConfirmation(int responsesUploaded, int responsesFailed, int projectsDownloaded, int projectsFailed ,
                                        int responsesDownloaded, int responsesDownloadFailed)
    {
        boolean syncErrors = (responsesFailed + projectsFailed + responsesDownloadFailed)>0;
        boolean syncChanges = (responsesUploaded + responsesFailed + projectsDownloaded +
                projectsFailed + responsesDownloaded + responsesDownloadFailed)>0;

        StringBuffer buf = new StringBuffer();

        if (syncChanges)
        {
            if (syncErrors)
                buf.append(Locale.get(341)+"\n");
            else buf.append(Locale.get(347) + "\n");


            if (responsesUploaded>0)
            {
                 buf.append("\n"+Locale.get(349)+" ");
                 buf.append(responsesUploaded);
            }
            if (projectsDownloaded>0)
            {
                 buf.append("\n"+Locale.get(348)+" ");
                 buf.append(projectsDownloaded);
            }
            if (responsesDownloaded>0)
            {
                 buf.append("\n"+Locale.get(345)+" ");
                 buf.append(responsesDownloaded);
            }

            if (responsesFailed>0)
            {
                 buf.append("\n"+Locale.get(344)+" ");
                 buf.append(responsesFailed);
            }
            if (projectsFailed>0)
            {
                 buf.append("\n"+Locale.get(343)+" ");
                 buf.append(projectsFailed);
            }
            if (responsesDownloadFailed>0)
            {
                 buf.append("\n"+Locale.get(346)+" ");
                 buf.append(responsesDownloadFailed);
            }

            if (syncErrors)
            {
                buf.append("\n"+Locale.get(342));
                String[] options = {Locale.get(285),Locale.get(225)};
                // The sync log is saved before the dialog blocks, so it is already stored if the
                // user picks the second option and the communication log form opens.
                getClientContext().getSyncManager().forceSaveSyncLog();

                MicroFormDialog dialog = new MicroFormDialog(getClientContext(),buf.toString(),options,0,ImageCache.getMessageWarningIcon());
                displayModally(dialog);
                // Index 1 is the second entry of the options array; any other choice, including a
                // cancelled modal, skips the log.
                if (dialog.getSelected() == 1)
                {
                    MicroFormCommLog log = new MicroFormCommLog(getClientContext());
                    displayModally(log);
                }

            }
            else displayInfoMessageModally(buf.toString());
        }
    }

    /**
     * These progress callbacks all show the same message, and the project, file and revision
     * arguments are not used.
     */
    public void displayCheckingDeviceCertificate()
    {
        displayProcessing(Locale.get(325));
    }

    public void displayDownloadingInvites()
    {
        displayProcessing(Locale.get(325));
    }

    public void displayDownloadingTask()
    {
        displayProcessing(Locale.get(325));
    }

    public void displayDownloadingTasks()
    {
        displayProcessing(Locale.get(325));
    }

    public void displayDownloadingProjectFile( Project project, ProjectFile file )
    {
        displayProcessing(Locale.get(325));
    }

    public void displayDownloadingCategories( ProjectRevision projectRevision )
    {
        displayProcessing(Locale.get(325) );
    }

    public void displayDownloadingUserInterface( ProjectRevision projectRevision )
    {
        displayProcessing(Locale.get(325) );
    }

    public void displayDownloadingVariables( ProjectRevision projectRevision)
    {
        displayProcessing(Locale.get(325) );
    }

    /**
     * The response's name is passed as the argument of the localized progress text.
     */
    public void displayUploadingResponse( Response response )
    {
        String arg = response.getName();
        displayProcessing( Locale.get( 11, arg));
    }

    /**
     * After the initial delay, the thread checks its flags every PROCESSING_FORM_DELAY ms until
     * skipDelayedProcessing is called. It shows the wait message once, and it clears its own shown
     * flag while another modal is open, so the message comes back after that modal closes. Example
     * with a delay of 500: shown at 500, modal opened at 1200, flag cleared at 1500, modal closed
     * at 2000, shown again at 2500.
     */
    public void displayDelayedProcessing(final int delayInMilli)
    {
        skipDelayedProcessDialog = false;
        // Cleared here so that a modal flag left set by an earlier modal that was cancelled does
        // not suppress the wait message.
        isOtherModalOpened = false;
        Thread thread = new Thread(){
            public void run() {
                try {
                    sleep(delayInMilli);
                    while (!skipDelayedProcessDialog)
                    {
                        if(!isOtherModalOpened && !isDelayedProcessingOpened) {
                            displayWaitMessage(Locale.get(102));
                            isDelayedProcessingOpened = true;
                        }

                        if (isOtherModalOpened && isDelayedProcessingOpened){
                            isDelayedProcessingOpened = false;
                        }

                        sleep(PROCESSING_FORM_DELAY);
                    }
                } catch (InterruptedException e) {
                }

            }
        };
        thread.start();
    }

    /**
     * Stops the polling thread at its next check, up to PROCESSING_FORM_DELAY ms later. It does
     * not remove a wait message that is already on screen.
     */
    public void skipDelayedProcessing()
    {
        skipDelayedProcessDialog = true;
        isDelayedProcessingOpened = false;
    }


    /**
     * When a processing form is already current, only its text is changed. This keeps that form,
     * and any progress already shown in it, instead of creating a new one.
     */
    public void displayProcessing(String message)
    {
        if (Display.getDisplay( m_midlet ).getCurrent() instanceof MicroFormProcessing)
        {
            MicroFormProcessing processing = (MicroFormProcessing) Display.getDisplay( m_midlet ).getCurrent();
            processing.setMessage(message);
            MicroUtils.menuVisibilityController((AndroidMidlet) getMIDlet(), processing);
        }
        else
        {
            MicroFormProcessing processing = new MicroFormProcessing();
            processing.setMessage(message);
            Display.getDisplay( m_midlet ).setCurrent( processing );
            MicroUtils.menuVisibilityController((AndroidMidlet) getMIDlet(), processing);
        }
    }


    /**
     * The number formatter keeps the limit's fractional part, while the string, set and rank
     * variants below format their limits as integers.
     */
    public void displayValidationErrorMaxNumeric( SODAVar var )
    {
        NumberFormat df = DecimalFormat.getNumberInstance();
        String arg = df.format(var.getVariableRef().getMax());

        displayValidationError( var, Locale.get( 12, arg));
    }

    public void displayValidationErrorMinNumeric( SODAVar var )
    {
        NumberFormat df = DecimalFormat.getNumberInstance();
        String arg = df.format(var.getVariableRef().getMin());
        displayValidationError( var, Locale.get(13, arg));
    }

    public void displayValidationErrorMaxString( SODAVar var )
    {
        // an integer format
        NumberFormat df = DecimalFormat.getIntegerInstance();
        String arg = df.format(var.getVariableRef().getMax());

        displayValidationError( var, Locale.get(14, arg));
    }

    public void displayValidationErrorMinString( SODAVar var )
    {
        // an integer format
        NumberFormat df = DecimalFormat.getIntegerInstance();
        String arg = df.format(var.getVariableRef().getMin());

        displayValidationError( var, Locale.get(15, arg));
    }

    public void displayValidationErrorMaxSet( SODAVar var )
    {
        // an integer format
        NumberFormat df = DecimalFormat.getIntegerInstance();
        String arg = df.format(var.getVariableRef().getMax());

        displayValidationError( var, Locale.get(18, arg));
    }

    /**
     * The minimum is passed in by the caller here and in displayValidationErrorMinRank, not read
     * from the variable reference as the other variants do.
     */
    public void displayValidationErrorMinSet( SODAVar var, double min )
    {
        // an integer format
        NumberFormat df = DecimalFormat.getIntegerInstance();
        String arg = df.format(min);

        displayValidationError( var, Locale.get(19, arg));
    }

    public void displayValidationErrorMaxRank( SODAVar var )
    {
        // an integer format
        NumberFormat df = DecimalFormat.getIntegerInstance();
        String arg = df.format(var.getVariableRef().getMax());
        displayValidationError( var, Locale.get(16, arg));
    }

    public void displayValidationErrorMinRank( SODAVar var, double min )
    {
        // an integer format
        NumberFormat df = DecimalFormat.getIntegerInstance();
        String arg = df.format(min);
        displayValidationError( var, Locale.get(17, arg));
    }

    /**
     * Requires the top form to be a MicroFormQuestion; the cast fails otherwise. Focus is moved to
     * the missing variable before the warning appears.
     */
    public void displayValidationErrorMissing( SODAVar var )
    {
        MicroFormQuestion current = (MicroFormQuestion) m_formStack.get(m_formStack.size() - 1);
        current.setFocusedVar( var );
        displayValidationError( var, Locale.get(355));
    }

    /**
     * Shows the warning inside the current top form through showModal rather than through the
     * Display, and hides it again on any command. The var argument is not used here.
     */
    private void displayValidationError(SODAVar var, String message)
    {
        final MicroClientForm prev = (MicroClientForm) m_formStack.get(m_formStack.size() - 1);
        MicroFormMessage frm = new MicroFormMessage( getClientContext(), message, ImageCache.getMessageWarningIcon());
        prev.showModal( frm, new CommandListener() {
            public void commandAction( Command c, Displayable d )
            {
                prev.hideModal();
            }
        });
    }

    /**
     * Over-quota and removed tasks share the same message.
     */
    public void displayTaskOverQuota()
    {
        displayInfoMessageModally( Locale.get(243) );
    }

    public void displayTaskRemoved()
    {
        displayInfoMessageModally( Locale.get(243) );
    }

    /**
     * Decodes the whole byte array as one image, so res must be non-null and hold complete image
     * data. The call blocks like any other modal.
     */
    public void displayImage( String title, String message, byte[] res )
    {
        de.belrovo.polish.android.lcdui.Image image =
                de.belrovo.polish.android.lcdui.Image.createImage( res, 0, res.length );

        MicroFormMessage frm = new MicroFormMessage(getClientContext(), message, image);
        displayModally( frm );
    }

    /**
     * A listener for the button selected in a dialog.
     */

    public interface DialogListener
    {
        /**
         * Method to respond to dialog selected button id.
         * @param id The id of the selected button.
         */

        void onSelected( int id );
    }

    /**
     * Called by displayMessage after the stack's top form has been restored.
     */
    public interface MessageListener
    {
        void onClose();
    }


    /**
     * Removes the current form from the stack
     */
    public void removeForm()
    {
       // Pops the top entry without calling onHide and without changing the screen. Fails on an
       // empty stack.
       m_formStack.remove(m_formStack.size() - 1);
    }


    /**
     * MessageSurveyCodeListener is a SurveyCodeListener which will respond to
     * sync events with no GUI attached interaction, and display a message dialog
     * to the user with brief information of what happened.
     */

    public static abstract class MessageSurveyCodeListener extends MessageSyncListener implements SurveyCodeEvent.SurveyCodeListener
    {
        /**
         * Creates the SurveyCodeListener.
         * @param clientGUI The GUI.
         */

        public MessageSurveyCodeListener( MicroClientGUI clientGUI )
        {
            super( clientGUI );
        }

        /**
         * Each handler blocks the sync callback's thread until the user dismisses the message,
         * because displayModally waits.
         */
        public void onOverQuota()
        {
            m_clientGUI.displayWarningMessageModally( Locale.get( 27));
        }

        public void onDoesNotExist()
        {
            m_clientGUI.displayWarningMessageModally( Locale.get( 26));
        }

        public void onExpired()
        {
            m_clientGUI.displayErrorMessageModally( Locale.get( 24));
        }
    }


    /**
     * MessageSyncListener is a SyncListener which will respond to sync events
     * with no GUI attached interaction, and display a message dialog to the
     * user with brief information of what happened.
     */

    public static abstract class MessageSyncListener implements SyncEvent.SyncListener
    {
        /**
         * Package-visible so the survey-code subclass can reach the GUI.
         */
        MicroClientGUI m_clientGUI;

        /**
         * Creates the SyncListener.
         * @param clientGUI The GUI.
         */

        public MessageSyncListener( MicroClientGUI clientGUI )
        {
            m_clientGUI = clientGUI;
        }

        public void onLoginError()
        {
            m_clientGUI.displayWarningMessageModally( Locale.get( 21 ));
        }

        /**
         * EOFException is matched by exact class name, so a subclass of it falls through to the
         * later branches. The log entry and the return home in each branch run only after the
         * modal message has been dismissed. Only the last branch leaves the current screen in
         * place.
         */
        public void onConnectionError( IOException e )
        {
            if (e.getClass().getName().equals("java.io.EOFException")) {
                m_clientGUI.displayWarningMessageModally( Locale.get( 341 ) + " " + Locale.get(342));
                m_clientGUI.getClientContext().getSyncManager().setSyncLog("Client sync failed with error:", e);
                m_clientGUI.displayHome();
            } else if (e instanceof ServerUnavailableException) {
                m_clientGUI.displayWarningMessageModally(e.getMessage());
                m_clientGUI.getClientContext().getSyncManager().setSyncLog("Client sync failed with I/O error:", e);
                m_clientGUI.displayHome();
            } else {
                m_clientGUI.displayErrorMessageModally( Locale.get( 22 ));
                m_clientGUI.getClientContext().getSyncManager().setSyncLog("Client sync failed with I/O error:", e);
            }
        }

        /**
         * Logs after the user dismisses the error, since the message call blocks.
         */
        public void onSyncError( Exception e )
        {
            m_clientGUI.displayErrorMessageModally( Locale.get( 22 ));
            m_clientGUI.getClientContext().getSyncManager().setSyncLog("Client sync failed with error:", e);
        }

        /**
         * Performs task at successful completion of sync.
         */

        public abstract void onFinish();
    }


    /**
     * MessageLoginTestListener is a LoginTestListener which will respond to login
     * test events with no GUI attached interaction, and display a message dialog
     * to the user with brief information of what happened.
     */

    public static abstract class MessageLoginTestListener implements LoginTestEvent.LoginTestListener
    {
        /**
         * Holds the GUI that every handler below shows its messages through.
         */
        MicroClientGUI m_clientGUI;

        /**
         * Creates the LoginTestListener.
         * @param clientGUI The GUI.
         */

        public MessageLoginTestListener( MicroClientGUI clientGUI )
        {
            m_clientGUI = clientGUI;
        }

        public void onLoginError()
        {
            m_clientGUI.displayWarningMessageModally( Locale.get( 21 ));
        }

        /**
         * Unlike the sync listener, there is no end-of-stream branch. A server-unavailable error
         * shows the server's own message and returns home, while any other error keeps the current
         * screen.
         */
        public void onConnectionError( Exception e )
        {
            if (e instanceof ServerUnavailableException) {
                m_clientGUI.displayWarningMessageModally(e.getMessage());
                m_clientGUI.getClientContext().getSyncManager().setSyncLog("Client sync failed with I/O error:", e);
                m_clientGUI.displayHome();
            } else {
                m_clientGUI.displayErrorMessageModally( Locale.get( 18 ));
                m_clientGUI.getClientContext().getSyncManager().setSyncLog("Client sync failed with I/O error:", e);
            }
        }

        /**
         * Performs task at successful completion of the login test.
         */

        public abstract void onFinish();
    }
}
