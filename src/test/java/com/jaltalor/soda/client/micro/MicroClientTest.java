/*
 * Exercises the micro client without the Android screens. A helper builds a SodaMidlet with a
 * freshly opened MicroClientDevice, a file data source and a MicroSyncManager, and each test uses
 * the device or the sync manager it holds. The store tests write, close and join again to read
 * back from the record stores. The protocol tests talk to a SurveyServer on a free port, or to a
 * small HttpServer responder for replies that server does not produce, and check the exception
 * type or message each reply yields.
 */
package com.jaltalor.soda.client.micro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jaltalor.soda.common.AuthenticationException;
import com.jaltalor.soda.common.AuthorizationException;
import com.jaltalor.soda.common.DoesNotExistException;
import com.jaltalor.soda.common.ExpiredException;
import com.jaltalor.soda.common.Message;
import com.jaltalor.soda.common.OverQuotaException;
import com.jaltalor.soda.common.ResponseQuery;
import com.jaltalor.soda.common.TaskQuery;
import com.jaltalor.soda.common.response.FormStack;
import com.jaltalor.soda.common.response.FormStackRec;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.Variable;
import com.jaltalor.soda.common.response.Variables;
import com.jaltalor.soda.micro.project.MicroUserInterface2;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import de.belrovo.polish.android.rms.RecordStore;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import surveyserver.Store;
import surveyserver.SurveyServer;

/**
 * The micro client's device store and protocol, joined as SodaMidlet joins them: a
 * response with its variables and form stack survives closing and reopening the store, a user
 * interface saved again over fewer records keeps all of its own; request
 * bodies carry their CRC, a reply with a wrong one is refused; status codes become exceptions.
 */
@RunWith(RobolectricTestRunner.class)
public class MicroClientTest {

	/** MicroClientDevice, its file data source and MicroSyncManager, as SodaMidlet.startApp makes them. */
	private static SodaMidlet join(String url, String username, String password) throws IOException {
		// Fields are set directly; the device is opened before its URL and credentials are stored,
		// and the sync manager is made last from the midlet that already holds the device and data
		// source.
		SodaMidlet app = new SodaMidlet();
		app.m_clientDevice = new MicroClientDevice(app);
		app.m_clientDevice.open();
		app.m_clientDevice.setServiceURL(url);
		app.m_clientDevice.setUsername(username);
		app.m_clientDevice.setPassword(password);
		app.m_dataSource = new MicroClientFileDataSource();
		app.m_syncManager = new MicroSyncManager(app);
		return app;
	}

	/**
	 * Index 1 and missing 0 are fixed, and findVariable later asks for index 1.
	 */
	private static Variable var(int id, int type, String value) {
		Variable v = new Variable();
		v.setVariableID(id);
		v.setIndex(1);
		v.setType(type);
		v.setMissing(0);
		v.setValue(value);
		return v;
	}

	@Test
	public void aResponseWithItsVariablesAndFormStackSurvivesReopening() throws Exception {
		// Nothing here syncs, so port 1 only fills the device's service URL.
		MicroClientDevice device = join("http://localhost:1", "u", "p").m_clientDevice;
		Response response = new Response();
		response.setProjectID(1);
		response.setClientID(device.getNextProjectResponseNum(1));
		response.setTaskID(101);
		response.setName("Household 9");
		response.setState(1);
		response.setCreated(new Date());
		response.setModified(new Date());
		device.saveResponse(response);
		Variables variables = device.getVariables(response);
		device.openVariables(variables, true);
		variables.setVariable(var(3, 2, "Ann"));
		variables.setVariable(var(1, 1, "34"));
		device.closeVariables(variables);
		FormStack stack = device.getFormStack(response);
		device.openFormStack(stack, true);
		// Forms 1 then 2 are pushed, so after reopening the stack counts 2 with form 2 on top.
		for (int formID = 1; formID <= 2; formID++) {
			FormStackRec rec = new FormStackRec();
			rec.setFormID(formID);
			rec.setIndex(1);
			stack.pushFormStackRec(rec);
		}
		device.closeFormStack(stack);
		device.close();

		// Joining again builds a new device, which must read the response, variables and stack
		// back from the record stores.
		MicroClientDevice reopened = join("http://localhost:1", "u", "p").m_clientDevice;
		Response back = (Response) reopened.getResponses(ResponseQuery.allStatesQuery()).getResponses().nextElement();
		assertEquals("Household 9", back.getName());
		assertEquals(101, back.getTaskID());
		Variables backVars = reopened.getVariables(back);
		reopened.openVariables(backVars, false);
		assertEquals("Ann", backVars.findVariable(3, 1).asString());
		assertEquals("34", backVars.findVariable(1, 1).asString());
		reopened.closeVariables(backVars);
		FormStack backStack = reopened.getFormStack(back);
		reopened.openFormStack(backStack, false);
		assertEquals(2, backStack.getFormStackCount());
		assertEquals(2, backStack.peekFormStackRec().getFormID());
		reopened.closeFormStack(backStack);
	}

