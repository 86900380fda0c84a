/*
 * Carries out the client's sync operations against the SODA web service over HTTP, through one
 * shared connection that open creates and close releases. Each operation builds a request with
 * initSODAHTTPRequest and sends it through sendRequestHelper or a postHTTPRequest overload. On a
 * 200 reply it checks the echoed cookie and reads the body through responseReaderHelper, which
 * checks byte count and CRC32; other status codes become typed exceptions. The server API level
 * learned in open sets the request format: at level 3 or above, requests are POSTs, parameters and
 * credentials travel as X-Soda headers, and each carries a random cookie that the reply must echo.
 * Every request is ended with endRequest in a finally block, so the connection is released whether
 * or not the operation throws.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientFileConnection;
import com.jaltalor.soda.client.ClientSyncManager;
import com.jaltalor.soda.client.ClientUtils;
import com.jaltalor.soda.client.micro.comms.DefaultConnection;
import com.jaltalor.soda.client.micro.comms.DefaultHTTPConnection;
import com.jaltalor.soda.client.micro.comms.HttpRequest;
import com.jaltalor.soda.client.micro.comms.HttpResponse;
import com.jaltalor.soda.client.micro.comms.ServerUnavailableException;
import com.jaltalor.soda.common.AuthenticationException;
import com.jaltalor.soda.common.AuthorizationException;
import com.jaltalor.soda.common.BinarySerializable;
import com.jaltalor.soda.common.DoesNotExistException;
import com.jaltalor.soda.common.ExpiredException;
import com.jaltalor.soda.common.GeneralUtils;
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
import com.jaltalor.soda.micro.project.MicroCategories2;
import com.jaltalor.soda.micro.project.MicroUserInterface2;
import com.jaltalor.soda.micro.project.MicroVariableDefinitions2;
import com.jaltalor.soda.micro.response.MicroFlushVariables;

import de.belrovo.polish.util.base64.Base64;
import de.belrovo.polish.util.zip.ZipHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public class MicroSyncManager extends ClientSyncManager {
	/**
	 * Path prefix placed before every resource name, so the version probe goes to SERVICE_CONTEXT
	 * + "API" and a task list request goes to SERVICE_CONTEXT + "TASKS".
	 */
	public static final String SERVICE_CONTEXT = "/SODAComms/";
	/**
	 * Largest number of file bytes sent in one APPENDRESPONSEFILE request; it is also the limit on
	 * how much of a response file is held in memory at one time.
	 */
	private static final int TRANSFER_BUFFER_SIZE = 32768;

	/**
	 * Connection shared by every operation except downloadResource; it is null until open runs and
	 * again after close, so other operations must be called between those two.
	 */
	private DefaultConnection m_conn;
	/**
	 * Set by open when the device has a proxy username; initSODAHTTPRequest then adds the
	 * Proxy-Authorization header to each request.
	 */
	private boolean m_proxy = false;
	/**
	 * Full header value, "Basic " followed by the Base64 of "user:password", built once in open
	 * and reused for every request.
	 */
	private String m_proxyAuthorization = "";

	// The server API level supported
	private int m_serverAPI = 4;

	public MicroSyncManager(ClientContext clientContext) {
		super(clientContext);
	}

	/**
	 * Always reports the client as online; this class makes no connectivity check here.
	 */
	public boolean isOnline() {
		return true;
	}

	/**
	 * Factory for the transport. open and downloadResource both call it, so a subclass can
	 * override it to supply another DefaultConnection.
	 */
	protected DefaultConnection createConnection() {
		return new DefaultHTTPConnection();
	}

	/**
	 * Confirms that the server echoed the X-Soda-Cookie header that initSODAHTTPRequest or open
	 * put on the request. A missing header or a different value throws IOException. Callers run it
	 * before reading the body, so a mismatch stops the operation before any body data is used.
	 */
	private void checkCookie(HttpRequest request, HttpResponse response)
			throws IOException {
		// Servers below API level 3 send no cookie, and the request carries none, so there is
		// nothing to compare.
		if (m_serverAPI >= 3) {
			String clientCookie = request.getHeader("X-Soda-Cookie");
			String serverCookie = response.getHeader("X-Soda-Cookie");
			if (serverCookie == null || !serverCookie.equals(clientCookie)) {
				throw new IOException(
						"Connection error. Server returned incorrect cookie.");
			}
		}
	}

	/**
	 * Creates the connection, works out the proxy credentials, and asks the server for its API
	 * level, which decides the request format for every later call. If this throws, m_conn is
	 * still set, so close must still be called.
	 */
	@Override
	public void open() throws IOException {
		m_conn = createConnection();
		String proxyUser = ((MicroClientDevice) getClientContext()
				.getClientDevice()).getProxyUsername();
		// A null or empty proxy username, as judged by MicroUtils.EmptyString, leaves proxying
		// off.
		if (!MicroUtils.EmptyString(proxyUser)) {
			m_proxy = true;
			m_proxyAuthorization = "Basic "
					+ Base64.encode(proxyUser
							+ ":"
							+ ((MicroClientDevice) getClientContext()
									.getClientDevice()).getProxyPassword());
		}

		// The level is reset to 4 before the probe, so checkCookie demands the cookie on this
		// reply even if an earlier session left a lower level.
		m_serverAPI = 4; // Assume a compatible server

		// The probe is built here rather than with initSODAHTTPRequest, so it carries only the
		// cookie header and no credentials or ver parameter.
		HttpRequest request = new HttpRequest();
		HttpResponse response = null;
		try {
			request.setHost(getClientContext().getClientDevice()
					.getServiceURL());
			request
					.setResource(SERVICE_CONTEXT + "API");
			request.setMethod("GET");
			request.setHeader("X-Soda-Cookie",
					GeneralUtils.GenerateRandomString(15));
			m_conn.sendRequest(request);
			response = m_conn.getResponse();
			// A 503 gets its own exception type, so callers can tell a server that is temporarily
			// down from any other failure.
			if (response.getResponseCode() != 200) {
				if (response.getResponseCode() == 503) {
					throw new ServerUnavailableException();
				}

				throw new IOException(
						"Connection error. Server returned response code "
								+ response.getResponseCode());
			}
			// The cookie is compared first. checkCRC then reads the whole body, checking its
			// length and CRC32, and throws the content away.
			checkCookie(request, response);
			checkCRC(response);

			// A missing or non-numeric X-Soda-Api header makes parseInt throw
			// NumberFormatException, which leaves m_serverAPI at 4.
			m_serverAPI = Integer.parseInt(response.getHeader("X-Soda-Api"));
		} finally {
			m_conn.endRequest(request, response);
		}
	}

	/**
	 * Can be called more than once; setting m_conn to null makes the second call do nothing.
	 */
	@Override
	public void close() throws IOException {
		if (m_conn != null) {
			m_conn.close();
			m_conn = null;
		}
	}

	/**
	 * Fetches the variable definitions for one project revision and stores them on the device as a
	 * MicroVariableDefinitions2 keyed by the revision's variables component ID. Status 400, 401,
	 * 403 and 404 map to the declared exceptions. Any other non-200 code drains the body with
	 * skipResponseBody and then throws IOException.
	 */
	@Override
	public void downloadVariableDefinitions(Project project,
			ProjectRevision revision) throws IOException,
			AuthenticationException, AuthorizationException,
			DoesNotExistException {
		// The "GET" asked for here is only used by servers below API level 3; initSODAHTTPRequest
		// switches newer servers to POST.
		HttpRequest httpRequest = initSODAHTTPRequest("VARDEFS", "GET", true);
		httpRequest.setParam("pid", Integer.toString(project.getProjectID()));
		httpRequest.setParam("rev", Integer.toString(revision.getRevision()));
		HttpResponse httpResponse = null;
		try {
			sendRequestHelper(httpRequest);
			httpResponse = m_conn.getResponse();
			switch (httpResponse.getResponseCode()) {
			case 200: // OK
				// The cookie is checked before the body is read, so the component is not saved
				// from a reply that fails this check.
				checkCookie(httpRequest, httpResponse);
				ByteArrayOutputStream baos = new ByteArrayOutputStream(
						httpResponse.getContentLength());
				responseReaderHelper(httpResponse, baos);
				// The body is buffered and checked in full before it is saved, so a CRC32 or
				// length failure leaves the device's stored components untouched.
				MicroVariableDefinitions2 varDefs = new MicroVariableDefinitions2(
						revision.getVariablesComponentID());
				varDefs.save(baos.toByteArray());
				((MicroClientDevice) getClientContext().getClientDevice())
						.addProjectComponent(varDefs);
				break;
			case 400: // Bad request
				throw new IOException("Invalid request.");
			case 401: // Unauthorized
				throw new AuthenticationException("Login failed.");
			case 403: // Forbidden
				throw new AuthorizationException("Not permitted.");
			case 404: // Not found
				throw new DoesNotExistException("Does not exist.");
			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code "
						+ httpResponse.getResponseCode());
			}
		} finally {
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}

	/**
	 * Same exchange and error mapping as downloadVariableDefinitions, against the CATS resource;
	 * the checked body is saved as a MicroCategories2 under the revision's categories component ID
	 * and added to the device.
	 */
	@Override
	public void downloadCategories(Project project, ProjectRevision revision)
			throws IOException, AuthenticationException, AuthorizationException,
			DoesNotExistException {
		HttpRequest httpRequest = initSODAHTTPRequest("CATS", "GET", true);
		httpRequest.setParam("pid", Integer.toString(project.getProjectID()));
		httpRequest.setParam("rev", Integer.toString(revision.getRevision()));
		HttpResponse httpResponse = null;
		try {
			sendRequestHelper(httpRequest);
			httpResponse = m_conn.getResponse();
			switch (httpResponse.getResponseCode()) {
			case 200: // OK
				checkCookie(httpRequest, httpResponse);
				ByteArrayOutputStream baos = new ByteArrayOutputStream(
						httpResponse.getContentLength());
				responseReaderHelper(httpResponse, baos);
				MicroCategories2 categories = new MicroCategories2(
						revision.getCategoriesComponentID());
				categories.save(baos.toByteArray());
				((MicroClientDevice) getClientContext().getClientDevice())
						.addProjectComponent(categories);
				break;
			case 400: // Bad request
				throw new IOException("Invalid request.");
			case 401: // Unauthorized
				throw new AuthenticationException("Login failed.");
			case 403: // Forbidden
				throw new AuthorizationException("Not permitted.");
			case 404: // Not found
				throw new DoesNotExistException("Does not exist.");
			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code "
						+ httpResponse.getResponseCode());
			}
		} finally {
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}

	/**
	 * Same exchange and error mapping as downloadVariableDefinitions, against the UI resource; the
	 * checked body is saved as a MicroUserInterface2 under the revision's user interface component
	 * ID.
	 */
	@Override
	public void downloadUserInterface(Project project, ProjectRevision revision)
			throws IOException, AuthenticationException, AuthorizationException,
			DoesNotExistException {
		HttpRequest httpRequest = initSODAHTTPRequest("UI", "GET", true);
		httpRequest.setParam("pid", Integer.toString(project.getProjectID()));
		httpRequest.setParam("rev", Integer.toString(revision.getRevision()));
		HttpResponse httpResponse = null;
		try {
			sendRequestHelper(httpRequest);
			httpResponse = m_conn.getResponse();
			switch (httpResponse.getResponseCode()) {
			case 200: // OK
				checkCookie(httpRequest, httpResponse);
				ByteArrayOutputStream baos = new ByteArrayOutputStream(
						httpResponse.getContentLength());
				responseReaderHelper(httpResponse, baos);
				MicroUserInterface2 ui = new MicroUserInterface2(revision
						.getUserInterfaceComponentID());
				ui.save(baos.toByteArray());
				((MicroClientDevice) getClientContext().getClientDevice())
						.addProjectComponent(ui);
				break;
			case 400: // Bad request
				throw new IOException("Invalid request.");
			case 401: // Unauthorized
				throw new AuthenticationException("Login failed.");
			case 403: // Forbidden
				throw new AuthorizationException("Not permitted.");
			case 404: // Not found
				throw new DoesNotExistException("Does not exist.");
			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code "
						+ httpResponse.getResponseCode());
			}
		} finally {
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}

	public String[] updateCheck(String URL) throws IOException {
		return null;
	}

	/**
	 * Builds the "name=value" lines sent when creating a device certificate. Each platform
	 * property the device does not define is left out, so the result always begins with
	 * "Client=Micro\n" followed by only the properties that exist.
	 */
	public static String getDeviceProperties() throws IOException {
		StringBuffer deviceInfo = new StringBuffer();
		writeProperty(deviceInfo, "Client", "Micro");
		writeProperty(deviceInfo, "microedition.location.version",
				System.getProperty("microedition.location.version"));
		writeProperty(deviceInfo, "microedition.configuration",
				System.getProperty("microedition.configuration"));
		writeProperty(deviceInfo, "microedition.platform",
				System.getProperty("microedition.platform"));
		writeProperty(deviceInfo, "microedition.profiles",
				System.getProperty("microedition.profiles"));
		writeProperty(deviceInfo, "microedition.media.version",
				System.getProperty("microedition.media.version"));
		writeProperty(deviceInfo, "supports.audio.capture",
				System.getProperty("supports.audio.capture"));
		writeProperty(deviceInfo, "supports.video.capture",
				System.getProperty("supports.video.capture"));
		writeProperty(deviceInfo, "video.snapshot.encodings",
				System.getProperty("video.snapshot.encodings"));

		return deviceInfo.toString();
	}

	/**
	 * Appends one "name=value\n" line, or nothing when value is null; for example ("Client",
	 * "Micro") appends "Client=Micro\n".
	 */
	private static void writeProperty(StringBuffer buf, String propertyName,
			String value) {
		if (value != null) {
			buf.append(propertyName);
			buf.append('=');
			buf.append(value);
			buf.append('\n');
		}
	}

	/**
	 * Downloads one task by ID and fills a new Task from the checked body through its deserialize
	 * method.
	 */
	@Override
	public Task downloadTask(int taskID) throws IOException,
			AuthenticationException, AuthorizationException,
			DoesNotExistException {
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		try {
			httpRequest = initSODAHTTPRequest("TASK", "GET", true);
			httpRequest.setParam("tid", Integer.toString(taskID));
			sendRequestHelper(httpRequest);
			httpResponse = m_conn.getResponse();
			switch (httpResponse.getResponseCode()) {
			case 200: // OK
				checkCookie(httpRequest, httpResponse);
				Task task = new Task();
				responseReaderHelper(httpResponse, task);
				return task;
			case 400: // Bad request
				throw new IOException("Invalid request.");
			case 401: // Unauthorized
				throw new AuthenticationException("Login failed.");
			case 403: // Forbidden
				throw new AuthorizationException("Not permitted.");
			case 404: // Not found
				throw new DoesNotExistException("Does not exist.");
			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code "
						+ httpResponse.getResponseCode());
			}
		} finally {
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}

	/**
	 * Asks the server for a new anonymous account and saves its credentials on the device. Only
	 * 400 gets a specific message; every other non-200 code drains the body and throws
	 * IOException.
	 */
	@Override
	public void createAnonUser() throws IOException {
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		try {
			// login is false because the device has no account yet; no username or password
			// headers or parameters are added.
			httpRequest = initSODAHTTPRequest("CREATEANONUSER", "GET", false);
			sendRequestHelper(httpRequest);
			httpResponse = m_conn.getResponse();
			switch (httpResponse.getResponseCode()) {
			case 200: // OK
				checkCookie(httpRequest, httpResponse);
				DataInputStream dis = responseReaderHelper(httpResponse);
				// The body holds two writeUTF strings in this order, username then password;
				// reading them in the other order would swap the stored credentials.
				String username = dis.readUTF();
				String password = dis.readUTF();
				getClientContext().getClientDevice().setUsername(username);
				getClientContext().getClientDevice().setPassword(password);
				((MicroClientDevice) getClientContext().getClientDevice())
						.updatePreviousUsernameAndPassword();
				break;
			case 400: // Bad request
				throw new IOException("Invalid request.");
			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code "
						+ httpResponse.getResponseCode());
			}
		} finally {
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}

	/**
	 * Sends the task's ID and completed state to the server. A 200 reply carries no data, but
	 * checkCRC still reads and checks the body so the exchange ends cleanly.
	 */
	@Override
	public void updateTaskState(Task task) throws IOException,
			AuthenticationException, AuthorizationException,
			DoesNotExistException {
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		try {

			httpRequest = initSODAHTTPRequest("USERCANCELTASK", "GET", true);
			httpRequest.setParam("tid", task.getTaskID());
			httpRequest.setParam("state", task.getCompleted());
			sendRequestHelper(httpRequest);
			httpResponse = m_conn.getResponse();
			switch (httpResponse.getResponseCode()) {
			case 200: // OK
				checkCookie(httpRequest, httpResponse);
				checkCRC(httpResponse);
				break;
			case 400: // Bad request
				throw new IOException("Invalid request.");
			case 401: // Unauthorized
				throw new AuthenticationException("Login failed.");
			case 403: // Forbidden
				throw new AuthorizationException("Not permitted.");
			case 404: // Not found
				throw new DoesNotExistException("Does not exist.");
			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code "
						+ httpResponse.getResponseCode());
			}
		} finally {
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}

	/**
	 * Redeems an invite code and returns the task ID the server sends back as a four-byte int.
	 */
	@Override
	public int redeemTaskInvite(String code) throws IOException,
			AuthenticationException, DoesNotExistException,
			OverQuotaException, ExpiredException {
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		try {
			httpRequest = initSODAHTTPRequest("REDEEMTASKINVITE", "GET", true);
			httpRequest.setParam("code", code);
			sendRequestHelper(httpRequest);
			httpResponse = m_conn.getResponse();
			switch (httpResponse.getResponseCode()) {
			case 200: // OK
				checkCookie(httpRequest, httpResponse);
				DataInputStream dis = responseReaderHelper(httpResponse);
				int taskID = dis.readInt();
				return taskID;
			case 400: // Bad request
				throw new IOException("Invalid request.");
			case 401: // Unauthorized
				throw new AuthenticationException("Login failed.");
			// Here 403 means the invite has expired, not a permissions failure as in the other
			// operations.
			case 403: // Forbidden
				throw new ExpiredException("Invite expired");
			case 404: // Not found
				throw new DoesNotExistException("Does not exist.");
			// 409 is mapped only by this operation and signals that the invite's quota is used up.
			case 409: // Conflict
				throw new OverQuotaException("Invite quota reached.");
			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code "
						+ httpResponse.getResponseCode());
			}
		} finally {
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}

	/**
	 * Asks the server for a new response ID and returns the int read from the checked body.
	 */
	@Override
	public int createResponseID() throws IOException,
			AuthenticationException, AuthorizationException {
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		try {
			httpRequest = initSODAHTTPRequest("CREATERESPONSEID", "GET", true);
			sendRequestHelper(httpRequest);
			httpResponse = m_conn.getResponse();
			switch (httpResponse.getResponseCode()) {
			case 200: // OK
				checkCookie(httpRequest, httpResponse);
				DataInputStream dis = responseReaderHelper(httpResponse);
				int responseID = dis.readInt();
				return responseID;
			case 400: // Bad request
				throw new IOException("Invalid request.");
			case 401: // Unauthorized
				throw new AuthenticationException("Login failed.");
			case 403: // Forbidden
				throw new AuthorizationException("Not permitted.");
			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code "
						+ httpResponse.getResponseCode());
			}
		} finally {
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}

	/**
	 * Posts a response record followed by its variable data, and returns the int the server
	 * replies with.
	 */
	@Override
	public int uploadResponse(Response response, Variables variables)
			throws IOException, AuthenticationException, AuthorizationException,
			DoesNotExistException {
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		try {
			httpRequest = initSODAHTTPRequest("SAVERESPONSE", "POST", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// The record is written in serialization version 2, matching the ver=2 that
			// initSODAHTTPRequest adds to every request.
			response.serialize(dos, 2);
			// The cast requires the variables to be a MicroFlushVariables; any other Variables
			// type throws ClassCastException before anything is sent. Its read bytes are appended
			// right after the response record in the same body.
			MicroFlushVariables flushVariables = (MicroFlushVariables) variables;
			dos.write(flushVariables.read());
			byte[] body = baos.toByteArray();
			httpResponse = postHTTPRequest(httpRequest, body);
			switch (httpResponse.getResponseCode()) {
			case 200: // OK
				checkCookie(httpRequest, httpResponse);
				DataInputStream dis = responseReaderHelper(httpResponse);
				int responseCount = dis.readInt();
				return responseCount;
			case 400: // Bad request
				throw new IOException("Invalid request.");
			case 401: // Unauthorized
				throw new AuthenticationException("Login failed.");
			case 403: // Forbidden
				throw new AuthorizationException("Not permitted.");
			case 404: // Not found
				throw new DoesNotExistException("Does not exist.");
			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code "
						+ httpResponse.getResponseCode());
			}
		} finally {
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}

	/**
	 * Uploads a response's file attachment in pieces of at most TRANSFER_BUFFER_SIZE bytes, one
	 * APPENDRESPONSEFILE request per piece. Each piece carries its offset ("pos") and the total
	 * size so the server can place it. A file of zero bytes sends no request. On any failure the
	 * stream and file are closed before the error is rethrown.
	 */
	@Override
	public void uploadResponseFile(Response response, Variable var)
			throws IOException, AuthenticationException, AuthorizationException {
		ClientFileConnection file = getClientContext().getClientDataSource()
				.openResponseFile(response, var, false);
		InputStream in = file.openInputStream();
		int bytesSent = 0;
		// The length is cast to int, so all offsets and chunk sizes below are int values.
		int fileSize = (int) file.fileSize();
		HttpResponse httpResponse = null;
		// Upload the file in chunks, one request per chunk
		while (bytesSent < fileSize) {
			// A new request is built for each chunk, so each one gets its own cookie and its own
			// CRC32 header.
			try {
				HttpRequest httpRequest = initSODAHTTPRequest(
						"APPENDRESPONSEFILE", "POST", true);
				httpRequest.setParam("pid", response.getProjectID());
				httpRequest.setParam("rid", response.getResponseID());
				httpRequest.setParam("vid", var.getVariableID());
				httpRequest.setParam("i", var.getIndex());
				httpRequest.setParam("pos", bytesSent);
				httpRequest.setParam("ext", ClientUtils
						.getVariableFileExtension(var));
				httpRequest.setParam("size", fileSize);
				// Example: a 70000-byte file is sent as 32768 bytes at pos 0, 32768 at pos 32768,
				// then 4464 at pos 65536, which ends the loop.
				int bytesRemaining = fileSize - bytesSent;
				try {
					int chunkSize = Math.min(bytesRemaining, TRANSFER_BUFFER_SIZE);
					httpResponse = postHTTPRequest(httpRequest, in, chunkSize);
					// The count is advanced as soon as the chunk is posted; a non-200 reply then
					// throws out of the loop, so the value is never used after a failed chunk.
					bytesSent += chunkSize;

					switch (httpResponse.getResponseCode()) {
					case 200: // OK
						checkCookie(httpRequest, httpResponse);
						checkCRC(httpResponse);
						break;
					case 400: // Bad request
						throw new IOException("Invalid request.");
					case 401: // Unauthorized
						throw new AuthenticationException("Login failed.");
					case 403: // Forbidden
						throw new AuthorizationException("Not permitted.");
					default:
						throw new IOException("Server error code "
								+ httpResponse.getResponseCode());
					}
				} finally {
					// Ends each chunk's request before the next one is built, whether or not the
					// reply was accepted.
					m_conn.endRequest(httpRequest, httpResponse);
				}
			} catch (Throwable e) {
				// Closes the stream and file on every failure path, since the normal close after
				// the loop is then skipped.
				in.close();
				file.close();
				throw e;
			}
		}
		in.close();
		file.close();
	}

	/**
	 * Sends a request built by initSODAHTTPRequest. Every request from that method must pass
	 * through here, directly or through postHTTPRequest, or its parameters would not be converted
	 * for newer servers.
	 */
	private void sendRequestHelper(HttpRequest request) throws IOException {
		// Newer servers take the parameters as headers
		if (m_serverAPI >= 3) {
			Enumeration iter = request.getParams();
			while (iter.hasMoreElements()) {
				String paramName = (String) iter.nextElement();
				request.setHeader(
						GeneralUtils.camelCase("X-Soda-" + paramName), request
								.getParam(paramName));
			}
			// Clearing the parameters after copying them means they are sent only as headers, not
			// also as a query string.
			request.clearParams();
		}
		m_conn.sendRequest(request);
	}

	/**
	 * Builds the common request for one operation. For servers at API level 3 or above, the method
	 * is always POST, a random 15-character cookie is attached for checkCookie, and credentials go
	 * in headers. For older servers, the given method is used and credentials become the "u" and
	 * "p" parameters. Example: at API level 2, ("TASK", "GET", true) gives a GET with u, p and ver
	 * parameters and no cookie.
	 */
	private HttpRequest initSODAHTTPRequest(String resource, String method, boolean login)
	{
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.setHost(getClientContext().getClientDevice().getServiceURL());
		httpRequest.setResource(SERVICE_CONTEXT + resource);
		// The caller's method argument is ignored on this branch.
		if (m_serverAPI >= 3) {
			httpRequest.setMethod("POST");
			httpRequest.setHeader("X-Soda-Cookie", GeneralUtils.GenerateRandomString(15));
		} else {
			httpRequest.setMethod(method);
		}
		if (login)
		{
			if (m_serverAPI >= 3) {
				httpRequest.setHeader("X-Soda-Username", getClientContext().getClientDevice().getUsername());
				httpRequest.setHeader("X-Soda-Password", getClientContext().getClientDevice().getPassword());
			}
			else
			{
				httpRequest.setParam("u", getClientContext().getClientDevice()
						.getUsername());
				httpRequest.setParam("p", getClientContext().getClientDevice()
						.getPassword());
			}
		}
		// ver is added as a parameter in every case; sendRequestHelper later turns it into a
		// header when the server is at level 3 or above.
		httpRequest.setParam("ver", 2);
		if (m_proxy) {
			httpRequest.setHeader("Proxy-Authorization", m_proxyAuthorization);
		}
		return httpRequest;
	}

	/**
	 * Serializes the object in version 2 and posts it as the request body.
	 */
	private HttpResponse postHTTPRequest(HttpRequest request,
			BinarySerializable serializable) throws IOException {
		byte[] body = MicroUtils.serialize(serializable, 2);
		return postHTTPRequest(request, body);
	}

	/**
	 * Posts a complete body and returns the server's reply. The content length and CRC32 header
	 * must be set before sendRequestHelper sends the headers, and the body is written only after
	 * that.
	 */
	private HttpResponse postHTTPRequest(HttpRequest request, byte[] body)
			throws IOException {
		request.setContentLength(body.length);
		// The checksum is sent as Integer.toHexString of the CRC32 computed over the whole body.
		request.setHeader("X-Soda-Crc32", Integer.toHexString(ZipHelper.crc32(
				CRC32InputStream.crcTable, 0, body, 0, body.length)));
		sendRequestHelper(request);
		OutputStream out = request.getOutputStream();
		try {
			out.write(body);
			out.flush();
		} finally {
			// The request output stream is closed even if the write fails, so getResponse is never
			// reached with a half-open body.
			out.close();
		}
		return m_conn.getResponse();
	}

	/**
	 * Reads exactly len bytes from the stream into an array and posts them; uploadResponseFile
	 * uses it so each chunk gets its own length and CRC32 header.
	 */
	private HttpResponse postHTTPRequest(HttpRequest request, InputStream in,
			int len) throws IOException {
		return postHTTPRequest(request, GeneralUtils.copyBytesFromStream(in,
				len));
	}

	/**
	 * Posts the serialized query and fills a TaskList from the checked reply. Only 400 and 401
	 * have their own exceptions here.
	 */
	@Override
	public TaskList downloadTaskList(TaskQuery query) throws IOException,
			AuthenticationException {
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		try {
			httpRequest = initSODAHTTPRequest("TASKS", "POST", true);
			// The query is sent as the body, not as parameters, so sendRequestHelper has only ver
			// and the credentials to move into headers.
			httpResponse = postHTTPRequest(httpRequest, query);
			switch (httpResponse.getResponseCode()) {
			case 200: // OK
				checkCookie(httpRequest, httpResponse);
				TaskList tasks = new TaskList();
				responseReaderHelper(httpResponse, tasks);
				return tasks;
			case 400: // Bad request
				throw new IOException("Invalid request.");
			case 401: // Unauthorized
				throw new AuthenticationException("Login failed.");
			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code "
						+ httpResponse.getResponseCode());
			}
		} finally {
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}

	/**
	 * Same exchange as downloadTaskList for the MESSAGES resource, returning a MessageList read
	 * from the checked reply.
	 */
	@Override
	public MessageList downloadMessages(MessageQuery query) throws IOException,
			AuthenticationException {
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		try {
			httpRequest = initSODAHTTPRequest("MESSAGES", "POST", true);
			httpResponse = postHTTPRequest(httpRequest, query);
			switch (httpResponse.getResponseCode()) {
			case 200: // OK
				checkCookie(httpRequest, httpResponse);
				MessageList messages = new MessageList();
				responseReaderHelper(httpResponse, messages);
				return messages;
			case 400: // Bad request
				throw new IOException("Invalid request.");
			case 401: // Unauthorized
				throw new AuthenticationException("Login failed.");
			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code "
						+ httpResponse.getResponseCode());
			}
		} finally {
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}

	/**
	 * Posts one serialized message. On 200, checkCRC reads and checks the reply body, which
	 * carries no data.
	 */
	@Override
	public void sendMessage(Message msg) throws IOException,
			AuthenticationException {
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		try {
			httpRequest = initSODAHTTPRequest("SENDMESSAGE", "POST", true);
			httpResponse = postHTTPRequest(httpRequest, msg);
			switch (httpResponse.getResponseCode()) {
			case 200: // OK
				checkCookie(httpRequest, httpResponse);
				checkCRC(httpResponse);
				break;
			case 400: // Bad request
				throw new IOException("Invalid request.");
			case 401: // Unauthorized
				throw new AuthenticationException("Login failed.");
			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code "
						+ httpResponse.getResponseCode());
			}
		} finally {
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}

	/**
	 * Fetches any URL and copies the raw body into out. It opens its own connection rather than
	 * m_conn, so it works without open. It adds no SODA headers and makes no cookie or CRC32
	 * check.
	 */
	@Override
	public void downloadResource(String url, OutputStream out) throws IOException {
		// This connection is only ended with endRequest below, never closed, unlike m_conn in
		// close.
		DefaultConnection c = createConnection();
		HttpRequest request = null;
		HttpResponse response = null;
		try {
			request = new HttpRequest();
			request.setURL(url);
			c.sendRequest(request);
			response = c.getResponse();
			if (response.getResponseCode() != 200) {
				throw new IOException("Error " + response.getResponseCode()
						+ " " + response.getResponseMessage()
						+ " connecting to URL " + url);
			}

			InputStream in = response.getInputStream();
			GeneralUtils.copyStream(in, out);
		} finally {
			c.endRequest(request, response);
		}
	}

	/**
	 * Downloads the responses for one task and fills a ResponseList from the checked body.
	 */
	@Override
	public ResponseList downloadResponseList(Task task) throws IOException,
			AuthenticationException, AuthorizationException,
			DoesNotExistException {
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		try {
			httpRequest = initSODAHTTPRequest("RESPONSES", "GET", true);
			httpRequest.setParam("tid", task.getTaskID());
			sendRequestHelper(httpRequest);
			httpResponse = m_conn.getResponse();
			switch (httpResponse.getResponseCode()) {
			case 200: // OK
				checkCookie(httpRequest, httpResponse);
				ResponseList responses = new ResponseList();
				responseReaderHelper(httpResponse, responses);
				return responses;
			case 400: // Bad request
				throw new IOException("Invalid request.");
			case 401: // Unauthorized
				throw new AuthenticationException("Login failed.");
			case 403: // Forbidden
				throw new AuthorizationException("Not permitted.");
			case 404: // Not found
				throw new DoesNotExistException("Does not exist.");
			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code "
						+ httpResponse.getResponseCode());
			}
		} finally {
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}

	/**
	 * Downloads the stored variables for one response and saves them into the given Variables.
	 */
	@Override
	public void downloadVariables(Response response, Variables variables)
			throws IOException, AuthenticationException, AuthorizationException,
			DoesNotExistException {
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		try {
			httpRequest = initSODAHTTPRequest("VARS", "GET", true);
			httpRequest.setParam("rid", response.getResponseID());
			sendRequestHelper(httpRequest);
			httpResponse = m_conn.getResponse();
			switch (httpResponse.getResponseCode()) {
			case 200: // OK
				checkCookie(httpRequest, httpResponse);
				ByteArrayOutputStream baos = new ByteArrayOutputStream(
						httpResponse.getContentLength());
				responseReaderHelper(httpResponse, baos);
				// As in uploadResponse, the Variables must be a MicroFlushVariables; the checked
				// bytes replace its data through save.
				MicroFlushVariables flushVariables = (MicroFlushVariables) variables;
				flushVariables.save(baos.toByteArray());
				break;
			case 400: // Bad request
				throw new IOException("Invalid request.");
			case 401: // Unauthorized
				throw new AuthenticationException("Login failed.");
			case 403: // Forbidden
				throw new AuthorizationException("Not permitted.");
			case 404: // Not found
				throw new DoesNotExistException("Does not exist.");
			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code "
						+ httpResponse.getResponseCode());
			}
		} finally {
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}

	/**
	 * Sends this device's properties without credentials and returns the certificate string the
	 * server issues.
	 */
	@Override
	public String createDeviceCertificate() throws IOException {
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		try {
			httpRequest = initSODAHTTPRequest("CREATEDEVICECERTIFICATE", "POST", false);
			ByteArrayOutputStream buff = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(buff);
			// writeUTF limits the encoded text to 65535 bytes; a longer property list throws
			// UTFDataFormatException before anything is sent.
			dos.writeUTF(getDeviceProperties());
			httpResponse = postHTTPRequest(httpRequest, buff.toByteArray());
			switch (httpResponse.getResponseCode()) {
			case 200: // OK
				checkCookie(httpRequest, httpResponse);
				DataInputStream dis = responseReaderHelper(httpResponse);
				String certificate = dis.readUTF();
				return certificate;
			case 400: // Bad request
				throw new IOException("Invalid request.");
			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code "
						+ httpResponse.getResponseCode());
			}
		} finally {
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}

	/**
	 * Sends a certificate to the server for checking. Success is a 200 reply with a checked, empty
	 * body; a rejected certificate shows up as one of the mapped exceptions.
	 */
	@Override
	public void checkDeviceCertificate(String certificate) throws IOException,
			AuthenticationException, AuthorizationException,
			DoesNotExistException {
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		try {
			httpRequest = initSODAHTTPRequest("CHECKDEVICECERTIFICATE", "GET", true);
			httpRequest.setParam("c", certificate);
			sendRequestHelper(httpRequest);
			httpResponse = m_conn.getResponse();
			switch (httpResponse.getResponseCode()) {
			case 200: // OK
				checkCookie(httpRequest, httpResponse);
				checkCRC(httpResponse);
				break;
			case 400: // Bad request
				throw new IOException("Invalid request.");
			case 401: // Unauthorized
				throw new AuthenticationException("Login failed.");
			case 403: // Forbidden
				throw new AuthorizationException("Not permitted.");
			case 404: // Not found
				throw new DoesNotExistException("Does not exist.");
			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code "
						+ httpResponse.getResponseCode());
			}
		} finally {
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}

	/**
	 * Downloads one project file and streams it straight into the local file opened through the
	 * client data source.
	 */
	@Override
	public void downloadProjectFile(Project project, ProjectFile projectFile)
			throws IOException, AuthenticationException, AuthorizationException,
			DoesNotExistException {
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		try {
			httpRequest = initSODAHTTPRequest("PROJECTFILE", "GET", true);
			httpRequest.setParam("fid", Integer.toString(projectFile
					.getFileID()));
			httpRequest.setParam("pid", Integer.toString(project
					.getProjectID()));
			sendRequestHelper(httpRequest);
			httpResponse = m_conn.getResponse();
			switch (httpResponse.getResponseCode()) {
			case 200: // OK
				checkCookie(httpRequest, httpResponse);
				ClientFileConnection file = getClientContext()
						.getClientDataSource().openProjectFile(projectFile,
								true);
				OutputStream out = file.openOutputStream();
				try {
					// Bytes are written to the file as they are read. If the length or CRC32 check
					// fails, the exception is thrown after the file already holds the data
					// received.
					responseReaderHelper(httpResponse, out);
				} finally {
					out.close();
					file.close();
				}
				break;
			case 400: // Bad request
				throw new IOException("Invalid request.");
			case 401: // Unauthorized
				throw new AuthenticationException("Login failed.");
			case 403: // Forbidden
				throw new AuthorizationException("Not permitted.");
			case 404: // Not found
				throw new DoesNotExistException("Does not exist.");
			default:
				httpResponse.skipResponseBody();
				throw new IOException("Server error code "
						+ httpResponse.getResponseCode());
			}
		} finally {
			m_conn.endRequest(httpRequest, httpResponse);
		}
	}

	/**
	 * Reads and checks the whole body, then fills the object from it through deserialize.
	 */
	private void responseReaderHelper(HttpResponse httpResponse,
			BinarySerializable serializable) throws IOException {
		DataInputStream dis = responseReaderHelper(httpResponse);
		serializable.deserialize(dis);
	}

	/**
	 * Buffers the checked body in memory and returns a DataInputStream over it. Callers read typed
	 * values from the stream only after the length and CRC32 have passed.
	 */
	private DataInputStream responseReaderHelper(HttpResponse httpResponse)
			throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(httpResponse
				.getContentLength());
		responseReaderHelper(httpResponse, baos);
		return new DataInputStream(new ByteArrayInputStream(baos.toByteArray()));
	}

	/**
	 * Copies exactly Content-Length bytes into out while CRC32InputStream computes a checksum over
	 * them. It then compares that checksum with the server's X-Soda-Crc32 header. Every reply read
	 * through this class except downloadResource passes through here.
	 */
	private void responseReaderHelper(HttpResponse httpResponse, OutputStream out)
			throws IOException {
		String serverCrc = httpResponse.getHeader("X-Soda-Crc32");
		CRC32InputStream crcIn = new CRC32InputStream(httpResponse
				.getInputStream());
		// A body shorter than Content-Length throws here, before the header is looked at.
		if (GeneralUtils.copyBytesFromStream(crcIn, out, httpResponse
				.getContentLength()) != httpResponse.getContentLength()) {
			throw new IOException("Unexpected byte count");
		}
		// The header is required even for empty bodies, so checkCRC on a reply without it fails.
		if (serverCrc == null) {
			throw new IOException("CRC32 error");
		}
		// The comparison is between exact strings, so the server must format the value the way
		// Integer.toHexString does: lowercase hex digits with no leading zeros.
		String clientCrc = Integer.toHexString(crcIn.getCRC32());
		if (!clientCrc.equals(serverCrc)) {
			throw new IOException("CRC32 error");
		}

	}

	/**
	 * Used for replies whose body holds no needed data. It still reads the full body, so the byte
	 * count and CRC32 are checked and the connection is left at the end of the reply.
	 */
	private void checkCRC(HttpResponse httpResponse) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(httpResponse
				.getContentLength());
		responseReaderHelper(httpResponse, baos);
	}

}
