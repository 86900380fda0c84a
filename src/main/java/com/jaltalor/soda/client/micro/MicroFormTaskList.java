/*
 * Builds and drives the home screen form, which is rebuilt from scratch on each show and torn down
 * on each hide. onShow creates the commands and appends warning items for unsent responses and
 * messages and unread messages, then task items in respond, test and backcheck sections, then
 * action items. formatTask maps each task item to its Task in m_taskHash so that the item-level
 * commandAction can find the chosen task. Item commands are forwarded to the form's command
 * listener, which onShow sets to this form, so the displayable-level commandAction opens other
 * forms, queues sync or demo-survey events, or quits.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.BrandManager;
import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.CreateResponseEvent;
import com.jaltalor.soda.client.SurveyCodeEvent;
import com.jaltalor.soda.client.SyncEvent;
import com.jaltalor.soda.common.ResponseQuery;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.TaskList;
import com.jaltalor.soda.common.TaskNameComparator;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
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

public class MicroFormTaskList extends MicroClientForm implements ItemCommandListener, CommandListener {

	private Command cmdStart;
	private Command cmdSync;
	private Command cmdLogin;
	private Command cmdInbox;
	private Command cmdSettings;
	private Command cmdExit;
	private Command cmdTaskInvite; // generic to enter survey code
	private Command cmdDemoSurvey;
	private Command cmdMessages;
	private Command cmdMoreItems;

	private Item focusItem ;

	private Hashtable m_taskHash;
	private Task m_selectedTask;

	private boolean m_moreActionsVisible;
	private int moreItemIndex;

	public MicroFormTaskList(ClientContext context) {
		
		super(context, StyleSheet.formhomeStyle);

		m_taskHash = new Hashtable();
		m_selectedTask = null;

		m_moreActionsVisible = false;
		
		moreItemIndex = -1;
	}

	// returns true if it has real tasks, or false if it has none or only the demo task
	public boolean hasRealTasks( TaskList tasks ) {
		// An empty list gives false. With exactly one task, the loop looks only at the first
		// element and then breaks, so the result is false only when that task has the demo ID.
		// With two or more tasks the result is true, even if one of them is the demo task.
		boolean bRet = true;
		if ( 0 == tasks.getNumTasks() ) {
			bRet = false;
		} else if ( 1 == tasks.getNumTasks() ) {
			for ( Enumeration iter = tasks.getTasks(); iter.hasMoreElements(); ) {
				Task task = (Task) iter.nextElement();
				if ( task.getTaskID() == getMicroClientDevice().getDemoTaskID() ) {
					bRet = false;
				} 
				break;
			}
		}
		return bRet;
	}
	
	public void onShow() {

		try {
			// Commands are recreated on every show, and commandAction compares them by identity
			// with ==. The items and listeners must therefore use the instances from the current
			// show.
			cmdStart = new Command (Locale.get(80), Command.ITEM, 1);
			cmdSync = new Command (Locale.get(83), Command.SCREEN, 2);
			cmdLogin = new Command (Locale.get(78), Command.SCREEN, 3);
			cmdInbox = new Command (Locale.get(91), Command.ITEM, 1);
			cmdMessages = new Command (Locale.get(90), Command.ITEM, 1);
			cmdSettings = new Command (Locale.get(238), Command.SCREEN, 5);
			cmdExit = new Command (Locale.get(81), Command.SCREEN, 1);
			cmdTaskInvite = new Command (Locale.get(56), Command.SCREEN, 4);
			cmdDemoSurvey = new Command (Locale.get(234), Command.SCREEN, 4);
			cmdMoreItems = new Command (Locale.get(239), Command.SCREEN, 4);

			setTitle(BrandManager.getTitle(getClientContext().getClientDevice().getApplicationVersion()));

			Image imgSync = ImageCache.loadScaledImage("arrow_refresh"); //$NON-NLS-1$
			Image imgInbox = ImageCache.loadScaledImage("email"); //$NON-NLS-1$
			Image imgSurveyCode = ImageCache.loadScaledImage("page_white_put"); //$NON-NLS-1$	
			// Only a non-null username counts as logged in here. The sync branch of commandAction
			// also requires a non-empty password.
			boolean isLoggedIn = (getClientContext().getClientDevice().getUsername() != null);


			int displayedRespondTaskCnt = 0;
			int displayedTestTaskCnt = 0;
			int displayedBackcheckCnt = 0;
			IconCustomItem item;
			TaskList tasks = getClientContext().getClientDevice().getTasks();

			//P App logo
			if ( BrandManager.showHomeLogo() ) ImageUtils.addLogo (this);

			//P If user is logged in and there are tasks assigned to her
			if (isLoggedIn && hasRealTasks(tasks)) {
				
				// compute count of un-sync'd / un-closed responses and messages
				Image warningIcon = ImageCache.loadScaledImage("error");
				// Every listed state flag and both upload sync-action flags are set, so the count
				// covers responses matching these settings as ResponseQuery combines them. The
				// count is shown as the unsent total.
				ResponseQuery query = new ResponseQuery();
				query.setOpen(true);
				query.setComplete(true);
				query.setDisqualified(true);
				query.setTerminated(true);
				query.setSyncActionUploadAndKeep(true);
				query.setSyncActionUploadAndRemove(true);
				int unsentResponses = getClientContext().getClientDevice().getResponseCount(query);
				if ( unsentResponses > 0 ) {
					String param = Integer.toString( unsentResponses );
					// Unsent responses and unsent messages both use text key 8 with the count as
					// its parameter, and both items start a sync when selected.
					IconCustomItem respItem = getHomeItem( Locale.get(8, param), warningIcon ); 
					respItem.setDefaultCommand(cmdSync);
					respItem.setItemCommandListener(this);
					append(respItem);
				}
				
				// count and display unsent messages
				int unsentMessages = getClientContext().getClientDevice().getUnsentMessageCount();
				if ( unsentMessages > 0 ) {
					String param = Integer.toString( unsentMessages );
					IconCustomItem respItem = getHomeItem( Locale.get(8, param), warningIcon );
					respItem.setDefaultCommand(cmdSync);
					respItem.setItemCommandListener(this);
					append(respItem);
				}
				
				// count and display unread messages
				int unReadMessages = getClientContext().getClientDevice().getUnreadMessageCount();
				if ( unReadMessages > 0 ) {
					String param = Integer.toString( unReadMessages );
					// The unread-message item opens the inbox through cmdInbox, not the messages
					// home.
					IconCustomItem msgItem = getHomeItem( Locale.get(7, param), imgInbox );
					msgItem.setDefaultCommand(cmdInbox);
					msgItem.setItemCommandListener(this);
					append(msgItem);
				}

				// display respond tasks
				for (Enumeration iter = tasks.getTasks(new TaskNameComparator()); iter.hasMoreElements();) {
					Task task = (Task) iter.nextElement();
					// Respond section: tasks in name order, skipping completed values 6 and 5, the
					// demo task, test types and backchecks. The header is appended only before the
					// first match, so an empty section shows no header.
					if (task.getCompleted() != 6 && task.getCompleted() != 5 && task.getTaskID() != getMicroClientDevice().getDemoTaskID() && !Task.isTestTask(task.getType()) && task.getType() != Task.TYPE_BACKCHECK) {
						if ( displayedRespondTaskCnt == 0 ) append( Locale.get(241), StyleSheet.taskheadertextStyle);
						item = (IconCustomItem) formatTask(task);
						append (item);
						displayedRespondTaskCnt ++;
					}
				}
				
				// display test tasks
				for (Enumeration iter = tasks.getTasks(); iter.hasMoreElements();) {
					Task task = (Task) iter.nextElement();
					// Test section, in list order: keeps types that are not respond tasks and not
					// TYPE_BACKCHECK, with the same completed and demo exclusions.
					if (task.getCompleted() != 6 && task.getCompleted() != 5 && task.getTaskID() != getMicroClientDevice().getDemoTaskID() && !Task.isRespondTask( task.getType() ) && task.getType() != Task.TYPE_BACKCHECK) {
						if ( displayedTestTaskCnt == 0 ) append( Locale.get(249), StyleSheet.taskheadertextStyle );
						item = (IconCustomItem) formatTask(task);
						append (item);
						displayedTestTaskCnt ++;
					}
				}

				// display respond backcheck tasks
				for (Enumeration iter = tasks.getTasks(); iter.hasMoreElements();) {
					Task task = (Task) iter.nextElement();
					// Backcheck section: keeps types that are neither respond nor test tasks,
					// rather than checking for TYPE_BACKCHECK directly.
					if (task.getCompleted() != 6 && task.getCompleted() != 5 && task.getTaskID() != getMicroClientDevice().getDemoTaskID() && !Task.isRespondTask( task.getType() ) && !Task.isTestTask( task.getType() ) ) {
						if ( displayedBackcheckCnt == 0 ) append( Locale.get(233), StyleSheet.taskheadertextStyle);
						item = (IconCustomItem) formatTask(task);
						append (item);
						displayedBackcheckCnt ++;
					}
				}
			} 
			else {				
				// Reached when not logged in or when only the demo task (or nothing) is present.
				// The counters stay 0, so neither the spacer nor the "more" item is added below.
				append( Locale.get(250),StyleSheet.largeformtextStyle);
				append( Locale.get(235), StyleSheet.defaultformtextStyle);
				append("");
			}

			//P if they have at least 1 task
			if ( displayedRespondTaskCnt > 0 || displayedTestTaskCnt > 0 ) {
				append("",StyleSheet.verticalspace10Style);
			}
			
			//P if user is logged in
			if (isLoggedIn) {
				//? sync now, messages
				item = getHomeItem( Locale.get(242), imgSync ); 
				item.setDefaultCommand(cmdSync);
				item.setItemCommandListener(this);
				append(item);
				
				if ( BrandManager.showHomeMessages() ) {
					// This item has no item command listener set here.
					item = getHomeItem( Locale.get(90), imgInbox);				
					item.setDefaultCommand(cmdMessages);
					append(item);
				}
			}

			//P if we're showing the survey code option on the home screen
			if ( BrandManager.showHomeSurveyCode() ) {
				item = getHomeItem( Locale.get(56), imgSurveyCode);
				item.setDefaultCommand(cmdTaskInvite);
				item.setItemCommandListener(this);
				append(item);
			}
			
			//P more
			if ( displayedRespondTaskCnt > 0 || displayedTestTaskCnt > 0 ) {
				item = getHomeItem( Locale.get(239), ImageCache.loadScaledImage("asterisk_orange")); //$NON-NLS-1$
				item.setDefaultCommand(cmdMoreItems);
				item.setItemCommandListener(this);
				// append returns the item's index, which showMoreActions uses to delete it. -1
				// marks that no "more" item exists.
				moreItemIndex = append(item);
			} else {
				moreItemIndex = -1;
			}

			// The flag is still false from the constructor or onHide. This call therefore replaces
			// any "more" item at moreItemIndex with the login, demo and settings items.
			showMoreActions();
		} catch (Exception e) {
			// Any failure while building stops further items. Exit and the listener are still
			// attached below, so the user can quit.
			append("Error loading home: " + e.toString());
		}

		addCommand(cmdExit);
		setCommandListener(this);

		super.onShow();
	}

	public void onHide() {
		
		// Clears every item, the item-to-task map and the flag, so the next onShow starts from an
		// empty form with fresh commands.
		deleteAll();
		
		m_taskHash.clear();
		m_selectedTask = null;

		m_moreActionsVisible = false;
	}
	
	/**
	 * No state is kept for this form. setState ignores its input.
	 */
	public byte[] getState() {
		
		return null;
	}
	
	public void setState(byte[] data) {}

	/**
	 * Guarded by m_moreActionsVisible, so a second call, such as one from cmdMoreItems, appends
	 * nothing twice. The "more" item is the last one appended before this runs, so deleting it by
	 * index shifts no earlier items.
	 */
	private void showMoreActions() {
		if (!m_moreActionsVisible) {
			// replace the "more" action with the others...
			if ( moreItemIndex >= 0 ) delete( moreItemIndex );
			
			Image imgDemo = ImageCache.loadScaledImage("lightbulb"); //$NON-NLS-1$
			Image imgLogin = ImageCache.loadScaledImage("user"); //$NON-NLS-1$
			Image imgSettings = ImageCache.loadScaledImage("cog"); //$NON-NLS-1$

			// only allow login and demo actions if phone is not locked
			if ( !((MicroClientDevice) getClientContext().getClientDevice()).isLocked() ) {
				IconCustomItem item;
				
				if ( BrandManager.showHomeLogin() ) {
					item = getHomeItem(Locale.get(78), imgLogin);					
					item.setDefaultCommand(cmdLogin);
					item.setItemCommandListener(this);
					append(item);
				}

				if (BrandManager.showHomeDemoSurvey()) {
					item = getHomeItem(Locale.get(234), imgDemo);					
					item.setDefaultCommand(cmdDemoSurvey);
					item.setItemCommandListener(this);
					append(item);
	
				}
			}

			IconCustomItem item = getHomeItem( Locale.get(238), imgSettings);
			item.setDefaultCommand(cmdSettings);
			item.setItemCommandListener(this);
			append(item);

			m_moreActionsVisible = true;
		}
	}

	private IconCustomItem getHomeItem( String text, Image image) {
		IconCustomItem item;
		// Screens at or below 160 DPI get the low-resolution style. For example, 160 selects the
		// low-res style and 240 the normal one.
		if ( getMicroClientDevice().getScreenDPI() <= 160 ) {
			item = new IconCustomItem(text, image, StyleSheet.iconhomeactionlowresStyle );
		} else {
			item = new IconCustomItem(text, image, StyleSheet.iconhomeactionStyle);
		}
		return item;
	}
	
	private Item formatTask(Task task) {
		Image respondTaskIcon = ImageCache.loadScaledImage("page_white_edit"); //$NON-NLS-1$
		Image testTaskIcon = ImageCache.loadScaledImage("page_white_wrench"); //$NON-NLS-1$
		Item taskItem;
		
		StringBuffer strTask = new StringBuffer();
		boolean bCompleted = false;

		// An empty task name falls back to the project name.
		if (task.getName().length() > 0) {
			String taskName = task.getName();
			// A case-insensitive "test" prefix is cut together with the next character, e.g. "Test
			// Survey" becomes "Survey" and "Test" becomes empty.
			if ( taskName.toLowerCase().startsWith("test") ) { //$NON-NLS-1$
				taskName = taskName.substring(Math.min(5, taskName.length()));
			}

			strTask.append(taskName);
		} else {
			strTask.append(task.getProject().getProjectName());
		}
		
		// assign icon based on task type
		Image icon;
		// Only TYPE_TEST gets the wrench icon. Every other type, including other test types, gets
		// the respond icon.
		if ( task.getType() == Task.TYPE_TEST ) {
			icon = testTaskIcon;
		} else {
			icon = respondTaskIcon;
		}

		if ( getMicroClientDevice().getScreenDPI() <= 160 ) {
			taskItem = new IconCustomItem( strTask.toString(), icon, StyleSheet.iconhomeactionlowresStyle );
		} else {
			taskItem = new IconCustomItem( strTask.toString(), icon, StyleSheet.iconhomeactionStyle );
		}
		
		// bCompleted stays false, so every task item is registered, keyed by the item instance
		// that commandAction later receives.
		if (!bCompleted) m_taskHash.put( taskItem, task );

		taskItem.setDefaultCommand(cmdStart);
		taskItem.setItemCommandListener(this);

		return taskItem;
	}

	public Task getSelectedTask() {
		return m_selectedTask;
	}
	

	public void commandAction(Command cmd, Item item) {

		if (cmd == cmdStart) {
			// An item not in the map, for example one from an earlier show, yields null and the
			// command is dropped.
			m_selectedTask = (Task) m_taskHash.get(item);
			if (m_selectedTask != null ) {
				// Forwarding goes through the form's registered command listener, which is this
				// form. The task is therefore opened by the displayable-level commandAction, using
				// m_selectedTask set just above.
				UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(cmd, this);
			}
		} else if ( cmd == cmdMoreItems ) {
			showMoreActions();
			try {				
				// Scrolls to the last item so the newly appended actions are visible. Failures
				// while scrolling are ignored.
				UiAccess.scrollTo( get( size() - 1 ) );
			} catch (Exception e) {}
		} else {
			UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(cmd, this);
		}
	}
	
	public void commandAction(Command c, Displayable d) {
		if (c == cmdExit) {
			getClientContext().quitApp();
			return;
		} else if (c == cmdStart) {
			MicroFormTaskResponseList frm = new MicroFormTaskResponseList(getClientContext(), m_selectedTask );
			getMicroClientGUI().display(frm);
		} else if (c == cmdInbox) {
			MicroFormMessageInbox frm = new MicroFormMessageInbox(getClientContext() );
			getMicroClientGUI().display(frm);
		} else if (c == cmdMessages) {
			MicroFormMessageHome frm = new MicroFormMessageHome(getClientContext() );
			getMicroClientGUI().display(frm);
		} else if (c == cmdLogin) {

		    int respCount = 0;
		    try {
			// If reading the count throws an IOException, respCount stays 0 and login opens with
			// no warning.
			respCount = getClientContext().getClientDevice().getResponseCount(ResponseQuery.allClosedStatesQuery());
		    } catch (IOException e1) {	
		    	
		    };
		    if(respCount > 0)
		    {
				String[] options = { Locale.get(237), Locale.get(278) };					
				// The dialog offers two options with option 1 preselected. Only choosing option 0
				// opens the login form; otherwise the home screen stays.
				final MicroFormDialog dialog = new MicroFormDialog(getClientContext(), Locale.get(236), options, 1, ImageCache.getMessageWarningIcon());
				getMicroClientGUI().displayDialog(dialog, new MicroClientGUI.DialogListener()
				{
					public void onSelected(int option) 
					{
						if (dialog.getSelected() == 0)
						{
									MicroFormLogin frm = new MicroFormLogin(getClientContext());
									getMicroClientGUI().display(frm);	
						}
					}
						
				});
		    }
		    else
		    {
		    MicroFormLogin frm = new MicroFormLogin(getClientContext());
			getMicroClientGUI().display(frm);
		    }
		} else if (c == cmdSettings) {
			MicroFormSettings frm = new MicroFormSettings(getClientContext());
			getMicroClientGUI().display(frm);
		} else if (c == cmdSync) {
			// if not logged in, go to survey code
			String username = getClientContext().getClientDevice().getUsername();
			String password = getClientContext().getClientDevice().getPassword();
			// A missing username or password sends the user to the survey-code form, with true
			// passed to its constructor, instead of syncing.
			if (MicroUtils.EmptyString(username) || MicroUtils.EmptyString(password)) {
				MicroFormTaskInvite frm = new MicroFormTaskInvite(getClientContext(), true );
				getMicroClientGUI().display(frm);
			} else {
				// The sync runs as a queued engine event. The home screen is redisplayed on finish
				// and after a sync error, while a connection error is left to the base listener.
				getClientContext().getClientEngine().queueEvent(new SyncEvent(new MicroClientGUI.MessageSyncListener(getMicroClientGUI()) {
					
					@Override
					public void onConnectionError(IOException e) {
						super.onConnectionError(e);
					}

					@Override
					public void onSyncError(Exception e) {

						super.onSyncError(e);
						getMicroClientGUI().displayHome();
					}

					@Override
					public void onFinish() {
						getMicroClientGUI().displayHome();
					}
				}));
			}
		} else if (c == cmdTaskInvite) {
			
			MicroFormTaskInvite frm = new MicroFormTaskInvite(getClientContext(), false );
			getMicroClientGUI().display(frm);
		} else if (c == cmdDemoSurvey) {
			// make sure we don't already have a demo survey...
			try {
				int demoTaskID = getMicroClientDevice().getDemoTaskID();
				TaskList tasks = getClientContext().getClientDevice().getTasks();
				// ID 0 means no demo task was recorded. A recorded ID whose task is gone from the
				// list is also treated as missing, so the survey is requested again.
				if ( demoTaskID == 0 || tasks.getTask(demoTaskID) == null ) {
					// request the demo survey by platform name unless the brand defines a code
					String surveyCode = getClientContext().getClientDevice().getPlatformName();
					// A platform name of "other" is replaced before the brand override is checked.
					if ( surveyCode.equalsIgnoreCase("other") ) surveyCode = "nokia"; //$NON-NLS-1$ //$NON-NLS-2$
					if ( BrandManager.getHomeDemoSurveyCode().length() > 0 ) {
						surveyCode = BrandManager.getHomeDemoSurveyCode();
					}
					
					getClientContext().getClientEngine().queueEvent( new SurveyCodeEvent( surveyCode, new MicroClientGUI.MessageSurveyCodeListener( getMicroClientGUI() ) {
	
						public void onError() {
							getMicroClientGUI().displayHome();
						}
	
						public void onFinish() {
						}
	
						public void onTaskCreated(final int taskID) {
							try {
								// Storing the new ID makes the next demo tap take the
								// create-response branch. If saving fails, only a log line is
								// written and the next tap requests the survey again.
								getMicroClientDevice().setDemoTaskID(taskID);
							} catch (IOException e) {
								System.err.println("Failed to save demo task id"); //$NON-NLS-1$
							}
						}
					}));
				} else {
					Task demoTask = tasks.getTask(demoTaskID);
					// With the demo task already present, a new response to it is queued instead
					// of fetching the survey again.
					getClientContext().getClientEngine().queueEvent( new CreateResponseEvent( demoTask ) );
				}
			} catch (IOException e2) {}
		}		
	}

	// no-op
	public void enableNavigation() {
	}
	public void disableNavigation() {
	}	
}
