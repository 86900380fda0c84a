/*
 * Collects a username and password, tests them against the server and, on success, syncs and shows
 * the home screen. onShow pre-fills the fields from the client device unless the user is anonymous
 * and hasRealTasks finds no real task. Pressing login disables the buttons, validates the input,
 * stores changed credentials and queues a LoginTestEvent. When that test finishes, its listener
 * wipes project data and resets alarms if the login changed, then queues a SyncEvent. Each exit
 * path of that chain calls enableNavigation, and a login error reverts the stored credentials.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.LoginTestEvent;
import com.jaltalor.soda.client.SyncEvent;
import com.jaltalor.soda.client.micro.ui.CharacterValidator;
import com.jaltalor.soda.client.micro.ui.MicroTextField;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.TaskList;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.io.IOException;

public class MicroFormLogin extends MicroClientForm implements ItemCommandListener, CommandListener
{
    private IconCustomItem    btnCancel;
    private IconCustomItem    btnLogin;
    private Command            cmdCancel;
    private Command            cmdLogin;
    private StringItem       strPasswordSet;
    private MicroTextField    txtPassword;
    private MicroTextField    txtUsername;
    private boolean isChangeLogin = false;

    /**
     * The form keeps no restorable state: getState returns null and setState ignores its data.
     */
    @Override
    public byte[] getState()
    {
        return null;
    }

    @Override
    public void setState(byte[] data)
    {
    }

    public MicroFormLogin(ClientContext context)
    {
        super(context, StyleSheet.inputformStyle);
    }

    /**
     * No tasks gives false. Exactly one task gives true unless its ID equals the device's demo
     * task ID. Two or more give true. So a device that holds only the demo task counts as having
     * no real tasks. An IOException from reading the tasks propagates.
     */
    public boolean hasRealTasks() throws IOException
    {
        boolean result = false;
        TaskList tasks = this.getClientContext().getClientDevice().getTasks();
        if (tasks.getNumTasks() == 0)
        {
            result = false;
        }
        else if (tasks.getNumTasks() == 1)
        {
            Task task = (Task) tasks.getTasks().nextElement();
            if (task.getTaskID() == this.getMicroClientDevice().getDemoTaskID())
                result = false;
            else
                result = true;
        }
        else
        {
            result = true;
        }
        return result;
    }

    public void onShow()
    {
        setTitle( Locale.get( 67 ) );

        this.cmdLogin = new Command( Locale.get( 78 ), Command.OK, 1 );
        this.cmdCancel = new Command( Locale.get( 71 ), Command.BACK, 2 );

        Image loginImage = ImageCache.loadScaledImage( "user" );
        Image cancelImage = ImageCache.loadScaledImage( "cancel" );

        append( Locale.get( 64 ), StyleSheet.defaultformtextStyle );
        try
        {
            String username = this.getClientContext().getClientDevice().getUsername();
            String password = this.getClientContext().getClientDevice().getPassword();
            // An anonymous user with no real task gets empty fields instead of the stored
            // credentials.
            if (this.getClientContext().getClientDevice().isAnonUser() && !hasRealTasks())
            {// clear the entries;
                username = null;
                password = null;
            }

            append( "" );
            // Both fields hold at most 100 characters, and each inserted character is checked by
            // the field's validator.
            this.txtUsername = new MicroTextField( Locale.get( 68 ), username, 100, new UsernameValidator(), false, true, StyleSheet.textfielditemStyle );
            append( this.txtUsername );

            this.txtPassword = new MicroTextField( Locale.get( 65 ), password, 100, new PasswordValidator(), true, true, StyleSheet.textfielditemStyle );
            append( txtPassword );
        }
        catch( IOException ex )
        {
            // Reached if reading the stored credentials or tasks fails: the literal text Error is
            // shown and both fields start empty.
            append( "Error" );
            this.txtUsername = new MicroTextField( Locale.get( 68 ), null, 100, new UsernameValidator(), false, true, StyleSheet.textfielditemStyle );
            append( this.txtUsername );

            this.txtPassword = new MicroTextField( Locale.get( 65 ), null, 100, new PasswordValidator(), true, true, StyleSheet.textfielditemStyle );
            append( txtPassword );
        }
        
        append( "" );

        Container actionsContainer = new Container( false, StyleSheet.centerokcancelbuttoncontainerStyle );
        btnLogin = new IconCustomItem( Locale.get( 78 ), loginImage, StyleSheet.iconbuttonStyle );
        btnLogin.setDefaultCommand( cmdLogin );
        actionsContainer.add( btnLogin );

        btnCancel = new IconCustomItem( Locale.get( 71 ), cancelImage, StyleSheet.iconbuttonStyle );
        btnCancel.setDefaultCommand( cmdCancel );
        actionsContainer.add( btnCancel );

        append( UiAccess.cast( actionsContainer ) );

        // The commands are also added to the form, with this form as its listener, so login and
        // cancel are handled by commandAction(Command, Displayable).
        this.addCommand( cmdLogin );
        this.addCommand( cmdCancel );
        setCommandListener( this );
    }

    public void onHide()
    {
        this.deleteAll();
    }

    /**
     * Item commands are ignored; the buttons here get no item command listener.
     */
    public void commandAction( Command cmd, Item item )
    {
    }

    public void commandAction(Command cmd, Displayable displayable)
    {
        // The buttons are disabled first so a second press can't start another login while this
        // one runs. Each branch below re-enables them, either directly or from a listener
        // callback.
        disableNavigation();

        if( cmd == cmdLogin )
        {
            
            // Both values are trimmed before checking. Empty input, or input that
            // GeneralUtils.isStringURLSafe rejects, shows the localized warning and re-enables the
            // buttons without touching the stored credentials.
            String username = txtUsername.getString().trim();
            String password = txtPassword.getString().trim();

            if( username.length() == 0 || password.length() == 0 || !GeneralUtils.isStringURLSafe( username ) || !GeneralUtils.isStringURLSafe( password ) )
            {
                MicroFormMessage warning = new MicroFormMessage( getClientContext(), Locale.get( 20 ), ImageCache.getMessageWarningIcon() );
                getMicroClientGUI().displayMessage(warning, null);
                enableNavigation();
            }
            else
            {
                try
                {
                    // Null stored credentials compare as empty strings. The username is compared
                    // ignoring case and the password exactly. Stored bob/x1 with typed Bob/x1 is
                    // no change, but typed bob/X1 is a change. Only a change saves the new values
                    // and sets isChangeLogin.
                    String currentUsername = "";
                    String currentPassword = "";
                    isChangeLogin = false;

                    if (getClientContext().getClientDevice().getUsername() != null)
                    {
                        currentUsername = getClientContext().getClientDevice()
                                .getUsername();
                    }

                    if (getClientContext().getClientDevice().getPassword() != null)
                    {
                        currentPassword = getClientContext().getClientDevice()
                                .getPassword();
                    }

                    if (!username.equalsIgnoreCase(currentUsername) || !password.equals(currentPassword))
                    {
                        getClientContext().getClientDevice().setUsername(username);
                        getClientContext().getClientDevice().setPassword(password);
                        isChangeLogin = true;
                    }

                    // Copied to a final local so the anonymous listeners below read the value from
                    // when this login started.
                    final boolean changeLogin = isChangeLogin;

                    getClientContext().getClientEngine().queueEvent(new LoginTestEvent((new MicroClientGUI.MessageLoginTestListener(getMicroClientGUI())
                    {
                        // A failed login test restores the previous credentials through
                        // revertUsernameAndPassword. Navigation is re-enabled whether or not that
                        // restore succeeds.
                        public void onLoginError()
                        {
                            super.onLoginError();
                            try
                            {
                                ((MicroClientDevice)getClientContext().getClientDevice()).revertUsernameAndPassword();
                                enableNavigation();
                            }
                            catch (IOException e)
                            {// TODO A better way to notify user?
                                System.out.println("Unable to update setting with previous user's name and password");
                                enableNavigation();
                            }
                        }

                        public void onConnectionError(Exception e)
                        {
                            super.onConnectionError(e);
                            try
                            {
                                ((MicroClientDevice)getClientContext().getClientDevice()).revertUsernameAndPassword();
                                enableNavigation();
                            }
                            catch (IOException ioex)
                            {
                                System.out.println("Unable to update setting with previous user's name and password");
                                enableNavigation();
                            }
                        }

                        // Runs after a successful login test. For a changed login, project data is
                        // deleted and the alarm manager is stopped, cleared of all alarms and
                        // restarted before the sync, so no alarm registered earlier stays
                        // scheduled.
                        public void onFinish()
                        {
                            try
                            {
                                if (changeLogin == true)
                                {
                                    ((MicroClientDevice)getClientContext().getClientDevice()).deleteProjectData();
                                    getClientContext().getAlarmManager().stop();
                                    getClientContext().getAlarmManager().unregisterAllAlarms();
                                    getClientContext().getAlarmManager().start();
                                }

                                getClientContext().getClientEngine().queueEvent(new SyncEvent((new MicroClientGUI.MessageSyncListener(getMicroClientGUI())
                                {
                                    // During the sync only a login error reverts the credentials.
                                    // Connection and sync errors just re-enable navigation and
                                    // leave the new credentials stored.
                                    public void onLoginError()
                                    {
                                        super.onLoginError();
                                        try
                                        {
                                            ((MicroClientDevice)getClientContext().getClientDevice()).revertUsernameAndPassword();
                                            enableNavigation();
                                        }
                                        catch (IOException ioex)
                                        {
                                            System.out.println("Unable to update setting with previous user's name and password");
                                            enableNavigation();
                                        }
                                    }

                                    public void onConnectionError(IOException e)
                                    {
                                        super.onConnectionError(e);
                                        enableNavigation();
                                    }

                                    public void onSyncError(Exception e)
                                    {
                                        super.onSyncError(e);
                                        enableNavigation();
                                    }

                                    // A finished sync records the credentials with
                                    // updatePreviousUsernameAndPassword, then shows home and
                                    // re-enables the buttons.
                                    public void onFinish()
                                    {
                                        ((MicroClientDevice)getClientContext().getClientDevice()).updatePreviousUsernameAndPassword();
                                        getMicroClientGUI().displayHome();
                                        enableNavigation();
                                    }

                                })));
                            }
                            catch (IOException ex)
                            {
                                // An IOException in this block is printed and only re-enables the
                                // buttons, so the home screen is not shown.
                                System.out.println("Removing Tasks Fail: \n " + ex.toString());
                                enableNavigation();
                            }
                        }
                    })));
                }
                catch (IOException e3)
                {
                    // Reached when reading or saving the credentials throws. This error text is
                    // fixed English, not a localized string.
                    MicroFormMessage error = new MicroFormMessage( getClientContext(), "Failed to save username and password", ImageCache.getMessageErrorIcon() );
                    getMicroClientGUI().displayMessage(error, null);
                    enableNavigation();
                }
            }
        }
        else if( cmd == cmdCancel )
        {
            // Cancel returns to the previous screen and leaves the stored credentials unchanged.
            getMicroClientGUI().displayPrevious();
            enableNavigation();
        }
    }

    /**
     * Returns the cancel command, which is null until onShow has run.
     */
    public Command dismiss()
    {
        return this.cmdCancel;
    }

    private static class PasswordValidator implements CharacterValidator
    {
        /**
         * Accepts only printable ASCII from 33 (!) to 126 (~), so spaces and control characters
         * can't be entered. The position and current text are ignored.
         */
        public boolean validateCharacter( char insertChar, int pos, String text )
        {
            return insertChar >= 33 && insertChar <= 126;
        }
    }

    private static class UsernameValidator implements CharacterValidator
    {
        public boolean validateCharacter( char insertChar, int pos, String text )
        {
            // Same character rule as PasswordValidator.
            return insertChar >= 33 && insertChar <= 126;
        }
    }

    @Override
    public void enableNavigation()
    {
        // Restores the default commands that disableNavigation cleared. Both methods need onShow
        // to have created the buttons.
        this.btnLogin.setDefaultCommand( this.cmdLogin );
        this.btnCancel.setDefaultCommand( this.cmdCancel ); 
    }

    @Override
    public void disableNavigation()
    {
        this.btnLogin.setDefaultCommand( null );
        this.btnCancel.setDefaultCommand( null ); // clearing the default commands keeps the buttons from firing
    }
}
