package com.jaltalor.soda.client;

import android.os.Looper;

import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.android.AndroidRemoteLaunchManager;
import com.jaltalor.soda.client.android.AndroidRemoteProperties;
import com.jaltalor.soda.client.micro.MicroClientGUI;
import com.jaltalor.soda.common.AuthenticationException;
import com.jaltalor.soda.common.DoesNotExistException;
import com.jaltalor.soda.common.ExpiredException;
import com.jaltalor.soda.common.OverQuotaException;
import com.jaltalor.soda.common.ResponseQuery;
import com.jaltalor.soda.common.ScriptConstants;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.TaskList;
import com.jaltalor.soda.common.project.Categories;
import com.jaltalor.soda.common.project.FormDef;
import com.jaltalor.soda.common.project.FormGroup;
import com.jaltalor.soda.common.project.Language;
import com.jaltalor.soda.common.project.UserInterface;
import com.jaltalor.soda.common.project.VariableDefinitions;
import com.jaltalor.soda.common.response.FormStack;
import com.jaltalor.soda.common.response.FormStackRec;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.Variables;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;

/**
 * Handles all of the client side business logic. This engine handles all of the
 * MVC interaction of views interacting with a model.
 * 
 */
public class ClientEngine extends ClientContextAware implements Runnable, VarRefObserver {

	// project metadata
	private SODAFormGroup m_formGroup = null;
	private SODAForm m_form = null;
	private VariableDefinitions m_variableDefinitions = null;
	private Categories m_categories = null;
	private UserInterface m_ui = null;

	// response and project data
	private Response m_response = null;
	private Variables m_variables = null;
	private FormStack m_formStack = null;
	private Task m_task = null;

	// Variable index. This is a 1 based index that stores which instance of the
	// group/form was most recently visited. It is possible to get duplicate
	// forms because of repeat or linked groups/forms, which is why this is
	// necessary.
	private int m_varIndex = 1;

	// The time, in milliseconds, that the response was created or opened.
	private long m_opened = -1;

	// The time, in milliseconds, that the response was last edited.
	private long m_lastEdited = -1;

	// Thread and quit flag
	private volatile boolean m_quit = false;
	
	// Event queue
	private BlockingQueue m_queue;

	// The script engine when running scripts.
	private final ClientScriptEngine m_scriptEngine;

	// Event queue worker thread.
	private volatile Thread m_eventWorker;

	// Response timeout worker thread.
	private volatile Thread m_timeoutWorker;

	// Actions taken after a response is closed.
	static public final int MENU = 1;
	static public final int RESTART = 2;
	static public final int QUIT = 3;
	static public final int SURVEY = 4;
	static public final int REMOVE = 5;

	/**
	 * Constructor.
	 */
	public ClientEngine(ClientContext context) {
		super(context);
		m_scriptEngine = new ClientScriptEngine(context);
		m_queue = new BlockingQueue();
	}

	/**
	 * Starts the event queue and timeout workers.
	 */
	public void start() {
		synchronized (this) {
			m_quit = false;
			// Each start creates new workers, and m_quit is cleared first so they run.
			m_eventWorker = new Thread(this);
			m_eventWorker.start();
			m_timeoutWorker = new Thread(new Runnable() {

				public void run() {
					while (!m_quit) {

						synchronized (ClientEngine.this) {
							if (isResponseOpen()) {
								if ((m_response.getTimeout() > 0)) {
									long now = System.currentTimeMillis();
									// Whole seconds since the last edit, truncated. With a timeout
									// of 60, 60,999 ms gives 60, which is not over 60. The event
									// is queued after at least 61 s, and up to one 3 s poll later.
									long elapsed = (now - m_lastEdited) / 1000;
									if (elapsed > m_response.getTimeout()) {
										// handle the timeout
										if (!m_response.getTimeoutTriggered()) {
											// This runs on the timeout thread. The event is only
											// queued here and handled later on the event worker.
											queueEvent(new TimeoutEvent(m_response.getClientID()));
											m_response.setTimeoutTriggered(true);
										}
									}
								}
							}
						}

						try {
							// Poll interval of 3 s. This bounds how late a timeout can fire.
							Thread.sleep(3000);
						} catch (InterruptedException e) {
						}
					}
				}
			});
			m_timeoutWorker.start();
		}
	}

	/**
	 * Handles notifications from variable references that the variable has been
	 * changed. This is used to track when the response was last changed so that
	 * the timeout feature works properly.
	 */
	public void notify(SODAVar var) {
		// Every variable change restarts the timeout clock.
		synchronized (this) {
			m_lastEdited = System.currentTimeMillis();
		}
	}

	/**
	 * Reset the last edited time.
	 */
	public void resetLastEditedTime() {
		m_lastEdited = System.currentTimeMillis();
	}

	/**
	 * Disable the timeout by turning on the timeout triggered.
	 */
	public void disableTimeout() {
		// Requires an open response.
		m_response.setTimeoutTriggered(true);
	}

	/**
	 * Implements the logic for a timeout. If the timeout form is set this will
	 * take the user to that form. Otherwise, if the timeout action is set, the
	 * response is saved or discarded according to the timeout state.
	 * 
	 * @param event
	 *            The timeout event.
	 */
	private void visit(TimeoutEvent event) {
		synchronized (this) {
			// The client ID check drops a timeout queued for a response that has since been closed
			// or replaced.
			if (isResponseOpen() && m_response.getClientID() == event.getClientID()) {
				// look for a timeout form
				if (m_response.getTimeoutForm().length() > 0) {
					try {
						FormDef formDef = m_ui.findForm(m_response.getTimeoutForm());
						if (formDef != null) {
							// if the form was found just process it and return
							resetLastEditedTime();
							// A timeout form takes precedence over the timeout action. The last
							// edited time is reset first so the timeout clock restarts while the
							// user is on that form.
							visit(new GotoFormEvent(formDef, new FormEvent.FormEventListener() {

								public void onFinish() {
								}
							}));
							return;
						}
					}
					catch (IOException e) {
						System.err.println("Failed to find form " + m_response.getTimeoutForm());
					}
				}

				// look for a timeout action.
				if (m_response.getTimeoutAction() == RESTART || m_response.getTimeoutAction() == MENU) {
					switch (m_response.getTimeoutState()) {
						case ScriptConstants.DISCARD:
							visit(new DiscardResponseEvent(m_response.getTimeoutAction()));
							break;
						case ScriptConstants.TERMINATE:
							visit(new SaveResponseEvent(4, m_response.getTimeoutAction(), false));
							break;
						case ScriptConstants.COMPLETE:
							visit(new SaveResponseEvent(2, m_response.getTimeoutAction(), false));
							break;
						default:
							// response was complete or partial for some reason in
							// which case the response continues
					}
				}
			}
		}
	}

	/**
	 * Stops the timeout and event queue workers.
	 */
	public void stop() {
		synchronized (this) {
			m_quit = true;
			// Interrupting wakes the timeout worker from its 3 second sleep, so it sees m_quit
			// without waiting out the interval.
			m_timeoutWorker.interrupt();
			// The event loop leaves once it handles this QuitEvent. Handling it also drops any
			// events still queued behind it.
			queueEvent(new QuitEvent());
		}
		// Join only after leaving the monitor. The timeout worker and the synchronized visitors
		// need this lock, so joining while holding it would deadlock.
		try {
			m_eventWorker.join();
			m_timeoutWorker.join();
		}
		catch (InterruptedException e) {
		}
	}

