/*
 * Implements the client's HTTP protocol with the SODA server. Each public method builds one
 * request, sends it over a shared connection, turns the HTTP status into a return value or an
 * exception, and ends the exchange in a finally block. open() must run first, because it creates
 * the connection and asks the server for its API level. That level, kept in m_serverAPI, decides
 * in initSODAHTTPRequest and sendRequestHelper whether parameters and credentials travel as
 * parameters or as X-Soda headers, and whether a per-request cookie is sent for checkCookie to
 * verify. Request bodies go through postHTTPRequest, which attaches a CRC32 header, and reply
 * bodies go through responseReaderHelper, which checks the byte count and the CRC before the data
 * is deserialized or saved.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientComms;
import com.jaltalor.soda.client.ClientContextAware;
import com.jaltalor.soda.client.ClientFileConnection;
import com.jaltalor.soda.client.ClientUtils;
import com.jaltalor.soda.client.micro.comms.DefaultConnection;
import com.jaltalor.soda.client.micro.comms.DefaultHTTPConnection;
import com.jaltalor.soda.client.micro.comms.HttpRequest;
import com.jaltalor.soda.client.micro.comms.HttpResponse;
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

import de.belrovo.polish.util.zip.ZipHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public class MicroClientComms extends ClientContextAware implements ClientComms {
	/**
	 * Path prefix under the service URL where every comms resource lives; the request builders
	 * here spell out the same prefix as string literals.
	 */
	public static final String SERVICE_CONTEXT = "/SODAComms/";

	/**
	 * 32768 bytes: the cap for preallocating reply buffers in initialBufferSize, and the largest
	 * chunk uploadResponseFile sends in one request.
	 */
	private static final int TRANSFER_BUFFER_SIZE = 32 * 1024;
	
	/**
	 * Connection shared by the comms requests. open() creates it and close() sets it back to null,
	 * so every method that talks to the comms service needs open() to have run first.
	 */
	private DefaultConnection conn;
	
	/**
	 * Server API level learned in open(), and 1 until the server reports otherwise. At 3 or more,
	 * requests are forced to POST, carry a random X-Soda-Cookie, and send parameters and
	 * credentials as headers, and replies must echo the cookie.
	 */
	private int m_serverAPI = 1;
	
	public MicroClientComms(SodaMidlet midlet) {
		super(midlet);
	}
	
	/**
	 * Returns the current comms connection, which is null before open() and after close().
	 */
	public DefaultConnection getConnection() {
		return conn;
	}
	
	/**
	 * At API level 3 or more, a reply passes only if its X-Soda-Cookie header equals the one the
	 * request carried; a missing header or any difference throws IOException. Below level 3 it
	 * returns without checking.
	 */
	private void checkCookie(HttpRequest request, HttpResponse response) throws IOException {
		if(m_serverAPI >= 3) {
			// Check response cookie matches what we sent
			String clientCookie = request.getHeader("X-Soda-Cookie");
			String serverCookie = response.getHeader("X-Soda-Cookie");
			if(serverCookie == null || !serverCookie.equals(clientCookie))
				throw new IOException("Connection error. Server returned incorrect cookie.");
		}
	}

	@Override
	public void open() throws IOException {			
		// Each open() replaces the connection and resets the API level, so reopening negotiates
		// the level again from scratch.
		this.conn = new DefaultHTTPConnection();
		
		m_serverAPI = 1;		
		
		HttpRequest request = new HttpRequest();
		HttpResponse response = null;
		try {
			request.setHost(this.getClientContext().getClientDevice().getServiceURL());
			// Probes /SODAComms/API on the device's service URL. A 200 reply carries the API
			// level, a 400 falls back to a connectivity test, and any other status fails the open.
			request.setResource("/SODAComms/API");
			request.setMethod("GET");
			// A 15-character random cookie; this probe sends it whatever the current level.
			request.setHeader("X-Soda-Cookie", GeneralUtils.GenerateRandomString(15));
			conn.sendRequest(request);
			response = conn.getResponse();
	
			if( response.getResponseCode() == 200)
			{
				/* Check response cookie matches what we sent */
				checkCookie(request, response);
				// The server reports its API level in the X-Soda-Api header. If that header is
				// missing or not a number, Integer.parseInt throws NumberFormatException rather
				// than IOException.
				m_serverAPI = Integer.parseInt(response.getHeader("X-Soda-Api"));
			}
			else if( response.getResponseCode() == 400 )
			{
				/* Test server connection */
				HttpRequest request2 = new HttpRequest();
				HttpResponse response2 = null;
				try {
					request2.setHost(this.getClientContext().getClientDevice().getServiceURL());
					request2.setResource("/SODAComms/TEST");
					request2.setMethod("GET");
					conn.sendRequest(request2);
					response2 = conn.getResponse();
			
					if( response2.getResponseCode() == 200)
					{
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						GeneralUtils.copyStream(response2.getInputStream(), baos);
						// After UTF-8 decoding, the body must equal this page exactly; even an
						// extra trailing newline fails the check.
						if(!(new String(baos.toByteArray(),"UTF-8")).equals("<html><body>Success!</body></html>"))
							throw new IOException("Error connecting to internet. If you are connected to public "
								+ "wifi check your browser for setup instructions.");
					}
					else
						throw new IOException("Connection error. Server returned response code " + response2.getResponseCode());
				} finally {
					// Ends the test exchange before the outer finally ends the API probe, so both
					// requests are released on every path.
					conn.endRequest(request2, response2);
				}			
			}
			else
				throw new IOException("Connection error. Server returned response code " + response.getResponseCode());
		} finally {
			// Runs even when checkCookie, parseInt or the test probe throws; response is still
			// null here if sending failed.
			conn.endRequest(request, response);
		}
	}

	@Override
	public void close() throws IOException {		
		// Safe to call repeatedly: after the first call conn is null and later calls do nothing.
		if(conn != null) {
			conn.close();
			conn = null;
		}
	}
	
	@Override
	public void downloadVariableDefinitions(Project project, ProjectRevision revision)
			throws IOException, AuthenticationException,
			AuthorizationException, DoesNotExistException {
		// The method argument applies only below API level 3; at level 3 or more
		// initSODAHTTPRequest uses POST instead.
		HttpRequest request = initSODAHTTPRequest("VARDEFS", "GET", true); 
		request.setParam("pid", Integer.toString(project.getProjectID()));
		request.setParam("rev", Integer.toString(revision.getRevision()));
		HttpResponse response = null;

		try {
			// pid and rev must be set before this call, because at API level 3 or more it turns
			// every parameter into a header and then clears the parameters.
			sendRequestHelper(request);
			response = conn.getResponse();

			switch(response.getResponseCode()) {
			case 200:
				checkCookie(request, response);
			
				// ByteArrayOutputStream defaults to 32 bytes but can also grow to
				// fit input as required
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream(initialBufferSize(response.getContentLength()));
				// Reads the whole body into memory. It throws IOException if the byte count
				// differs from Content-Length or if the server's CRC32 header does not match.
				responseReaderHelper(response, baos);
				// The component is created with the variables component ID recorded in the
				// revision, and the received bytes are saved into it before it is registered with
				// the device.
				MicroVariableDefinitions2 varDefs = new MicroVariableDefinitions2(revision.getVariablesComponentID());
				varDefs.save(baos.toByteArray());
				((MicroClientDevice)getClientContext().getClientDevice()).addProjectComponent(varDefs);
				break;
			case 400:
				throw new IOException("Invalid request.");
			case 401:
				throw new AuthenticationException("Login failed.");
			case 403:
				throw new AuthorizationException("Not permitted.");
			case 404:
				throw new DoesNotExistException("Does not exist.");
			default:
				// For any status not listed, the unread body is skipped before throwing, and the
				// finally block then ends the exchange.
				response.skipResponseBody();				
				throw new IOException("Server error code " + response.getResponseCode());
			}
		} finally {
			conn.endRequest(request, response);					
		}		
	}

	@Override
	public void downloadCategories(Project project, ProjectRevision revision)
			throws IOException, AuthenticationException,
			AuthorizationException, DoesNotExistException {
		// Same exchange as downloadVariableDefinitions but on the CATS resource; the bytes become
		// a MicroCategories2 created with the revision's categories component ID.
		HttpRequest request = initSODAHTTPRequest("CATS", "GET", true); 
		request.setParam("pid", Integer.toString(project.getProjectID()));
		request.setParam("rev", Integer.toString(revision.getRevision()));
		HttpResponse response = null;

		try {
			sendRequestHelper(request);
			response = conn.getResponse();
			switch(response.getResponseCode()) {
			case 200:
				checkCookie(request, response);
				// ByteArrayOutputStream defaults to 32 bytes but can also grow to
				// fit input as required
				ByteArrayOutputStream baos = new ByteArrayOutputStream(initialBufferSize(response.getContentLength()));
				responseReaderHelper(response, baos);
				MicroCategories2 categories = new MicroCategories2(revision.getCategoriesComponentID());
				categories.save(baos.toByteArray());
				((MicroClientDevice)getClientContext().getClientDevice()).addProjectComponent(categories);
				break;
			case 400:
				throw new IOException("Invalid request.");
			case 401:
				throw new AuthenticationException("Login failed.");
			case 403:
				throw new AuthorizationException("Not permitted.");
			case 404:
				throw new DoesNotExistException("Does not exist.");
			default:
				response.skipResponseBody();				
				throw new IOException("Server error code " + response.getResponseCode());
			}
		} finally {
			conn.endRequest(request, response);					
		}		
	}

	@Override
	public void downloadUserInterface(Project project, ProjectRevision revision)
			throws IOException, AuthenticationException,
			AuthorizationException, DoesNotExistException {
		// Same flow for the UI resource; the stored component is created with the revision's user
		// interface component ID.
		HttpRequest request = initSODAHTTPRequest("UI", "GET", true); 
		request.setParam("pid", Integer.toString(project.getProjectID()));
		request.setParam("rev", Integer.toString(revision.getRevision()));
		HttpResponse response = null;

		try {
			sendRequestHelper(request);
			response = conn.getResponse();
			
			switch(response.getResponseCode()) {
			case 200:
				checkCookie(request, response);
				// ByteArrayOutputStream defaults to 32 bytes but can also grow to
				// fit input as required
				ByteArrayOutputStream baos = new ByteArrayOutputStream(initialBufferSize(response.getContentLength()));
				responseReaderHelper(response, baos);
				MicroUserInterface2 ui = new MicroUserInterface2(revision.getUserInterfaceComponentID());
				ui.save(baos.toByteArray());
				((MicroClientDevice)getClientContext().getClientDevice()).addProjectComponent(ui);
				break;
			case 400:
				throw new IOException("Invalid request.");
			case 401:
				throw new AuthenticationException("Login failed.");
			case 403:
				throw new AuthorizationException("Not permitted.");
			case 404:
				throw new DoesNotExistException("Does not exist.");
			default:
				response.skipResponseBody();				
				throw new IOException("Server error code " + response.getResponseCode());
			}
		} finally {
			conn.endRequest(request, response);					
		}		
	}

	public String[] updateCheck(String URL) throws IOException {
		return null;
	}

	/**
	 * Builds one name=value line per property, each ending in a newline, and leaves out any system
	 * property the device does not define. For example, a device that defines only
	 * microedition.configuration and microedition.platform yields three lines: Client=Micro, then
	 * configuration, then platform, in the order written below.
	 */
	public static String getDeviceProperties() throws IOException {
	    StringBuffer deviceInfo = new StringBuffer();
	    writeProperty(deviceInfo, "Client", "Micro");	    
		writeProperty(deviceInfo, "microedition.location.version", System.getProperty("microedition.location.version"));
		writeProperty(deviceInfo, "microedition.configuration", System.getProperty("microedition.configuration"));
		writeProperty(deviceInfo, "microedition.platform", System.getProperty("microedition.platform"));
		writeProperty(deviceInfo, "microedition.profiles", System.getProperty("microedition.profiles"));
		writeProperty(deviceInfo, "microedition.media.version", System.getProperty("microedition.media.version"));
		writeProperty(deviceInfo, "supports.audio.capture", System.getProperty("supports.audio.capture"));
		writeProperty(deviceInfo, "supports.video.capture", System.getProperty("supports.video.capture"));
		writeProperty(deviceInfo, "video.snapshot.encodings", System.getProperty("video.snapshot.encodings"));
		return deviceInfo.toString();
	}
	
	/**
	 * A null value writes nothing, so absent properties leave no empty lines. Values are appended
	 * as they are, with no escaping of '=' or newlines.
	 */
	private static void writeProperty(StringBuffer buf, String propertyName, String value) {
		if(value!= null) {
			buf.append(propertyName);
			buf.append('=');
			buf.append(value);				
			buf.append('\n');
		}		
	}

	@Override
	public Task downloadTask(int taskID) throws IOException,
			AuthenticationException, AuthorizationException, DoesNotExistException {
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;

		try {
			httpRequest = initSODAHTTPRequest("TASK", "GET", true);
			// The task ID travels as parameter tid, which becomes a header at API level 3 or more.
			httpRequest.setParam("tid", Integer.toString(taskID));
			sendRequestHelper(httpRequest);
			httpResponse = conn.getResponse();
			
			switch(httpResponse.getResponseCode()) {
			case 200:
				checkCookie(httpRequest, httpResponse);
				// Everything is fine, read response body
				Task task = new Task();
				// Deserializes the buffered, count- and CRC-checked body into the new Task; the
				// task is returned only after the full body has been read.
				responseReaderHelper(httpResponse, task);
				return task;
			case 400:
				throw new IOException("Invalid request.");
			case 401:
				throw new AuthenticationException("Login failed.");
			case 403:
				throw new AuthorizationException("Not permitted.");
			case 404:
				throw new DoesNotExistException("Does not exist.");
			default:
				httpResponse.skipResponseBody();				
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}		
		} finally {
			conn.endRequest(httpRequest, httpResponse);					
		}		
	}

	@Override
	public void createAnonUser() throws IOException {
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;

		try {
			// Sent without credentials, since this call is what supplies them.
			httpRequest = initSODAHTTPRequest("CREATEANONUSER", "GET", false);			
			sendRequestHelper(httpRequest);
			httpResponse = conn.getResponse();
			
			switch(httpResponse.getResponseCode()) {
			case 200:
				checkCookie(httpRequest, httpResponse);
				// Everything is fine, read response body
				DataInputStream dis = responseReaderHelper(httpResponse);
				// The body holds two writeUTF strings, username first and password second;
				// swapping the reads would swap the stored credentials.
				String username = dis.readUTF();
				String password = dis.readUTF();
				// Stored on the client device, so later requests built with login set to true
				// carry these credentials.
				getClientContext().getClientDevice().setUsername(username);
				getClientContext().getClientDevice().setPassword(password);
				break;
			case 400:
				throw new IOException("Invalid request.");
			default:
				httpResponse.skipResponseBody();				
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}		
		} finally {
			conn.endRequest(httpRequest, httpResponse);								
		}
	}

	@Override
	public void updateTaskState(Task task) throws IOException,
			AuthenticationException, AuthorizationException, DoesNotExistException {
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		
		try {
			// Sends the task's ID and completion state to the USERCANCELTASK resource; nothing is
			// read from a 200 reply.
			httpRequest = initSODAHTTPRequest("USERCANCELTASK", "GET", true);
			httpRequest.setParam("tid", task.getTaskID());
			httpRequest.setParam("state", task.getCompleted());
			sendRequestHelper(httpRequest);
			httpResponse = conn.getResponse();
			
			switch(httpResponse.getResponseCode()) {
			case 200:
				checkCookie(httpRequest, httpResponse);
				break;
			case 400:
				throw new IOException("Invalid request.");
			case 401:
				throw new AuthenticationException("Login failed.");
			case 403:
				throw new AuthorizationException("Not permitted.");
			case 404:
				throw new DoesNotExistException("Does not exist.");
			default:
				httpResponse.skipResponseBody();				
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}				
		} finally {
			conn.endRequest(httpRequest, httpResponse);								
		}		
	}

	@Override
	public int redeemTaskInvite(String code) throws IOException,
			AuthenticationException, DoesNotExistException, OverQuotaException, ExpiredException {
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		
		try {
			httpRequest = initSODAHTTPRequest("REDEEMTASKINVITE", "GET", true);
			// The reply to a valid code is the task ID the server sends back.
			httpRequest.setParam("code", code);
			sendRequestHelper(httpRequest);
			httpResponse = conn.getResponse();
			
			switch(httpResponse.getResponseCode()) {
			case 200:
				checkCookie(httpRequest, httpResponse);
				// Everything is fine, read response body
				DataInputStream dis = responseReaderHelper(httpResponse);
				// The reply body is a single big-endian int read with DataInputStream.readInt.
				int taskID = dis.readInt();
				return taskID;
			case 400:
				throw new IOException("Invalid request.");
			case 401:
				throw new AuthenticationException("Login failed.");
			case 403:
				// On this resource, 403 means an expired invite rather than a permission failure,
				// and 409 means the invite quota has been reached.
				throw new ExpiredException("Invite expired");
			case 404:
				throw new DoesNotExistException("Does not exist.");
			case 409:
				throw new OverQuotaException("Invite quota reached.");				
			default:
				httpResponse.skipResponseBody();				
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}				
		} finally {
			conn.endRequest(httpRequest, httpResponse);								
		}		
	}
	
	@Override
	public int createResponseID() throws IOException,
			AuthenticationException, AuthorizationException {
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		
		try {
			// Takes no parameters beyond the common ones; the reply body is one int, the new
			// response ID.
			httpRequest = initSODAHTTPRequest("CREATERESPONSEID", "GET", true);			
			sendRequestHelper(httpRequest);
			httpResponse = conn.getResponse();
			
			switch(httpResponse.getResponseCode()) {
			case 200:
				checkCookie(httpRequest, httpResponse);
				// Everything is fine, read response body
				DataInputStream dis = responseReaderHelper(httpResponse);
				int responseID = dis.readInt();
				return responseID;
			case 400:
				throw new IOException("Invalid request.");
			case 401:
				throw new AuthenticationException("Login failed.");
			case 403:
				throw new AuthorizationException("Not permitted.");
			default:
				httpResponse.skipResponseBody();				
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}				
		} finally {
			conn.endRequest(httpRequest, httpResponse);								
		}
	}
	
	@Override
	public int uploadResponse(Response response, Variables variables)
			throws IOException, AuthenticationException,
			AuthorizationException, DoesNotExistException {
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;

		try {
			httpRequest = initSODAHTTPRequest("SAVERESPONSE", "POST", true); 
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// The upload body is the response serialized with format 2, followed directly by the
			// raw bytes of the variables store.
			response.serialize(dos, 2);
			
			// variables must be a MicroFlushVariables; any other type throws ClassCastException
			// here, before any request is sent.
			MicroFlushVariables flushVariables = (MicroFlushVariables)variables;
			dos.write(flushVariables.read());

			byte[] body = baos.toByteArray();
			// postHTTPRequest sends the headers and the body and returns the reply, so no separate
			// sendRequestHelper call is needed.
			httpResponse = postHTTPRequest(httpRequest, body);

			switch(httpResponse.getResponseCode()) {
			case 200:
				checkCookie(httpRequest, httpResponse);
				// The count is read straight from the reply stream rather than through
				// responseReaderHelper, so no byte-count or CRC32 check applies to it.
				DataInputStream dis = new DataInputStream(httpResponse.getInputStream());
				int responseCount = dis.readInt();	
				return responseCount;
			case 400:
				throw new IOException("Invalid request.");
			case 401:
				throw new AuthenticationException("Login failed.");
			case 403:
				throw new AuthorizationException("Not permitted.");
			case 404:
				throw new DoesNotExistException("Does not exist.");
			default:
				httpResponse.skipResponseBody();				
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}
		} finally {
			conn.endRequest(httpRequest, httpResponse);					
		}
	}

	@Override
	public void uploadResponseFile(Response response, Variable var) throws IOException,
			AuthenticationException, AuthorizationException {

		// Opens the stored file for this response and variable. The stream and the file are closed
		// both after the loop and on any failure inside it.
		ClientFileConnection file = getClientContext().getClientDataSource().openResponseFile(response, var, false);
		InputStream in = file.openInputStream();
		
		int bytesSent = 0;
		int fileSize = (int)file.fileSize();
		HttpResponse httpResponse = null;
		
		// Sends the file in chunks of at most 32768 bytes, one request each, with pos giving the
		// chunk's offset and size the full length. For a 70000-byte file the requests are pos 0
		// with 32768 bytes, pos 32768 with 32768, and pos 65536 with 4464; bytesSent then equals
		// 70000 and the loop ends. A zero-byte file sends no request.
		while(bytesSent < fileSize) {
			HttpRequest httpRequest = null;
			
			try {
				httpRequest = initSODAHTTPRequest("APPENDRESPONSEFILE", "POST", true);
				httpRequest.setParam("pid", response.getProjectID());
				httpRequest.setParam("rid", response.getResponseID());
				httpRequest.setParam("vid", var.getVariableID());
				httpRequest.setParam("i", var.getIndex());
				// pos carries bytesSent, the offset of this chunk within the file.
				httpRequest.setParam("pos", bytesSent);					
				httpRequest.setParam("ext", ClientUtils.getVariableFileExtension(var));
				httpRequest.setParam("size", fileSize);

				int bytesRemaining = fileSize - bytesSent;
				
				try {					
					int chunkSize = Math.min(bytesRemaining, TRANSFER_BUFFER_SIZE);
					
					// Each chunk takes the next chunkSize bytes from the same open stream, so
					// chunks are sent strictly in order and none can be skipped.
					httpResponse = postHTTPRequest(httpRequest, in, chunkSize);
					// The offset advances as soon as the chunk is posted; a non-200 status then
					// throws and ends the loop, so the advanced value is not used.
					bytesSent += chunkSize;
					
					switch(httpResponse.getResponseCode()) {
						case 200:
							checkCookie(httpRequest, httpResponse);
							break;
						case 400:
							throw new IOException("Invalid request.");
						case 401:
							throw new AuthenticationException("Login failed.");
						case 403:
							throw new AuthorizationException("Not permitted.");
						default:
							throw new IOException("Server error code " + httpResponse.getResponseCode());										
					}
				} finally {
					conn.endRequest(httpRequest, httpResponse);					
				}				
			} catch (Throwable e) {
				in.close();
				file.close();				
				throw e;
			}
		}
		in.close();
		file.close();
	}

	/* In API 3 and later, request params are sent as headers instead */
	private void sendRequestHelper(HttpRequest request) throws IOException {
		// At API level 3 or more, every parameter becomes a header named by camel-casing X-Soda-
		// plus the parameter name, and the parameter list is then emptied so nothing is sent
		// twice. A parameter set after this call would not be converted.
		if(m_serverAPI >= 3) {
	    	Enumeration iter = request.getParams();
	    	// Enumeration of strings
	    	while(iter.hasMoreElements()) {
	    	     String paramName = (String)iter.nextElement();
	    	     request.setHeader(GeneralUtils.camelCase("X-Soda-" + paramName), request.getParam(paramName));
	    	}
	    	request.clearParams();
		}
		// For POST bodies, postHTTPRequest calls this first and writes the body afterwards through
		// the request's output stream.
		conn.sendRequest(request);
	}
	
	/**
	 * Builds the part shared by all comms requests: the host from the device's service URL, the
	 * resource under /SODAComms/, the method, credentials when login is true, and the parameter
	 * ver=2. The result depends on m_serverAPI at the time of the call, so a request built before
	 * open() has learned the level follows the level 1 rules.
	 */
	private HttpRequest initSODAHTTPRequest(String resource, String method, boolean login) {
		// All comms requests start the same way
		HttpRequest httpRequest = new HttpRequest();			
		httpRequest.setHost(this.getClientContext().getClientDevice().getServiceURL());
		httpRequest.setResource("/SODAComms/" + resource);
		// Level 3 or more ignores the method argument and always posts, adding a fresh random
		// cookie that checkCookie later expects to see echoed.
		if(m_serverAPI >= 3) {
			httpRequest.setMethod("POST");
			httpRequest.setHeader("X-Soda-Cookie", GeneralUtils.GenerateRandomString(15));
		}
		else
			httpRequest.setMethod(method);
		
		if(login) {
			if(m_serverAPI >= 3) {
				httpRequest.setHeader("X-Soda-Username", getClientContext().getClientDevice().getUsername());
				httpRequest.setHeader("X-Soda-Password", getClientContext().getClientDevice().getPassword());				
			} else {
				// Below level 3 the credentials go as parameters u and p, next to the request's
				// other parameters.
				httpRequest.setParam("u", getClientContext().getClientDevice().getUsername());
				httpRequest.setParam("p", getClientContext().getClientDevice().getPassword());
			}
		}
		
		// Every request carries ver=2: as a parameter below level 3, or as a header converted by
		// sendRequestHelper at level 3 or more.
		httpRequest.setParam("ver", 2);
			
		return httpRequest;
	}

	/**
	 * Serializes the object with format argument 2 and posts the resulting bytes.
	 */
	private HttpResponse postHTTPRequest(HttpRequest request, BinarySerializable serializable) throws IOException {
		byte[] body = MicroUtils.serialize(serializable, 2);
		return postHTTPRequest(request, body);		
	}
	
	private HttpResponse postHTTPRequest(HttpRequest request, byte[] body) throws IOException {
		// The length and the X-Soda-Crc32 header must both be on the request before
		// sendRequestHelper sends it. The CRC32 covers the whole body, starting from 0, and is
		// sent in Integer.toHexString form: lowercase with no leading zeros, the same form
		// responseReaderHelper expects from the server.
		request.setContentLength(body.length);
		
		// Calculate CRC32
		request.setHeader("X-Soda-Crc32", Integer.toHexString(
				ZipHelper.crc32(CRC32InputStream.crcTable, 0, body, 0, body.length)));
				
		sendRequestHelper(request);
		
		OutputStream out = request.getOutputStream();
		try {
			out.write(body);
			out.flush();
		} finally {
			// The output stream is closed even if writing fails; the reply is fetched only after
			// the body has been written and the stream closed.
			out.close();
		}

		return conn.getResponse(); 
	}

	private HttpResponse postHTTPRequest(HttpRequest request, InputStream in, int len) throws IOException {
		// Gathers the next len bytes from in into an array and posts them; this is how
		// uploadResponseFile cuts its chunks.
		return postHTTPRequest(request, GeneralUtils.copyBytesFromStream(in, len));
	}
	
	@Override
	public TaskList downloadTaskList(TaskQuery query) throws IOException,
			AuthenticationException {
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		
		try {
			// The query object is serialized as the POST body, and the reply is deserialized into
			// a fresh TaskList.
			httpRequest = initSODAHTTPRequest("TASKS", "POST", true);
			httpResponse = postHTTPRequest(httpRequest, query);
			
			switch(httpResponse.getResponseCode()) {
			case 200:
				checkCookie(httpRequest, httpResponse);
				// Everything is fine, read response body
				TaskList tasks = new TaskList();
				responseReaderHelper(httpResponse, tasks);
				return tasks;
			case 400:
				throw new IOException("Invalid request.");
			case 401:
				throw new AuthenticationException("Login failed.");
			default:
				httpResponse.skipResponseBody();				
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}		
		} finally {
			conn.endRequest(httpRequest, httpResponse);								
		}				
	}
	
	@Override
	public MessageList downloadMessages(MessageQuery query) throws IOException,
			AuthenticationException {
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		
		try {
			// Same shape as downloadTaskList but for messages: the query is posted and the reply
			// fills a new MessageList.
			httpRequest = initSODAHTTPRequest("MESSAGES", "POST", true);
			httpResponse = postHTTPRequest(httpRequest, query);
			
			switch(httpResponse.getResponseCode()) {
			case 200:
				checkCookie(httpRequest, httpResponse);
				// Everything is fine, read response body
				MessageList messages = new MessageList();
				responseReaderHelper(httpResponse, messages);
				return messages;
			case 400:
				throw new IOException("Invalid request.");
			case 401:
				throw new AuthenticationException("Login failed.");
			default:
				httpResponse.skipResponseBody();				
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}		
		} finally {
			conn.endRequest(httpRequest, httpResponse);								
		}						
	}
	
	@Override
	public void sendMessage(Message msg) throws IOException,
			AuthenticationException {
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;
		
		try {
			// The message itself is the POST body; a 200 reply is accepted without reading a body.
			httpRequest = initSODAHTTPRequest("SENDMESSAGE", "POST", true);
			httpResponse = postHTTPRequest(httpRequest, msg);
			
			switch(httpResponse.getResponseCode()) {
			case 200:
				checkCookie(httpRequest, httpResponse);
				break;
			case 400:
				throw new IOException("Invalid request.");
			case 401:
				throw new AuthenticationException("Login failed.");
			default:
				httpResponse.skipResponseBody();				
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}		
		} finally {
			conn.endRequest(httpRequest, httpResponse);								
		}				
	}

	@Override
	public void downloadResource(String url, OutputStream out) throws IOException {
		// Uses its own connection rather than the comms connection
		DefaultConnection c = new DefaultHTTPConnection(); 

		HttpRequest request = null;
		HttpResponse response = null;
		
		try {
			request = new HttpRequest();
			request.setURL(url);
			c.sendRequest(request);
			response = c.getResponse();
			if(response.getResponseCode() != 200)
				throw new IOException("Error " + response.getResponseCode() + " " + response.getResponseMessage() + " connecting to URL " + url);
						
			InputStream in = response.getInputStream();
			GeneralUtils.copyStream(in, out);			
		} finally {
			c.endRequest(request, response);
		}
	}		

	@Override
	public ResponseList downloadResponseList(Task task) throws IOException,
			AuthenticationException, AuthorizationException,
			DoesNotExistException {
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;

		try {
			// The task ID goes as tid, and the reply is deserialized into a new ResponseList.
			httpRequest = initSODAHTTPRequest("RESPONSES", "GET", true);
			httpRequest.setParam("tid", task.getTaskID());
			sendRequestHelper(httpRequest);					
			httpResponse = conn.getResponse();
			
			switch(httpResponse.getResponseCode()) {
			case 200:
				checkCookie(httpRequest, httpResponse);
				ResponseList responses = new ResponseList();
				responseReaderHelper(httpResponse, responses);
				return responses;
			case 400:
				throw new IOException("Invalid request.");
			case 401:
				throw new AuthenticationException("Login failed.");
			case 403:
				throw new AuthorizationException("Not permitted.");
			case 404:
				throw new DoesNotExistException("Does not exist.");
			default:
				httpResponse.skipResponseBody();				
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}
		} finally {
			conn.endRequest(httpRequest, httpResponse);					
		}		
	}

	@Override
	public void downloadVariables(Response response, Variables variables) throws IOException,
			AuthenticationException, AuthorizationException,
			DoesNotExistException {
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;

		try {
			// Asks for the variables of one response, identified by rid, and hands the received
			// bytes to the save method of the given store.
			httpRequest = initSODAHTTPRequest("VARS", "GET", true);
			httpRequest.setParam("rid", response.getResponseID());
			sendRequestHelper(httpRequest);					
			httpResponse = conn.getResponse();
			
			switch(httpResponse.getResponseCode()) {
			case 200:
				checkCookie(httpRequest, httpResponse);
			
				// ByteArrayOutputStream defaults to 32 bytes but can also grow to
				// fit input as required
				ByteArrayOutputStream baos = new ByteArrayOutputStream(initialBufferSize(httpResponse.getContentLength()));
				responseReaderHelper(httpResponse, baos);
				
				// variables must be a MicroFlushVariables; any other type throws
				// ClassCastException, after the body has already been read.
				MicroFlushVariables flushVariables = (MicroFlushVariables)variables;
				flushVariables.save(baos.toByteArray());
				break;
			case 400:
				throw new IOException("Invalid request.");
			case 401:
				throw new AuthenticationException("Login failed.");
			case 403:
				throw new AuthorizationException("Not permitted.");
			case 404:
				throw new DoesNotExistException("Does not exist.");
			default:
				httpResponse.skipResponseBody();				
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}
		} finally {
			conn.endRequest(httpRequest, httpResponse);					
		}		
	}

	@Override
	public String createDeviceCertificate() throws IOException {
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;

		try {
			// Requested without credentials. The body is the device property text written with
			// writeUTF, which throws UTFDataFormatException if the encoded text exceeds 65535
			// bytes.
			httpRequest = initSODAHTTPRequest("CREATEDEVICECERTIFICATE", "POST", false);			

			ByteArrayOutputStream buff = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(buff);
            dos.writeUTF(getDeviceProperties());					
			httpResponse = postHTTPRequest(httpRequest, buff.toByteArray());
			
			switch(httpResponse.getResponseCode()) {
			case 200:
				checkCookie(httpRequest, httpResponse);
				// Everything is fine, read response body
				DataInputStream dis = responseReaderHelper(httpResponse);
				// The certificate comes back as a single writeUTF string.
				String certificate = dis.readUTF();
				return certificate;
			case 400:
				throw new IOException("Invalid request.");
			default:
				httpResponse.skipResponseBody();				
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}		
		} finally {
			conn.endRequest(httpRequest, httpResponse);								
		}		
	}

	@Override
	public void checkDeviceCertificate(String certificate) throws IOException,
			AuthenticationException, AuthorizationException,
			DoesNotExistException {
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;

		try {
			// Sends the certificate as parameter c along with the login; only a 200 status passes,
			// and no reply body is read.
			httpRequest = initSODAHTTPRequest("CHECKDEVICECERTIFICATE", "GET", true);			
			httpRequest.setParam("c", certificate);
			sendRequestHelper(httpRequest);
			httpResponse = conn.getResponse();
			
			switch(httpResponse.getResponseCode()) {
			case 200:
				checkCookie(httpRequest, httpResponse);
				break;
			case 400:
				throw new IOException("Invalid request.");
			case 401:
				throw new AuthenticationException("Login failed.");
			case 403:
				throw new AuthorizationException("Not permitted.");
			case 404:
				throw new DoesNotExistException("Does not exist.");
			default:
				httpResponse.skipResponseBody();				
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}		
		} finally {
			conn.endRequest(httpRequest, httpResponse);								
		}		
	}

	@Override
	public void downloadProjectFile(Project project, ProjectFile projectFile) throws IOException,
			AuthenticationException, AuthorizationException,
			DoesNotExistException {
		HttpRequest httpRequest = null;
		HttpResponse httpResponse = null;

		try {
			// Asks for one project file, identified by fid within project pid, and streams it
			// straight into local storage instead of holding it in memory.
			httpRequest = initSODAHTTPRequest("PROJECTFILE", "GET", true);
			httpRequest.setParam("fid", Integer.toString(projectFile.getFileID()));
			httpRequest.setParam("pid", Integer.toString(project.getProjectID()));
			sendRequestHelper(httpRequest);					
			httpResponse = conn.getResponse();
			
			switch(httpResponse.getResponseCode()) {
			case 200:
				checkCookie(httpRequest, httpResponse);
			
				// Write file to filesystem
				ClientFileConnection file = getClientContext().getClientDataSource().openProjectFile(projectFile, true);
				OutputStream out = file.openOutputStream();
				try {
					// Copies the body through the count and CRC32 checks straight into the file;
					// the output stream and the file are closed whether or not those checks pass.
					responseReaderHelper(httpResponse, out);
				} finally {
					out.close();
					file.close();
				}
				break;
			case 400:
				throw new IOException("Invalid request.");
			case 401:
				throw new AuthenticationException("Login failed.");
			case 403:
				throw new AuthorizationException("Not permitted.");
			case 404:
				throw new DoesNotExistException("Does not exist.");
			default:
				httpResponse.skipResponseBody();				
				throw new IOException("Server error code " + httpResponse.getResponseCode());
			}
		} finally {
			conn.endRequest(httpRequest, httpResponse);					
		}		
	}

	/**
	 * Buffers and checks the whole body first, then lets the object read itself from the in-memory
	 * copy.
	 */
	private void responseReaderHelper(HttpResponse httpResponse, BinarySerializable serializable) throws IOException {
		DataInputStream dis = responseReaderHelper(httpResponse);					
		serializable.deserialize(dis);
	}
	
	/**
	 * Returns a DataInputStream over an in-memory copy of the checked body, so callers read
	 * verified bytes and never the network stream.
	 */
	private DataInputStream responseReaderHelper(HttpResponse httpResponse) throws IOException {
		// ByteArrayOutputStream defaults to 32 bytes but can also grow to
		// fit input as required
		ByteArrayOutputStream baos = new ByteArrayOutputStream(initialBufferSize(httpResponse.getContentLength()));
		responseReaderHelper(httpResponse, baos);
		return new DataInputStream(new ByteArrayInputStream(baos.toByteArray()));
	}

	/**
	 * Clamps the reported Content-Length to the range 0 to 32768 for the initial buffer size. A
	 * length of 500 gives 500, 100000 gives 32768, and -1 gives 0, which ByteArrayOutputStream
	 * accepts, whereas a negative size would throw IllegalArgumentException. The buffer still
	 * grows past this size as bytes arrive.
	 */
	private static int initialBufferSize(int contentLength) {
		return Math.max(0, Math.min(contentLength, TRANSFER_BUFFER_SIZE));
	}

	/**
	 * Copies the body through a CRC32-computing stream into out, expecting exactly Content-Length
	 * bytes, and throws IOException if the copied count differs. When the server sent
	 * X-Soda-Crc32, the computed value in Integer.toHexString form must equal it as a string: a
	 * CRC of 0x0000ABCD must arrive as abcd, and -1 as ffffffff. Without that header only the
	 * count is checked.
	 */
	private void responseReaderHelper(HttpResponse httpResponse, OutputStream out) throws IOException {
		String serverCrc = httpResponse.getHeader("X-Soda-Crc32");
		CRC32InputStream crcIn = new CRC32InputStream(httpResponse.getInputStream());
		if(GeneralUtils.copyBytesFromStream(crcIn, out, httpResponse.getContentLength()) != httpResponse.getContentLength()) {
			throw new IOException("Unexpected byte count");							
		}

		if(serverCrc != null) {
			String clientCrc = Integer.toHexString(crcIn.getCRC32());
			if(!clientCrc.equals(serverCrc))
				throw new IOException("CRC32 error");
		}
	}
	
}
