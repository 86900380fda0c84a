/*
 * Unit tests for the common list and query classes with no device or server. Each model is
 * serialized and read back through a shared helper, then compared field by field, and lists are
 * checked for lookup, removal and ordering. The response query test checks the state and sync
 * action code arrays built from its flags.
 */
package com.jaltalor.soda.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaltalor.soda.common.project.ProjectFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;

import org.junit.Test;

/**
 * Task and message lists and the queries: what the device stores and the server exchanges, and
 * the rules the sync relies on (removal by ID, query codes).
 */
public class ListsAndQueriesTest {

	/**
	 * Writes the object followed by a marker, reads it back and checks the marker follows it. The
	 * model tests of common.project and common.response use it too.
	 */
	public static <T extends BinarySerializable> T roundTrip(BinarySerializable in, T out) throws IOException {
		// Writing the marker "next" after the object means a deserialize that reads too few or too
		// many bytes makes the final readUTF return something else or fail.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		// Serializes with CURRENT_VERSION, so the round trip covers the current format only.
		in.serialize(dos, BinarySerializable.CURRENT_VERSION);
		dos.writeUTF("next");
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(baos.toByteArray()));
		out.deserialize(dis);
		assertEquals("next", dis.readUTF());
		return out;
	}

	private static Task task(int id, String name) {
		Task task = new Task();
		task.setTaskID(id);
		task.setName(name);
		return task;
	}

	@Test
	public void taskListRoundTripsWithProjectRevisionAndDates() throws IOException {
		Task task = task(7, "Household survey");
		task.setType(600);
		// End is a fixed instant and start is never set, so after the round trip getStart is null.
		task.setEnd(new Date(1234567890000L));
		task.setResponseQuota(50);
		task.getProject().setProjectID(3);
		task.getProject().setProjectName("Households");
		ProjectFile logo = new ProjectFile();
		logo.setFileID(9);
		logo.setFilename("logo.png");
		logo.setRevision(2);
		task.getProject().setProjectLogoFile(logo);
		task.getProjectRevision().setRevision(4);
		task.getProjectRevision().setUserInterfaceComponentID(12);
		TaskList tasks = new TaskList();
		tasks.addTask(task);
		tasks.addTask(task(8, "Other"));

		TaskList copy = roundTrip(tasks, new TaskList());
		assertEquals(2, copy.getNumTasks());
		Task t = copy.getTask(7);
		assertEquals("Household survey", t.getName());
		assertEquals(600, t.getType());
		assertNull(t.getStart());
		assertEquals(1234567890000L, t.getEnd().getTime());
		assertEquals(50, t.getResponseQuota());
		assertEquals("Households", t.getProject().getProjectName());
		assertEquals("logo.png", t.getProject().getProjectLogoFile().getFilename());
		assertEquals(2, t.getProject().getProjectLogoFile().getRevision());
		assertEquals(12, t.getProjectRevision().getUserInterfaceComponentID());
		// An ID not in the list gives null, and a task with no logo file set round-trips to a null
		// logo.
		assertNull(copy.getTask(99));
		assertNull(roundTrip(task(1, ""), new Task()).getProject().getProjectLogoFile());
	}

	@Test
	public void removeTaskAndRemoveMessageMatchSeparateCopiesById() throws IOException {
		TaskList tasks = new TaskList();
		tasks.addTask(task(1, "A"));
		tasks.addTask(task(2, "B"));
		// The copy of task 2 is a separate object; removing it from the original list matches by
		// ID, so adding it back replaces task 2: still 2 tasks, task 2 completed 6, task 1 still
		// 0.
		Task loaded = roundTrip(tasks, new TaskList()).getTask(2);
		loaded.setCompleted(6);
		tasks.removeTask(loaded);
		tasks.addTask(loaded);
		assertEquals(2, tasks.getNumTasks());
		assertEquals(6, tasks.getTask(2).getCompleted());
		assertEquals(0, tasks.getTask(1).getCompleted());

		MessageList outbox = new MessageList();
		// Message IDs -1, -2 and -3, added in that order.
		for (int id = -1; id >= -3; id--) {
			Message m = new Message();
			m.setMessageID(id);
			m.setSubject("s" + id);
			outbox.addMessage(m);
		}
		MessageList loadedBox = roundTrip(outbox, new MessageList());
		Enumeration iter = loadedBox.getMessages();
		// The first element is skipped, so the copy of message -2 is removed from the original
		// outbox, leaving -1 and -3 in order.
		iter.nextElement();
		outbox.removeMessage((Message) iter.nextElement());
		assertEquals(2, outbox.getNumMessages());
		iter = outbox.getMessages();
		assertEquals(-1, ((Message) iter.nextElement()).getMessageID());
		assertEquals(-3, ((Message) iter.nextElement()).getMessageID());
	}

	@Test
	public void messageListRoundTripsAndSortsNewestFirst() throws IOException {
		MessageList inbox = new MessageList();
		for (int i = 1; i <= 3; i++) {
			Message m = new Message();
			m.setMessageID(i);
			m.setSubject("Subject " + i);
			m.setBody("Body " + i);
			m.setRecipients("anna,ben");
			m.setSenderUserName("sender" + i);
			// Created times are 1000, 5000 and 3000 ms for messages 1, 2 and 3, so newest first
			// gives 2, 3, 1; only message 2 has status 1.
			m.setStatus(i == 2 ? 1 : 0);
			m.setCreated(new Date(1000L * (i == 2 ? 5 : i)));
			inbox.addMessage(m);
		}
		MessageList copy = roundTrip(inbox, new MessageList());
		Enumeration iter = copy.getMessages(new MessageList.MessageCreatedComparator());
		Message newest = (Message) iter.nextElement();
		assertEquals(2, newest.getMessageID());
		assertEquals("Body 2", newest.getBody());
		assertEquals("anna,ben", newest.getRecipients());
		assertEquals("sender2", newest.getSenderUserName());
		assertEquals(1, newest.getStatus());
		assertEquals(5000L, newest.getCreated().getTime());
		assertEquals(3, ((Message) iter.nextElement()).getMessageID());
		assertEquals(1, ((Message) iter.nextElement()).getMessageID());
		// The list itself keeps the order messages were added in.
		assertEquals(1, ((Message) copy.getMessages().nextElement()).getMessageID());
	}

	@Test
	public void taskAndMessageQueriesRoundTrip() throws IOException {
		TaskQuery tq = new TaskQuery();
		tq.setTaskLive(true);
		tq.setRespond(true);
		tq.setBackcheck(true);
		// Only the three flags set come back true; test and interview stay false.
		TaskQuery tq2 = roundTrip(tq, new TaskQuery());
		assertTrue(tq2.isTaskLive() && tq2.isRespond() && tq2.isBackcheck());
		assertFalse(tq2.isTest() || tq2.isInterview());

		MessageQuery mq = new MessageQuery();
		// The hour count, last ID and unread flag must survive the round trip, with read left
		// false.
		mq.setAgeInHours(336);
		mq.setLastMessageID(41);
		mq.setUnread(true);
		MessageQuery mq2 = roundTrip(mq, new MessageQuery());
		assertEquals(336, mq2.getAgeInHours());
		assertEquals(41, mq2.getLastMessageID());
		assertTrue(mq2.isUnread());
		assertFalse(mq2.isRead());
	}

	@Test
	public void responseQueryGivesStateAndSyncActionCodes() {
		ResponseQuery query = new ResponseQuery();
		// A fresh query has no flags, so both code arrays are empty.
		assertEquals(0, query.getResponseStates().length);
		assertEquals(0, query.getClientSyncActions().length);
		query.setTerminated(true);
		query.setOpen(true);
		query.setSyncActionUploadAndRemove(true);
		query.setSyncActionNone(true);
		// Two state flags give two codes and two sync flags two; with all five state flags set the
		// codes are 1 to 5, and three sync flags give 1 to 3.
		assertArrayEquals(new int[] { 1, 4 }, query.getResponseStates());
		assertArrayEquals(new int[] { 1, 3 }, query.getClientSyncActions());
		query.setComplete(true);
		query.setDisqualified(true);
		query.setBackcheck(true);
		query.setSyncActionUploadAndKeep(true);
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5 }, query.getResponseStates());
		assertArrayEquals(new int[] { 1, 2, 3 }, query.getClientSyncActions());
		// The all-states factory sets all five states and no sync action; the closed-states one
		// gives only 2, 3 and 4.
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5 }, ResponseQuery.allStatesQuery().getResponseStates());
		assertArrayEquals(new int[] { 2, 3, 4 }, ResponseQuery.allClosedStatesQuery().getResponseStates());
		assertEquals(0, ResponseQuery.allStatesQuery().getClientSyncActions().length);
	}
}