	/**
	 * While the engine is alive it runs this event loop, where all events are
	 * handled as they appear in the event queue.
	 */
	public void run() {
		
	    // Android needs a Looper on this worker thread for any handler created while events are
	    // processed here.
	    Looper.prepare();
		
		// check to see if the user has selected a language, if they haven't force
		// them to
		
		try {
			if (getClientContext().getClientDevice().getApplicationLang() == null) {
				getClientContext().getClientGUI().displayLanguagesModally();
			}
		}
		catch (IOException ex) {
			// language is not set
		}

		// Check for EULA acceptance
		try {
			// Declining the license quits before the event loop starts, so no events are handled.
			if (!getClientContext().getClientDevice().hasAcceptedLicense()) {
				if (getClientContext().getClientGUI().displayLicenseModally()) {
					getClientContext().getClientDevice().setAcceptedLicense(true);
				} else {
					getClientContext().quitApp();
					return;
				}
			}
		} catch (IOException e1) {
		}

		// open the last opened response, if it exists.
		System.out.println("onStart queue size=" + this.m_queue.size());
		// Events queued before the loop starts take priority over reopening the last response.
		if (m_queue.size() == 0 ) {
			
			try {
				// open the last response.
				Response response = getClientContext().getClientDevice().getLastOpenedResponse();
				if (response != null) {
					TaskList tasks = getClientContext().getClientDevice().getTasks();
					Task task = tasks.getTask(response.getTaskID());
					if (task != null) {
						queueEvent(new OpenResponseEvent(task, response));
					}
					if(AndroidRemoteProperties.getInstance().IsLaunchedRemotely) {
						if(AndroidRemoteProperties.getInstance().IsResuming) {
							AndroidRemoteProperties.getInstance().IsQuitAvailable=true;
						}
						else {
							// This is queued after the open event. A remote launch that is not
							// resuming reopens the last response, then saves it in state 1 with
							// action MENU and closes it.
							queueEvent(new SaveResponseEvent(1, MENU, true));
						}
					}
				} else {
					if(AndroidRemoteProperties.getInstance().IsLaunchedRemotely)
						AndroidRemoteProperties.getInstance().IsQuitAvailable=true;	
				}
			}
			catch (IOException ex) {
			}
		}

		// show home if nothing is queued
		if (m_queue.size() == 0) {
			if(!AndroidRemoteProperties.getInstance().IsLaunchedRemotely) {
				getClientContext().getClientGUI().displayHome();
			} else {
				if(AndroidRemoteProperties.getInstance().IsResuming)
					getClientContext().getClientGUI().displayHome();
			}
		}

		// worker loop
		while (!m_quit) {
			try {
		
				// IsProcessReady turns on once, the first time quitting is available for a remote
				// launch.
				if(AndroidRemoteProperties.getInstance().IsLaunchedRemotely && !AndroidRemoteProperties.getInstance().IsProcessReady && AndroidRemoteProperties.getInstance().IsQuitAvailable) {
					AndroidRemoteProperties.getInstance().IsProcessReady = true;
				}

				Event event = (Event)m_queue.pop();
				event.visit(this);
			}
			catch (Throwable t) {
				// Throwable is caught so that one failing event cannot end the worker loop.
				System.err.println("Engine error!");
				t.printStackTrace();
			}
		}
	}

	/**
	 * Add an event to the queue to be processed.
	 */
	public void queueEvent(Event event) {
		// check for alarm expired event if it exists its only valid if a response
		// is open
		if (!(event instanceof AlarmExpiredEvent) || this.isResponseOpen()) {
			// An AlarmExpiredEvent is dropped when no response is open, because it only applies to
			// an open response.
			m_queue.push(event);
			// Reminders other than expiries, quits and timeouts dismiss modal prompts, so a prompt
			// on the worker does not hold these events back.
			if ((event instanceof AlarmReminderEvent && !(event instanceof AlarmExpiredEvent)) || event instanceof QuitEvent || event instanceof TimeoutEvent) {
				getClientContext().getClientGUI().cancelModals();
			}
		}
	}

	/**
	 * Get the current response.
	 * 
	 * @return The current response.
	 */
	public synchronized Response getResponse() {
		if (!isResponseOpen()) {
			throw new IllegalStateException("No response open");
		}
		return m_response;
	}

	/**
	 * Get the current variable values.
	 * 
	 * @return The current variable values.
	 */
	public synchronized Variables getVariables() {
		if (!isResponseOpen()) {
			throw new IllegalStateException("No response open");
		}
		return m_variables;
	}

	/**
	 * Get the current form stack.
	 * 
	 * @return The current form stack.
	 */
	public synchronized FormStack getFormStack() {
		if (!isResponseOpen()) {
			throw new IllegalStateException("No response open");
		}
		return m_formStack;
	}

	/**
	 * Get the current project's categories.
	 * 
	 * @return The current project's categories.
	 */
	public synchronized Categories getProjectCategories() {
		if (!isResponseOpen()) {
			throw new IllegalStateException("No response open");
		}
		return m_categories;
	}

	/**
	 * Get the current project's UI.
	 * 
	 * @return The current project's UI.
	 */
	public synchronized UserInterface getProjectUI() {
		if (!isResponseOpen()) {
			throw new IllegalStateException("No response open");
		}
		return m_ui;
	}

	/**
	 * Get the current project's variable definitions.
	 * 
	 * @return The current project's variable definitions.
	 */
	public synchronized VariableDefinitions getProjectVariables() {
		if (!isResponseOpen()) {
			throw new IllegalStateException("No response open");
		}
		return m_variableDefinitions;
	}

	/**
	 * Get the current response's current form.
	 * 
	 * @return The current response's current form.
	 */
	public synchronized SODAForm getCurrentForm() {
		if (!isResponseOpen()) {
			throw new IllegalStateException("No response open");
		}
		return m_form;
	}

	/**
	 * Get the current response's current form group.
	 * 
	 * @return The current response's current form group.
	 */
	public synchronized SODAFormGroup getCurrentFormGroup() {
		if (!isResponseOpen()) {
			throw new IllegalStateException("No response open");
		}
		return m_formGroup;
	}

	/**
	 * Get the current project's task.
	 * 
	 * @return The current project's task.
	 */
	public synchronized Task getTask() {
		if (!isResponseOpen()) {
			throw new IllegalStateException("No response open");
		}
		return m_task;
	}

	/**
	 * Get the var index of the current form's group.
	 * 
	 * @return The var index of the current form's group.
	 */
	public synchronized int getVarIndex() {
		if (!isResponseOpen()) {
			throw new IllegalStateException("No response open");
		}
		return m_varIndex;
	}

	/**
	 * Set the var index of the current form's group.
	 */
	public synchronized void setVarIndex(int index) {
		if (!isResponseOpen()) {
			throw new IllegalStateException("No response open");
		}
		// The var index is 1-based, so 0 and negatives are rejected.
		if (index <= 0) {
			throw new IllegalArgumentException("Varindex must be greater than 0");
		}
		m_varIndex = index;
	}

	/**
	 * Get the number of elapsed seconds since the response was opened or
	 * created.
	 * 
	 * @return The number of elapsed seconds since the response was opened or
	 *         created.
	 */
	public synchronized int getElapsed() throws IllegalStateException {
		if (!isResponseOpen()) {
			throw new IllegalStateException("Cannot calculate response elapsed time. No response open.");
		}
		long now = System.currentTimeMillis();
		// Whole seconds since open, truncated. Example: 125,900 ms gives 125.
		return (int)((now - m_opened) / 1000);
	}

	/**
	 * Opens and validate the project metadata.
	 * 
	 * @param task
	 *            The task to open.
	 * @throws IOException
	 */
	private void openProjectMetadata(Task task) throws IOException {
		// A component is kept when its ID matches the task's revision. Otherwise it is closed,
		// with close errors ignored, and reloaded.
		if (m_variableDefinitions != null && m_variableDefinitions.getComponentID() != task.getProjectRevision().getVariablesComponentID()) {
			try {
				getClientContext().getClientDevice().closeVariableDefinitions(m_variableDefinitions);
			}
			catch (IOException e) {
			}
			m_variableDefinitions = null;
		}
		if (m_variableDefinitions == null) {
			m_variableDefinitions = getClientContext().getClientDevice().getVariableDefinitions(task.getProjectRevision());
			getClientContext().getClientDevice().openVariableDefinitions(m_variableDefinitions);
		}

		if (m_categories != null && m_categories.getComponentID() != task.getProjectRevision().getCategoriesComponentID()) {
			try {
				getClientContext().getClientDevice().closeCategories(m_categories);
			}
			catch (IOException e) {
			}
			m_categories = null;
		}
		if (m_categories == null) {
			m_categories = getClientContext().getClientDevice().getCategories(task.getProjectRevision());
			getClientContext().getClientDevice().openCategories(m_categories);
		}

		if (m_ui != null && m_ui.getComponentID() != task.getProjectRevision().getUserInterfaceComponentID()) {
			try {
				getClientContext().getClientDevice().closeUserInterface(m_ui);
			}
			catch (IOException e) {
			}
			m_ui = null;
		}
		if (m_ui == null) {
			m_ui = getClientContext().getClientDevice().getUserInterface(task.getProjectRevision());
			getClientContext().getClientDevice().openUserInterface(m_ui);
		}
			
		// m_task is set only after all three components opened without an exception.
		m_task = task;
	}

