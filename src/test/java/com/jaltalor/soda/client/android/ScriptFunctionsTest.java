package com.jaltalor.soda.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import java.util.Hashtable;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The household survey's scripts that reach outside the form, run by entering and
 * leaving their forms (CHOICES, and the EXTRAS group through the Go-to form selector):
 * LOADFROMRESOURCE, HTTPGET, DOWNLOADRESOURCE and SEARCHRESOURCE, DISPLAYIMAGE, SENDMESSAGE and
 * SYNC, and a GPS capture.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptFunctionsTest {
	@Test
	public void scriptsReachTheServerTheResourcesAndTheGps() throws Exception {
		LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		AppDriver app = new AppDriver();
		try {
			app.presetSettings().launch();
			app.loginAndSync();
			app.startHouseholdResponse();
			app.type(0, "Ann");
			app.type(1, "34");

			// the cities of the project's resource file, not of the category
			app.goTo("Choices", "Which city");
			app.type(0, "East");
			app.tap("#128");
			app.waitFor("Eastwood");

			app.goTo("News", "<Market day is on Saturday.");
			app.tap("#147");
			app.waitFor("<Lakeside>"); // only in the list downloaded from the server
			app.tap("#147");
			assertTrue(app.waitFor("A picture from the server").contains("== MicroFormMessage\nimage\n"));
			app.tap("#79");
			app.waitFor("The server sent a picture");
			app.tap("#147");
			app.waitFor("report to the supervisor");
			app.tap("#147");

			// the capture on entering WHERE waits for a fix
			app.gpsFix(51.5072, -0.1276, 8);
			assertTrue(app.waitFor("The location is captured").contains("#116:  51.5072"));

			Properties report = app.serverProperties("messages/2.properties");
			assertEquals("supervisor", report.getProperty("to"));
			assertEquals("Visit of Ann", report.getProperty("subject"));
			Hashtable<Integer, String> vars = app.uploadedVariables(1001);
			assertEquals("Market day is on Saturday.", vars.get(18).trim());
			assertEquals("Lakeside", vars.get(19));
		} finally {
			app.stop();
		}
	}
}
