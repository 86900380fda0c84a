/*
 * Parses fixed XML for a form, a user interface, categories and variable definitions. The objects
 * are checked either after being written back to XML and reparsed, or after roundTrip into fresh
 * server-side objects. assertIntroForm holds the form checks, so the same expectations apply to a
 * form read from XML, to one reread from its own output, and to one found in the round-tripped
 * user interface. Alias and language lookups are expected to ignore case. Orders and parent IDs
 * that the XML leaves out are expected to come from position or from the enclosing group or
 * category.
 */
package com.jaltalor.soda.common.project;

import static com.jaltalor.soda.common.ListsAndQueriesTest.roundTrip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import com.jaltalor.soda.common.XmlSerializable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import surveyserver.ProjectData.ServerCategories;
import surveyserver.ProjectData.ServerUserInterface;
import surveyserver.ProjectData.ServerVariableDefinitions;

/**
 * A project definition as the server keeps it (XML) and as the device receives and stores it
 * (binary): forms with every component type, a user interface with groups, categories and
 * variable definitions.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectModelTest {

	/**
	 * The CDATA holds a bare "<" that serialization has to escape, and the UNKNOWN element must be
	 * skipped rather than counted. Only the two VARREFs among the seven known components get their
	 * own order.
	 */
	private static final String FORM_XML = "<FORM><FID>31</FID><ALIAS>intro</ALIAS><NAME>Intro</NAME>"
			+ "<HIDEBACK>true</HIDEBACK><ONENTER><![CDATA[x < 3]]></ONENTER><UNKNOWN><A>1</A></UNKNOWN>"
			+ "<TEXT><LABEL>Welcome</LABEL><LABEL lang=\"fra\">Bienvenue</LABEL></TEXT>"
			+ "<VARREF><VID>101</VID><MIN>1.5</MIN><MAX>10</MAX><REQUIRED>1</REQUIRED><FILTERVID>7</FILTERVID>"
			+ "<FILTERTYPE>1</FILTERTYPE><DISPLAYORDER>2</DISPLAYORDER><DISPLAYSTYLE>8</DISPLAYSTYLE>"
			+ "<LEFTIMAGEID>5</LEFTIMAGEID><LABEL>Age?</LABEL></VARREF>"
			+ "<AUDIO><FILEID>11</FILEID></AUDIO><IMAGE><FILEID>12</FILEID></IMAGE><VIDEO><FILEID>13</FILEID></VIDEO>"
			+ "<VARREF><VID>102</VID><LABEL>Name?</LABEL></VARREF><TEXT><LABEL>Last</LABEL></TEXT></FORM>";

	/**
	 * The intro form sits in group 1 and form 40 in group 2, and French is the default language
	 * although English is listed first.
	 */
	private static final String UI_XML = "<UI>"
			+ "<FORMGROUP><FGID>1</FGID><ALIAS>main</ALIAS><NAME>defaultgroup</NAME>" + FORM_XML
			+ "<FORM><FID>32</FID><ALIAS>second</ALIAS><NAME>Second</NAME></FORM></FORMGROUP>"
			+ "<FORMGROUP><FGID>2</FGID><ALIAS>end</ALIAS><NAME>End</NAME>"
			+ "<FORM><FID>40</FID><ALIAS>bye</ALIAS><NAME>Bye</NAME></FORM></FORMGROUP>"
			+ "<LANGUAGE lang=\"eng\" label=\"English\"/><LANGUAGE lang=\"fra\" label=\"Français\" default=\"true\"/>"
			+ "<FILE><FILEID>12</FILEID><FILENAME>map.png</FILENAME><REVISION>3</REVISION></FILE></UI>";

	/**
	 * Item 42 names no category, so its CID 4 must come from the enclosing CATEGORY; category 5
	 * covers a category with no items.
	 */
	private static final String CATS_XML = "<CATEGORIES><CATEGORY><CID>4</CID><ALIAS>colours</ALIAS>"
			+ "<ITEM><ID>41</ID><VALUE>1</VALUE><ORDER>1</ORDER><ALIAS>red</ALIAS><LABEL>Red</LABEL></ITEM>"
			+ "<ITEM><ID>42</ID><VALUE>2</VALUE><ORDER>2</ORDER><ALIAS>none</ALIAS><ANCHORED>1</ANCHORED>"
			+ "<EXCLUSIVE>1</EXCLUSIVE><IMAGEID>12</IMAGEID><LABEL>None</LABEL><LABEL lang=\"fra\">Aucune</LABEL></ITEM>"
			+ "</CATEGORY><CATEGORY><CID>5</CID><ALIAS>empty</ALIAS></CATEGORY></CATEGORIES>";

	private static final String VARDEFS_XML = "<VARDEFS><VARDEF><VID>101</VID><ALIAS>age</ALIAS><TYPE>1</TYPE></VARDEF>"
			+ "<VARDEF><VID>103</VID><ALIAS>colour</ALIAS><TYPE>5</TYPE><CID>4</CID></VARDEF></VARDEFS>";

	/**
	 * nextTag moves past the document start, so object.parse is handed a parser already positioned
	 * on the root element.
	 */
	private static <T extends XmlSerializable> T parse(String xml, T object) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		parser.nextTag();
		object.parse(parser);
		return object;
	}

	private static String toXml(XmlSerializable object) throws IOException {
		StringWriter writer = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);
		object.serialize(serializer);
		// The serializer may hold output back, so it is flushed before the writer's text is read.
		serializer.flush();
		return writer.toString();
	}

	/** Checks the form of FORM_XML, however it was read. */
	private static void assertIntroForm(FormDef form) throws IOException {
		assertEquals(31, form.getFormID());
		assertEquals("intro", form.getAlias());
		assertTrue(form.getHideBack());
		assertEquals("x < 3", form.getOnEnter());
		// The seven are TEXT, VARREF, AUDIO, IMAGE, VIDEO, VARREF and TEXT; UNKNOWN adds nothing.
		assertEquals(7, form.formComponents().size());
		FormText text = (FormText) form.getComponentByOrder(1);
		assertEquals(31, text.getFormID());
		assertEquals("Welcome", text.getLabel("eng").getText());
		// A label with no lang attribute is read as "eng", and the language lookup ignores case:
		// "FRA" finds "fra".
		assertEquals("Bienvenue", text.getLabel("FRA").getText());
		assertNull(text.getLabel("deu"));
		VariableRef ref = (VariableRef) form.getComponentByOrder(2);
		assertEquals(101, ref.getVariableID());
		assertEquals(31, ref.getFormID());
		// getOrder numbers variable references among themselves, so this one is 1 though it is the
		// second component. The second reference, at component 6, is 2.
		assertEquals(1, ref.getOrder());
		assertEquals(1.5, ref.getMin(), 0);
		assertEquals(10.0, ref.getMax(), 0);
		assertEquals(1, ref.getRequired());
		assertEquals(7, ref.getFilterVID());
		assertEquals(1, ref.getFilterType());
		assertEquals(2, ref.getDisplayOrder());
		assertEquals(8, ref.getDisplayStyle());
		assertEquals(5, ref.getLeftImageID());
		// RIGHTIMAGEID is absent from the XML, so it reads as 0.
		assertEquals(0, ref.getRightImageID());
		assertEquals("Age?", ref.getLabel("eng").getText());
		assertEquals(3, form.getComponentByOrder(3).getComponentType());
		assertEquals(11, ((AudioComponent) form.getComponentByOrder(3)).getFileID());
		assertEquals(12, ((ImageComponent) form.getComponentByOrder(4)).getFileID());
		assertEquals(13, ((VideoComponent) form.getComponentByOrder(5)).getFileID());
		VariableRef second = (VariableRef) form.getComponentByOrder(6);
		assertEquals(2, second.getOrder());
		assertEquals("Name?", second.getLabel("eng").getText());
		assertEquals(1, ((FormComponent) form.getComponentByOrder(7)).getComponentType());
	}

	@Test
	public void formWithEveryComponentTypeRoundTripsThroughXml() throws Exception {
		FormDef form = parse(FORM_XML, new FormDef());
		assertIntroForm(form);
		String xml = toXml(form);
		FormDef again = parse(xml, new FormDef());
		assertIntroForm(again);
		// Writing the reparsed form gives exactly the first output, so one pass through XML
		// reaches a stable text.
		assertEquals(xml, toXml(again));
	}

	@Test
	public void userInterfaceWithGroupsAndFormsRoundTripsThroughBinary() throws Exception {
		ServerUserInterface ui = roundTrip(parse(UI_XML, new ServerUserInterface()), new ServerUserInterface());
		assertEquals(2, ui.getFormGroupCount());
		FormGroup main = ui.getFormGroupByOrder(1);
		assertEquals("defaultgroup", main.getName());
		// The XML carries no group order, so orders 1 and 2 follow the groups' positions.
		assertEquals(1, main.getOrder());
		assertEquals(2, main.getFormDefCount());
		// The alias "intro" is found when written in capitals, and form 32 is found by its ID.
		assertTrue(main.hasFormDef("INTRO"));
		assertTrue(main.hasFormDef(32));
		assertEquals(2, main.getFormDefByOrder(2).getOrder());
		FormGroup end = ui.getFormGroupByOrder(2);
		assertEquals(2, end.getOrder());
		assertSame(end, ui.getFormGroup(2));
		assertSame(end, ui.findFormGroup("END"));
		FormDef bye = ui.findForm("bye");
		// Each form records the FGID of the group it was parsed in.
		assertEquals(2, bye.getFormGroupID());
		assertSame(bye, ui.findForm(40));
		FormDef intro = ui.findForm(31);
		assertEquals(1, intro.getFormGroupID());
		assertIntroForm(intro);
		assertEquals("fra", ui.getDefaultLanguage().getLang());
		assertEquals("map.png", ui.getProjectFile(12).getFilename());
		assertEquals(3, ui.findProjectFile("map.png").getRevision());
		assertEquals(1, ui.getProjectFileCount());
	}

	@Test
	public void categoriesAndVariableDefinitionsRoundTripThroughBinary() throws Exception {
		ServerCategories cats = roundTrip(parse(CATS_XML, new ServerCategories()), new ServerCategories());
		assertEquals(2, cats.getNumCategories());
		// "COLOURS" finds the alias "colours", so category lookup by alias ignores case too.
		Category colours = cats.getCategory("COLOURS");
		assertEquals(2, colours.getNumCategoryItems());
		CategoryItem none = colours.getCategoryItem("None");
		assertEquals(42, none.getItemID());
		assertEquals(4, none.getCategoryID());
		assertEquals(2, none.getValue());
		assertEquals(2, none.getOrder());
		assertEquals(1, none.getAnchored());
		assertEquals(1, none.getExclusive());
		assertEquals(12, none.getImageFileID());
		assertEquals("Aucune", none.getLabel("fra").getText());
		assertEquals("Red", colours.getCategoryItem(1).getLabel("eng").getText());
		// The empty category survives the round trip and is one of the two counted.
		assertEquals(0, cats.getCategory(5).getNumCategoryItems());

		// An item's record starts with id, category, value, order and alias, with no length first.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		none.serialize(new DataOutputStream(baos), 2);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(baos.toByteArray()));
		assertEquals(42, dis.readInt());
		assertEquals(4, dis.readInt());
		assertEquals(2, dis.readInt());
		assertEquals(2, dis.readInt());
		assertEquals("none", dis.readUTF());

		ServerVariableDefinitions vars = roundTrip(parse(VARDEFS_XML, new ServerVariableDefinitions()),
				new ServerVariableDefinitions());
		VariableDefinition colour = vars.getVariableDefinition("COLOUR");
		assertEquals(103, colour.getVariableID());
		assertEquals(5, colour.getType());
		assertEquals(4, colour.getCategoryID());
		assertEquals("age", vars.getVariableDefinition(101).getAlias());
		assertEquals(1, vars.getComponentType());
		assertEquals(2, cats.getComponentType());
	}
}
