/*
 * Drives one client's synchronization with a remote service. Subclasses supply the transport
 * through the abstract methods, and this class decides the order in which they run. sync opens the
 * connection, ensures and checks a device certificate, and uploads pending responses and their
 * files. It then fetches the task list, brings each project's user interface, categories, variable
 * definitions and files up to date, reconciles downloaded responses, exchanges messages, and
 * always closes at the end. Progress goes to the client GUI in phase shares that add up to 100.
 * Log events are captured into a per-run vector through this object's role as a log handler, and
 * the public sync entry points are synchronized on this object.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.common.AuthenticationException;
import com.jaltalor.soda.common.AuthorizationException;
import com.jaltalor.soda.common.DoesNotExistException;
import com.jaltalor.soda.common.ExpiredException;
import com.jaltalor.soda.common.GeneralConstants;
import com.jaltalor.soda.common.Message;
import com.jaltalor.soda.common.MessageList;
import com.jaltalor.soda.common.MessageQuery;
import com.jaltalor.soda.common.OverQuotaException;
import com.jaltalor.soda.common.ResponseQuery;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.TaskList;
import com.jaltalor.soda.common.TaskQuery;
import com.jaltalor.soda.common.project.Categories;
import com.jaltalor.soda.common.project.Project;
import com.jaltalor.soda.common.project.ProjectComponent;
import com.jaltalor.soda.common.project.ProjectFile;
import com.jaltalor.soda.common.project.ProjectRevision;
import com.jaltalor.soda.common.project.UserInterface;
import com.jaltalor.soda.common.project.VariableDefinitions;
import com.jaltalor.soda.common.response.FormStack;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.ResponseList;
import com.jaltalor.soda.common.response.Variable;
import com.jaltalor.soda.common.response.Variables;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Synchronization Manager base class.
 * This class establishes the methods used to communicate with a resource.
 */
