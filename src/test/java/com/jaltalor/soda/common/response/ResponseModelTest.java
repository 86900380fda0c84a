/*
 * Builds responses, response lists and set, rank and GPS values, passes them through roundTrip or
 * their own text form, and checks what comes back. Responses are compared field by field after a
 * roundTrip into a fresh object. Lists also show which stored response removeResponse matches. The
 * value classes are tested on well-formed text and on malformed text that must raise
 * SetFormatException or NumberFormatException.
 */
package com.jaltalor.soda.common.response;

import static com.jaltalor.soda.common.ListsAndQueriesTest.roundTrip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;

import org.junit.Test;

/**
 * Responses as the device stores and uploads them, and the set, rank and GPS values that
 * variables keep as text.
 */
public class ResponseModelTest {

	private static Response response(int responseID, int projectID, int clientID) {
		Response r = new Response();
		r.setResponseID(responseID);
		r.setProjectID(projectID);
		r.setClientID(clientID);
		return r;
	}

	@Test
	public void responseRoundTripsEveryField() throws IOException {
		// The client ID is negative, and the round trip must keep its sign.
		Response r = response(77, 3, -5);
		r.setProjectRevision(4);
		r.setRevision(2);
		r.setTaskID(12);
		r.setTaskType(800);
		r.setMode(3);
		r.setName("Smith");
		r.setComment("called back");
		r.setExternalID("X-1");
		r.setLang("fra");
		r.setColour("DD0000");
		r.setState(2);
		r.setClientSyncAction(3);
		r.setCreated(new Date(1000L));
		r.setModified(new Date(2000L));
		r.setRecieved(new Date(3000L));
		r.setElapsed(95);
		r.setAlarm("morning");
		r.setAlarmReminder("later");
		r.setBackcheckStatus(6);
		r.setBackcheckNotes("ok");
		r.setTimeout(30);
		r.setTimeoutAction(2);
		r.setTimeoutState(10);
		r.setTimeoutForm("end");
		r.setTimeoutTriggered(true);
		r.setClientBuild("1.2.3");
		r.setDevicePlatform("Android");
		r.setDeviceModel("Phone");
		r.setDeviceVersion("15");

		Response c = roundTrip(r, new Response());
		assertEquals(77, c.getResponseID());
		assertEquals(-5, c.getClientID());
		assertEquals(3, c.getProjectID());
		assertEquals(4, c.getProjectRevision());
		assertEquals(2, c.getRevision());
		assertEquals(12, c.getTaskID());
		assertEquals(800, c.getTaskType());
		assertEquals(3, c.getMode());
		assertEquals("Smith", c.getName());
		assertEquals("called back", c.getComment());
		assertEquals("X-1", c.getExternalID());
		assertEquals("fra", c.getLang());
		assertEquals("DD0000", c.getColour());
		// State 2 is found in {2, 3, 4} and not in {1}, and sync action 3 lies in {2, 3}.
		assertTrue(c.inState(new int[] { 2, 3, 4 }));
		assertFalse(c.inState(new int[] { 1 }));
		assertTrue(c.inClientSyncState(new int[] { 2, 3 }));
		assertEquals(1000L, c.getCreated().getTime());
		assertEquals(2000L, c.getModified().getTime());
		assertEquals(3000L, c.getRecieved().getTime());
		assertEquals(95, c.getElapsed());
		assertEquals("morning", c.getAlarmName());
		assertEquals("later", c.getAlarmReminder());
		assertEquals(6, c.getBackcheckStatus());
		assertEquals("ok", c.getBackcheckNotes());
		assertEquals(30, c.getTimeout());
		assertEquals(2, c.getTimeoutAction());
		assertEquals(10, c.getTimeoutState());
		assertEquals("end", c.getTimeoutForm());
		assertTrue(c.getTimeoutTriggered());
		assertEquals("1.2.3", c.getClientBuild());
		assertEquals("Android", c.getDevicePlatform());
		assertEquals("Phone", c.getDeviceModel());
		assertEquals("15", c.getDeviceVersion());
		// A fresh response has no received date, and that absence must come back as null rather
		// than as some date.
		assertNull(roundTrip(new Response(), new Response()).getRecieved());
	}