	/**
	 * Survey code has been enabled.
	 * 
	 * @param event
	 *            The survey code event.
	 */
	protected void visit(SurveyCodeEvent event) {

		// display the sync cyle
		getClientContext().getClientGUI().displaySyncStart();

		// try to redeem the task invite
		int taskID = 0;
		boolean syncOpen = false;
		try {
			getClientContext().getSyncManager().open();
			syncOpen = true;
			String username = getClientContext().getClientDevice().getUsername();
			if (username == null || username.length() == 0) {
				getClientContext().getSyncManager().createAnonUser();
				getClientContext().getClientDevice().setAnonUser(true);
			}
			// A missing username first creates an anonymous user, so the invite can be redeemed.
			taskID = getClientContext().getSyncManager().redeemTaskInvite(event.getSurveyCode());
			event.getSurveyCodeListener().onTaskCreated(taskID);
			syncOpen = false;
			getClientContext().getSyncManager().close();
			getClientContext().getSyncManager().sync(true);
		}
		catch (AuthenticationException ex) {
			event.getSurveyCodeListener().onLoginError();
			return;
		}
		catch (DoesNotExistException ex) {
			event.getSurveyCodeListener().onDoesNotExist();
			return;
		}
		catch (ExpiredException ex) {
			event.getSurveyCodeListener().onExpired();
			return;
		}
		catch (OverQuotaException ex) {
			event.getSurveyCodeListener().onOverQuota();
			return;
		}
		catch (IOException ex) {
			event.getSurveyCodeListener().onConnectionError(ex);
			return;
		}
		catch (Exception e) {
			event.getSurveyCodeListener().onSyncError(e);
			return;
		}
		finally {
			if (syncOpen) {
				try {
					getClientContext().getSyncManager().close();
				}
				catch (Exception e) {
				}
			}
		}

		try {
			TaskList tasks = getClientContext().getClientDevice().getTasks();
			// The task is looked up after the sync has fetched it. If it is missing, the listener
			// gets a sync error with null.
			Task task = tasks.getTask(taskID);
			if (task != null) {
				// visit the task
				visit(new CreateResponseEvent(task));
			}
			else {
				event.getListener().onSyncError(null);
			}
			event.getListener().onFinish();
		}
		catch (Exception ex) {
			getClientContext().getClientGUI().displayErrorMessageModally("Failed to create task" + ex.getMessage());
		}
	}

	/**
	 * Alarm has expired.
	 * 
	 * @param event
	 *            The alarm expired event.
	 */
	protected void visit(AlarmExpiredEvent event) {
		// Only an expiry matching the open response's alarm saves it, in state 4, and shows the
		// menu.
		if (isResponseOpen() && m_response.getAlarmName().equals(event.getAlarm().getName())) {
			visit(new SaveResponseEvent(4, MENU, false));
		}
	}

	/**
	 * Determine if an alarm should be delivered based on current minute of day.
	 * This prevents the alarm reminder from being delivered if the alarm's minute
	 * of day falls within the minutes of the alarm expiring, or the reminder's
	 * minute of day falls before the given minute of day, but within minutes of
	 * the delay expiring.
	 * 
	 * @param alarm
	 *            The alarm.
	 * @param reminder
	 *            The alarm reminder.
	 */
	private boolean alarmShouldBeDelivered(Alarm alarm, AlarmReminder reminder) {
		boolean deliver = false;
		int now = ClientUtils.minuteOfDay();

		// Nothing is delivered once the alarm was acknowledged today, or when it was notified
		// today and this event carries no reminder.
		if (!ClientUtils.isToday(alarm.getLastAcknowledged()) && (!ClientUtils.isToday(alarm.getLastNotified()) || reminder != null)) {
			// Example: an alarm at minute 540 whose next event is 60 minutes later delivers for
			// 540 to 599. From 600 on it is marked notified for the rest of the day.
			if (now >= alarm.getMinuteOfDay() && now < (alarm.getMinuteOfDay() + alarm.minutesUntilNextEventFromAlarm())) {
				// now falls within the start time of the alarm, and expiry time
				deliver = true;
			}
			else {
				// if now is greater than or equal to the alarm expiry set the
				// notification date to today to prevent it restarting for the rest
				// of the day
				if (now >= (alarm.getMinuteOfDay() + alarm.minutesUntilNextEventFromAlarm())) {
					alarm.notified();
				}
				if (reminder != null && !ClientUtils.isToday(reminder.getLastNotified())) {
					// The reminder window starts delay minutes after the alarm. Example: delay 30
					// on minute 540 opens at 570 and lasts minutesUntilNextEventFromReminder.
					if (now >= (alarm.getMinuteOfDay() + reminder.getDelay()) && now < (alarm.getMinuteOfDay() + reminder.getDelay() + alarm.minutesUntilNextEventFromReminder(reminder))) {
						// now falls within the start time of the reminder and
						// before expiry
						deliver = true;
					}
					else if (now >= (alarm.getMinuteOfDay() + reminder.getDelay() + alarm.minutesUntilNextEventFromReminder(reminder))) {
						// the reminder has expired for today set its notification date
						// to today
						reminder.notified();
					}
				}

			}
		}
		return deliver;
	}

	/**
	 * Visits an alarm reminder.
	 */
	protected void visit(AlarmReminderEvent event) {
		AndroidMidlet midlet = (AndroidMidlet)((MicroClientGUI)getClientContext().getClientGUI()).getMIDlet();

		Alarm alarm = event.getAlarm();
		AlarmReminder reminder = event.getReminder();
		String alarmReminderName="";
		if(reminder!=null) {
			if(reminder.getName()==null)
				alarmReminderName = " ";
			else
				alarmReminderName = reminder.getName();
		}
		System.out.println("MAIN LOOP:  Alarm: " + alarm.getName() + " Reminder: " + alarmReminderName);
		
		if (!alarmShouldBeDelivered(event.getAlarm(), event.getReminder())) {
			// the alarm is outside its delivery window, skip it
			try {
				System.out.println("Alarm is not valid based on minute of day.  Setting to notified and skipping...");
			}
			catch(Exception e) {
				// Do Nothing
			}
			catch(Throwable t) {
				// Do Nothing
			}
			
		} else if (!isResponseOpen()) {
			try {
				TaskList tasks = getClientContext().getClientDevice().getTasks();
				Task task = tasks.getTask(event.getAlarm().getTaskID());
				if (task == null) {
					// task does not exist, remove alarms for this task
					getClientContext().getAlarmManager().removeTaskAlarms(event.getAlarm().getTaskID());
				}
				else {
					// check the task quota
					if (task.getResponseQuota() > 0) {
						ResponseQuery query = new ResponseQuery();
						query.setComplete(true);
						// The quota counts completed responses on the device plus the task's own
						// response count. Reaching it removes all alarms for the task instead of
						// starting a response.
						int count = getClientContext().getClientDevice().getTaskResponseCount(task, query) + task.getResponseCount();
						if (count >= task.getResponseQuota()) {
							// quota is full, remove the pending alarms
							getClientContext().getAlarmManager().removeTaskAlarms(event.getAlarm().getTaskID());
							return;
						}
					}
					// create a new response and visit it
					if (ClientUtils.isToday(event.getAlarm().getLastNotified())) {
						// An alarm already notified today only starts a response for a reminder
						// not yet notified today, or when no reminder is given.
						if (event.getReminder() == null || (event.getReminder() != null && !ClientUtils.isToday(event.getReminder().getLastNotified()))) {
							initResponse(task, event.getAlarm(), event.getReminder());
							// The sound plays only while the midlet is not paused. The
							// notification is recorded either way.
							if(!midlet.isPaused()) { 
								getClientContext().getClientDevice().playAlarmSound(); 
							}
							getClientContext().getAlarmManager().alarmNotified(event.getAlarm(), event.getReminder());
						}
					}
					else {
						initResponse(task, event.getAlarm(), event.getReminder());
						if(!midlet.isPaused()) { 
							getClientContext().getClientDevice().playAlarmSound(); 
						}
						getClientContext().getAlarmManager().alarmNotified(event.getAlarm(), event.getReminder());
					}
				}
			}
			catch (Exception ex) {
				System.err.println("Exception visiting alarm reminder event: "+ex.getMessage());
			}
		}
		else {
			// Response is OPEN
			if (m_response.getAlarmName().equals(event.getAlarm().getName())) {
					// this alarm and reminder are within the validation threshold, play the sound and set the alarm name and reminder name.					
					try {
						// Reminder was not sent today
						if(event.getReminder() != null && !ClientUtils.isToday(event.getReminder().getLastNotified())) {						
							// play the alarm sound
							String reminderName = event.getReminder() == null ? null : event.getReminder().getName();
							if (reminderName != null) {
								m_response.setAlarmReminder(reminderName);
								System.out.println("Setting alarm reminder to " + reminderName + " on current response.");
								getClientContext().getClientDevice().saveResponse(m_response);
								// With a response already open, a reminder only records its name,
								// saves, and redisplays the current form through GotoFormEvent.
								visit(new GotoFormEvent(m_form.getFormDef(), new FormEvent.FormEventListener() {
		
									public void onFinish() {
									}
								}));

								if(!midlet.isPaused()) { 
									getClientContext().getClientDevice().playAlarmSound(); 
								}
								getClientContext().getAlarmManager().alarmNotified(event.getAlarm(), event.getReminder());
							}
						}
					} 
					catch (Exception ex) { 
						System.err.println("Error delivering reminder");
						ex.printStackTrace();
					}

			}
		}
	}

