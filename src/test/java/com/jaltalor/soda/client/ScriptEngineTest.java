package com.jaltalor.soda.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.android.AppDriver;
import com.jaltalor.soda.common.response.Variable;

import murlen.util.fscriptME.FSException;

/**
 * Form scripts as the engine runs them, on a response of the household survey (task 101): event
 * scripts through ClientScriptEngine.runEventScript over the project's variables, and text piping
 * through ClientEngine.processTextScripts, in a respond task and in a test task (104).
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptEngineTest {
	private ClientEngine m_engine;

	@Test
	public void eventScriptsAndTextPiping() throws Exception {
		AppDriver app = new AppDriver();
		try {
			app.presetSettings().launch();
			app.loginAndSync();
			app.startResponse("Household survey");
			AndroidMidlet midlet = app.midlet();
			m_engine = midlet.getClientEngine();
			ClientScriptEngine script = new ClientScriptEngine(midlet);

			// a loop over indexes, a func with branches, indexed values set and read with VALUE
			assertEquals(0, script.runEventScript("func grade(n)\n"
					+ "  if n < 18\n    return \"minor\"\n  elseif n < 65\n    return \"adult\"\n  endif\n"
					+ "  return \"senior\"\nendfunc\n"
					+ "int i = 1\n"
					+ "while i <= 3\n  AGE[i] = i * 30 - 20\n  NAME[i] = grade(AGE.VALUE(i))\n  i = i + 1\nendwhile\n"
					+ "SATISFACTION = AGE.VALUE() + 1"));
			assertEquals("minor", value("NAME", 1));
			assertEquals("adult", value("NAME", 2));
			assertEquals("senior", value("NAME", 3));
			assertEquals(70, variable("AGE", 3).asDouble(), 0);
			assertEquals(11, variable("SATISFACTION", 1).asDouble(), 0);
			assertEquals(1, m_engine.getVarIndex());

			// each flow function ends the script with its action code
			String[] flows = { "NEXT()", "NEXTGROUP()", "BACK()", "THANKS.GOTO()", "RELOAD()", "SAVE(3, 0)",
					"DISCARD(5)", "SUSPEND()", "DISQUALIFY()" };
			for (int i = 0; i < flows.length; i++) {
				assertEquals(flows[i], i + 1, script.runEventScript("NAME = \"before\"\n" + flows[i] + "\nNAME = \"after\""));
				assertEquals(flows[i], "before", value("NAME", 1));
				if (i == 3) {
					assertEquals("THANKS", script.getAlias());
				}
				if (i == 5) {
					assertEquals(3, script.getCloseAction());
					assertFalse(script.getSyncConfirmation());
				}
				if (i == 6) {
					assertEquals(5, script.getCloseAction());
					assertTrue(script.getSyncConfirmation());
				}
			}

			// errors reach the engine as FSExceptions with their message
			assertScriptError(script, "AGE = \"old\"", "Failed to set the value of AGE.");
			assertScriptError(script, "NOSUCH(1)", "Script function does not exist NOSUCH");

			// text piping in a respond task: a failing script gives a blank
			assertEquals("Hello before, 6 letters, 10 years",
					m_engine.processTextScripts("Hello [% NAME %], <% STRLENGTH(NAME) %> letters, [% AGE %] years"));
			assertEquals("before/adult", m_engine.processTextScripts("[% NAME.VALUE(1) + \"/\" + NAME[2] %]"));
			assertEquals("a b c", m_engine.processTextScripts("a[% NOSUCH() %]b[% NEXT() %]c"));
			assertEquals("no [% end", m_engine.processTextScripts("no [% end"));
			// a range past the string's end gives the string unchanged
			assertEquals("def|abcdef", m_engine.processTextScripts("[% STRMID(\"abcdef\", 4, 3) %]|[% STRMID(\"abcdef\", 5, 3) %]"));

			// a resource read through value and label scripts, with no filter, reads each row
			assertEquals(0, script.runEventScript("CITIES.LOADFROMRESOURCE(\"cities.tsv\", \"STRTOINT(ID) * 10\", \"REGION\", \"\")"));
			assertEquals(20, m_engine.getProjectCategories().getCategory("CITIES").getCategoryItem(20).getValue());

			// in a test task the error shows
			m_engine.queueEvent(new DiscardResponseEvent(1));
			app.waitFor("== MicroFormTaskList");
			app.startResponse("Pilot survey");
			assertEquals("aText piping error: Script function does not exist NOSUCHb",
					m_engine.processTextScripts("a[% NOSUCH() %]b"));
		} finally {
			app.stop();
		}
	}

	private Variable variable(String alias, int index) throws Exception {
		return m_engine.getVariables().getVariable(m_engine.getProjectVariables().getVariableDefinition(alias), index);
	}

	private String value(String alias, int index) throws Exception {
		return variable(alias, index).asString();
	}

	private static void assertScriptError(ClientScriptEngine script, String code, String message) {
		try {
			script.runEventScript(code);
			fail(code);
		}
		catch (FSException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
	}
}
