package com.jaltalor.soda.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import java.io.StringReader;
import java.util.Enumeration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import com.jaltalor.soda.client.android.AppDriver;
import com.jaltalor.soda.common.project.VariableRef;
import com.jaltalor.soda.common.response.RankVariable;
import com.jaltalor.soda.common.response.SetVariable;

/**
 * Questions of the household survey (project 1) as a form asks them, on a response of task 101:
 * SODAVar.validate with the range and required rules (the message the user sees), and the items
 * SODACategory offers (filtered by another answer, random or rotated around an anchored item,
 * looked up by prefix or substring). The questions are VARREFs over the project's variables.
 */
@RunWith(RobolectricTestRunner.class)
public class FormVariablesTest {
	private AppDriver m_app;

	@Test
	public void validationAndCategories() throws Exception {
		m_app = new AppDriver();
		try {
			m_app.presetSettings().launch();
			m_app.loginAndSync();
			m_app.startResponse("Household survey");

			// numeric range (AGE)
			SODAVar age = question("<VID>1</VID><MIN>0</MIN><MAX>120</MAX>");
			age.setValue(121, true);
			assertInvalid(age, "#12 120");
			age.setValue(-1, true);
			assertInvalid(age, "#13 0");
			age.setValue(120, true);
			assertTrue(age.validate());

			// text length, trimmed (NAME)
			SODAVar name = question("<VID>3</VID><MIN>2</MIN><MAX>5</MAX>");
			name.setValue("Johnny", true);
			assertInvalid(name, "#14 5");
			name.setValue(" J  ", true);
			assertInvalid(name, "#15 2");
			name.setValue(" John ", true);
			assertTrue(name.validate());

			// set size (HOBBIES over five pastimes); a minimum above the item count asks for all
			SODAVar hobbies = question("<VID>12</VID><MIN>2</MIN><MAX>3</MAX>");
			hobbies.getCategory();
			hobbies.setValue(SetVariable.parseSet("1"), true);
			assertInvalid(hobbies, "#19 2");
			hobbies.setValue(SetVariable.parseSet("1,2,3,4"), true);
			assertInvalid(hobbies, "#18 3");
			hobbies.setValue(SetVariable.parseSet("1,3"), true);
			assertTrue(hobbies.validate());
			SODAVar all = question("<VID>12</VID><MIN>9</MIN><MAX>9</MAX>");
			all.getCategory();
			all.setValue(SetVariable.parseSet("1,2,3,4,99"), true);
			assertTrue(all.validate());

			// rank size (BRANDS over four brands)
			SODAVar brands = question("<VID>13</VID><MIN>2</MIN><MAX>3</MAX>");
			brands.getCategory();
			brands.setValue(RankVariable.parseRank("2:1"), true);
			assertInvalid(brands, "#17 2");
			brands.setValue(RankVariable.parseRank("2:1,1:2,3:3,4:4"), true);
			assertInvalid(brands, "#16 3");
			brands.setValue(RankVariable.parseRank("2:1,1:2"), true);
			assertTrue(brands.validate());

			// required: an empty answer fails, "not applicable" passes, an optional one passes
			SODAVar required = question("<VID>18</VID><REQUIRED>1</REQUIRED>");
			required.setValue("", true);
			assertInvalid(required, "#355");
			required.setMissing(-8);
			assertTrue(required.validate());
			SODAVar optional = question("<VID>18</VID>");
			optional.setValue("", true);
			assertTrue(optional.validate());

			// items filtered by another answer: the brands of the chosen pastimes (1, 3); a filtered
			// rank is dropped from the answer
			hobbies.commit();
			SODAVar chosen = question("<VID>13</VID><MAX>4</MAX><CATFILTERVID>12</CATFILTERVID>");
			chosen.setValue(RankVariable.parseRank("2:1,3:2"), true);
			assertEquals("Alpha Gamma", labels(chosen.getCategory().getItems()));
			assertEquals("3:1", chosen.asRankVariable().toString());
			SODAVar others = question("<VID>13</VID><CATFILTERVID>12</CATFILTERVID><CATFILTERTYPE>1</CATFILTERTYPE>");
			assertEquals("Beta Delta", labels(others.getCategory().getItems()));
			// a single choice filtered away becomes missing -7 (TRANSPORT bus, filtered by HOUSING 2)
			SODAVar housing = question("<VID>7</VID>");
			housing.setValue(2, true);
			housing.commit();
			SODAVar transport = question("<VID>9</VID><CATFILTERVID>7</CATFILTERVID><CATFILTERTYPE>1</CATFILTERTYPE>");
			transport.setValue(2, true);
			assertEquals("Car Bicycle On foot", labels(transport.getCategory().getItems()));
			assertEquals(-7, transport.getMissing());

			// random and rotated orders seeded by AGE: the same seed gives the same order, and the
			// anchored "None of these" stays last
			String natural = "Reading Sport Music Cooking None of these";
			String[] random = new String[4];
			for (int seed = 1; seed <= 3; seed++) {
				age.setValue(seed, true);
				age.commit();
				random[seed] = labels(question("<VID>12</VID><DISPLAYORDER>1</DISPLAYORDER><DISPLAYORDERVID>1</DISPLAYORDERVID>")
						.getCategory().getItems());
				assertEquals(random[seed], labels(question(
						"<VID>12</VID><DISPLAYORDER>1</DISPLAYORDER><DISPLAYORDERVID>1</DISPLAYORDERVID>").getCategory().getItems()));
				assertTrue(random[seed], random[seed].endsWith(" None of these"));
			}
			assertFalse(natural.equals(random[1]) && natural.equals(random[2]) && natural.equals(random[3]));
			age.setValue(2, true);
			age.commit();
			assertEquals("Music Cooking Reading Sport None of these",
					labels(question("<VID>12</VID><DISPLAYORDER>2</DISPLAYORDER><DISPLAYORDERVID>1</DISPLAYORDERVID>")
							.getCategory().getItems()));

			// lookup: order 4 by prefix, order 5 by substring; the chosen item always shows
			SODACategory prefix = question("<VID>8</VID><DISPLAYORDER>4</DISPLAYORDER>").getCategory();
			assertEquals("Southport", labels(prefix.getFilteredItems("SOUTH")));
			assertEquals("", labels(prefix.getFilteredItems("port")));
			SODACategory substring = question("<VID>8</VID><DISPLAYORDER>5</DISPLAYORDER>").getCategory();
			assertEquals("Southport", labels(substring.getFilteredItems("port")));
			assertEquals("Northbridge Southport", labels(substring.getFilteredItems("o")));
			SODAVar city = question("<VID>8</VID><DISPLAYORDER>4</DISPLAYORDER>");
			city.setValue(1, true);
			assertEquals("Northbridge Southport", labels(city.getCategory().getFilteredItems("s")));
		} finally {
			m_app.stop();
		}
	}

	/** A question over a project variable, as a form's VARREF holds it. */
	private SODAVar question(String fields) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader("<VARREF>" + fields + "</VARREF>"));
		parser.nextTag();
		VariableRef ref = new VariableRef();
		ref.parse(parser);
		return new SODAVar(m_app.midlet(), ref);
	}

	private void assertInvalid(SODAVar var, String message) throws Exception {
		assertFalse(message, var.validate());
		m_app.waitFor(message);
		m_app.tap("#79");
		m_app.waitFor("== MicroFormQuestion");
	}

	private static String labels(Enumeration items) {
		StringBuilder sb = new StringBuilder();
		while (items.hasMoreElements()) {
			sb.append(sb.length() == 0 ? "" : " ").append(((SODAItem) items.nextElement()).getLabel());
		}
		return sb.toString();
	}
}
