/*
 * Android entry point that builds and wires the SODA client. On the first launch startApp creates
 * the GUI, device, data source, download manager, media and sync managers, engine and alarm
 * manager; on later calls it resumes them. pauseApp and quitApp set system alarms, and pauseApp
 * also pauses downloads. A launch by remote request skips alarm handling and processes the
 * requested action instead. The components reach the rest of the client through the ClientContext
 * getters, and screen metrics are kept in statics for other classes.
 */
package com.jaltalor.soda.client.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.jaltalor.soda.client.Alarm;
import com.jaltalor.soda.client.ClientAlarmManager;
import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientDataSource;
import com.jaltalor.soda.client.ClientDevice;
import com.jaltalor.soda.client.ClientEngine;
import com.jaltalor.soda.client.ClientGUI;
import com.jaltalor.soda.client.ClientSyncManager;
import com.jaltalor.soda.client.MultiMediaManager;
import com.jaltalor.soda.client.SaveResponseEvent;
import com.jaltalor.soda.client.SyncEvent;
import com.jaltalor.soda.client.micro.ImageCache;
import com.jaltalor.soda.client.micro.MicroAlarmReceiver;
import com.jaltalor.soda.client.micro.MicroClientDevice;
import com.jaltalor.soda.client.micro.MicroClientGUI;
import com.jaltalor.soda.client.micro.MicroFormMessage;
import com.jaltalor.soda.client.micro.MicroFormSplash;

import de.belrovo.polish.android.midlet.MIDlet;
import de.belrovo.polish.android.midlet.MIDletStateChangeException;
import de.belrovo.polish.ui.Display;

import java.io.IOException;

public class AndroidMidlet extends MIDlet implements ClientContext {
    ClientEngine m_clientEngine;
    AndroidClientDevice m_clientDevice;
    MicroClientGUI m_clientGUI;
    ClientAlarmManager m_alarmManager;
    AndroidDataSource m_dataSource;
    AndroidMultiMediaManager m_mediaManager;
    AndroidSyncManager m_syncManager;
    private AndroidRemoteLaunchManager m_remoteLauncher;


    AndroidDownloadManager downloadManager;

    MicroAlarmReceiver m_receiver;

    /**
     * Static, so all instances in the process share it; startApp uses m_paused and isAppStarted to
     * choose between first-time setup and resume.
     */
    private static boolean m_paused = false;
    private static int m_dpi = 0;
    private static int m_width = 0;
    private static int m_height = 0;

    protected static boolean isAppStarted = false;

    /**
     * Reads the TASK, ALARM and REMINDER extras of the launching intent; a positive TASK id looks
     * up the alarm and, when REMINDER is present, its reminder. Any exception is logged rather
     * than stopping start-up.
     */
    private void checkForAlarm()
    {
        try
        {
            // Alarm check
            Bundle b = _getMidletBridge().getIntent().getExtras();

            if (b != null)
            {
                // The default of 0 means a missing TASK extra skips the lookup.
                final int taskid = b.getInt("TASK",0);
                final String name = b.getString("ALARM");
                final String reminder = b.getString("REMINDER");

                Log.d("SODA", "CheckForAlarm(): Alarm (" + taskid + " " + name
                    + " " + reminder + ")");

                if (taskid > 0)
                {

                    Alarm alarm = m_alarmManager.getAlarm(taskid,name);

                    if (alarm != null)
                    {
                      Log.d("SODA", "CheckForAlarm(): Alarm found!");

                        if (reminder != null)
                        {
                            m_alarmManager.getReminder(alarm,reminder);
                        }
                      Log.d("SODA", "Alarm detected on startup!");
                    }
                }
            }

        }
        catch (Exception ex)
        {
            Log.e("SODA", "Error checking for alarms",ex);
        }
    }

    public boolean isPaused() {
        return m_paused;
    }

    public static int getScreenDpi() {
        return m_dpi;
    }

    public static int getScreenWidth() {
        return m_width;
    }

    public static int getScreenHeight() {
        return m_height;
    }