	/**
	 * Login test started.
	 * 
	 * @param event
	 *            The login test event.
	 */
	protected void visit(LoginTestEvent event) {
		try {
			getClientContext().getSyncManager().loginTest();
			event.getListener().onFinish();
		}
		catch (IOException ex) {
			event.getListener().onConnectionError(ex);
		}
		catch (AuthenticationException ex) {
			event.getListener().onLoginError();
		}
		catch(Exception ex) {
			System.out.println("Login Test Exception");
		}
	}

	/**
	 * Sync started.
	 * 
	 * @param event
	 *            The sync event.
	 */
	protected void visit(SyncEvent event) {
		try {
			getClientContext().getSyncManager().sync(true);
			event.getListener().onFinish();
		}
		catch (IOException ex) {
			event.getListener().onConnectionError(ex);
		}
		catch (AuthenticationException ex) {
			event.getListener().onLoginError();
		}
		catch (Exception ex) {
			event.getListener().onSyncError(ex);
		}
	}

	/**
	 * Initialize a response before it is opened.
	 * 
	 * @param task
	 *            The task.
	 * @throws IOException
	 *             If there was a problem reading/writing from the device.
	 */
	private void initResponse(Task task, Alarm alarm, AlarmReminder alarmReminder) throws IOException {

		// open the current project metadata
		openProjectMetadata(task);

		// create the response
		m_response = new Response();
		// Metadata must be open first, because the IDs below are read from m_task.
		m_response.setClientID(getClientContext().getClientDevice().getNextProjectResponseNum(m_task.getProject().getProjectID()));
		m_response.setResponseID(0);
		m_response.setProjectID(m_task.getProject().getProjectID());
		m_response.setProjectRevision(m_task.getProjectRevision().getRevision());
		m_response.setCreated(new Date());
		m_response.setModified(m_response.getCreated());
		m_response.setElapsed(0);
		m_response.setTaskID(m_task.getTaskID());
		m_response.setState(1);
		m_response.setClientSyncAction(3);
		m_response.setClientBuild(getClientContext().getClientDevice().getApplicationVersion());
		m_response.setDevicePlatform(getClientContext().getClientDevice().getPlatformName());
		m_response.setDeviceModel(getClientContext().getClientDevice().getPlatformModel());
		m_response.setDeviceVersion(getClientContext().getClientDevice().getPlatformVersion());

		// open the variable values
		m_variables = getClientContext().getClientDevice().getVariables(m_response);
		getClientContext().getClientDevice().openVariables(m_variables, true);

		// open the form stack
		m_formStack = getClientContext().getClientDevice().getFormStack(m_response);
		getClientContext().getClientDevice().openFormStack(m_formStack, true);

		// set the alarm vars
		if (alarm != null) {
			m_response.setAlarm(alarm.getName());
		}
		if (alarmReminder != null) {
			m_response.setAlarmReminder(alarmReminder.getName());
		}

		// set opened time
		m_opened = System.currentTimeMillis();

		// if the user has selected another language that the project supports,
		// select it
		String selectedLang = m_ui.getDefaultLanguage().getLang();
		String applicationLang = getClientContext().getClientDevice().getApplicationLang();
		// The response uses the project's default language, unless the application language
		// matches one of the project languages, compared case-insensitively.
		if (!applicationLang.equalsIgnoreCase(selectedLang)) {
			Enumeration e = m_ui.getLanguages();
			while (e.hasMoreElements()) {
				Language language = (Language)e.nextElement();
				if (language.getLang().equalsIgnoreCase(applicationLang)) {
					selectedLang = language.getLang();
					break;
				}
			}
		}
		m_response.setLang(selectedLang);

		// set last edited time
		m_lastEdited = System.currentTimeMillis();

		// save the data
		getClientContext().getClientDevice().saveResponse(m_response);

		// set the last opened response
		getClientContext().getClientDevice().setLastOpenedResponse(m_response);

		// resume it
		resumeResponse();
	}

	/**
	 * Create a new task response and visit the response.
	 * 
	 * @param event
	 *            The create response event.
	 */
	protected synchronized void visit(CreateResponseEvent event) {
		// A create request is ignored while another response is open. The listener is only called
		// in that case.
		if (!isResponseOpen()) {
			try {
				// create the response
				initResponse(event.getTask(), null, null);
			}
			catch (Exception ex) {
				closeResponse();
				closeProject();
				ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to create response", ex));
				getClientContext().getClientGUI().displayErrorMessageModally("Failed to create response");
			}

			// we're done, take the appropriate action
			if(event.getEventListener() != null) {
				// The listener is finished on both success and failure.
				event.getEventListener().onFinish();	
			}
						
		}
	}

	/**
	 * Closes the current response.
	 */
	private void closeResponse() {

		// update client build, in case the device was upgraded
		if (m_response != null) {
			m_response.setClientBuild(getClientContext().getClientDevice().getApplicationVersion());
			m_response.setDevicePlatform(getClientContext().getClientDevice().getPlatformName());
			m_response.setDeviceModel(getClientContext().getClientDevice().getPlatformModel());
			m_response.setDeviceVersion(getClientContext().getClientDevice().getPlatformVersion());
		}

		// close the current response
		synchronized (this) {
			m_response = null;
		}
		// Close errors are ignored, and each field is cleared in finally so the next open starts
		// fresh.
		m_formGroup = null;
		m_form = null;
		if (m_variables != null) {
			try {
				getClientContext().getClientDevice().closeVariables(m_variables);
			}
			catch (Exception ex) {
			}
			finally {
				m_variables = null;
			}
		}
		if (m_formStack != null) {
			try {
				getClientContext().getClientDevice().closeFormStack(m_formStack);
			}
			catch (Exception ex) {
			}
			finally {
				m_formStack = null;
			}
		}
	}

	/**
	 * Closes the currently open project.
	 */
	private void closeProject() {
		if (m_ui != null) {
			try {
				getClientContext().getClientDevice().closeUserInterface(m_ui);
			}
			catch (Exception ex) {
			}
			finally {
				m_ui = null;
			}
		}
		if (m_categories != null) {
			try {
				getClientContext().getClientDevice().closeCategories(m_categories);
			}
			catch (Exception ex) {
			}
			finally {
				m_categories = null;
			}
		}
		if (m_variableDefinitions != null) {
			try {
				getClientContext().getClientDevice().closeVariableDefinitions(m_variableDefinitions);
			}
			catch (Exception ex) {
			}
			finally {
				m_variableDefinitions = null;
			}
		}
	}

	/**
	 * Opens the a response.
	 * 
	 * @param event
	 *            An open response event.
	 */
	protected void visit(OpenResponseEvent event) {

		// This exception is caught by the worker loop, not by the handler below.
		if (isResponseOpen()) {
			throw new IllegalStateException("Response already open");
		}
		try {
			openProjectMetadata(event.getTask());
			m_response = event.getResponse();
			// Sync action 3 is set on every open. Only a save in state 1 changes it to 1.
			m_response.setClientSyncAction(3);
			m_variables = getClientContext().getClientDevice().getVariables(m_response);
			getClientContext().getClientDevice().openVariables(m_variables, false);
			m_formStack = getClientContext().getClientDevice().getFormStack(m_response);
			getClientContext().getClientDevice().openFormStack(m_formStack, true);
			m_opened = System.currentTimeMillis();
			resumeResponse();
		}
		catch (Throwable th) {
			// Any failure while opening closes the response and the project and returns to home.
			closeResponse();
			closeProject();
			ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to resume response", th));
			getClientContext().getClientGUI().displayErrorMessageModally("Failed to resume response");
			getClientContext().getClientGUI().displayHome();
		}
	}

