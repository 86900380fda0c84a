/*
 * Acts as the calling app, as a remote new survey does, but with resume_responseID in place of
 * newsurvey. The response exists on the device only after the sync the intent asks for. The quit
 * menu's save and returnToCaller end the caller with its result.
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
 * Another app resumes a response by its id (the server's open sample response, which the
 * sync brings) and gets it back with the variable it asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteResumeTest {
	@Test
	public void remoteLaunchResumesAResponseById() throws Exception {
		AppDriver app = new AppDriver();
		try {
			app.presetSettings();
			Intent launch = new Intent();
			launch.putExtra("username", "interviewer");
			launch.putExtra("password", "secret");
			launch.putExtra("sync", true);
			launch.putExtra("projectID", 1);
			// Response id 1 is the one whose NAME, Ann Smith, shows on the form and whose name
			// comes back as Household 17.
			launch.putExtra("resume_responseID", 1);
			launch.putExtra("variables", new String[] { "NAME" });
			AndroidRemoteActivity caller = app.launchRemotely(launch);
			app.waitFor("#347");
			app.tap("#79");
			String form = app.waitFor("Your name");
			assertTrue(form, form.contains("<Ann Smith>"));
			app.menu("#151");
			app.waitFor("#153");
			app.tap("#153");
			app.returnToCaller();

			assertEquals(Activity.RESULT_OK, shadowOf(caller).getResultCode());
			Bundle result = shadowOf(caller).getResultIntent().getExtras();
			// The id comes back as the string "1", together with the response's name from the
			// synced data.
			assertEquals("1", result.getString("Response.ID"));
			assertEquals("Household 17", result.getString("Response.Name"));
			assertEquals("Ann Smith", result.getString("Variable.NAME"));
		} finally {
			app.stop();
		}
	}
}
