/*
 * Fills one household-survey response screen by screen through AppDriver, using real Android
 * widgets where the question type needs them: a seek bar, date and time pickers and radio buttons.
 * It then reads the uploaded response's variables by number and compares each with what was
 * entered. Stored dates and times come back as ISO strings, so local converts them to the device's
 * time zone before they are compared.
 */
package com.jaltalor.soda.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.SeekBar;

import java.text.SimpleDateFormat;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.kobjects.isodate.IsoDate;
import org.robolectric.shadows.ShadowDialog;

/**
 * The typed and choice questions: each answered as a user does on the household survey's
 * forms INTRO to LISTS; the end of the forms saves the response and its auto-sync uploads it.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionTypesTest {
	@Test
	public void answersOfEveryTypeReachTheServer() throws Exception {
		AppDriver app = new AppDriver();
		try {
			app.presetSettings().launch();
			app.loginAndSync();
			app.startHouseholdResponse();
			app.type(0, "Ann");
			app.type(1, "34");
			app.tap("#147");

			app.waitFor("How satisfied are you with your area, Ann?");
			app.view(SeekBar.class, 0).setProgress(7);
			app.tap("#147");

			app.waitFor("Date of the visit");
			app.view(Button.class, 0).performClick(); // the date button, showing today
			DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// DatePickerDialog counts months from zero, so month 4 here is May, which is why the
			// stored date is checked as 2024-05-06.
			date.updateDate(2024, 4, 6);
			date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			app.tap("#186");
			TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
			time.updateTime(14, 30);
			time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Only the date's year prefix is matched on screen, while the time is matched whole.
			assertTrue(app.waitFor("[14:30]").contains("[2024-"));
			app.tap("#147");

			app.waitFor("own or rent");
			app.tap("Tenant");
			app.type(0, "West");
			app.tap("#128");
			app.tap("Westfield");
			app.tap("#183");
			app.waitFor("MicroFormCategorical");
			app.tap("Bus");
			app.tap("#79");
			app.waitFor("[Bus]");
			app.tap("#147");

			app.waitFor("Food shops");
			app.view(RadioButton.class, 2).performClick();
			app.view(RadioButton.class, 5).performClick();
			app.tap("#147");

			app.waitFor("free time");
			app.tap("Sport");
			app.tap("Music");
			app.tap("Gamma");
			app.tap("Alpha");
			assertTrue(app.screen().contains("[2] Alpha"));
			app.tap("#147");

			app.waitFor("Location of the home");
			app.tap("#147");
			app.waitFor("Thank you for your time");
			app.tap("#147");

			// 1001 selects the uploaded response, and the map is keyed by variable number; for
			// example, 3 holds the typed name Ann and 1 the age 34.
			Hashtable<Integer, String> vars = app.uploadedVariables(1001);
			assertEquals("Ann", vars.get(3));
			assertEquals("34", vars.get(1));
			assertEquals("7", vars.get(2));
			assertEquals("2024-05-06", local(vars.get(5), "yyyy-MM-dd"));
			assertEquals("14:30", local(vars.get(6), "HH:mm"));
			assertEquals("2", vars.get(7));
			assertEquals("4", vars.get(8));
			assertEquals("2", vars.get(9));
			assertEquals("3", vars.get(10));
			assertEquals("2", vars.get(11));
			assertEquals("2,3", vars.get(12));
			assertEquals("3:1,1:2", vars.get(13));
		} finally {
			app.stop();
		}
	}

	/** A stored date and time in the device's time zone, as the pickers showed it. */
	private static String local(String iso, String pattern) {
		// Parses the ISO date-time with IsoDate and formats it with SimpleDateFormat's default
		// time zone, so a 14:30 pick compares as 14:30 whatever zone the stored string carries.
		return new SimpleDateFormat(pattern).format(IsoDate.stringToDate(iso, IsoDate.DATE_TIME));
	}
}