	/**
	 * Resume a response.
	 */
	private void resumeResponse() throws IOException {

		// migrate the response to the current project version
		if (m_response.getProjectRevision() != m_task.getProjectRevision().getRevision()) {
			// Migration runs before the revision is updated. It drops stack records for forms the
			// current revision no longer has.
			migrateResponse();
			m_response.setProjectID(m_task.getProject().getProjectID());
			m_response.setProjectRevision(m_task.getProjectRevision().getRevision());
		}

		// update client build, in case the device was upgraded
		m_response.setClientBuild(getClientContext().getClientDevice().getApplicationVersion());
		m_response.setDevicePlatform(getClientContext().getClientDevice().getPlatformName());
		m_response.setDeviceModel(getClientContext().getClientDevice().getPlatformModel());
		m_response.setDeviceVersion(getClientContext().getClientDevice().getPlatformVersion());

		// set last edited time
		m_lastEdited = System.currentTimeMillis();

		// set the last opened response
		getClientContext().getClientDevice().setLastOpenedResponse(m_response);
		
		// preload the remote launch values into the response
		if( AndroidRemoteProperties.getInstance().IsLaunchedRemotely && AndroidRemoteProperties.getInstance().IsPreloadReady) {
			AndroidRemoteLaunchManager.PreloadVariables(m_variableDefinitions, m_variables);
			AndroidRemoteLaunchManager.PreloadResponseProps(m_response);
			// The remote values are preloaded into one response only.
			AndroidRemoteProperties.getInstance().IsPreloadReady=false;
		}

		// validate the form stack
		if (m_formStack.getFormStackCount() <= 0) {
			// this is the top of the response, goto the first form
			setVarIndex(1);
			// Group orders run from 1 to the group count. The first group with at least one form
			// is entered.
			for (int i=1; i<=m_ui.getFormGroupCount(); i++) {
				FormGroup formGroup = m_ui.getFormGroupByOrder(i);
				if (formGroup.getFormDefCount() > 0) {

					// found first form
					m_formGroup = new SODAFormGroup(getClientContext(), formGroup);
					visit(new GotoFormEvent(m_formGroup.getFirstForm(), new FormEvent.FormEventListener() {
						public void onFinish() {
						}						
					}));
					return;
				}
			}

			// all groups are empty, end the response
			getClientContext().getClientGUI().displayInfoMessageModally("Project contains no forms");
			// With every group empty, the new response is discarded and the menu is shown.
			visit(new DiscardResponseEvent(MENU));
		}

		else {
			// resume from top of form stack
			FormStackRec rec = m_formStack.peekFormStackRec();

			// set the form index and get the form group. note we can't go to the
			// form here, because of the duplication repeat/links duplication of data
			m_varIndex = rec.getIndex();
			// The top record is shown directly, with no OnEnter and no push. The code comment
			// above gives the reason: the stack already holds this record.
			FormDef formDef = m_ui.findForm(rec.getFormID());
			FormGroup formGroup = m_ui.getFormGroup(formDef.getFormGroupID());
			m_formGroup = new SODAFormGroup(getClientContext(), formGroup);

			// go to the current form
			m_form = new SODAForm(getClientContext(), formDef);
			m_form.setDisplayed();
			getClientContext().getClientGUI().displayForm(m_form);
		}
	}

	/**
	 * Migrates to a response to the opened project version of the project.
	 */
	private void migrateResponse() throws IOException {

		// remove the form stack records not contained in the project
		Enumeration em = m_formStack.getFormStackRecs();
		while (em.hasMoreElements()) {
			FormStackRec rec = (FormStackRec)em.nextElement();
			FormDef formDef = m_ui.findForm(rec.getFormID());
			if (formDef == null) {
				m_formStack.removeFormStackRec(rec);
				// Enumeration restarts after each removal instead of continuing over the changed
				// stack.
				em = m_formStack.getFormStackRecs();		
			}
		}
		getClientContext().getClientDevice().flushFormStack(m_formStack);
	}

	/**
	 * Preform final actions for a closing action.
	 * 
	 * @param action
	 *            The action.
	 */
	private void quitAction(int action) {

		// clear the last opened response
		try {
			// Clearing the marker keeps the next start from reopening the closed response.
			getClientContext().getClientDevice().clearLastOpenedResponse();
		}
		catch (IOException e) {
		}

		// if we need to start a new response visit the task
		if (action == RESTART) {
			// The new response is queued, not visited, so it starts only after the current event
			// finishes.
			queueEvent(new CreateResponseEvent(m_task));
		}

		else {

			// quit the remotely launched app if possible
			if (action == QUIT) {

				// close the open task
				m_task = null;
				// Outside a remote launch, QUIT falls through to the shared home steps below. The
				// second closeProject does nothing because the fields are already null.
				closeProject();

				if(AndroidRemoteProperties.getInstance().IsLaunchedRemotely) { 
					if(AndroidRemoteProperties.getInstance().IsQuitAvailable) {
						AndroidRemoteLaunchManager.quitRemoteApp((AndroidMidlet)getClientContext());
					} else {
						// Remote launch: when quitting is not yet available, the first request
						// only makes it available.
						AndroidRemoteProperties.getInstance().IsQuitAvailable=true;
					}
					return;
				}
			}

			else if (action == SURVEY) {
				// go to the survey home for the task
				Task task = m_task;
				m_task = null;
				closeProject();
				// SURVEY returns early and skips the home handling below.
				getClientContext().getClientGUI().displaySurveyHome(task);
				return;
			}

			else if (action == REMOVE) {
				// remove the task
				removeTask(m_task);
			}

			// default to home action
			m_task = null;
			closeProject();
						
			if(AndroidRemoteProperties.getInstance().IsLaunchedRemotely) { 
				if(AndroidRemoteProperties.getInstance().IsQuitAvailable) {
					AndroidRemoteLaunchManager.quitRemoteApp((AndroidMidlet)getClientContext());
				} else {
					AndroidRemoteProperties.getInstance().IsQuitAvailable=true;
				}
			} else {
				getClientContext().getClientGUI().displayHome();	
			}
			
		}
	}

	/**
	 * End a response.
	 * 
	 * @param event
	 *            The end response event.
	 */
	protected void visit(SaveResponseEvent event) {

		// make sure response is open
		if (isResponseOpen()) {

			// commit out the form
			try {
				// A failed commit is reported, but the response is still saved and closed.
				m_form.commit();
			}
			catch (Exception ex) {
				ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to save form", ex));
				getClientContext().getClientGUI().displayErrorMessageModally("Failed to save form");
			}

			// partial responses get their own sync action
			if (event.getState() == 1) {
				m_response.setClientSyncAction(1);
			}
			
			// update the response state and time
			m_response.setElapsed(m_response.getElapsed() + getElapsed());
			// Stored elapsed time accumulates across sessions. Example: 300 s stored plus 125 s
			// this session gives 425.
			m_response.setModified(new Date(System.currentTimeMillis()));
			m_response.setState(event.getState());

			// save the response
			try {
				getClientContext().getClientDevice().saveResponse(m_response);
				if(AndroidRemoteProperties.getInstance().IsLaunchedRemotely) {
					AndroidRemoteLaunchManager.packResponseVariables(m_response);
					AndroidRemoteLaunchManager.packVariables(m_variableDefinitions, m_variables);
				}
			}
			catch (Exception ex) {
				ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to save response", ex));
				getClientContext().getClientGUI().displayErrorMessageModally("Failed to save response");
			}

			// close the current response
			closeResponse();

			// auto-sync if set
			if (getClientContext().getClientDevice().getAutoSync() == 1) {
				// Auto-sync only runs when the setting is 1 and the state is not 1.
				if (event.getState() != 1) {

					// remove the task if we need to
					if (event.getAction() == REMOVE) {
						removeTask(m_task);
					}

					try {

						// sync and if the task was removed go to menu.
						getClientContext().getSyncManager().sync(event.isShowUserConfirmation());
						// The task is read again after sync. A task the sync removed sends the
						// user to the menu.
						m_task = getClientContext().getClientDevice().getTasks().getTask(m_task.getTaskID());
						if(m_task == null) {
							if (event.getAction() != REMOVE) {
								getClientContext().getClientGUI().displayTaskRemoved();
							}
							quitAction(MENU); 
							return;
						}
					} catch(Exception ex) {
						// ignore sync failures
					}

				}
			}

			// see if the task is over quota
			if (m_task != null && m_task.getResponseQuota() > 0) {
				try {
					ResponseQuery query = new ResponseQuery();
					query.setComplete(true);
					int count = getClientContext().getClientDevice().getTaskResponseCount(m_task, query) + m_task.getResponseCount();
					// Tasks of type 800 are exempt from the quota.
					if (m_task.getType() != Task.TYPE_BACKCHECK && count >= m_task.getResponseQuota()) {
						
						// tell user quota is full
						getClientContext().getClientGUI().displayTaskOverQuota();

						// quota is full, remove the pending alarms
						getClientContext().getAlarmManager().removeTaskAlarms(m_task.getTaskID());

						// go to the main screen
						quitAction(MENU);
						return;
					}
				}
				catch (Exception ex) {
					ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to check task quota", ex));
				}
			}

			//open another response
			quitAction(event.getAction());
		}
	}