    protected void startApp() throws MIDletStateChangeException {

        // The context is the bridge activity; it is cast to Activity below to reach the window
        // manager.
        final Context context = _getMidletBridge();

        m_remoteLauncher = new AndroidRemoteLaunchManager(this);

        // Store DPI
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // DPI, width and height are refreshed on every startApp, resumes included.
        m_dpi = metrics.densityDpi;

        // Store screen size
        m_width = ((Activity) context).getWindowManager()
                .getDefaultDisplay().getWidth();

        m_height = ((Activity) context).getWindowManager()
                .getDefaultDisplay().getHeight();


        // Set scroll factor
        AndroidScreenManager.initScrollFactors(context);

        // Create client if necessary
        if (! m_paused && !isAppStarted)
        {
            // Full setup runs only when the app is neither paused nor started before; on any
            // failure the catch shows an error message, and closing that message quits the app.
            try
            {


                int iconId = _getMidletBridge().getResources().getIdentifier("icon_dot_png", "raw", "com.jaltalor.soda.client.micro");

                android.util.Log.d("SODA", "Icon id " + iconId);


                // Start time for the minimum two-second splash enforced below.
                long start = System.currentTimeMillis();
                MicroFormSplash splashScreen = new MicroFormSplash();
                Display.getDisplay(this).setCurrent(splashScreen);


                System.out.println("Bootstrapping SODA for Android");

                // Create client gui
                m_clientGUI = new MicroClientGUI(this, this);

                // Create client device
                m_clientDevice = new AndroidClientDevice(this);
                m_clientDevice.open();

                m_dataSource = new AndroidDataSource(this);


                // Started right away; pauseApp and startApp later pause and resume it.
                downloadManager = new AndroidDownloadManager(context,m_dataSource);
                downloadManager.start();

                // Create multimedia manager
                m_mediaManager = new AndroidMultiMediaManager(this);

                // Create sync manager
                m_syncManager = new AndroidSyncManager(this);

                m_clientEngine = new ClientEngine(this);

                // Create alarm manager
                m_alarmManager = new ClientAlarmManager(this);

                // Clears pending notifications and wakeups for this context before the alarm
                // manager starts.
                m_alarmManager.cancelNotifications(context);
                m_alarmManager.cancelWakeups(context);

                m_clientDevice.checkMigrateOldFiles();

                // Start all commands if launched by normal means
                if (!AndroidRemoteProperties.getInstance().IsLaunchedRemotely )
                {
                    // Alarm start, the alarm check, data migration and the splash delay happen
                    // only on a normal launch; a remote launch goes straight to starting the
                    // engine.
                    m_alarmManager.start();
                    checkForAlarm();

                    boolean dbChanged = m_clientDevice.updateVersion1Data();

                    if (dbChanged) {
                        // A change from the version 1 data migration triggers a sync. With it
                        // queued the engine shows no home at start, so the sync's end does.
                        m_clientEngine.queueEvent(new SyncEvent(new MicroClientGUI.MessageSyncListener(m_clientGUI) {
                            // Each error handler runs the parent's handling and then shows home;
                            // onFinish replaces the parent's handling and only shows home.
                            public void onLoginError() {
                                super.onLoginError();
                                m_clientGUI.displayHome();
                            }

                            public void onConnectionError(IOException e) {
                                super.onConnectionError(e);
                                m_clientGUI.displayHome();
                            }

                            public void onSyncError(Exception e) {
                                super.onSyncError(e);
                                m_clientGUI.displayHome();
                            }

                            public void onFinish() {
                                m_clientGUI.displayHome();
                            }
                        }));
                    }

                    long endTime = System.currentTimeMillis();
                    // Example: if setup took 500 ms the thread sleeps 1500 ms; at 2000 ms or more
                    // it does not sleep.
                    long delta = endTime - start;

                    //Give splash screen at least 2 seconds
                    if (delta < 2000L) {
                        try {
                            Thread.sleep(2000L - delta);
                        } catch (InterruptedException ex) {
                        }
                    }
                }
                // Start engine
                m_clientEngine.start();

                // The second checkForAlarm runs after the engine has started; only a normal launch
                // sets isAppStarted.
                if (!AndroidRemoteProperties.getInstance().IsLaunchedRemotely )
                {
                    // Check for alarms again
                    checkForAlarm();
                    System.out.println("SODA started");
                    isAppStarted = true;
                }
                else
                {
                    // Remote launched: process the requested action unless resuming
                    if (!AndroidRemoteProperties.getInstance().IsResuming)
                    {
                        m_remoteLauncher.processAction();
                    }
                }


            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                System.err.println("Failed to start SODA " + ex.getClass().getSimpleName() + " " + ex.getMessage());

                // Closing this message calls quitApp.
                MicroFormMessage message = new MicroFormMessage(this,
                        "SODA has failed to start", ImageCache.getMessageErrorIcon());
                m_clientGUI.displayMessage(message, new MicroClientGUI.MessageListener() {
                    public void onClose() {
                        quitApp();
                    }
                });
            }
        }
        else
        {
            // Cancel all notifications if they have not yet been cancelled
            m_alarmManager.cancelNotifications(context);
            m_alarmManager.cancelWakeups(context);


            Log.d("SODA", "Cleaning up notifications after returning to foreground.");

            // Resume download manager
            m_paused = false;
            // Clearing m_paused here makes isPaused report false again before downloads resume.
            downloadManager.resumeManager();

            // When a remote launch returns to the foreground, an open response is saved unless
            // resuming, and otherwise quitting is allowed; IsProcessReady is then set and the
            // action processed unless resuming.
            if (AndroidRemoteProperties.getInstance().IsLaunchedRemotely)
            {

                // Save the response if it was open
                if ( m_clientEngine.isResponseOpen() )
                {
                    if ( !AndroidRemoteProperties.getInstance().IsResuming )
                    {
                        m_clientEngine.queueEvent(new SaveResponseEvent(1, ClientEngine.MENU, true));
                    }

                }
                else
                {
                    // Not open, can quit
                    AndroidRemoteProperties.getInstance().IsQuitAvailable = true;
                }
                AndroidRemoteProperties.getInstance().IsProcessReady = true;

                if (!AndroidRemoteProperties.getInstance().IsResuming)
                {
                    m_remoteLauncher.processAction();
                }

            }
        }
    }

