/*
 * Declares the server calls of a sync as one interface, and every call, open and close included,
 * declares IOException for transport failure. Most calls also declare AuthenticationException, and
 * many add AuthorizationException and DoesNotExistException, so callers must handle failed login,
 * missing rights and unknown items apart from network errors. Lookups of task lists, tasks,
 * response lists and messages return their result. The downloads of the user interface,
 * categories, variable definitions, project files, resources and variables return nothing and take
 * the objects or the stream that the data is for.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.common.AuthenticationException;
import com.jaltalor.soda.common.AuthorizationException;
import com.jaltalor.soda.common.DoesNotExistException;
import com.jaltalor.soda.common.ExpiredException;
import com.jaltalor.soda.common.Message;
import com.jaltalor.soda.common.MessageList;
import com.jaltalor.soda.common.MessageQuery;
import com.jaltalor.soda.common.OverQuotaException;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.TaskList;
import com.jaltalor.soda.common.TaskQuery;
import com.jaltalor.soda.common.project.Project;
import com.jaltalor.soda.common.project.ProjectFile;
import com.jaltalor.soda.common.project.ProjectRevision;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.ResponseList;
import com.jaltalor.soda.common.response.Variable;
import com.jaltalor.soda.common.response.Variables;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The calls a sync makes to the survey server, between open() and close(); the same calls
 * ClientSyncManager leaves abstract.
 */
public interface ClientComms {
	public void open() throws IOException;

	public void close() throws IOException;

	/**
	 * Returns nothing, so a certificate that fails is reported only through the checked
	 * exceptions, and a normal return is the success case.
	 */
	public void checkDeviceCertificate(String certificate) throws IOException,
			AuthenticationException, AuthorizationException, DoesNotExistException;

	public String createDeviceCertificate() throws IOException;

	public void createAnonUser() throws IOException;

	public int createResponseID() throws IOException,
			AuthenticationException, AuthorizationException;

	/**
	 * An invite code can fail in four ways besides transport: bad credentials, unknown code, quota
	 * used up, or expired. Each is its own checked exception, so callers can tell them apart.
	 */
	public int redeemTaskInvite(String code) throws IOException,
			AuthenticationException, DoesNotExistException, OverQuotaException, ExpiredException;

	/**
	 * The task and message list lookups take a query object rather than an ID, and declare only
	 * AuthenticationException besides IOException.
	 */
	public TaskList downloadTaskList(TaskQuery query) throws IOException,
			AuthenticationException;

	public Task downloadTask(int taskID) throws IOException,
			AuthenticationException, AuthorizationException, DoesNotExistException;

	public void updateTaskState(Task task) throws IOException,
			AuthenticationException, AuthorizationException, DoesNotExistException;

	public void downloadUserInterface(Project project, ProjectRevision revision)
			throws IOException, AuthenticationException,
			AuthorizationException, DoesNotExistException;

	public void downloadCategories(Project project, ProjectRevision revision)
			throws IOException, AuthenticationException,
			AuthorizationException, DoesNotExistException;

	public void downloadVariableDefinitions(Project project, ProjectRevision revision)
			throws IOException, AuthenticationException,
			AuthorizationException, DoesNotExistException;

	public void downloadProjectFile(Project project, ProjectFile projectFile) throws IOException,
			AuthenticationException, AuthorizationException, DoesNotExistException;

	/**
	 * The only download addressed by a URL string rather than by project or response objects, and
	 * it declares no authentication exceptions. The bytes go to the stream the caller passes in.
	 */
	public void downloadResource(String url, OutputStream out) throws IOException;

	public ResponseList downloadResponseList(Task task) throws IOException,
			AuthenticationException, AuthorizationException, DoesNotExistException;

	public void downloadVariables(Response response, Variables variables) throws IOException,
			AuthenticationException, AuthorizationException, DoesNotExistException;

	/**
	 * Of the uploads, only this one returns a value. uploadResponseFile sends a single Variable of
	 * the response and does not declare DoesNotExistException.
	 */
	public int uploadResponse(Response response, Variables variables)
			throws IOException, AuthenticationException,
			AuthorizationException, DoesNotExistException;

	public void uploadResponseFile(Response response, Variable var) throws IOException,
			AuthenticationException, AuthorizationException;

	public MessageList downloadMessages(MessageQuery query) throws IOException,
			AuthenticationException;

	public void sendMessage(Message msg) throws IOException,
			AuthenticationException;
}
