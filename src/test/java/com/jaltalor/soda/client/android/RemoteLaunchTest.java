/*
 * Plays the calling app: it builds an Intent of login, sync and new-survey extras, hands it to
 * AppDriver.launchRemotely and keeps the returned AndroidRemoteActivity so its result can be
 * inspected afterwards. Saving through the quit menu and returnToCaller end that activity.
 */
package com.jaltalor.soda.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Another app logs in, syncs and starts a new survey with preloaded values; the
 * response saved, the caller gets the result intent with the response and the variables it asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteLaunchTest {
	@Test
	public void remoteLaunchStartsASurveyAndReturnsTheResult() throws Exception {
		AppDriver app = new AppDriver();
		try {
			app.presetSettings();
			Intent launch = new Intent();
			launch.putExtra("username", "interviewer");
			launch.putExtra("password", "secret");
			launch.putExtra("sync", true);
			launch.putExtra("projectID", 1);
			launch.putExtra("newsurvey", true);
			// Variable.* and Response.* extras preload the new response, so NAME shows already
			// filled in on the first form.
			launch.putExtra("Variable.NAME", "Bob");
			launch.putExtra("Response.ExternalID", "EXT-7");
			// Lists the variables the result should carry: NAME is preloaded and AGE is typed in
			// the app.
			launch.putExtra("variables", new String[] { "NAME", "AGE" });
			AndroidRemoteActivity caller = app.launchRemotely(launch);
			app.waitFor("#347");
			app.tap("#79");
			String form = app.waitFor("Your name");
			assertTrue(form, form.contains("<Bob>"));
			app.type(1, "41");
			app.menu("#151");
			app.waitFor("#153");
			app.tap("#153");
			app.returnToCaller();

			assertTrue(caller.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(caller).getResultCode());
			Bundle result = shadowOf(caller).getResultIntent().getExtras();
			assertEquals("Bob", result.getString("Variable.NAME"));
			assertEquals("41", result.getString("Variable.AGE"));
			assertEquals("EXT-7", result.getString("Response.ExternalID"));
			// The response was saved before leaving INTRO, so its state is Open and currentform
			// names that form.
			assertEquals("Open", result.getString("Response.State"));
			assertEquals("INTRO", result.getString("currentform"));
		} finally {
			app.stop();
		}
	}
}