public abstract class ClientSyncManager
    extends ClientContextAware
    implements ClientLogHandler {

	/**
	 * Progress-bar share of each sync phase; the five values sum to 100 (5 + 5 + 60 + 20 + 10).
	 * The response and project shares are split among items with integer division at their point
	 * of use.
	 */
	private static final int SYNC_PERCENT_DEVICE_CERT = 5;
	private static final int SYNC_PERCENT_OPEN = 5;
	private static final int SYNC_PERCENT_PROJECTS = 60;
	private static final int SYNC_PERCENT_RESPONSES = 20;
	private static final int SYNC_PERCENT_TASKS = 10;

	/**
	 * Holds the ClientLogEvents of the current run. It is non-null only between the start of sync
	 * or setSyncLog and the moment that log is saved, so handleEvent drops events arriving at any
	 * other time.
	 */
	private Vector m_log;

	/**
	 * Per-run tallies, zeroed at the start of sync. The response and project counts are passed to
	 * the confirmation display; the message counts are updated by syncMessages.
	 */
	private int responsesUploaded = 0;
	private int responsesUploadFailed = 0;
	private int responsesDownloaded = 0;
	private int responsesDownloadFailed = 0;
	private int projectsDownloaded = 0;
	private int projectsFailed = 0;
	private int messagesSent = 0;
	private int messagesReceived = 0;
	private int messagesFailed = 0;

	public ClientSyncManager(ClientContext inClientContext) {
		super(inClientContext);
	}

	/**
	 * Log-handler callback that this object registers with ClientLogger during sync and
	 * setSyncLog. It appends each event to m_log and ignores events while m_log is null.
	 */
	public void handleEvent(ClientLogEvent event) {
		if (m_log != null) {
			m_log.addElement(event);
		}
	}

	/**
	 * Checks that the stored device certificate is accepted by the service, without syncing any
	 * data. IOException and AuthenticationException propagate to the caller. Any other failure,
	 * including AuthorizationException and DoesNotExistException, is printed to standard output
	 * and swallowed, so callers only ever see those two failure types. The connection is closed in
	 * every case.
	 */
	public synchronized void loginTest()
			throws IOException, AuthenticationException, AuthorizationException,
			DoesNotExistException {

		getClientContext().getClientGUI().displaySyncStart();

		try {
			// The certificate is read from the device before opening and passed on as stored, even
			// if null; unlike sync, this method never creates one.
			String deviceCertificate = getClientContext().getClientDevice()
					.getDeviceCertificate();
			open();
			checkDeviceCertificate(deviceCertificate);
		} catch (IOException ioex) {
			throw ioex;
		} catch (AuthenticationException ae) {
			throw ae;
		} catch (Exception ex2) {
			System.out.println("Login Test Exception - " + ex2.toString());
		} finally {
			try {
				close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Saves a single error event as a sync log. A fresh m_log is attached, and this object is
	 * registered as a handler only around the logEvent call. The saved log then holds whatever the
	 * logger delivered during that call. Save failures are printed to standard error and not
	 * thrown.
	 */
	public synchronized void setSyncLog(String log, Exception ex) {

		m_log = new Vector();

		ClientLogger.addHandler(this);

		ClientLogger.logEvent(ClientLogEvent.ErrorEvent(log, ex));

		// Unregistered before saving, and m_log is cleared afterwards, so the handler is not left
		// attached to a discarded log.
		ClientLogger.removeHandler(this);

		try {

			getClientContext().getClientDevice().saveSyncLog(m_log);
		} catch (Exception e) {
			System.err.println("Error saving sync log:" + e);
		}

		// Free memory
		m_log = null;
	}

	/**
	 * Runs one full sync in a fixed phase order: connect, certificate, response upload, task list,
	 * projects, response download, messages. Project and response reconciliation both use the task
	 * list fetched in between. The finally block always unregisters the log handler, saves the log
	 * and closes the connection, even when a phase throws. When confirmation is true, the counter
	 * summary is shown only after every phase has finished without throwing.
	 */
	public synchronized void sync(boolean confirmation)
			throws IOException, AuthenticationException, AuthorizationException,
			DoesNotExistException {

		// Setup up sync log
		m_log = new Vector();
		// From here until the finally block, every ClientLogger event reaches m_log through
		// handleEvent.
		ClientLogger.addHandler(this);

		// Reset sync log counts
		responsesUploaded = 0;
		responsesUploadFailed = 0;
		responsesDownloaded = 0;
		responsesDownloadFailed = 0;
		projectsDownloaded = 0;
		projectsFailed = 0;
		messagesSent = 0;
		messagesReceived = 0;
		messagesFailed = 0;

		getClientContext().getClientGUI().displaySyncStart();

		try {
			open();

			ClientLogger.logEvent(ClientLogEvent.InfoEvent("Connected to "
					+ getClientContext().getClientDevice().getServiceURL()));
			ClientLogger.logEvent(ClientLogEvent.InfoEvent("Username: "
					+ getClientContext().getClientDevice().getUsername()));

			// Reports the 5 percent share for the connection phase.
			getClientContext().getClientGUI().updateSyncProgress(
					SYNC_PERCENT_OPEN);

			getClientContext().getClientGUI()
					.displayCheckingDeviceCertificate();
			String deviceCertificate = getClientContext().getClientDevice()
					.getDeviceCertificate();
			// A device with no stored certificate gets one from the service, which is persisted
			// before being checked. If creation fails, the IOException is logged and ends the
			// whole sync.
			if (deviceCertificate == null) {
				try {
					deviceCertificate = createDeviceCertificate();
					getClientContext().getClientDevice()
							.setDeviceCertificate(deviceCertificate);
					ClientLogger.logEvent(ClientLogEvent
							.InfoEvent("Created Device Certificate"));
				} catch (IOException ioe) {
					ClientLogger.logEvent(ClientLogEvent.ErrorEvent(
							"Failed to create Device Certificate", ioe));
					throw ioe;
				}
			}

			// Each failure type is logged and rethrown, ending the sync; the log is still saved by
			// the finally block below.
			try {
				checkDeviceCertificate(deviceCertificate);
				getClientContext().getClientGUI().updateSyncProgress(
						SYNC_PERCENT_DEVICE_CERT);
				ClientLogger.logEvent(ClientLogEvent
						.InfoEvent("Checked Device Certificate"));
			} catch (IOException e) {
				ClientLogger.logEvent(ClientLogEvent.ErrorEvent(
						"Failed to check device certificate.", e));
				throw e;
			} catch (AuthenticationException e) {
				ClientLogger.logEvent(ClientLogEvent.ErrorEvent(
						"Failed to check device certificate.", e));
				throw e;
			} catch (AuthorizationException e) {
				ClientLogger.logEvent(ClientLogEvent.ErrorEvent(
						"Failed to check device certificate.", e));
				throw e;
			} catch (DoesNotExistException e) {
				ClientLogger.logEvent(ClientLogEvent.ErrorEvent(
						"Failed to check device certificate.", e));
				throw e;
			}

			// Upload any responses that have not been synced yet.
			uploadResponses();

			getClientContext().getClientGUI().displayDownloadingTasks();

			// The device's stored task query is passed to the service. The task list it returns
			// drives both project and response reconciliation below.
			TaskQuery taskQuery = getClientContext().getClientDevice()
					.getTaskQuery();
			TaskList tasks = null;

			try {
				tasks = downloadTaskList(taskQuery);
				ClientLogger.logEvent(ClientLogEvent.InfoEvent(tasks
						.getNumTasks() + " active tasks"));
			} catch (IOException e) {
				responsesUploadFailed++;
				ClientLogger.logEvent(
						ClientLogEvent.ErrorEvent("Failed to get tasks", e));
				throw e;
			} catch (AuthenticationException e) {
				responsesUploadFailed++;
				ClientLogger.logEvent(
						ClientLogEvent.ErrorEvent("Failed to get tasks", e));
				throw e;
			}

			getClientContext().getClientGUI()
					.updateSyncProgress(SYNC_PERCENT_TASKS);

			// Per-project failures are caught and counted inside syncProjects. It can still throw
			// IOException from device calls made outside those handlers.
			syncProjects(tasks);

			// Download any new responses
			downloadResponses(tasks);

			// Message exchange runs last, and its counters are not among the values passed to the
			// confirmation display below.
			syncMessages();

			if (confirmation) {

				getClientContext().getClientGUI().displaySyncConfirmation(
						responsesUploaded, responsesUploadFailed,
						projectsDownloaded, projectsFailed, responsesDownloaded,
						responsesDownloadFailed);
			}
		} finally {
			// The handler is removed before saving, so no events are appended while the log is
			// written. m_log is cleared afterwards, so handleEvent drops any later events.
			ClientLogger.removeHandler(this);

			try {
				// Save the sync log
				getClientContext().getClientDevice().saveSyncLog(m_log);
			} catch (Exception e) {
				System.err.println("Error saving sync log:" + e);
			}

			// Free memory
			m_log = null;

			// Close errors are discarded so they never mask an exception thrown by a sync phase.
			try {
				close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Saves whatever m_log holds at the moment of the call, which is null outside a run. It is not
	 * synchronized, so it does not wait for a running sync.
	 */
	public void forceSaveSyncLog() {
		try {
			getClientContext().getClientDevice().saveSyncLog(m_log);
		} catch (IOException e) {
			System.err.println("Error saving sync log:" + e);
		}
	}

	/**
	 * Exchanges messages in four steps. It sends queued outbox messages and moves each sent one to
	 * the sentbox, then trims old messages from the sentbox and inbox. Finally it downloads new
	 * messages into the inbox and advances the stored last-message ID. The cutoff is now minus the
	 * query's age in hours: an age of 24 puts it 24 × 60 × 60 × 1000 = 86,400,000 ms before now.
	 * An age of zero or less turns off both trimming passes.
	 */
	public synchronized void syncMessages()
			throws IOException, AuthenticationException, AuthorizationException {
		MessageQuery messageQuery = getClientContext().getClientDevice()
				.getMessageQuery();
		long messageDeletionDate = (new Date()).getTime() - messageQuery.getAgeInHours() * 60 * 60 * 1000;
		MessageList outbox = getClientContext().getClientDevice()
				.getMessagesOutbox();
		MessageList sentbox = getClientContext().getClientDevice()
				.getMessagesSentbox();

		Enumeration iter = outbox.getMessages();
		// Sent messages are collected here and moved only after the send loop ends, so the outbox
		// is not changed while it is being enumerated.
		Vector messagesToRemove = new Vector();
		while (iter.hasMoreElements()) {
			try {
				Message message = (Message) iter.nextElement();
				sendMessage(message);
				messagesToRemove.addElement(message);
				messagesSent++;
			} catch (Exception e) {
				// A failed send leaves the message in the outbox and only bumps messagesFailed;
				// the remaining messages are still attempted.
				messagesFailed++;
			}
		}

		iter = messagesToRemove.elements();
		while (iter.hasMoreElements()) {
			Message message = (Message) iter.nextElement();
			sentbox.addMessage(message);
			outbox.removeMessage(message);
		}

		// Delete expired messages from the sent list.
		if (messageQuery.getAgeInHours() > 0) {
			iter = sentbox.getMessages();
			while (iter.hasMoreElements()) {
				Message message = (Message) iter.nextElement();
				if (message.getCreated().getTime() < messageDeletionDate) {
					sentbox.removeMessage(message);
				}
			}
		}

		// Outbox and sentbox are saved before the download, so a download failure does not lose
		// the sends already recorded.
		getClientContext().getClientDevice().saveMessagesOutbox(outbox);
		getClientContext().getClientDevice().saveMessagesSentbox(sentbox);

		MessageList inbox = getClientContext().getClientDevice()
				.getMessagesInbox();

		// The query passed here carries the last-message ID that is raised below once new messages
		// arrive.
		MessageList messages = downloadMessages(messageQuery);

		// Remove all old messages from the inbox.
		if (messageQuery.getAgeInHours() > 0) {
			iter = inbox.getMessages();
			while (iter.hasMoreElements()) {
				Message message = (Message) iter.nextElement();
				if (message.getCreated().getTime() < messageDeletionDate) {
					inbox.removeMessage(message);
				}
			}
		}

		// Add each new message to the inbox and save the latest message ID as
		// the last message received client side.
		iter = messages.getMessages();
		// The query is changed and saved only when something arrived, so an empty download keeps
		// the previous last-message ID. The new value is the largest ID in this download, starting
		// from 0: IDs 12, 17 and 15 store 17.
		if (iter.hasMoreElements()) {
			int messageID = 0;
			while (iter.hasMoreElements()) {
				Message message = (Message) iter.nextElement();
				inbox.addMessage(message);
				if (message.getMessageID() > messageID) {
					messageID = message.getMessageID();
				}
			}

			messageQuery.setLastMessageID(messageID);
			getClientContext().getClientDevice()
					.saveMessageQuery(messageQuery);
		}

		// The inbox is saved even when nothing was downloaded, so the trimming above is persisted.
		getClientContext().getClientDevice().saveMessagesInbox(inbox);

		// Assigned rather than added, so it reflects only this call's download.
		messagesReceived = messages.getNumMessages();
	}

	/**
	 * Reconciles each server task's responses with those stored on the device. For tasks with open
	 * responses, it downloads server responses the device lacks. A newer server revision replaces
	 * the local copy unless that copy was edited, and an equal revision only gets its task ID
	 * refreshed. A cleanup pass then removes unedited device responses in state 1 with a negative
	 * client ID that the server list lacks. Failures downloading a single response are counted and
	 * skipped; failures in listing or device calls propagate.
	 */
	private synchronized void downloadResponses(TaskList tasks)
			throws IOException, AuthenticationException, AuthorizationException,
			DoesNotExistException {

		Enumeration iter = tasks.getTasks();
		while (iter.hasMoreElements()) {
			// Starts empty for every task. When a task reports no open responses it stays empty,
			// so the cleanup pass below finds none of the device responses in it.
			ResponseList serverResponseList = new ResponseList();

			Task task = (Task) iter.nextElement();
			ResponseList clientResponseList = getClientContext()
					.getClientDevice().getTaskResponses(task,
							ResponseQuery.allStatesQuery());

			if (task.getOpenResponses() > 0) {
				serverResponseList = downloadResponseList(task);

				Enumeration responses = serverResponseList.getResponses();

				while (responses.hasMoreElements()) {
					Response serverResponse = (Response) responses
							.nextElement();
					Response clientResponse = clientResponseList
							.getResponse(serverResponse.getResponseID());

					if (clientResponse == null) {
						// This response does not exist on the client, so
						// download it.
						try {
							downloadResponse(task, serverResponse);

							// Added to the in-memory client list so the cleanup pass below
							// examines it like any other device response of this task.
							clientResponseList.addResponse(serverResponse);

							responsesDownloaded++;
						} catch (Exception e) {
							responsesDownloadFailed++;
						}
					} else if (clientResponse.getRevision() < serverResponse
							.getRevision()) {
						// A new revision of this response exists on the server.
						// Check whether the client response has been edited and
						// download the new response only if it has not been
						// edited.
						FormStack formStack = getClientContext()
								.getClientDevice().getFormStack(clientResponse);
						getClientContext().getClientDevice().openFormStack(
								formStack, false);
						boolean hasLocalResponseBeenEdited;

						// More than one form-stack entry is taken to mean the response was edited
						// on the device. downloadResponse creates a stack with a single open and
						// close.
						if (formStack.getFormStackCount() > 1) {
							hasLocalResponseBeenEdited = true;
						} else {
							hasLocalResponseBeenEdited = false;
						}

						getClientContext().getClientDevice()
								.closeFormStack(formStack);
						if (hasLocalResponseBeenEdited) {
							// The response has been edited locally, therefore
							// there is nothing
							// to do.
						} else {
							try {
								// The server copy is downloaded before the local one is removed. A
								// failed download therefore leaves the local response, its
								// variables and its form stack in place.
								downloadResponse(task, serverResponse);
								responsesDownloaded++;

								// Delete the local response and all of its
								// variables
								Variables variables = getClientContext()
										.getClientDevice()
										.getVariables(clientResponse);
								getClientContext().getClientDevice()
										.deleteVariables(variables);

								getClientContext().getClientDevice()
										.deleteFormStack(formStack);

								getClientContext().getClientDevice()
										.deleteResponse(clientResponse);

								clientResponseList
										.removeResponse(clientResponse);
								clientResponseList.addResponse(serverResponse);
							} catch (Exception e) {
								responsesDownloadFailed++;
							}
						}
					} else {
						// This response already exists on the client and is the
						// same revision as the one on the server.
						// Nothing to do, except to update the taskID in case it
						// was changed on the server.
						if (clientResponse.getTaskID() != task.getTaskID()) {
							// The task link is rewritten and saved only when it differs from the
							// server task's ID.
							clientResponse.setTaskID(task.getTaskID());
							getClientContext().getClientDevice()
									.saveResponse(clientResponse);
						}
					}
				}
			}

			// Cleanup pass, run for every task, including those with no open responses.
			Enumeration respIter = clientResponseList.getResponses();
			while (respIter.hasMoreElements()) {
				Response deviceResponse = (Response) respIter.nextElement();
				// downloadResponse gives each response it stores a negative client ID. This check
				// selects such responses that are also in state 1, and removes them when the
				// server list for this task lacks their ID.
				if (deviceResponse.getState() == 1
						&& deviceResponse.getClientID() < 0) {
					if (serverResponseList
							.getResponse(deviceResponse.getResponseID()) == null) {
						FormStack formStack = getClientContext()
								.getClientDevice()
								.getFormStack(deviceResponse);

						getClientContext().getClientDevice().openFormStack(
								formStack, false);

						boolean hasLocalResponseBeenEdited;

						if (formStack.getFormStackCount() > 1) {
							hasLocalResponseBeenEdited = true;
						} else {
							hasLocalResponseBeenEdited = false;
						}

						getClientContext().getClientDevice()
								.closeFormStack(formStack);

						// Edited responses are kept even though the server no longer lists them.
						// Otherwise the response record is deleted first, then its files, its
						// variables and its form stack.
						if (!hasLocalResponseBeenEdited) {
							getClientContext().getClientDevice()
									.deleteResponse(deviceResponse);

							Variables variables = getClientContext()
									.getClientDevice()
									.getVariables(deviceResponse);

							ClientDataSource dataSource = getClientContext()
									.getClientDataSource();
							dataSource.deleteResponseFiles(deviceResponse);
							getClientContext().getClientDevice()
									.deleteVariables(variables);
							getClientContext().getClientDevice()
									.deleteFormStack(formStack);
						}
					}
				}
			}
		}
	}

	/**
	 * Stores one server response on the device. It takes a negative client ID from the project's
	 * next response number (7 becomes -7) and sync action 1. Its variables are fetched from the
	 * service, the response is saved, and an empty form stack is created by opening with true and
	 * closing. Each failure is logged with the response name and rethrown for the caller to count.
	 */
	private synchronized void downloadResponse(Task task, Response response)
			throws IOException, AuthenticationException, AuthorizationException,
			DoesNotExistException {
		try {

			response.setClientID(getClientContext().getClientDevice()
					.getNextProjectResponseNum(
							task.getProject().getProjectID()) * -1);
			response.setClientSyncAction(1);

			Variables variables = getClientContext().getClientDevice()
					.getVariables(response);
			downloadVariables(response, variables);

			getClientContext().getClientDevice().saveResponse(response);

			// Create the form stack
			FormStack formStack = getClientContext().getClientDevice()
					.getFormStack(response);
			getClientContext().getClientDevice().openFormStack(formStack,
					true);
			getClientContext().getClientDevice().closeFormStack(formStack);

			ClientLogger.logEvent(ClientLogEvent.InfoEvent(
					"Downloaded response " + response.getName()));
		} catch (IOException ioe) {
			ClientLogger.logEvent(
					ClientLogEvent.ErrorEvent("Failed to download response "
							+ response.getName(), ioe));
			throw ioe;
		} catch (AuthenticationException ane) {
			ClientLogger.logEvent(
					ClientLogEvent.ErrorEvent("Failed to download response "
							+ response.getName(), ane));
			throw ane;
		} catch (AuthorizationException aze) {
			ClientLogger.logEvent(
					ClientLogEvent.ErrorEvent("Failed to download response "
							+ response.getName(), aze));
			throw aze;
		} catch (DoesNotExistException dnne) {
			ClientLogger.logEvent(
					ClientLogEvent.ErrorEvent("Failed to download response "
							+ response.getName(), dnne));
			throw dnne;
		}
	}

	/**
	 * Uploads each device response matched by the query, one at a time, splitting the 20 percent
	 * response share among them. A response without a server ID first gets one, and if the device
	 * is set to upload files, its files go up before the response itself. Any failure is counted
	 * in responsesUploadFailed and logged, and the loop moves on to the next response.
	 */
	private synchronized void uploadResponses()
			throws IOException, AuthenticationException, AuthorizationException,
			DoesNotExistException {

		// Set when a file upload throws. It is checked before a response with sync action 3 is
		// deleted after upload.
		boolean fileUploadFailed = false;

		// Matches responses in complete, disqualified, terminated or open state whose sync action
		// is either of the two upload kinds.
		ResponseQuery query = new ResponseQuery();
		query.setComplete(true);
		query.setDisqualified(true);
		query.setTerminated(true);
		query.setOpen(true);
		query.setSyncActionUploadAndKeep(true);
		query.setSyncActionUploadAndRemove(true);

		ResponseList responseList = getClientContext().getClientDevice()
				.getResponses(query);

		ClientDataSource dataSource = getClientContext().getClientDataSource();

		Enumeration iter = responseList.getResponses();
		// With nothing to upload, the whole 20 percent share is reported at once so the progress
		// bar still advances.
		if (!iter.hasMoreElements()) {
			getClientContext().getClientGUI().updateSyncProgress(
					SYNC_PERCENT_RESPONSES);
			ClientLogger.logEvent(ClientLogEvent.InfoEvent("No responses to upload"));
		} else {
			ClientLogger.logEvent(ClientLogEvent.InfoEvent(responseList.getNumResponses() + " response(s) to upload"));

			while (iter.hasMoreElements()) {
				Response response = (Response) iter.nextElement();

				// Determine the percentage that each response in the list
				// represents
				int responsePercent = SYNC_PERCENT_RESPONSES
						/ responseList.getNumResponses();
				// Each response's share is 20 divided by the count using integer division: 3
				// responses give 6 each. RIDPercent is 6 × 0.20 = 1.2, truncated to 1. With more
				// than 20 responses both values are 0.
				int RIDPercent = ((int) (responsePercent * .20));

				getClientContext().getClientGUI()
						.displayUploadingResponse(response);

				try {
					// An ID of zero or less means no server ID has been assigned yet. The new ID
					// is saved at once, so the next sync's check sees it even if a later step for
					// this response fails.
					if (response.getResponseID() <= 0) {
						try {
							int responseID = createResponseID();

							response.setResponseID(responseID);
							getClientContext().getClientDevice()
									.saveResponse(response);
							ClientLogger.logEvent(ClientLogEvent.InfoEvent("Response ID "
									+ responseID + " created"));
						} catch (IOException e) {
							ClientLogger.logEvent(ClientLogEvent.ErrorEvent(
									"Failed to create responseID", e));
							throw e;
						} catch (AuthenticationException e) {
							ClientLogger.logEvent(ClientLogEvent.ErrorEvent(
									"Failed to create responseID", e));
							throw e;
						} catch (AuthorizationException e) {
							ClientLogger.logEvent(ClientLogEvent.ErrorEvent(
									"Failed to create responseID", e));
							throw e;
						}
					}

					getClientContext().getClientGUI().updateSyncProgress(
							RIDPercent);

					// What remains, 6 − 1 = 5 in the example, is split further between the file
					// uploads and the final response upload.
					responsePercent -= RIDPercent;

					Variables variables;

					// File assets are handled only when the device's upload setting is 1;
					// otherwise the response goes up without them.
					if (getClientContext().getClientDevice()
							.getUploadResponseFiles() == 1) {
						variables = getClientContext().getClientDevice()
								.getVariables(response);

						// Variables opened here are closed in the finally block below, whatever
						// happens during the file uploads.
						getClientContext().getClientDevice()
								.openVariables(variables, false);
						Enumeration variablesIter = variables
								.getVariables();

						while (variablesIter.hasMoreElements()) {
							Variable var = (Variable) variablesIter
									.nextElement();
							// Pre-check for variables of type 7, 8 or 9. One that is answered but
							// has no file on the data source is only logged, with a name built
							// from its ID, index and value: ID 12, index 0 and value x give
							// 12_0.x.
							if (var.getType() == 8
									|| var.getType() == 7
									|| var.getType() == 9) {
								if (var.getMissing() != GeneralConstants.MISSING_ANSWERED
										|| dataSource.hasResponseFile(
												response, var)) {
								} else {
									String filename = var.getVariableID()
											+ "_" + var.getIndex() + "."
											+ var.asString();
									ClientLogger.logEvent(ClientLogEvent.InfoEvent(
											"Failed to upload file "
													+ filename
													+ " - File does not exist"));
								}
							}
						}

						// Now finally, attempt to start uploading the file
						// assets
						try {
							// The data source decides which variables have files; its list drives
							// the upload loop and the file progress share.
							Vector fileVars = dataSource
									.getResponseFiles(response, variables);
							int fileCount = fileVars.size();

							if (fileCount > 0) {
								// Files get 80 percent of what remains, divided by the file count
								// and truncated: 5 remaining and 2 files give 5 × 0.80 / 2 = 2.
								// That value is reported once, after the whole file loop, not once
								// per file.
								int filePercent = ((int) ((responsePercent * .80)
										/ fileCount));

								int count = 0;

								Enumeration fileVarIter = fileVars
										.elements();
								while (fileVarIter.hasMoreElements()) {
									Variable var = (Variable) fileVarIter
											.nextElement();

									count++;

									// We try to delete any back check
									// response files that are no longer
									// needed.
									if (response
											.getTaskType() == Task.TYPE_BACKCHECK) {
										// For backcheck-type responses, a backcheck file for the
										// variable is deleted before the upload if one exists. Any
										// error there is ignored so it cannot stop the upload.
										try {
											if (dataSource
													.hasBackcheckResponseFile(
															response, var)) {
												dataSource
														.deleteBackcheckResponseFile(
																response,
																var);
											}
										} catch (Exception e2) {
										}
									}

									// A file is uploaded when its variable is not answered or a
									// file exists for it; an answered variable with no file is
									// skipped, matching the earlier pre-check log.
									if (var.getMissing() != GeneralConstants.MISSING_ANSWERED
											|| dataSource
													.hasResponseFile(
															response,
															var)) {
										try {
											ClientLogger.logEvent(ClientLogEvent.InfoEvent(
													"ResponseID: "
															+ response
																	.getResponseID()
															+ " - uploading response file "
															+ count
															+ " of "
															+ fileCount
															+ " "
															+ var.asString()));

											uploadResponseFile(response,
													var);

											// The file has been uploaded
											// successfully.
											// Delete the file if all
											// assets for the response are
											// supposed to be deleted.
											try {
												// After a successful upload, the local file is
												// deleted only for sync action 3. A deletion error
												// is ignored because the upload itself already
												// succeeded.
												if (response
														.getClientSyncAction() == 3) {
													dataSource
															.deleteResponseFile(
																	response,
																	var);
												}
											} catch (Exception fde) {
											}
										} catch (IOException e) {
											ClientLogger.logEvent(
													ClientLogEvent.ErrorEvent(
															"Failed to upload file "
																	+ var.asString(),
															e));
											// Flag, log and rethrow. The exception leaves the file
											// loop and passes through the finally block that
											// closes the variables. It is then caught by this
											// response's outer handler, so uploadResponse is never
											// called for it.
											fileUploadFailed = true;
											throw e;
										} catch (AuthenticationException e) {
											ClientLogger.logEvent(
													ClientLogEvent.ErrorEvent(
															"Failed to upload file "
																	+ var.asString(),
															e));
											fileUploadFailed = true;
											throw e;
										} catch (AuthorizationException e) {
											ClientLogger.logEvent(
													ClientLogEvent.ErrorEvent(
															"Failed to upload file "
																	+ var.asString(),
															e));
											fileUploadFailed = true;
											throw e;
										}
									}
								}

								getClientContext().getClientGUI()
										.updateSyncProgress(filePercent);
								// Subtracted so the final step reports only the rest: 5 − 2 = 3 in
								// the example.
								responsePercent -= filePercent;
							}

							// Delete this response's folder if all assets
							// for the response are supposed to be deleted.
							try {
								// After the file loop, sync action 3 also removes the response's
								// folder; errors are ignored.
								if (response
										.getClientSyncAction() == 3) {
									dataSource.deleteResponseFolder(
											response);
								}
							} catch (Exception fde) {
							}

						} finally {
							getClientContext().getClientDevice()
									.closeVariables(variables);
						}
					}

					try {

						// Variables are fetched again here, because when file upload is off the
						// earlier variable is never assigned, and when it is on that instance has
						// already been closed.
						variables = getClientContext().getClientDevice()
								.getVariables(response);
						uploadResponse(response, variables);

						// Reports the remaining share, 3 in the example, once the response itself
						// has been uploaded.
						getClientContext().getClientGUI()
								.updateSyncProgress(responsePercent);

						responsesUploaded++;
						ClientLogger.logEvent(ClientLogEvent.InfoEvent("ResponseID: "
								+ response.getResponseID() + " uploaded"));

						// The response has been uploaded successfully.
						// Delete the response if it's sync action is
						// SYNC_AND_REMOVE and no errors
						// occured during file uploads.
						if (response
								.getClientSyncAction() == 3) {
							// Sync action 3 deletes the response record, its variables and its
							// form stack, but only while no file upload has failed. Otherwise the
							// response stays on the device and the delay is logged.
							if (!fileUploadFailed) {
								getClientContext().getClientDevice()
										.deleteResponse(response);

								getClientContext().getClientDevice()
										.deleteVariables(variables);

								FormStack formStack = getClientContext()
										.getClientDevice()
										.getFormStack(response);
								getClientContext().getClientDevice()
										.deleteFormStack(formStack);
								ClientLogger.logEvent(ClientLogEvent.InfoEvent("ResponseID: "
										+ response.getResponseID()
										+ " deleted"));
							} else {
								ClientLogger.logEvent(ClientLogEvent.InfoEvent("ResponseID: "
										+ response.getResponseID()
										+ " deletion delayed due to file upload error."));
							}
						} else {
							// Responses with any other sync action are set to action 1 and saved.
							response.setClientSyncAction(1);

							getClientContext().getClientDevice()
									.saveResponse(response);
						}
					} catch (IOException e) {
						responsesUploadFailed++;
						ClientLogger.logEvent(
								ClientLogEvent
										.ErrorEvent(
												"Failed to upload response "
														+ response
																.getResponseID(),
												e));
					} catch (AuthenticationException e) {
						responsesUploadFailed++;
						ClientLogger.logEvent(
								ClientLogEvent
										.ErrorEvent(
												"Failed to upload response "
														+ response
																.getResponseID(),
												e));
					} catch (AuthorizationException e) {
						responsesUploadFailed++;
						ClientLogger.logEvent(
								ClientLogEvent
										.ErrorEvent(
												"Failed to upload response "
														+ response
																.getResponseID(),
												e));
					}
				} catch (Exception e2) {
					// Catches everything the inner handlers let through, including the rethrown
					// file-upload and response-ID failures, so one bad response never stops the
					// loop.
					responsesUploadFailed++;
					ClientLogger.logEvent(ClientLogEvent
							.ErrorEvent("Failed to upload response", e2));
				}

				// This ensures the progress bar is re-aligned as accurately as
				// possible.
				if (responsePercent > 0) {
					// Also runs after a failure, so the bar still moves for a response that was
					// not uploaded.
					getClientContext().getClientGUI()
							.updateSyncProgress(responsePercent);
				}
			}
		}
	}

	/**
	 * Sync project user interfaces and assets.
	 * 
	 * @param serverTasks
	 * @throws IOException
	 */
	public synchronized void syncProjects(TaskList serverTasks)
			throws IOException {

		// Components and files collected in these two vectors are kept; everything else stored on
		// the device is deleted by the cleanup calls at the end. Each server task takes one of
		// four paths: new to the device (download), device completion value 5 or 6 (cancel on the
		// service), changed revision (update), or unchanged (keep what is stored).
		Vector requiredComponents = new Vector();
		Vector requiredFiles = new Vector();

		// Only tasks added here are saved at the end. Cancelled tasks, and tasks whose project
		// sync threw, are left out.
		TaskList completedTasks = new TaskList();

		// Our download vectors that we will add to
		Vector tasksToUpdate = new Vector();
		Vector tasksToDownload = new Vector();
		Vector tasksToCancel = new Vector();

		// Get the list of tasks locally stored on the device
		TaskList deviceTasks = getClientContext().getClientDevice().getTasks();

		// Iterate through the task queue at the resource to determine if the
		// actual task exists in the device task list.
		Enumeration iter = serverTasks.getTasks();
		while (iter.hasMoreElements()) {
			Task serverTask = (Task) iter.nextElement();

			// Now that we have the server task revision, open it up and get a
			// copy of the server revision from the local device.
			Task deviceTask = deviceTasks.getTask(serverTask.getTaskID());

			// Determine if the task needs to be updated or downloaded
			if (deviceTask == null) {
				// Add the task to the list of tasks to download. There is no
				// reason to check anything else because this task does not
				// occur on the client device.
				tasksToDownload.addElement(serverTask);
			} else {
				// If the device task has been completed or quit, then cancel it
				// on the server
				if (deviceTask.getCompleted() == 6
						|| deviceTask.getCompleted() == 5) {
					// The device copy, not the server copy, is the one later passed to
					// updateTaskState.
					tasksToCancel.addElement(deviceTask);
				} else if (serverTask.getProjectRevision()
						.getRevision() != deviceTask.getProjectRevision()
								.getRevision()) {
					// Compared by revision number only. The update then downloads whatever parts
					// of the new revision the device lacks.
					tasksToUpdate.addElement(serverTask);
				} else {
					// The server and device revisions match, so get the user
					// interface
					UserInterface ui = getClientContext().getClientDevice()
							.getUserInterface(serverTask.getProjectRevision());
					// Unchanged tasks download nothing. Their user interface, its files,
					// categories, variable definitions and logo are still recorded as required, so
					// cleanup keeps them.
					requiredComponents.addElement(ui);
					// The interface is opened around the enumeration of its project files and
					// closed right after, as in syncProject.
					getClientContext().getClientDevice().openUserInterface(ui);
					Enumeration files = ui.getProjectFiles();
					while (files.hasMoreElements()) {
						ProjectFile file = (ProjectFile) files.nextElement();
						requiredFiles.addElement(file);
					}
					getClientContext().getClientDevice()
							.closeUserInterface(ui);

					Categories cats = getClientContext().getClientDevice()
							.getCategories(serverTask.getProjectRevision());
					requiredComponents.addElement(cats);

					VariableDefinitions varDefs = getClientContext()
							.getClientDevice().getVariableDefinitions(
									serverTask.getProjectRevision());
					requiredComponents.addElement(varDefs);

					completedTasks.addTask(serverTask);

					// Add the "logo" file if it exists
					ProjectFile logo = serverTask.getProject()
							.getProjectLogoFile();
					if (logo != null) {
						requiredFiles.addElement(logo);
					}
				}
			}
		}

		// Cancel the list of tasks that need to be cancelled.
		for (int i = 0; i < tasksToCancel.size(); i++) {

			// Each cancellation is independent: a failure is logged and the next task is still
			// attempted. Cancellations touch neither projectsDownloaded nor projectsFailed.
			try {
				Task task = (Task) tasksToCancel.elementAt(i);

				// Cancel on the resource
				updateTaskState(task);

				String name = task.getProject().getProjectName();

				// The "Test " prefix affects only the log text.
				if (task.getType() == Task.TYPE_TEST) {
					name = "Test " + name;
				}

				ClientLogger.logEvent(ClientLogEvent.InfoEvent("Task " + name
						+ " cancelled"));
			} catch (IOException e) {
				ClientLogger.logEvent(
						ClientLogEvent.ErrorEvent("Failed to cancel task", e));
			} catch (AuthenticationException e) {
				ClientLogger.logEvent(
						ClientLogEvent.ErrorEvent("Failed to cancel task", e));
			} catch (AuthorizationException e) {
				ClientLogger.logEvent(
						ClientLogEvent.ErrorEvent("Failed to cancel task", e));
			} catch (DoesNotExistException e) {
				ClientLogger.logEvent(
						ClientLogEvent.ErrorEvent("Failed to cancel task", e));
			}
		}

		// With nothing to download or update, the full 60 percent project share is reported at
		// once.
		if (tasksToDownload.size() == 0 && tasksToUpdate.size() == 0) {
			getClientContext().getClientGUI()
					.updateSyncProgress(SYNC_PERCENT_PROJECTS);
			ClientLogger
					.logEvent(ClientLogEvent.InfoEvent("No projects to download"));
		}

		else {

			// Calculate a percentage of the total progress bar for each update
			// and download
			int projectPercent = SYNC_PERCENT_PROJECTS
					/ (tasksToDownload.size() + tasksToUpdate.size());

			// Now go through the list of the tasks that need to be updated
			if (tasksToUpdate.size() > 0) {
				ClientLogger.logEvent(ClientLogEvent.InfoEvent(tasksToUpdate.size()
						+ " projects to update"));
			}

			// Every update and download gets 60 divided by their combined count using integer
			// division: 2 updates and 1 download give 20 each, and more than 60 projects give 0.
			for (int i = 0; i < tasksToUpdate.size(); i++) {
				Task task = (Task) tasksToUpdate.elementAt(i);

				try {
					Vector projectComponents = new Vector();
					Vector projectFiles = new Vector();

					if (syncProject(task, projectComponents, projectFiles,
							projectPercent)) {
						completedTasks.addTask(task);

						// Removing the finished task and stepping i back keeps the index on the
						// next element, so the vector ends up holding only the tasks that failed.
						tasksToUpdate.removeElementAt(i);
						i--;

						projectsDownloaded++;

						// The per-project vectors are merged only after syncProject returns. When
						// it throws they are dropped, so a failed project's components and files
						// are not marked required and can be removed by cleanup.
						for (int j = 0; j < projectComponents.size(); j++) {
							requiredComponents
									.addElement(projectComponents.elementAt(j));
						}
						for (int j = 0; j < projectFiles.size(); j++) {
							requiredFiles.addElement(projectFiles.elementAt(j));
						}
						ClientLogger.logEvent(ClientLogEvent.InfoEvent(
								task.getProject().getProjectName()
										+ " revision "
										+ task.getProjectRevision()
												.getRevision()
										+ " downloaded"));
					}

				} catch (IOException ioe) {
					projectsFailed++;
					ClientLogger.logEvent(ClientLogEvent.ErrorEvent(
							task.getProject().getProjectName() + " revision "
									+ task.getProjectRevision().getRevision()
									+ " failed to download",
							ioe));
				} catch (AuthenticationException ane) {
					projectsFailed++;
					ClientLogger.logEvent(ClientLogEvent.ErrorEvent(
							task.getProject().getProjectName() + " revision "
									+ task.getProjectRevision().getRevision()
									+ " failed to download",
							ane));
				} catch (AuthorizationException aze) {
					projectsFailed++;
					ClientLogger.logEvent(ClientLogEvent.ErrorEvent(
							task.getProject().getProjectName() + " revision "
									+ task.getProjectRevision().getRevision()
									+ " failed to download",
							aze));
				} catch (DoesNotExistException dnee) {
					projectsFailed++;
					ClientLogger.logEvent(ClientLogEvent.ErrorEvent(
							task.getProject().getProjectName() + " revision "
									+ task.getProjectRevision().getRevision()
									+ " failed to download",
							dnee));
				} catch (Throwable t) {
					// Throwable is caught too, so even a runtime error in one project leaves the
					// other projects, the final save and the cleanup running.
					projectsFailed++;
					ClientLogger.logEvent(ClientLogEvent.ErrorEvent(
							task.getProject().getProjectName() + " revision "
									+ task.getProjectRevision().getRevision()
									+ " failed to download",
							t));
				}

				// This ensures the progress bar is re-aligned as accurately as
				// possible.
				if (projectPercent > 0) {
					getClientContext().getClientGUI().updateSyncProgress(
							projectPercent);
				}
			}

			if (tasksToDownload.size() > 0) {
				ClientLogger.logEvent(ClientLogEvent.InfoEvent(tasksToDownload.size()
						+ " new projects to download"));
			}

			// New tasks go through the same steps as updates and use the same per-project share.
			for (int i = 0; i < tasksToDownload.size(); i++) {
				Task task = (Task) tasksToDownload.elementAt(i);

				try {
					Vector projectComponents = new Vector();
					Vector projectFiles = new Vector();

					if (syncProject(task, projectComponents, projectFiles,
							projectPercent)) {
						completedTasks.addTask(task);

						tasksToDownload.removeElementAt(i);
						i--;

						projectsDownloaded++;

						for (int j = 0; j < projectComponents.size(); j++) {
							requiredComponents
									.addElement(projectComponents.elementAt(j));
						}
						for (int j = 0; j < projectFiles.size(); j++) {
							requiredFiles.addElement(projectFiles.elementAt(j));
						}

						ClientLogger.logEvent(ClientLogEvent.InfoEvent(
								task.getProject().getProjectName()
										+ " revision "
										+ task.getProjectRevision()
												.getRevision()
										+ " downloaded"));
					}
				} catch (IOException ioe) {
					projectsFailed++;
					ClientLogger.logEvent(ClientLogEvent.ErrorEvent(
							task.getProject().getProjectName() + " revision "
									+ task.getProjectRevision().getRevision()
									+ " failed to download",
							ioe));
				} catch (AuthenticationException ane) {
					projectsFailed++;
					ClientLogger.logEvent(ClientLogEvent.ErrorEvent(
							task.getProject().getProjectName() + " revision "
									+ task.getProjectRevision().getRevision()
									+ " failed to download",
							ane));
				} catch (AuthorizationException aze) {
					projectsFailed++;
					ClientLogger.logEvent(ClientLogEvent.ErrorEvent(
							task.getProject().getProjectName() + " revision "
									+ task.getProjectRevision().getRevision()
									+ " failed to download",
							aze));
				} catch (DoesNotExistException dnee) {
					projectsFailed++;
					ClientLogger.logEvent(ClientLogEvent.ErrorEvent(
							task.getProject().getProjectName() + " revision "
									+ task.getProjectRevision().getRevision()
									+ " failed to download",
							dnee));
				} catch (Throwable t) {
					projectsFailed++;
					ClientLogger.logEvent(ClientLogEvent.ErrorEvent(
							task.getProject().getProjectName() + " revision "
									+ task.getProjectRevision().getRevision()
									+ " failed to download",
							t));
				}

				// This ensures the progress bar is re-aligned as accurately as
				// possible.
				if (projectPercent > 0) {
					getClientContext().getClientGUI().updateSyncProgress(
							projectPercent);
				}
			}
		}

		// Save the completed tasks
		getClientContext().getClientDevice().saveTasks(completedTasks);
		// Cleanup the resources not required by tasks downloaded to the device
		cleanupProjectComponents(requiredComponents);
		// Cleanup runs after the task save. Both cleanup methods swallow their own errors, so
		// cleanup never fails the sync.
		cleanupProjectFiles(requiredFiles);
	}

	/**
	 * Brings one project revision onto the device in four steps: user interface with its files,
	 * categories, variable definitions, then logo. Only what the device lacks is downloaded. Each
	 * item is appended to the caller's vectors as soon as it is looked up. A failed download is
	 * logged, the partly stored item deleted, and the exception rethrown. The method returns true
	 * whenever it finishes, so failure is signalled only by exceptions.
	 */
	private boolean syncProject(Task task, Vector requiredComponents,
			Vector requiredFiles, int projectPercent)
					throws IOException, AuthenticationException,
					AuthorizationException, DoesNotExistException {

		// The "component percent" is 1/4 of this project's share of the
		// progress bar.
		int componentPercent = projectPercent / 4;
		ClientDataSource dataSource = getClientContext().getClientDataSource();

		// Get or download the user interface
		UserInterface ui = getClientContext().getClientDevice()
				.getUserInterface(task.getProjectRevision());
		// Added before any download. On success the caller merges it into the required list; on an
		// exception the caller discards this vector.
		requiredComponents.addElement(ui);

		if (!getClientContext().getClientDevice().hasUserInterface(ui)) {
			try {
				ClientLogger.logEvent(ClientLogEvent.InfoEvent("Downloading "
						+ task.getProject().getProjectName() + " revision "
						+ task.getProjectRevision().getRevision()
						+ " user interface"));

				getClientContext().getClientGUI().displayDownloadingUserInterface(
								task.getProjectRevision());

				downloadUserInterface(task.getProject(),
						task.getProjectRevision());
			} catch (IOException ioe) {
				ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to download "
						+ task.getProject().getProjectName() + " revision "
						+ task.getProjectRevision().getRevision()
						+ " user interface", ioe));

				// Try to clean up the UI that caused the problem
				try {
					// Deletion errors are ignored so the original download exception is the one
					// rethrown.
					getClientContext().getClientDevice().deleteUserInterface(
							ui);
				} catch (Exception e) {
				}

				throw ioe;
			} catch (AuthenticationException ane) {
				ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to download "
						+ task.getProject().getProjectName() + " revision "
						+ task.getProjectRevision().getRevision()
						+ " user interface", ane));

				// Try to clean up the UI that caused the problem
				try {
					getClientContext().getClientDevice().deleteUserInterface(
							ui);
				} catch (Exception e) {
				}

				throw ane;
			} catch (AuthorizationException aze) {
				ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to download "
						+ task.getProject().getProjectName() + " revision "
						+ task.getProjectRevision().getRevision()
						+ " user interface", aze));

				// Try to clean up the UI that caused the problem
				try {
					getClientContext().getClientDevice().deleteUserInterface(
							ui);
				} catch (Exception e) {
				}

				throw aze;
			} catch (DoesNotExistException dnee) {
				ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to download "
						+ task.getProject().getProjectName() + " revision "
						+ task.getProjectRevision().getRevision()
						+ " user interface", dnee));

				// Try to clean up the UI that caused the problem
				try {
					getClientContext().getClientDevice().deleteUserInterface(
							ui);
				} catch (Exception e) {
				}

				throw dnee;
			}
		}

		// First of four equal quarters of the project share; a share of 20 gives 20 / 4 = 5 per
		// quarter.
		getClientContext().getClientGUI().updateSyncProgress(componentPercent);

		// Handle all of the files needed by the user interface
		getClientContext().getClientDevice().openUserInterface(ui);

		try {
			Enumeration projectFilesIter = ui.getProjectFiles();

			// Get a count of the UI's project files.
			int fileCount = ui.getProjectFileCount();

			// Determine the increase in percentage for each file that is
			// downloaded so that the progress can be updated.
			// Take the "component percent" and divide it evenly between how
			// many files need to be downloaded.
			int filePercent = 0;

			// This quarter is split across the interface's files with integer division: 5 over 3
			// files gives 1 each. With no files, the whole quarter is reported at once instead.
			if (fileCount > 0) {
				filePercent = componentPercent / fileCount;
			} else {
				// There are no project files for this UI, so this block of
				// updates the
				// progress bar to compensate for the missing files.
				getClientContext().getClientGUI().updateSyncProgress(
						componentPercent);
			}

			while (projectFilesIter.hasMoreElements()) {
				ProjectFile projectFile = (ProjectFile) projectFilesIter
						.nextElement();

				// Files already on the data source are not fetched again, but they are still
				// counted toward progress and marked required.
				if (!dataSource.hasProjectFile(projectFile)) {
					try {
						ClientLogger.logEvent(ClientLogEvent.InfoEvent("Downloading resource file "
								+ projectFile.getFilename()));
						getClientContext().getClientGUI().displayDownloadingProjectFile(
										task.getProject(), projectFile);
						downloadProjectFile(task.getProject(), projectFile);
					} catch (IOException ioe) {
						ClientLogger.logEvent(ClientLogEvent
								.ErrorEvent("Failed to download resource file "
										+ projectFile.getFilename(), ioe));

						// Try to clean up the asset that caused the problem
						try {
							// Both the partly stored file and the interface that lists it are
							// deleted, so neither is left on the device after the failure.
							dataSource.deleteProjectFile(projectFile);
						} catch (Exception e) {
						}

						// Also delete the UI which depends on this file.
						try {
							getClientContext().getClientDevice()
									.deleteUserInterface(ui);
						} catch (Exception e) {
						}

						throw ioe;
					} catch (AuthenticationException ane) {
						ClientLogger.logEvent(ClientLogEvent
								.ErrorEvent("Failed to download resource file "
										+ projectFile.getFilename(), ane));

						// Try to clean up the UI that caused the problem
						try {
							getClientContext().getClientDevice()
									.deleteUserInterface(ui);
						} catch (Exception e) {
						}

						// Now throw this up so that this UI will not be
						// included in the list of
						// "required project components".
						throw ane;
					} catch (AuthorizationException aze) {
						ClientLogger.logEvent(ClientLogEvent
								.ErrorEvent("Failed to download resource file "
										+ projectFile.getFilename(), aze));

						// Try to clean up the UI that caused the problem
						try {
							getClientContext().getClientDevice()
									.deleteUserInterface(ui);
						} catch (Exception e) {
						}

						// Now throw this up so that this UI will not be
						// included in the list of
						// "required project components".
						throw aze;
					} catch (DoesNotExistException dnee) {
						ClientLogger.logEvent(ClientLogEvent
								.ErrorEvent("Failed to download resource file "
										+ projectFile.getFilename(), dnee));

						// Try to clean up the UI that caused the problem
						getClientContext().getClientDevice()
								.deleteUserInterface(ui);

						// Now throw this up so that this UI will not be
						// included in the list of
						// "required project components".
						throw dnee;
					}
				}

				getClientContext().getClientGUI().updateSyncProgress(
						filePercent);
				requiredFiles.addElement(projectFile);
			}
		} finally {
			// Closed in every case, including when a file download throws.
			getClientContext().getClientDevice().closeUserInterface(ui);
		}

		// Get or download the categories
		Categories cats = getClientContext().getClientDevice()
				.getCategories(task.getProjectRevision());
		requiredComponents.addElement(cats);

		// Categories are downloaded only if the device lacks them. On failure, the partly stored
		// categories are deleted before rethrowing.
		if (!getClientContext().getClientDevice().hasCategories(cats)) {
			try {
				ClientLogger.logEvent(ClientLogEvent.InfoEvent("Downloading "
						+ task.getProject().getProjectName() + " revision "
						+ task.getProjectRevision().getRevision()
						+ " categories"));
				getClientContext().getClientGUI().displayDownloadingCategories(task.getProjectRevision());
				downloadCategories(task.getProject(), task.getProjectRevision());
			} catch (IOException ioe) {
				ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to download "
						+ task.getProject().getProjectName() + " revision "
						+ task.getProjectRevision().getRevision()
						+ " categories", ioe));

				// Try to clean up the categories that caused the problem
				try {
					getClientContext().getClientDevice().deleteCategories(cats);
				} catch (Exception e) {
				}

				throw ioe;
			} catch (AuthenticationException ane) {
				ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to download "
						+ task.getProject().getProjectName() + " revision "
						+ task.getProjectRevision().getRevision()
						+ " categories", ane));

				// Try to clean up the categories that caused the problem
				try {
					getClientContext().getClientDevice().deleteCategories(cats);
				} catch (Exception e) {
				}

				throw ane;
			} catch (AuthorizationException aze) {
				ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to download "
						+ task.getProject().getProjectName() + " revision "
						+ task.getProjectRevision().getRevision()
						+ " categories", aze));

				// Try to clean up the categories that caused the problem
				try {
					getClientContext().getClientDevice().deleteCategories(cats);
				} catch (Exception e) {
				}

				throw aze;
			} catch (DoesNotExistException dnee) {
				ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to download "
						+ task.getProject().getProjectName() + " revision "
						+ task.getProjectRevision().getRevision()
						+ " categories", dnee));

				// Try to clean up the categories that caused the problem
				try {
					getClientContext().getClientDevice().deleteCategories(cats);
				} catch (Exception e) {
				}

				throw dnee;
			}
		}

		// Third quarter of the project share.
		getClientContext().getClientGUI().updateSyncProgress(componentPercent);

		// Get or download the variableDefinitions
		VariableDefinitions varDefs = getClientContext().getClientDevice()
				.getVariableDefinitions(task.getProjectRevision());
		requiredComponents.addElement(varDefs);
		// Same check, download and clean-up pattern as the categories, applied to variable
		// definitions.
		if (!getClientContext().getClientDevice()
				.hasVariableDefinitions(varDefs)) {
			getClientContext().getClientGUI()
					.displayDownloadingVariables(task.getProjectRevision());
			try {
				ClientLogger.logEvent(ClientLogEvent.InfoEvent("Downloading "
						+ task.getProject().getProjectName() + " revision "
						+ task.getProjectRevision().getRevision()
						+ " variables"));
				downloadVariableDefinitions(task.getProject(),
						task.getProjectRevision());
			} catch (IOException ioe) {
				ClientLogger.logEvent(ClientLogEvent
						.ErrorEvent(
								"Failed to download "
										+ task.getProject().getProjectName()
										+ " revision "
										+ task.getProjectRevision().getRevision()
										+ " variables",
								ioe));

				// Try to clean up the variable definitions that caused the
				// problem
				try {
					getClientContext().getClientDevice()
							.deleteVariableDefinitions(varDefs);
				} catch (Exception e) {
				}

				throw ioe;
			} catch (AuthenticationException ane) {
				ClientLogger.logEvent(ClientLogEvent
						.ErrorEvent(
								"Failed to download "
										+ task.getProject().getProjectName()
										+ " revision "
										+ task.getProjectRevision().getRevision()
										+ " variables",
								ane));

				// Try to clean up the variable definitions that caused the
				// problem
				try {
					getClientContext().getClientDevice()
							.deleteVariableDefinitions(varDefs);
				} catch (Exception e) {
				}

				throw ane;
			} catch (AuthorizationException aze) {
				ClientLogger.logEvent(ClientLogEvent
						.ErrorEvent(
								"Failed to download "
										+ task.getProject().getProjectName()
										+ " revision "
										+ task.getProjectRevision().getRevision()
										+ " variables",
								aze));

				// Try to clean up the variable definitions that caused the
				// problem
				try {
					getClientContext().getClientDevice()
							.deleteVariableDefinitions(varDefs);
				} catch (Exception e) {
				}

				throw aze;
			} catch (DoesNotExistException dnee) {
				ClientLogger.logEvent(ClientLogEvent
						.ErrorEvent(
								"Failed to download "
										+ task.getProject().getProjectName()
										+ " revision "
										+ task.getProjectRevision().getRevision()
										+ " variables",
								dnee));

				// Try to clean up the variable definitions that caused the
				// problem
				try {
					getClientContext().getClientDevice()
							.deleteVariableDefinitions(varDefs);
				} catch (Exception e) {
				}

				throw dnee;
			}
		}

		// Fourth quarter of the project share.
		getClientContext().getClientGUI().updateSyncProgress(componentPercent);

		ProjectFile logoFile = task.getProject().getProjectLogoFile();
		// The logo is optional. When present, it is fetched if the data source lacks it and always
		// marked required, just as syncProjects keeps the logo of unchanged tasks.
		if (logoFile != null) {
			if (!dataSource.hasProjectFile(logoFile)) {
				try {
					getClientContext().getClientGUI()
							.displayDownloadingProjectFile(task.getProject(),
									logoFile);
					downloadProjectFile(task.getProject(), logoFile);

					ClientLogger.logEvent(ClientLogEvent
							.InfoEvent(
									task.getProject().getProjectName()
											+ " logo downloaded"));
				} catch (IOException ioe) {
					ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to download "
							+ task.getProject().getProjectName() + " logo",
							ioe));

					// Try to clean up asset that caused the problem
					try {
						dataSource.deleteProjectFile(logoFile);
					} catch (Exception e) {
					}

					// Now throw this up so that this UI will not be included in
					// the list of
					// "required project components".
					throw ioe;
				} catch (AuthenticationException ane) {
					ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to download "
							+ task.getProject().getProjectName() + " logo",
							ane));

					// Try to clean up asset that caused the problem
					try {
						dataSource.deleteProjectFile(logoFile);
					} catch (Exception e) {
					}

					// Now throw this up so that this UI will not be included in
					// the list of
					// "required project components".
					throw ane;
				} catch (AuthorizationException aze) {
					ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to download "
							+ task.getProject().getProjectName() + " logo",
							aze));

					// Try to clean up asset that caused the problem
					try {
						dataSource.deleteProjectFile(logoFile);
					} catch (Exception e) {
					}

					// Now throw this up so that this UI will not be included in
					// the list of
					// "required project components".
					throw aze;
				} catch (DoesNotExistException dnee) {
					ClientLogger.logEvent(ClientLogEvent.ErrorEvent("Failed to download "
							+ task.getProject().getProjectName() + " logo",
							dnee));

					// Try to clean up asset that caused the problem
					try {
						dataSource.deleteProjectFile(logoFile);
					} catch (Exception e) {
					}

					// Now throw this up so that this UI will not be included in
					// the list of
					// "required project components".
					throw dnee;
				}
			}

			requiredFiles.addElement(logoFile);
		}

		// Reached only when every step has succeeded.
		return true;
	}

	/**
	 * Deletes each device component whose component ID is absent from requiredComponents, choosing
	 * the delete call by type. Type 1 is deleted as VariableDefinitions, 2 as Categories and 3 as
	 * UserInterface; other types are left in place. The first error silently ends the pass,
	 * leaving the remaining components untouched.
	 */
	private void cleanupProjectComponents(Vector requiredComponents) {
		// Take steps to delete all locally stored project components that are
		// no longer required
		try {
			Vector deviceComponents = getClientContext().getClientDevice()
					.getProjectComponents();
			Enumeration iter = deviceComponents.elements();

			while (iter.hasMoreElements()) {
				boolean required = false;

				ProjectComponent deviceComponent = (ProjectComponent) iter
						.nextElement();

				// Linear search of the required list for every device component, so the work grows
				// with the product of both list sizes.
				for (int i = 0; i < requiredComponents.size(); i++) {
					ProjectComponent component = (ProjectComponent) requiredComponents
							.elementAt(i);
					if (deviceComponent.getComponentID() == component
							.getComponentID()) {
						required = true;
						break;
					}
				}

				if (!required) {
					switch (deviceComponent.getComponentType()) {
					case 1:
						getClientContext().getClientDevice()
								.deleteVariableDefinitions(
										(VariableDefinitions) deviceComponent);
						break;
					case 2:
						getClientContext().getClientDevice().deleteCategories(
								(Categories) deviceComponent);
						break;
					case 3:
						getClientContext().getClientDevice()
								.deleteUserInterface(
										(UserInterface) deviceComponent);
						break;
					}
				}
			}
		} catch (Exception e2) {
		}
	}

	/**
	 * Deletes every data-source project file that no required file matches. As with components,
	 * the first error silently ends the pass.
	 */
	private void cleanupProjectFiles(Vector requiredFiles) {
		// Take steps to delete all locally stored project files that are no
		// longer required
		try {
			ClientDataSource dataSource = getClientContext()
					.getClientDataSource();
			Vector deviceProjectFiles = dataSource.getProjectFiles();
			Enumeration iter = deviceProjectFiles.elements();

			while (iter.hasMoreElements()) {
				boolean required = false;

				ProjectFile deviceFile = (ProjectFile) iter.nextElement();

				for (int i = 0; i < requiredFiles.size(); i++) {
					ProjectFile projectFile = (ProjectFile) requiredFiles
							.elementAt(i);
					// Both file ID and revision must match: a stored file 4 at revision 2 is
					// deleted when only file 4 at revision 3 is required.
					if (deviceFile.getFileID() == projectFile.getFileID()
							&& deviceFile
									.getRevision() == projectFile.getRevision()) {
						required = true;
						break;
					}
				}

				if (!required) {
					dataSource.deleteProjectFile(deviceFile);
				}
			}
		} catch (Exception e2) {
		}
	}

	/**
	 * Transport hooks implemented by subclasses. sync calls open first and close last, and
	 * loginTest uses only open, checkDeviceCertificate and close.
	 */
	public abstract void checkDeviceCertificate(String deviceCertificate)
			throws IOException, AuthenticationException,
			AuthorizationException, DoesNotExistException;

	public abstract void close() throws IOException;

	public abstract void createAnonUser() throws IOException;

	/**
	 * Called by sync only when the device has no stored certificate. The returned string is stored
	 * on the device and then checked.
	 */
	public abstract String createDeviceCertificate() throws IOException;

	/**
	 * Supplies the server ID for any response whose ID is zero or less before upload.
	 */
	public abstract int createResponseID() throws IOException,
			AuthenticationException, AuthorizationException;

	public abstract void downloadCategories(Project project,
			ProjectRevision projectRevision) throws IOException,
					AuthenticationException, AuthorizationException,
					DoesNotExistException;

	/**
	 * The highest message ID in the returned list becomes the query's last-message ID.
	 */
	public abstract MessageList downloadMessages(MessageQuery messageQuery)
			throws IOException, AuthenticationException;

	public abstract void downloadProjectFile(Project project,
			ProjectFile projectFile) throws IOException,
					AuthenticationException, AuthorizationException,
					DoesNotExistException;

	public abstract void downloadResource(String path, OutputStream out)
			throws IOException;

	/**
	 * Called only for tasks reporting open responses. Its results are matched against device
	 * responses by response ID.
	 */
	public abstract ResponseList downloadResponseList(Task task)
			throws IOException, AuthenticationException,
			AuthorizationException, DoesNotExistException;

	public abstract Task downloadTask(int taskID)
			throws IOException, AuthenticationException,
			AuthorizationException, DoesNotExistException;

	public abstract TaskList downloadTaskList(TaskQuery taskQuery)
			throws IOException, AuthenticationException;

	public abstract void downloadUserInterface(Project project,
			ProjectRevision projectRevision) throws IOException,
					AuthenticationException, AuthorizationException,
					DoesNotExistException;

	public abstract void downloadVariableDefinitions(Project project,
			ProjectRevision projectRevision)
					throws IOException, AuthenticationException,
					AuthorizationException, DoesNotExistException;

	/**
	 * Fills the given Variables for a downloaded response before that response is saved on the
	 * device.
	 */
	public abstract void downloadVariables(Response response, Variables variables)
			throws IOException, AuthenticationException,
			AuthorizationException, DoesNotExistException;

	public abstract void open() throws IOException;

	public abstract int redeemTaskInvite(String inviteCode)
			throws IOException, AuthenticationException,
			DoesNotExistException, OverQuotaException, ExpiredException;

	public abstract void sendMessage(Message message)
			throws IOException, AuthenticationException;

	/**
	 * Receives the device copies of tasks whose completion value is 5 or 6.
	 */
	public abstract void updateTaskState(Task task)
			throws IOException, AuthenticationException,
			AuthorizationException, DoesNotExistException;

	public abstract int uploadResponse(Response response, Variables variables)
			throws IOException, AuthenticationException,
			AuthorizationException, DoesNotExistException;

	/**
	 * Called once for each file variable the data source returns. An exception ends processing of
	 * that response before uploadResponse is called.
	 */
	public abstract void uploadResponseFile(Response response, Variable var)
			throws IOException, AuthenticationException,
			AuthorizationException;
}