	/**
	 * Discard a response.
	 * 
	 * @param event
	 *            The discard response event.
	 */
	protected void visit(DiscardResponseEvent event) {

		if (!isResponseOpen()) {
			throw new IllegalStateException("No response open");
		}

		// delete the resposne and the data
		ClientDataSource dataSource = getClientContext().getClientDataSource();
		// References are kept because closeResponse nulls the fields that are deleted below.
		Response response = m_response;
		Variables vars = m_variables;
		FormStack formStack = m_formStack;
		try {
			closeResponse();
			getClientContext().getClientDevice().deleteResponse(response);
			try {
				// A failure to delete files does not stop deletion of the variables and the form
				// stack.
				dataSource.deleteResponseFiles(response);
			}
			catch (Exception ex) {
			}
			getClientContext().getClientDevice().deleteVariables(vars);
			getClientContext().getClientDevice().deleteFormStack(formStack);
		}
		catch (Exception ex) {
			ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to discard response", ex));
			getClientContext().getClientGUI().displayErrorMessageModally("Errors deleting response " + ex.getMessage());
		}

		// The close action runs even if deletion failed.
		quitAction(event.getAction());
	}

	/**
	 * Remove a task from the device.
	 * 
	 * @param task
	 *            The task.
	 */
	private void removeTask(Task task) {
		try {
			task.setCompleted(5);

			// update the project db
			TaskList tasks = getClientContext().getClientDevice().getTasks();
			// Removing and re-adding replaces the stored copy with the updated status. The task
			// stays in the list.
			tasks.removeTask(task);
			tasks.addTask(task);
			getClientContext().getClientDevice().saveTasks(tasks);

			// remove pending alarms
			getClientContext().getAlarmManager().removeTaskAlarms(task.getTaskID());

		}
		catch (IOException ex) {
			ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to remove task " + task.getName(), ex));
			getClientContext().getClientGUI().displayErrorMessageModally("Failed to remove task");
		} 
	}

	/**
	 * Validate the current form.
	 * 
	 * @return True if the form is validated, false if otherwise.
	 * @throws IOException
	 *             If there was a problem reading/writing from the device.
	 */
	public boolean validateForm() throws IOException {
		// Requires a current form.
		return m_form.validate();
	}

	/**
	 * Visit the next form or form group. Checks for skip logic.
	 * 
	 * @param event
	 *            The next event.
	 */
	protected void visit(NextEvent event) {

		// make sure a response is open
		if (!isResponseOpen()) {
			event.getEventListener().onFinish();
			return;
		}

		// set last edited time
		m_lastEdited = System.currentTimeMillis();

		// write out the form
		if (m_form.isDisplayed()) {
			// Only a displayed form is committed.
			try {
				m_form.commit();
			}
			catch (Exception ex) {
				ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to commit form", ex));
			}
		}

		// run the OnExit script
		int action = 0;
		try {
			// The delayed-processing indicator is skipped on both the success and the error path,
			// so it never lingers.
			getClientContext().getClientGUI().displayDelayedProcessing(2000);
			action = m_scriptEngine.runEventScript(m_form.getFormDef().getOnExit());
			getClientContext().getClientGUI().skipDelayedProcessing();
		}
		catch (Exception ex) {
			getClientContext().getClientGUI().skipDelayedProcessing();
			getClientContext().getClientGUI().displayErrorMessageModally("Error processing  " + m_formGroup.getFormGroup().getAlias() + "." + m_form.getFormDef().getAlias() + " OnExit script.\nReason:\n" + ex.getMessage());
			// A failed OnExit script falls through to the default next-form step.
			action = 0;
		}

		// Actions 6, 9, 10 and 8 save in states 2, 3, 4 and 1. Action 7 discards. Each uses the
		// script's close action.
		if (action == ScriptConstants.SAVE) {
			// visit save response
			visit(new SaveResponseEvent(2, m_scriptEngine.getCloseAction(), m_scriptEngine.getSyncConfirmation()));
		}

		else if (action == ScriptConstants.DISCARD) {
			// visit discard response
			visit(new DiscardResponseEvent(m_scriptEngine.getCloseAction()));
		}

		else if (action == ScriptConstants.DISQUALIFY) {
			// visit save response
			visit(new SaveResponseEvent(3, m_scriptEngine.getCloseAction(), m_scriptEngine.getSyncConfirmation()));
		}

		else if (action == ScriptConstants.TERMINATE) {
			// visit save response
			visit(new SaveResponseEvent(4, m_scriptEngine.getCloseAction(), m_scriptEngine.getSyncConfirmation()));
		}

		else if (action == ScriptConstants.SUSPEND) {
			// visit save response
			visit(new SaveResponseEvent(1, m_scriptEngine.getCloseAction(), m_scriptEngine.getSyncConfirmation()));
		}

		else if (action == ScriptConstants.GOTO_ALIAS) {
			// get the next form def and go to it.
			try {
				FormDef nextForm = findFormDefForAlias(m_scriptEngine.getAlias());
				if (nextForm == null) {
					getClientContext().getClientGUI().displayErrorMessageModally("Failed to find " + m_scriptEngine.getAlias());
					event.getEventListener().onFinish();
					return;
				}

				visit(new GotoFormEvent(nextForm, new FormEvent.FormEventListener() {
					public void onFinish() {
					}
				}));
			}
			catch (Exception ex) {
				ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to go to form alias " + m_scriptEngine.getAlias(), ex));
			}
		}

		else if (action == ScriptConstants.RELOAD_FORM) {
			// Action 5 queues a fresh visit to the same form, so its OnEnter runs again after this
			// event finishes.
			queueEvent(new GotoFormEvent(m_form.getFormDef(), new FormEvent.FormEventListener() {
				public void onFinish() {
				}
			}));
			m_form = new SODAForm(getClientContext(), m_form.getFormDef());
		}
		else if (action == ScriptConstants.NEXT_FORM_GROUP) {
			try {
				// With no group after this one, the response is saved in state 2 and the menu is
				// shown.
				FormGroup nextGroup = findNextFormGroup(m_formGroup.getFormGroup().getOrder());
				if (nextGroup == null) {
					// no more groups, end the response
					visit(new SaveResponseEvent(2, ClientEngine.MENU, true));
					event.getEventListener().onFinish();
					return;
				}

				m_formGroup = new SODAFormGroup(getClientContext(), nextGroup);
				FormDef nextForm = m_formGroup.getFirstForm();

				if (nextForm == null) {
					// no more forms, end the response
					visit(new SaveResponseEvent(2, ClientEngine.MENU, true));
					event.getEventListener().onFinish();
					return;
				}

				m_form = new SODAForm(getClientContext(), nextForm);
				queueEvent(new GotoFormEvent(nextForm, new FormEvent.FormEventListener() {
					public void onFinish() {
					}
				}));
			}
			catch (Exception ex) {
				ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to go to next group", ex));
			}
		}

		else if (action == ScriptConstants.PREVIOUS_FORM) {
			try {
				FormDef nextForm = findPreviousForm();
				if (nextForm == null) {
					event.getEventListener().onFinish();
					return;
				}

				queueEvent(new GotoFormEvent(nextForm, new FormEvent.FormEventListener() {
					public void onFinish() {
					}
				}));
			}
			catch (Exception ex) {
				ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to find previous form", ex));
				getClientContext().getClientGUI().displayErrorMessageModally("Failed to find previous form");
			}
		}

		else {
			// get the next form def and go to it
			try {
				// Default: the next form in this group, then the first form of a later non-empty
				// group. After the last form, the response is saved.
				FormDef nextForm = findNextFormDef(m_formGroup, m_form);
				if (nextForm == null) {
					// no more forms, end the response
					visit(new SaveResponseEvent(2, ClientEngine.MENU, true));
				}
				else {
					visit(new GotoFormEvent(nextForm, new FormEvent.FormEventListener() {
						public void onFinish() {
						}
					}));
				}
			}
			catch (Exception ex) {
				ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to go to next form", ex));
			}
		}

		// we're done, take the appropriate action
		event.getEventListener().onFinish();
	}

