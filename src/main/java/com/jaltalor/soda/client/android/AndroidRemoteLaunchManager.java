/*
 * Runs the client on behalf of another Android app that launched it with intent extras. The
 * constructor reads the sync flag, project ID, credentials, variables to return and prefixed
 * preload entries into static and instance fields. processAction then picks a sync, a survey start
 * or a quit. A sync may first test a login and wipe project data, and when it finishes it goes on
 * to the survey if a project ID was given. The static pack and preload methods fill or read this
 * shared state while a form runs, and quitRemoteApp sends the filled intent back to
 * AndroidRemoteActivity once.
 */
package com.jaltalor.soda.client.android;

import android.content.Intent;
import android.os.Bundle;

import com.jaltalor.soda.client.CreateResponseEvent;
import com.jaltalor.soda.client.FormEvent;
import com.jaltalor.soda.client.LoginTestEvent;
import com.jaltalor.soda.client.OpenResponseEvent;
import com.jaltalor.soda.client.SyncEvent;
import com.jaltalor.soda.client.micro.ImageCache;
import com.jaltalor.soda.client.micro.MicroClientDevice;
import com.jaltalor.soda.client.micro.MicroClientGUI;
import com.jaltalor.soda.client.micro.MicroFormMessage;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.ResponseQuery;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.TaskList;
import com.jaltalor.soda.common.project.VariableDefinition;
import com.jaltalor.soda.common.project.VariableDefinitions;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.ResponseList;
import com.jaltalor.soda.common.response.Variable;
import com.jaltalor.soda.common.response.Variables;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class AndroidRemoteLaunchManager {
	/**
	 * Keys read from the incoming extras; the GET_ constants are keys written into the returned
	 * intent.
	 */
	private static final String PUT_EXTRA_PROJECT_ID = "projectID";
	private static final String PUT_EXTRA_SYNC = "sync";
	private static final String PUT_EXTRA_NEW_SURVEY = "newsurvey";
	private static final String PUT_EXTRA_RESUME_RESPONSE_ID = "resume_responseID";
	private static final String PUT_EXTRA_RESUME_EXTERNAL_ID = "resume_externalID";
	private static final String PUT_EXTRA_VARIABLES = "variables";
	private static final String PUT_EXTRA_PRELOAD_VAR = "Variable.";
	private static final String PUT_EXTRA_PRELOAD_RESPONSE = "Response.";
	private static final String PUT_EXTRA_USERNAME = "username";
	private static final String PUT_EXTRA_PASSWORD = "password";
	private static final String PUT_EXTRA_RESUME = "resume";
	private static final String GET_EXTRA_VARIABLE = "Variable.";
	private static final String GET_EXTRA_RESPONSE = "Response.";
	private static final String GET_EXTRA_CURRENT_FORM = "currentform";

	/**
	 * Static so the static pack and preload methods can reach what the constructor read without an
	 * instance; each new manager replaces dataToSend with an empty intent.
	 */
	private static boolean isRemoteSync = false;
	private static String[] variablesToSend;
	private static Intent dataToSend;
	/**
	 * Hold PreloadExtra and PreloadResponseExtra entries; they are assigned only when the
	 * launching intent carries extras.
	 */
	private static List variablesToPreload;
	private static List responseToPreload;
	private String username = null;
	private String password = null;
	/**
	 * -1 means no project was requested; processAction and queueSync treat only values above zero
	 * as a project to open.
	 */
	private int remoteProjectID = -1;
	private boolean isLoginUsed = false;
	private Bundle androidExtras;
	private AndroidMidlet midlet;

	public AndroidRemoteLaunchManager(AndroidMidlet clientContext) {
		dataToSend = new Intent();
		midlet = clientContext;
		androidExtras = midlet._getMidletBridge().getIntent().getExtras();
		// Extras are null when the app was launched without any; the instance fields then keep
		// their defaults, so remoteProjectID stays -1.
		if (androidExtras != null) {
			isRemoteSync = androidExtras.getBoolean(PUT_EXTRA_SYNC, false);
			remoteProjectID = androidExtras.getInt(PUT_EXTRA_PROJECT_ID, -1);
			variablesToSend = androidExtras.getStringArray(PUT_EXTRA_VARIABLES);
			username = androidExtras.getString(PUT_EXTRA_USERNAME);
			password = androidExtras.getString(PUT_EXTRA_PASSWORD);
			AndroidRemoteProperties.getInstance().IsResuming = androidExtras.getBoolean(PUT_EXTRA_RESUME, false);

			variablesToPreload = new ArrayList();
			responseToPreload = new ArrayList();

			// Keys are sorted by prefix: "Variable.Age.2" becomes a PreloadExtra for "Age.2" and
			// "Response.Name" becomes a PreloadResponseExtra for "Name"; all other keys are
			// ignored here.
			Iterator preloadIter = androidExtras.keySet().iterator();
			while (preloadIter.hasNext()) {
				String extraKey = (String) preloadIter.next();

				if (extraKey.startsWith(PUT_EXTRA_PRELOAD_VAR)) {
					// Cuts at the first dot only, so the prefix is dropped and any index after a
					// second dot stays in def.
					String def = extraKey.substring(extraKey.indexOf(".") + 1);
					String value = androidExtras.getString(extraKey);

					variablesToPreload.add(new PreloadExtra(def, value));
				} else if (extraKey.startsWith(PUT_EXTRA_PRELOAD_RESPONSE)) {
					String def = extraKey.substring(extraKey.indexOf(".") + 1);
					String value = androidExtras.getString(extraKey);

					responseToPreload.add(new PreloadResponseExtra(def, value));
				}
			}
		}
	}

	public void processAction() {
		// Spins until the volatile IsProcessReady flag is set elsewhere; clearing it right after
		// makes the next call wait again.
		while (!AndroidRemoteProperties.getInstance().IsProcessReady) {}

		AndroidRemoteProperties.getInstance().IsProcessReady = false;
		AndroidRemoteProperties.getInstance().IsPreloadReady = true;

		// Sync takes precedence over a project ID; after a sync, queueSync's onFinish still opens
		// the requested project.
		if (isRemoteSync) {
			doSync();
		} else if (remoteProjectID > 0) {
			doStartSurvey();
		} else {
			quitRemoteApp(midlet);
		}
	}

	private void doSync() {
		// Try login first
		isLoginUsed = false;
		// Credentials are applied only if both are non-empty and URL-safe per GeneralUtils;
		// otherwise the sync runs with whatever credentials the device already holds.
		if (username != null && password != null && username.length() > 0 && password.length() > 0 && GeneralUtils.isStringURLSafe(username) && GeneralUtils.isStringURLSafe(password)) {
			try {
				midlet.getClientDevice().setUsername(username);
				midlet.getClientDevice().setPassword(password);

				midlet.getClientEngine().queueEvent(new LoginTestEvent(new MicroClientGUI.MessageLoginTestListener((MicroClientGUI) midlet.getClientGUI()) {
					public void onLoginError() {
						super.onLoginError();
						quitRemoteApp(midlet);
					}

					public void onConnectionError(Exception ex) {
						super.onConnectionError(ex);
						quitRemoteApp(midlet);
					}

					// After a successful login, the old project data is deleted and every alarm is
					// unregistered, with the alarm manager stopped and restarted empty, before a
					// fresh sync is queued.
					public void onFinish() {
						isLoginUsed = true;

						try {
							// automatically reset and clear data and starts
							// sync
							((MicroClientDevice) midlet.getClientDevice()).deleteProjectData();
							midlet.getAlarmManager().stop();
							midlet.getAlarmManager().unregisterAllAlarms();
							midlet.getAlarmManager().start();
							queueSync();
						} catch (Exception ex) {
							// A failure during the reset shows a message that quits on close, so
							// no sync runs.
							MicroFormMessage error = new MicroFormMessage(midlet, "Error reset project data. Reason: " + ex.getMessage(), ImageCache.getMessageErrorIcon());
							((MicroClientGUI) midlet.getClientGUI()).displayMessage(error, new MicroClientGUI.MessageListener() {
								public void onClose() {
									quitRemoteApp(midlet);
								}
							});
						}
					}
				}));
				// The login test syncs when it finishes; the check below runs before it does.
				isLoginUsed = true;
			} catch (Exception ex) {
				MicroFormMessage error = new MicroFormMessage(midlet, "Error setting username and password. Reason: " + ex.getMessage(), ImageCache.getMessageErrorIcon());
				((MicroClientGUI) midlet.getClientGUI()).displayMessage(error, new MicroClientGUI.MessageListener() {
					public void onClose() {
						quitRemoteApp(midlet);
					}
				});
			}
		}

		// False when the credential check failed or setting the credentials threw; in both cases a
		// sync is queued.
		if (!isLoginUsed) {
			// start sync with current settings
			queueSync();
		}
	}

	private void queueSync() {
		// start sync with current settings
		midlet.getClientEngine().queueEvent(new SyncEvent(new MicroClientGUI.MessageSyncListener((MicroClientGUI) midlet.getClientGUI()) {
			public void onConnectionError(IOException ex) {
				super.onConnectionError(ex);
				quitRemoteApp(midlet);
			}

			public void onSyncError(Exception ex) {
				super.onSyncError(ex);
				quitRemoteApp(midlet);
			}

			public void onFinish() {
				// After a successful sync a requested project continues to doStartSurvey;
				// otherwise control goes back to the caller.
				if (remoteProjectID > 0)
					doStartSurvey();
				else
					quitRemoteApp(midlet);
			}
		}));
	}

	/**
	 * Opens the task for remoteProjectID, either creating a new response or resuming one named by
	 * response ID or external ID; any lookup miss shows a message that quits on close.
	 */
	private void doStartSurvey() {
		Task selectedTask = getSelectedTask();

		if (selectedTask != null) {
			if (androidExtras.getBoolean(PUT_EXTRA_NEW_SURVEY, false)) {
				// The newsurvey flag creates a fresh response for the task; its listener does
				// nothing on finish.
				midlet.getClientEngine().queueEvent(new CreateResponseEvent(selectedTask, new FormEvent.FormEventListener() {
					public void onFinish() {
					}
				}));
			} else {
				int responseID = androidExtras.getInt(PUT_EXTRA_RESUME_RESPONSE_ID, -1);
				String externalID = androidExtras.getString(PUT_EXTRA_RESUME_EXTERNAL_ID);
				if (externalID == null)
					externalID = "";

				Response selectedResponse = null;
				// A positive response ID takes precedence, and the external ID is tried only when
				// the ID is missing or not positive; responseID 7 with externalID "A1" looks up
				// "7".
				if (responseID > 0)
					selectedResponse = getSelectedResponse("" + responseID, false);
				else if (externalID.length() > 0)
					selectedResponse = getSelectedResponse(externalID, true);

				if (selectedResponse != null) {
					midlet.getClientEngine().queueEvent(new OpenResponseEvent(selectedTask, selectedResponse));
				} else {
					// The message shows the external ID if one was given, else the number; with
					// neither supplied it reads "Cannot find Response - -1".
					String id = externalID.length() > 0 ? externalID : "" + responseID;
					MicroFormMessage error = new MicroFormMessage(midlet, "Cannot find Response - " + id, ImageCache.getMessageErrorIcon());
					((MicroClientGUI) midlet.getClientGUI()).displayMessage(error, new MicroClientGUI.MessageListener() {
						public void onClose() {
							quitRemoteApp(midlet);
						}
					});
				}
			}
		} else {
			MicroFormMessage error = new MicroFormMessage(midlet, "Cannot find Project - " + remoteProjectID, ImageCache.getMessageErrorIcon());
			((MicroClientGUI) midlet.getClientGUI()).displayMessage(error, new MicroClientGUI.MessageListener() {
				public void onClose() {
					quitRemoteApp(midlet);
				}
			});
		}
	}

	/**
	 * Returns the first task whose project ID equals remoteProjectID, or null when none matches or
	 * reading the tasks fails; a failure also shows a message that quits on close.
	 */
	private Task getSelectedTask() {
		try {
			TaskList tasks = midlet.getClientDevice().getTasks();

			Enumeration taskIter = tasks.getTasks();
			while (taskIter.hasMoreElements()) {
				Task task = (Task) taskIter.nextElement();

				if (task.getProject().getProjectID() == remoteProjectID) {
					return task;
				}
			}
		} catch (Exception ex) {
			MicroFormMessage error = new MicroFormMessage(midlet, "Error finding project. Reason: " + ex.getMessage(), ImageCache.getMessageErrorIcon());
			((MicroClientGUI) midlet.getClientGUI()).displayMessage(error, new MicroClientGUI.MessageListener() {
				public void onClose() {
					quitRemoteApp(midlet);
				}
			});
		}

		return null;
	}

	/**
	 * Searches responses of every state and returns the first match or null; internal IDs are
	 * compared as text, so id "42" matches response ID 42.
	 */
	private Response getSelectedResponse(String id, boolean isExternal) {
		try {
			ResponseList responses = midlet.getClientDevice().getResponses(ResponseQuery.allStatesQuery());

			Enumeration responseIter = responses.getResponses();
			while (responseIter.hasMoreElements()) {
				Response response = (Response) responseIter.nextElement();

				boolean isFound = false;
				if (!isExternal) {
					if (("" + response.getResponseID()).equals(id))
						isFound = true;
				} else {
					if (response.getExternalID().equals(id))
						isFound = true;
				}

				if (isFound) {
					return response;
				}
			}
		} catch (Exception ex) {
			MicroFormMessage error = new MicroFormMessage(midlet, "Error finding response. Reason: " + ex.getMessage(), ImageCache.getMessageErrorIcon());
			((MicroClientGUI) midlet.getClientGUI()).displayMessage(error, new MicroClientGUI.MessageListener() {
				public void onClose() {
					quitRemoteApp(midlet);
				}
			});
		}

		return null;
	}

	/**
	 * Stores the form alias under "currentform" in the intent returned on quit.
	 */
	public static void packCurrentForm(String alias) {
		dataToSend.putExtra(GET_EXTRA_CURRENT_FORM, alias);
	}

	/**
	 * Each requested entry "Name" reads instance 1 and is returned as "Variable.Name", while
	 * "Name.3" reads instance 3 and is returned as "Variable.Name.3". A non-numeric index throws
	 * NumberFormatException, which is printed, and that entry is skipped.
	 */
	public static void packVariables(VariableDefinitions variableDefs, Variables variables) {
		if (variablesToSend != null) {
			for (int i = 0; i < variablesToSend.length; i++) {
				try {
					String name = "";
					String indexString = "";
					String tempVariableToSend = variablesToSend[i];
					int indexChracterPos = tempVariableToSend.indexOf('.');
					if (indexChracterPos < 0) {
						name = tempVariableToSend;
					} else {
						name = tempVariableToSend.substring(0, indexChracterPos);
						indexString = tempVariableToSend.substring(indexChracterPos + 1);
					}
					int index = 1;
					if (indexString.length() > 0) {
						index = Integer.parseInt(indexString);
					}

					VariableDefinition varDef = variableDefs.getVariableDefinition(name);
					Variable var = variables.getVariable(varDef, index);

					if (indexString.length() > 0) {
						dataToSend.putExtra(GET_EXTRA_VARIABLE + name + "." + index, var.asString());
					} else {
						dataToSend.putExtra(GET_EXTRA_VARIABLE + name, var.asString());
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes response fields as strings under "Response." keys; Received is empty when no received
	 * time is set.
	 */
	public static void packResponseVariables(Response response) {
		dataToSend.putExtra(GET_EXTRA_RESPONSE + "ID", "" + response.getResponseID());
		dataToSend.putExtra(GET_EXTRA_RESPONSE + "ExternalID", "" + response.getExternalID());
		dataToSend.putExtra(GET_EXTRA_RESPONSE + "Revision", "" + response.getProjectRevision());
		dataToSend.putExtra(GET_EXTRA_RESPONSE + "Name", "" + response.getName());
		dataToSend.putExtra(GET_EXTRA_RESPONSE + "Comment", "" + response.getComment());
		dataToSend.putExtra(GET_EXTRA_RESPONSE + "State", GeneralUtils.getResponseStateLabelUnknown(response.getState()));

		// Mode defaults to 1; backcheck tasks use the response's own mode, test tasks use 2, and
		// GeneralUtils turns the number into a label.
		int mode = 1;
		if (response.getTaskType() == Task.TYPE_BACKCHECK) {
			mode = response.getMode();
		} else if (response.getTaskType() == Task.TYPE_TEST) {
			mode = 2;
		}
		dataToSend.putExtra(GET_EXTRA_RESPONSE + "Mode", GeneralUtils.getResponseModeLabel(mode));
		dataToSend.putExtra(GET_EXTRA_RESPONSE + "Elapsed", "" + response.getElapsed());
		dataToSend.putExtra(GET_EXTRA_RESPONSE + "Created", response.getCreated().toString());
		dataToSend.putExtra(GET_EXTRA_RESPONSE + "Modified", response.getModified().toString());
		String received = "";
		if (response.getRecieved() != null)
			received = response.getRecieved().toString();
		dataToSend.putExtra(GET_EXTRA_RESPONSE + "Received", received);
	}

	/**
	 * Applies the preloaded "Response." extras; only ExternalID, Name and Comment are recognised,
	 * and other names are ignored.
	 */
	public static void PreloadResponseProps(Response response) {
		Iterator preloadIter = responseToPreload.iterator();
		while (preloadIter.hasNext()) {
			PreloadResponseExtra extra = (PreloadResponseExtra) preloadIter.next();

			if (extra.Definition.equals("ExternalID")) {
				response.setExternalID(extra.Value);
			} else if (extra.Definition.equals("Name")) {
				response.setName(extra.Value);
			} else if (extra.Definition.equals("Comment")) {
				response.setComment(extra.Value);
			}
		}
	}

	/**
	 * Writes each preloaded value into its variable instance and stores it back with setVariable.
	 * Type 2 takes the string as is; types 1 and 4 need an integer, and an unparsable value is
	 * printed and left out; other types are stored back unchanged. Any other failure is printed,
	 * and only that entry is skipped.
	 */
	public static void PreloadVariables(VariableDefinitions variableDefs, Variables variables) {
		Iterator preloadIter = variablesToPreload.iterator();
		while (preloadIter.hasNext()) {
			try {
				PreloadExtra extra = (PreloadExtra) preloadIter.next();

				VariableDefinition varDef = variableDefs.getVariableDefinition(extra.Definition);
				Variable var = variables.getVariable(varDef, extra.Index);

				switch (varDef.getType()) {
					case 2:
						var.setValue(extra.Value);
						var.setMissing(0);
						break;
					case 1:
					case 4:
						try {
							var.setValue(Integer.parseInt(extra.Value));
							var.setMissing(0);
						} catch (NumberFormatException ex) {
							ex.printStackTrace();
						}
						break;
					default:
				}

				variables.setVariable(var);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Returns the shared intent holding everything packed so far.
	 */
	public static Intent getIntentToSend() {
		return dataToSend;
	}

	/**
	 * Finishes all remote activities and then kills this process, so nothing after it runs and no
	 * result intent is sent.
	 */
	public static void quitImmediately() {
		AndroidRemoteActivity.FinishAll();
		System.gc();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.gc();
	}

	/**
	 * Only the first call acts: it sends dataToSend to AndroidRemoteActivity with new-task and
	 * clear-top flags and finishes the bridge activity. Later calls from any other error path do
	 * nothing.
	 */
	public static void quitRemoteApp(AndroidMidlet midletParam) {
		if (!AndroidRemoteProperties.getInstance().IsQuitting) {
			AndroidRemoteProperties.getInstance().IsQuitting = true;
			dataToSend.setClass(midletParam._getMidletBridge(), AndroidRemoteActivity.class);
			dataToSend.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			midletParam._getMidletBridge().startActivity(dataToSend);
			midletParam._getMidletBridge().finish();
		}
	}

	/**
	 * Splits "Name.Index": "Age.3" gives Definition "Age" and Index 3. Without a dot the whole
	 * string becomes the definition, and parsing the whole string as an index normally fails,
	 * which leaves Index at 1; "Age.x" also keeps 1.
	 */
	private class PreloadExtra {
		private String Definition = "";
		private int Index = 1;
		private String Value = "";

		private PreloadExtra(String extraString, String value) {
			if (extraString.indexOf('.') > 0) {
				Definition = extraString.substring(0, extraString.indexOf('.'));
			} else {
				Definition = extraString;
			}

			try {
				Index = Integer.parseInt(extraString.substring(extraString.indexOf('.') + 1));
			} catch (NumberFormatException ex) {
			}

			Value = value;
		}
	}

	/**
	 * Holds a response field name such as "Name" and its value, with no index.
	 */
	private class PreloadResponseExtra {
		private String Definition = "";
		private String Value = "";

		private PreloadResponseExtra(String extraString, String value) {
			Definition = extraString;
			Value = value;
		}
	}
}