	@Test
	public void aUserInterfaceSavedAgainMayTakeMoreRecords() throws Exception {
		join("http://localhost:1", "u", "p");
		MicroUserInterface2 ui = new MicroUserInterface2(77);
		ui.save(new byte[10]);
		// A 10-byte save then a 2000001-byte save under ID 77 leave the store "77-UI" with 2
		// records and 2000001 bytes in all.
		ui.save(new byte[2000001]);
		RecordStore store = RecordStore.openRecordStore("77-UI", false);
		assertEquals(2, store.getNumRecords());
		assertEquals(2000001, store.getSize());
		store.closeRecordStore();
	}

	@Test
	public void statusCodesBecomeTheirExceptions() throws Exception {
		// Port 0 lets the server bind a free port, read back with getPort.
		SurveyServer server = SurveyServer.start(0, Files.createTempDirectory("server-data").toFile());
		try {
			String url = "http://localhost:" + server.getPort();
			// A wrong password must give AuthenticationException; the right one with an unknown
			// certificate gives AuthorizationException.
			MicroSyncManager wrong = join(url, "interviewer", "wrong").m_syncManager;
			wrong.open();
			try {
				wrong.checkDeviceCertificate("none");
				fail("401");
			} catch (AuthenticationException expected) {
			}
			wrong.close();

			MicroSyncManager sync = join(url, "interviewer", "secret").m_syncManager;
			sync.open();
			try {
				sync.checkDeviceCertificate("never-issued");
				fail("403");
			} catch (AuthorizationException expected) {
			}
			try {
				// Refused invite codes map to their own exception types, while a blank code gives
				// a plain IOException with the message "Invalid request.".
				sync.redeemTaskInvite("old2020");
				fail("403 on an invite");
			} catch (ExpiredException expected) {
			}
			try {
				sync.redeemTaskInvite("nosuch");
				fail("404");
			} catch (DoesNotExistException expected) {
			}
			try {
				sync.redeemTaskInvite("full1");
				fail("409");
			} catch (OverQuotaException expected) {
			}
			try {
				sync.redeemTaskInvite(" ");
				fail("400");
			} catch (IOException expected) {
				assertEquals("Invalid request.", expected.getMessage());
			}
			sync.close();
		} finally {
			server.stop();
		}

		// The 500 case needs the local responder: an empty body with crc "0" must fail with the
		// status code in the message.
		assertTaskListRefused(500, "", "0", "Server error code 500");
	}

	@Test
	public void requestBodiesCarryTheirCrcAndAReplyWithAWrongOneIsRefused() throws Exception {
		// the stand-in server refuses (400) a body whose X-Soda-Crc32 does not match
		File data = Files.createTempDirectory("server-data").toFile();
		SurveyServer server = SurveyServer.start(0, data);
		try {
			MicroSyncManager sync = join("http://localhost:" + server.getPort(), "interviewer", "secret").m_syncManager;
			sync.open();
			Message message = new Message();
			message.setRecipients("supervisor");
			message.setSubject("Visit");
			message.setBody("Done.");
			message.setCreated(new Date());
			// The message goes through the sync manager and is read back from the server's data
			// directory by its subject.
			sync.sendMessage(message);
			sync.close();
			assertEquals("Visit", Store.load(new File(data, "messages/2.properties")).getProperty("subject"));
		} finally {
			server.stop();
		}

		// A 200 reply whose body does not match its declared CRC must be refused with "CRC32
		// error".
		assertTaskListRefused(200, "not a task list", "1234abcd", "CRC32 error");
	}

	/**
	 * Downloading the task list from a responder with status, body and crc fails with message.
	 */
	private static void assertTaskListRefused(int status, String body, String crc, String message) throws Exception {
		// The responder is stopped in finally with no delay, after the sync manager is closed.
		HttpServer http = responder(status, body, crc);
		try {
			MicroSyncManager sync = join("http://localhost:" + http.getAddress().getPort(), "u", "p").m_syncManager;
			sync.open();
			try {
				sync.downloadTaskList(new TaskQuery());
				fail(message);
			} catch (IOException expected) {
				assertEquals(message, expected.getMessage());
			}
			sync.close();
		} finally {
			http.stop(0);
		}
	}

	/**
	 * A minimal HTTP responder for what the stand-in server never sends: the API probe is
	 * answered properly, every other call with status, body and X-Soda-Crc32 crc.
	 */
	private static HttpServer responder(final int status, final String body, final String crc) throws IOException {
		// Binds only to loopback on a free port; backlog 0 leaves the system default.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/SODAComms/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// The request body is read in full before replying, and the X-Soda-Cookie header
				// is echoed back.
				exchange.getRequestBody().readAllBytes();
				exchange.getResponseHeaders().set("X-Soda-Cookie", exchange.getRequestHeaders().getFirst("X-Soda-Cookie"));
				// For the API probe the reply is 200 with an empty body and crc "0"; any other
				// path gets the given status, body and crc.
				boolean api = exchange.getRequestURI().getPath().endsWith("/API");
				byte[] bytes = api ? new byte[0] : body.getBytes("UTF-8");
				exchange.getResponseHeaders().set("X-Soda-Api", "4");
				exchange.getResponseHeaders().set("X-Soda-Crc32", api ? "0" : crc);
				// A length of -1 tells HttpExchange there is no body, e.g. status 500 with body ""
				// sends headers only.
				exchange.sendResponseHeaders(api ? 200 : status, bytes.length == 0 ? -1 : bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			}
		});
		http.start();
		return http;
	}
}