	/**
	 * Visit a back event. Checks for skip logic.
	 * 
	 * @param event
	 *            The back event.
	 */
	protected void visit(BackEvent event) {

		// make sure a response is open
		if (!isResponseOpen()) {
			event.getEventListener().onFinish();
			return;
		}

		// set last edited time
		m_lastEdited = System.currentTimeMillis();

		// set offpath and write out the form
		try {
			// Going back marks the current form off path before its values are committed.
			m_form.setOffpath();
			m_form.commit();
		}
		catch (Exception ex) {
			ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to commit form", ex));
		}

		// if the form stack has no previous form, just redisplay the form
		try {
			FormDef prevForm = findPreviousForm();
			// With nothing earlier on the stack, the current form is redisplayed.
			if (prevForm == null) {
				m_form.setDisplayed();
				getClientContext().getClientGUI().displayForm(m_form);
			}
			else {
				visit(new GotoFormEvent(prevForm, new FormEvent.FormEventListener() {
					public void onFinish() {
					}
				}));
			}
		}
		catch (Exception ex) {
			ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to go to previous form", ex));
		}

		// we're done, take the appropriate action
		event.getEventListener().onFinish();
	}

	/**
	 * Finds the previous form in the form stack.
	 * 
	 * @return The previous form or null if the response stack is empty.
	 * @throws IllegalStateException
	 *             If the form stack is corrupted.
	 * @throws IOException
	 *             If there was a problem reading/writing from the device.
	 */
	private FormDef findPreviousForm() throws IllegalStateException, IOException {

		// pop the current form, then the previous one, which is pushed again
		// when it is displayed
		FormDef prevForm = null;
		// The current form is always the top record, so going back pops two: the current one and
		// the one before it. The earlier one is pushed again when GotoFormEvent displays it.
		// Example: stack [A, B, C] becomes [A], B is returned, and showing B makes it [A, B]. With
		// one record or fewer, nothing is popped and null is returned.
		if (m_formStack.getFormStackCount() > 1) {
			m_formStack.popFormStackRec();
			FormStackRec rec = m_formStack.popFormStackRec();
			// The pops are persisted right away, so a restart after this point resumes from the
			// shortened stack.
			getClientContext().getClientDevice().flushFormStack(m_formStack);
			// The var index comes from the popped record, so a repeated or linked form reopens the
			// same instance it was shown with.
			m_varIndex = rec.getIndex();
			prevForm = m_ui.findForm(rec.getFormID());
		}
		return prevForm;
	}

	/**
	 * Finds the next form group.
	 * 
	 * @param curFormGroupOrder
	 *            The current form group order.
	 * @return The next form group or null if there is none.
	 * @throws IOException
	 *             If there was a problem reading/writing from the device.
	 */
	private FormGroup findNextFormGroup(int curFormGroupOrder) throws IOException {
		// Group orders are 1-based, and the loop inspects order i + 1. Example: current order 2 of
		// 5 checks groups 3, 4 and 5. Empty groups are skipped, and null is returned past the last
		// group.
		for (int i=curFormGroupOrder; i<m_ui.getFormGroupCount(); i++) {
			FormGroup formGroup = m_ui.getFormGroupByOrder(i + 1);
			if (formGroup.getFormDefCount() > 0) {
				return formGroup;
			}
		}
		return null;
	}

	/**
	 * Finds the next form def for a group. Checks for skip logic.
	 * 
	 * @param formGroup
	 *            The current form group.
	 * @param form
	 *            The current form.
	 * @return The next form def. Null if there are no more forms to display.
	 * @throws IOException
	 *             If there was a problem reading/writing from the device.
	 */
	private FormDef findNextFormDef(SODAFormGroup formGroup, SODAForm form) throws IOException {

		// check for same group
		FormDef formDef = formGroup.getNextForm(form.getFormDef());
		if (formDef != null) {
			return formDef;
		}

		// form is last form in group, try to find the first form in the next group
		for (FormGroup nextFormGroup = formGroup.getFormGroup(); nextFormGroup.getOrder() < m_ui.getFormGroupCount();  ) {
			nextFormGroup = m_ui.getFormGroupByOrder(nextFormGroup.getOrder() + 1);
			m_formGroup = new SODAFormGroup(getClientContext(), nextFormGroup);
			if (nextFormGroup.getFormDefCount() > 0) {
				return m_formGroup.getFirstForm();
			}
		}
		return null;
	}

	/**
	 * Finds a form def given an alias. Will also traverse groups for a set group
	 * alias. Checks for skip logic in form groups.
	 * 
	 * @param alias
	 *            The alias.
	 * @return The form def, or null if one cannot be found.
	 * @throws IOException
	 *             If there was a problem reading/writing from the device.
	 */
	private FormDef findFormDefForAlias(String alias) throws IOException {

		// try to find the form by alias
		FormDef formDef = m_ui.findForm(alias);
		if (formDef != null) {
			return formDef;
		}

		// form not found, try to find the group by alias
		FormGroup formGroup = m_ui.findFormGroup(alias);
		// Form aliases win over group aliases. An empty group resolves to the first form of the
		// next non-empty group by order.
		while (formGroup.getFormDefCount() <= 0) {
			if (formGroup.getOrder() >= m_ui.getFormGroupCount()) {
				// no alias found
				return null;
			}
			formGroup = m_ui.getFormGroupByOrder(formGroup.getOrder() + 1);
		}
		return formGroup.getFormDefByOrder(1);
	}

