package com.jaltalor.soda.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltalor.soda.client.ClientDevice;
import com.jaltalor.soda.common.Message;

import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Messages: the inbox (opening marks read, reply, delete, delete all), a new message
 * sent and received by sync, the sent items (reply), and the outbox (edit, delete) while the server is
 * down.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	private final AppDriver app;

	public MessagesTest() throws Exception {
		app = new AppDriver();
	}

	@After
	public void stop() {
		app.stop();
	}

	private void write(String to, String subject, String body) throws InterruptedException {
		app.waitFor("== MicroFormMessageNew");
		app.type(0, to);
		app.type(1, subject);
		app.type(2, body);
		app.tap("#97");
	}

	@Test
	public void readReplyWriteEditAndDelete() throws Exception {
		app.presetSettings().launch();
		app.loginAndSync();
		assertTrue(app.screen().contains("[#7 1]"));
		ClientDevice device = app.midlet().getClientDevice();

		// open marks read; the reply goes out with the sync that Send starts
		app.tap("#90");
		app.waitFor("[#91 (1)]");
		app.tap("#91");
		app.tap("supervisor: Welcome");
		assertTrue(app.waitFor("== MicroFormMessageView").contains("Please sync once a day"));
		assertEquals(1, ((Message) device.getMessagesInbox().getMessages().nextElement()).getStatus());
		app.tap("#96");
		assertTrue(app.waitFor("<Re: Welcome>").contains("<supervisor>"));
		write("supervisor", "Re: Welcome", "Will do.");
		app.waitFor("== MicroFormMessageInbox");
		Properties reply = app.serverProperties("messages/2.properties");
		assertEquals("interviewer", reply.getProperty("from"));
		assertEquals("supervisor", reply.getProperty("to"));
		assertEquals("Will do.", reply.getProperty("body"));

		// a note to oneself is sent and received by the same sync
		app.back();
		app.waitFor("== MicroFormMessageHome");
		app.tap("#92");
		write("interviewer", "Note", "Call back at six.");
		app.waitFor("== MicroFormMessageHome");
		app.tap("#98");
		String sent = app.waitFor("== MicroFormMessageSentbox");
		assertTrue(sent.contains("supervisor: Re: Welcome") && sent.contains("interviewer: Note"));
		// a reply from the sent items goes to the message's recipients
		app.tap("supervisor: Re: Welcome");
		app.waitFor("== MicroFormMessageView");
		app.tap("#96");
		assertTrue(app.waitFor("<Re: Welcome>").contains("<supervisor>"));
		app.tap("#71");
		app.waitFor("== MicroFormMessageSentbox");
		app.back();
		app.waitFor("[#91 (1)]");
		app.tap("#91");
		String inbox = app.waitFor("interviewer: Note");
		assertTrue(inbox.contains("supervisor: Welcome"));

		// delete one, then delete all
		app.longTap("interviewer: Note");
		app.menu("#73");
		assertFalse(app.waitFor("supervisor: Welcome").contains("interviewer: Note"));
		app.menu("#85");
		app.waitFor("#86");
		app.tap("#88");
		assertFalse(app.waitFor("== MicroFormMessageInbox").contains("supervisor: Welcome"));
		assertEquals(0, device.getMessagesInbox().getNumMessages());

		// with the server down the message stays in the outbox, to be edited or deleted
		app.server.stop();
		app.back();
		app.waitFor("== MicroFormMessageHome");
		app.tap("#92");
		write("supervisor", "Late", "Back tomorrow.");
		app.waitFor("#22");
		app.tap("#79");
		app.tap("#71");
		app.waitFor("#94(1)");
		app.tap("#94");
		app.tap("supervisor: Late");
		assertTrue(app.waitFor("== MicroFormMessageEdit").contains("<Back tomorrow.>"));
		app.type(1, "Later");
		app.tap("#97");
		app.waitFor("#22");
		app.tap("#79");
		app.tap("#71");
		app.waitFor("== MicroFormMessageOutbox");
		assertEquals("Later", ((Message) device.getMessagesOutbox().getMessages().nextElement()).getSubject());
		app.longTap("supervisor: Later");
		app.menu("#84");
		assertFalse(app.waitFor("== MicroFormMessageOutbox").contains("supervisor: Later"));
		assertEquals(0, device.getMessagesOutbox().getNumMessages());
	}
}