	@Test
	public void responseListRoundTripsAndRemovesByIdentity() throws IOException {
		ResponseList list = new ResponseList();
		list.addResponse(response(0, 3, 1));
		list.addResponse(response(0, 4, 1));
		list.addResponse(response(55, 3, -2));
		list.addResponse(response(56, 3, -3));
		// Two responses share server ID 0, and two have IDs 55 and 56; getResponse finds by that
		// ID and gives null for 99.
		ResponseList copy = roundTrip(list, new ResponseList());
		assertEquals(4, copy.getNumResponses());
		assertEquals(-2, copy.getResponse(55).getClientID());
		assertNull(copy.getResponse(99));

		// Copies loaded separately: the server ID decides once both have one, otherwise the
		// project and client IDs.
		Enumeration iter = copy.getResponses();
		// Taken in list order, the first element is the unuploaded response of project 3, client
		// 1, and the third is response 55.
		Response notUploaded = (Response) iter.nextElement();
		iter.nextElement();
		Response uploaded = (Response) iter.nextElement();
		// With its client ID cleared, response 55 is still matched by its server ID. The
		// unuploaded copy matches only the original in project 3 with client 1, not the one in
		// project 4.
		uploaded.setClientID(0);
		list.removeResponse(uploaded);
		list.removeResponse(notUploaded);
		assertEquals(2, list.getNumResponses());
		assertNull(list.getResponse(55));
		iter = list.getResponses();
		assertEquals(4, ((Response) iter.nextElement()).getProjectID());
		assertEquals(56, ((Response) iter.nextElement()).getResponseID());
	}

	@Test
	public void setValuesParseAndFormat() {
		// Spaces are trimmed, the values are sorted and the repeated 2 is dropped, so four entries
		// give three; valueAt counts from 0.
		SetVariable set = SetVariable.parseSet(" 7, 2 ,5,2");
		assertEquals("2,5,7", set.toString());
		assertEquals(3, set.size());
		assertEquals(5, set.valueAt(1));
		assertTrue(set.selected(7));
		set.exclude(5);
		set.include(1);
		assertEquals("1,2,7", set.toString());
		assertFalse(set.selected(5));
		set.excludeAll();
		assertEquals("", set.toString());
		assertEquals(0, SetVariable.parseSet("").size());
		try {
			// An empty element between commas is a format error, while a wholly empty string is an
			// empty set.
			SetVariable.parseSet("1,,2");
			fail();
		} catch (SetFormatException expected) {
		}
		try {
			SetVariable.parseSet("1,a");
			fail();
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void rankValuesParseFormatAndCloseGaps() {
		// Pairs are value:rank and print in rank order, so 9 with rank 1 comes first. A value
		// without a rank, or a rank without a value, reads as 0.
		RankVariable rank = RankVariable.parseRank("4:2, 9:1,6:3");
		assertEquals("9:1,4:2,6:3", rank.toString());
		assertEquals(2, rank.getRank(4));
		assertEquals(6, rank.getValue(3));
		assertEquals(0, rank.getRank(5));
		assertEquals(0, rank.getValue(7));
		// Removing rank 1 moves the remaining ranks up to close the gap: 4 goes from 2 to 1, and 6
		// from 3 to 2.
		rank.unRank(9);
		assertEquals("4:1,6:2", rank.toString());
		rank.setRank(5, rank.size() + 1);
		// Giving 8 the occupied rank 1 drops value 4, which held it, and leaves 6 and 5 at ranks 2
		// and 3.
		rank.setRank(8, 1);
		assertEquals("8:1,6:2,5:3", rank.toString());
		rank.removeAllRanks();
		assertEquals(0, rank.size());
		assertEquals(0, RankVariable.parseRank("").size());
		try {
			// A pair without a colon is a format error, while a non-numeric part is a number
			// error.
			RankVariable.parseRank("4:1,6");
			fail();
		} catch (SetFormatException expected) {
		}
		try {
			RankVariable.parseRank("4:x");
			fail();
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void gpsValuesParseAndFormat() {
		GPSVariable gps = new GPSVariable();
		gps.setLatitude(51.5);
		gps.setLongitude(-0.25);
		gps.setAccuracy(12.5f);
		gps.setAltitude(30f);
		gps.setAltitudeAccuracy(-1);
		gps.setMethod(1);
		// All six fields survive toString followed by parseGPS, including the -1 altitude
		// accuracy.
		GPSVariable back = GPSVariable.parseGPS(gps.toString());
		assertEquals(51.5, back.getLatitude(), 0);
		assertEquals(-0.25, back.getLongitude(), 0);
		assertEquals(12.5f, back.getAccuracy(), 0);
		assertEquals(30f, back.getAltitude(), 0);
		assertEquals(-1f, back.getAltitudeAccuracy(), 0);
		assertEquals(1, back.getMethod());
		assertEquals(gps.toString(), back.toString());
		// With only latitude and longitude given, the accuracy reads as -1.
		GPSVariable shortForm = GPSVariable.parseGPS("10.0, 20.0");
		assertEquals(20.0, shortForm.getLongitude(), 0);
		assertEquals(-1f, shortForm.getAccuracy(), 0);
		assertNull(GPSVariable.parseGPS(""));
		// A single number, non-numeric parts and seven parts all raise NumberFormatException
		// rather than SetFormatException.
		String[] malformed = { "10.0", "a,b", "1,2,3,4,5,6,7" };
		for (int i = 0; i < malformed.length; i++) {
			try {
				GPSVariable.parseGPS(malformed[i]);
				fail(malformed[i]);
			} catch (NumberFormatException expected) {
			}
		}
	}
}