	/**
	 * Goes to a specified form. This method is unlike next and back event as it
	 * checks for duplication of the form at the current var index and duplication
	 * of data is thus checked for in this event.
	 * 
	 * @param event
	 *            The goto form event.
	 */
	protected void visit(GotoFormEvent event) {

		// make sure a response is open
		if (!isResponseOpen()) {
			// The listener is finished before throwing, so callers are not left waiting.
			event.getEventListener().onFinish();
			throw new IllegalStateException("No response open");
		}

		// if the response already has a form open commit its values
		if (m_form != null && m_form.isDisplayed()) {
			// The form being left is committed before the target replaces it.
			try {
				m_form.commit();
			}
			catch (Exception ex) {
				ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to commit form", ex));
				getClientContext().getClientGUI().displayErrorMessageModally("Failed to save form");
			}
		}

		// create the new form, it may be important for scripting that the current
		// form is already created
		m_form = new SODAForm(getClientContext(), event.getFormDef());

		// now process the gotoform in a full loop, since the gotoform could
		// trigger a script that says otherwise
		while (true) {

			// look for the current group
			try {
				// The group is looked up again on every pass, because a script redirect can land
				// on a form in another group.
				if (m_formGroup == null || m_formGroup.getFormGroup().getFormGroupID() != m_form.getFormDef().getFormGroupID()) {
					FormGroup formGroup = m_ui.getFormGroup(m_form.getFormDef().getFormGroupID());
					m_formGroup = new SODAFormGroup(getClientContext(), formGroup);
				}
			}
			catch (Exception ex) {
				ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to find form group " + m_form.getFormDef().getFormGroupID(), ex));
				getClientContext().getClientGUI().displayErrorMessageModally("Failed to find form group " + m_form.getFormDef().getFormGroupID());
				event.getEventListener().onFinish();
				return;
			}

			// run the event script on enter
			int action = 0;
			try {
				// OnEnter runs for each form the loop reaches. A redirect (actions 4, 1, 2, 3 and
				// 5) replaces m_form and loops, so the new form's OnEnter runs too. A script error
				// leaves the action at 0 and the current form is shown.
				getClientContext().getClientGUI().displayDelayedProcessing(2000);
				action = m_scriptEngine.runEventScript(m_form.getFormDef().getOnEnter());
				getClientContext().getClientGUI().skipDelayedProcessing();
			}
			catch (Exception ex) {
				getClientContext().getClientGUI().skipDelayedProcessing();
				getClientContext().getClientGUI().displayErrorMessageModally("Error processing  " + m_formGroup.getFormGroup().getAlias() + "." + m_form.getFormDef().getAlias() + " OnEnter script.\nReason:\n" + ex.getMessage());
			}

			if (action == ScriptConstants.SAVE) {
				// visit save response
				visit(new SaveResponseEvent(2, m_scriptEngine.getCloseAction(), m_scriptEngine.getSyncConfirmation()));
				event.getEventListener().onFinish();
				return;
			}

			else if (action == ScriptConstants.DISCARD) {
				// visit discard response
				visit(new DiscardResponseEvent(m_scriptEngine.getCloseAction()));
				event.getEventListener().onFinish();
				return;
			}

			else if (action == ScriptConstants.DISQUALIFY) {
				// visit save response
				visit(new SaveResponseEvent(3, m_scriptEngine.getCloseAction(), m_scriptEngine.getSyncConfirmation()));
				event.getEventListener().onFinish();
				return;
			}

			else if (action == ScriptConstants.TERMINATE) {
				// visit save response
				visit(new SaveResponseEvent(4, m_scriptEngine.getCloseAction(), m_scriptEngine.getSyncConfirmation()));
				event.getEventListener().onFinish();
				return;
			}

			else if (action == ScriptConstants.SUSPEND) {
				// visit save response
				visit(new SaveResponseEvent(1, m_scriptEngine.getCloseAction(), m_scriptEngine.getSyncConfirmation()));
				event.getEventListener().onFinish();
				return;
			}

			else if (action == ScriptConstants.GOTO_ALIAS) {
				try {
					// get the next form def and then go to the form
					FormDef nextForm = findFormDefForAlias(m_scriptEngine.getAlias());
					if (nextForm == null) {
						ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to find form alias " + m_scriptEngine.getAlias(), null));
						getClientContext().getClientGUI().displayInfoMessageModally("Failed to find form alias " + m_scriptEngine.getAlias());
						break;
					}
					// go to the form we were given
					m_form = new SODAForm(getClientContext(), nextForm);
				}
				catch (Exception ex) {
					ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to find form alias " + m_scriptEngine.getAlias(), ex));
					getClientContext().getClientGUI().displayErrorMessageModally("Failed to find form alias " + m_scriptEngine.getAlias());
					getClientContext().getClientGUI().displayForm(m_form);
					event.getEventListener().onFinish();
					return;
				}
			}

			else if (action == ScriptConstants.NEXT_FORM) {
				try {
					// get the next form def and then go to the form
					FormDef nextForm = findNextFormDef(m_formGroup, m_form);
					if (nextForm == null) {
						visit(new SaveResponseEvent(2, ClientEngine.MENU, true));
						event.getEventListener().onFinish();
						return;
					}
					// go to the form we were given
					m_form = new SODAForm(getClientContext(), nextForm);
				}
				catch (Exception ex) {
					ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to find next form", ex));
					getClientContext().getClientGUI().displayErrorMessageModally("Failed to find next form.");
					getClientContext().getClientGUI().displayForm(m_form);
					event.getEventListener().onFinish();
					return;
				}

			}

			else if (action == ScriptConstants.NEXT_FORM_GROUP) {
				try {
					// get the next form group and then go to the first form
					FormGroup nextGroup = findNextFormGroup(m_formGroup.getFormGroup().getOrder());
					if (nextGroup == null) {
						visit(new SaveResponseEvent(2, ClientEngine.MENU, true));
						event.getEventListener().onFinish();
						return;
					}
					m_formGroup = new SODAFormGroup(getClientContext(), nextGroup);
					FormDef nextForm = m_formGroup.getFirstForm();
					if (nextForm == null) {
						visit(new SaveResponseEvent(2, ClientEngine.MENU, true));
						event.getEventListener().onFinish();
						return;
					}
					m_form = new SODAForm(getClientContext(), nextForm);
				}
				catch (Exception ex) {
					ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to find next form group.", ex));
					getClientContext().getClientGUI().displayErrorMessageModally("Failed to find next form group.");
					event.getEventListener().onFinish();
					getClientContext().getClientGUI().displayForm(m_form);
					return;
				}

			}

			else if (action == ScriptConstants.PREVIOUS_FORM) {
				try {
					FormDef prevForm = findPreviousForm();
					if (prevForm == null) {
						getClientContext().getClientGUI().displayForm(m_form);
						event.getEventListener().onFinish();
						return;
					}

					m_form = new SODAForm(getClientContext(), prevForm);
				}
				catch (Exception ex) {
					ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to find previous form.", ex));
					getClientContext().getClientGUI().displayErrorMessageModally("Failed to find previous form.");
					getClientContext().getClientGUI().displayForm(m_form);
					event.getEventListener().onFinish();
					return;
				}
			}

			else if (action == ScriptConstants.RELOAD_FORM) {
				m_form = new SODAForm(getClientContext(), m_form.getFormDef());
			}

			else {
				break;
			}
		}

		// create the form stack record
		FormStackRec rec = new FormStackRec();
		rec.setFormID(m_form.getFormDef().getFormID());
		rec.setIndex(getVarIndex());
		rec.setSeed(m_form.getSeed());

		// push the rec on the form stack
		try {
			if (m_formStack.getFormStackCount() > 0) {
				FormStackRec topRec = m_formStack.peekFormStackRec();
				// A record is pushed only when the form ID or var index differs from the top.
				// Redisplaying the same form instance, for example through action 5 or a resume,
				// adds no duplicate entry.
				if (topRec.getFormID() != m_form.getFormDef().getFormID() || topRec.getIndex() != getVarIndex()) {
					m_formStack.pushFormStackRec(rec);
				}
			}
			else {
				m_formStack.pushFormStackRec(rec);
			}

			// write out response stack, and variables
			getClientContext().getClientDevice().flushFormStack(m_formStack);
			// The stack and variables are flushed before the form is displayed, so what is on
			// screen is already persisted.
			getClientContext().getClientDevice().flushVariables(m_variables);

			// set the current form displayed before we write it out
			m_form.setDisplayed();
		}
		catch (Exception ex) {
			ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to update form stack.", ex));
			getClientContext().getClientGUI().displayErrorMessageModally("Failed to update form stack.");
		}

		// display the right form, we're good
		getClientContext().getClientGUI().displayForm(m_form);

		// we're done, take the appropriate action
		event.getEventListener().onFinish();
	}

	/**
	 * Quit the client engine.
	 * 
	 * @param event
	 *            The quit event.
	 */
	public void visit(QuitEvent event) {
		// Setting the flag and clearing the queue stops the loop after this event. Anything queued
		// behind it is dropped.
		m_quit = true;
		m_queue.clear();
	}

	/**
	 * Index of a string with multiple delimeter possibilities.
	 */
	private static int indexOf(String str, String[] delims, int fromIndex) {
		int first = -1;
		for (int i=0; i<delims.length; i++) {
			int index = str.indexOf(delims[i], fromIndex);
			if (index > -1 && (first < 0 || index < first)) {
				first = index;
			}
		}
		return first;
	}

	/**
	 * Process text scripts in a string.
	 * 
	 * @param text
	 *            The string.
	 * @return The text with scripts processed and returned to original form.
	 */
	public String processTextScripts(String text) {
		StringBuffer format = new StringBuffer();

		boolean fresh = true;

		for (int i=0; i<text.length(); ) {
			int start = indexOf(text, ScriptConstants.SCRIPT_START, i);
			if (start < 0) {
				if (fresh) {
					// With no script at all, the input string itself is returned unchanged.
					return text;
				}
				format.append(text.substring(i));
				return format.toString();
			}
			fresh = false;

			// append text before start
			format.append(text.substring(i, start));

			int end = indexOf(text, ScriptConstants.SCRIPT_END, start);
			// A start with no matching end is kept as literal text.
			if (end < 0) {
				// append remaining string past start
				format.append(text.substring(start));
				return format.toString();
			}

			// process the script and insert it into the proper place, the
			// delimiters are two characters long
			String script = text.substring(start + 2, end);
			try {
				format.append(m_scriptEngine.runTextScript(script));
			}
			catch (Exception ex) {
				// A failed script shows its error text only in test tasks. Other tasks get a
				// single space in its place.
				if (Task.isTestTask(m_task.getType())) {
					format.append("Text piping error: " + ex.getMessage());
				}
				else {
					format.append(" ");
				}
			}
			i = end + 2;
		}

		return format.toString();
	}

	/**
	 * Timeout event.
	 */
	private static class TimeoutEvent implements Event {

		/** Response client ID. */
		private int m_clientID;

		/**
		 * Constructor.
		 * 
		 * @param clientID
		 *            The response client ID.
		 */
		public TimeoutEvent(int clientID) {
			// The client ID ties this timeout to the response that was open when it was queued.
			m_clientID = clientID;
		}

		/**
		 * Get the response client ID.
		 * 
		 * @return The response client ID.
		 */
		public int getClientID() {
			return m_clientID;
		}

		/**
		 * Visit an engine.
		 */
		public void visit(ClientEngine engine) {
			engine.visit(this);
		}
	}

	/**
	 * Returns if a response is currently open.
	 */
	public boolean isResponseOpen() {
		// A non-null m_response is the only marker of an open response. Every getter above depends
		// on it.
		return m_response!=null;
	}

}
