/*
 * Builds version-1 data straight in the device stores before the app starts, then launches it and
 * checks what the start-up left behind. The setup needs a saved task whose revision names three
 * component IDs, a response with one variable and one form stack record in the old stores, and old
 * user-interface, variable and category components under those IDs. After launch and the sync
 * confirmation, the device is reopened to read the values back through the new stores and to see
 * that every old store is gone.
 */
package com.jaltalor.soda.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Xml;

import java.io.StringReader;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.TaskList;
import com.jaltalor.soda.common.project.Category;
import com.jaltalor.soda.common.project.Language;
import com.jaltalor.soda.common.project.Project;
import com.jaltalor.soda.common.project.ProjectRevision;
import com.jaltalor.soda.common.project.VariableDefinition;
import com.jaltalor.soda.common.response.FormStackRec;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.Variable;
import com.jaltalor.soda.micro.project.MicroCategories;
import com.jaltalor.soda.micro.project.MicroUserInterface;
import com.jaltalor.soda.micro.project.MicroVariableDefinitions;
import com.jaltalor.soda.micro.response.MicroFlushFormStack;
import com.jaltalor.soda.micro.response.MicroFlushVariables;
import com.jaltalor.soda.micro.response.MicroFormStack;
import com.jaltalor.soda.micro.response.MicroVariables;

/**
 * The upgrade on old data: a start on version-1 data moves a response's
 * variables and form stack to the new stores, deletes the old stores and the old project
 * components, and syncs.
 */
@RunWith(RobolectricTestRunner.class)
public class Version1UpgradeTest {
	@Test
	public void versionOneDataMovesToTheNewStoresThenSyncs() throws Exception {
		AppDriver app = new AppDriver();
		try {
			// Only the settings are preset; the launch waits until the old stores are written, so
			// the start-up finds them.
			app.presetSettings();
			AndroidClientDevice device = app.openDevice();
			device.setUsername("interviewer");
			device.setPassword("secret");
			ProjectRevision revision = new ProjectRevision();
			revision.setRevision(1);
			// IDs 901, 902 and 903 name the old component stores written below and checked as
			// removed at the end.
			revision.setUserInterfaceComponentID(901);
			revision.setVariablesComponentID(902);
			revision.setCategoriesComponentID(903);
			Project project = new Project();
			project.setProjectID(1);
			Task task = new Task();
			task.setTaskID(101);
			task.setType(700);
			task.setName("Household survey");
			task.setProject(project);
			task.setProjectRevision(revision);
			TaskList tasks = new TaskList();
			tasks.addTask(task);
			device.saveTasks(tasks);

			Response response = new Response();
			response.setProjectID(1);
			// Project 1 and client ID 7 are the ones in the "1-7-FORMSTACK" name checked at the
			// end.
			response.setClientID(7);
			response.setTaskID(101);
			response.setProjectRevision(1);
			response.setState(1);
			response.setCreated(new Date());
			response.setModified(new Date());
			device.saveResponse(response);
			MicroVariables oldVars = new MicroVariables(response);
			oldVars.open(true);
			Variable name = new Variable();
			name.setVariableID(3);
			name.setType(2);
			name.setIndex(1);
			name.setMissing(0);
			name.setValue("Ann");
			oldVars.setVariable(name);
			oldVars.close();
			MicroFormStack oldStack = new MicroFormStack(response);
			oldStack.open(true);
			FormStackRec rec = new FormStackRec();
			rec.setFormID(2);
			rec.setIndex(1);
			oldStack.pushFormStackRec(rec);
			oldStack.close();

			MicroUserInterface ui = new MicroUserInterface(901, device);
			ui.open();
			Language eng = new Language();
			eng.setLang("eng");
			ui.addLanguage(eng);
			MicroVariableDefinitions defs = new MicroVariableDefinitions(902, device);
			defs.open();
			// The definition is parsed from a small XML snippet; nextTag moves the parser onto
			// VARDEF before parse reads it.
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader("<VARDEF><VID>3</VID><ALIAS>NAME</ALIAS><TYPE>2</TYPE></VARDEF>"));
			parser.nextTag();
			VariableDefinition def = new VariableDefinition();
			def.parse(parser);
			defs.appendVariableDefinition(def);
			defs.close();
			MicroCategories cats = new MicroCategories(903, device);
			cats.open();
			Category housing = cats.newCategory();
			housing.setCategoryID(1);
			housing.setAlias("HOUSINGTYPES");
			cats.appendCategory(housing);
			cats.close();
			// The device is closed before launch and reopened after, so the checks read what the
			// app wrote to the stores.
			device.close();

			app.launch();
			app.waitFor("#347");
			app.tap("#79");
			app.waitFor("[Household survey]");

			device = app.openDevice();
			assertEquals(3, device.getSetting("app.version", 1));
			// The new stores are opened with false, for reading, and must hold the variable and
			// the top form record moved from the old ones.
			MicroFlushVariables vars = new MicroFlushVariables(response);
			vars.open(false);
			assertEquals("Ann", vars.findVariable(3, 1).asString());
			vars.close();
			MicroFlushFormStack stack = new MicroFlushFormStack(response);
			stack.open(false);
			assertEquals(2, stack.peekFormStackRec().getFormID());
			stack.close();
			// The old store objects made above answer whether their stores still exist; the form
			// stack and language stores are checked by name.
			assertFalse(oldVars.exists());
			assertFalse(MicroUtils.hasRecordStore("1-7-FORMSTACK"));
			assertFalse(MicroUtils.hasRecordStore("901-LANGS"));
			assertFalse(defs.exists());
			assertFalse(cats.exists());
			device.close();
		} finally {
			app.stop();
		}
	}
}