    /**
     * System alarms are set and downloads paused before m_paused is raised; a remote launch then
     * quits at once instead of staying in the background.
     */
    protected void pauseApp() {
        final Context context = _getMidletBridge();

        // After a failed start there is nothing to pause.
        if (m_alarmManager == null)
            return;

        // Set system event alarms

        m_alarmManager.setSystemAlarms(context);

        // Pause download manager
        downloadManager.pauseManager();
        m_paused = true;

        // Quit immediately if remote launched
        if (AndroidRemoteProperties.getInstance().IsLaunchedRemotely)
        {
            AndroidRemoteLaunchManager.quitImmediately();
        }

        System.out.println("SODA was paused.");

    }

    /**
     * Destroying the app goes through quitApp, which sets alarms and moves the task back rather
     * than finishing the activity.
     */
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
      quitApp();
    }

    /**
     * On a normal launch the task moves to the back instead of the activity finishing; a remote
     * launch leaves the activity where it is.
     */
    public void quitApp()
    {
        final Context context = _getMidletBridge();

        // A failed start leaves no alarm manager; the app quits all the same.
        if (m_alarmManager != null)
            m_alarmManager.setSystemAlarms(context);

        final Activity activity = _getMidletBridge();


        if (!AndroidRemoteProperties.getInstance().IsLaunchedRemotely)
        {
            // With true, moveTaskToBack works from any activity in the task, not only from its
            // root.
            activity.moveTaskToBack( true /*nonRoot*/);
        }
    }

    /**
     * Returns the bridge activity as a plain Context for components that need system services.
     */
    public Context getMidletBridge() {
        return _getMidletBridge();
    }

    /**
     * Each of these getters returns null until startApp has completed the matching setup step.
     */
    public ClientEngine getClientEngine() {
        return m_clientEngine;
    }

    public ClientDevice getClientDevice() {
        return m_clientDevice;
    }

    public AndroidDownloadManager getDownloadManager() { return downloadManager; }

    public ClientGUI getClientGUI() {
        return m_clientGUI;
    }

    public ClientAlarmManager getAlarmManager() {
        return m_alarmManager;
    }

    public ClientDataSource getClientDataSource() {
        return m_dataSource;
    }

    public MultiMediaManager getMultiMediaManager() {
        return m_mediaManager;
    }

    public ClientSyncManager getSyncManager() {
        return m_syncManager;
    }

    /**
     * Same object as getClientDevice, typed as MicroClientDevice.
     */
    public MicroClientDevice getMicroClientDevice() {
        return m_clientDevice;
    }






}
