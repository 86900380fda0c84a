package com.jaltalor.soda.common.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import com.jaltalor.soda.common.BinarySerializable;
import com.jaltalor.soda.common.XmlSerializable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * A project definition as the server keeps it (XML) and as the device receives and stores it
 * (binary): forms with every component type, a user interface with groups, categories and
 * variable definitions.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectModelTest {

	private static final String FORM_XML = "<FORM><FID>31</FID><ALIAS>intro</ALIAS><NAME>Intro</NAME>"
			+ "<HIDEBACK>true</HIDEBACK><ONENTER><![CDATA[x < 3]]></ONENTER><UNKNOWN><A>1</A></UNKNOWN>"
			+ "<TEXT><LABEL>Welcome</LABEL><LABEL lang=\"fra\">Bienvenue</LABEL></TEXT>"
			+ "<VARREF><VID>101</VID><MIN>1.5</MIN><MAX>10</MAX><REQUIRED>1</REQUIRED><FILTERVID>7</FILTERVID>"
			+ "<FILTERTYPE>1</FILTERTYPE><DISPLAYORDER>2</DISPLAYORDER><DISPLAYSTYLE>8</DISPLAYSTYLE>"
			+ "<LEFTIMAGEID>5</LEFTIMAGEID><LABEL>Age?</LABEL></VARREF>"
			+ "<AUDIO><FILEID>11</FILEID></AUDIO><IMAGE><FILEID>12</FILEID></IMAGE><VIDEO><FILEID>13</FILEID></VIDEO>"
			+ "<VARREF><VID>102</VID><LABEL>Name?</LABEL></VARREF><TEXT><LABEL>Last</LABEL></TEXT></FORM>";

	private static final String UI_XML = "<UI>"
			+ "<FORMGROUP><FGID>1</FGID><ALIAS>main</ALIAS><NAME>defaultgroup</NAME>" + FORM_XML
			+ "<FORM><FID>32</FID><ALIAS>second</ALIAS><NAME>Second</NAME></FORM></FORMGROUP>"
			+ "<FORMGROUP><FGID>2</FGID><ALIAS>end</ALIAS><NAME>End</NAME>"
			+ "<FORM><FID>40</FID><ALIAS>bye</ALIAS><NAME>Bye</NAME></FORM></FORMGROUP>"
			+ "<LANGUAGE lang=\"eng\" label=\"English\"/><LANGUAGE lang=\"fra\" label=\"Français\" default=\"true\"/>"
			+ "<FILE><FILEID>12</FILEID><FILENAME>map.png</FILENAME><REVISION>3</REVISION></FILE></UI>";

	private static final String CATS_XML = "<CATEGORIES><CATEGORY><CID>4</CID><ALIAS>colours</ALIAS>"
			+ "<ITEM><ID>41</ID><VALUE>1</VALUE><ORDER>1</ORDER><ALIAS>red</ALIAS><LABEL>Red</LABEL></ITEM>"
			+ "<ITEM><ID>42</ID><VALUE>2</VALUE><ORDER>2</ORDER><ALIAS>none</ALIAS><ANCHORED>1</ANCHORED>"
			+ "<EXCLUSIVE>1</EXCLUSIVE><IMAGEID>12</IMAGEID><LABEL>None</LABEL><LABEL lang=\"fra\">Aucune</LABEL></ITEM>"
			+ "</CATEGORY><CATEGORY><CID>5</CID><ALIAS>empty</ALIAS></CATEGORY></CATEGORIES>";

	private static final String VARDEFS_XML = "<VARDEFS><VARDEF><VID>101</VID><ALIAS>age</ALIAS><TYPE>1</TYPE></VARDEF>"
			+ "<VARDEF><VID>103</VID><ALIAS>colour</ALIAS><TYPE>5</TYPE><CID>4</CID></VARDEF></VARDEFS>";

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
		serializer.flush();
		return writer.toString();
	}

	private static <T extends BinarySerializable> T binary(BinarySerializable in, T out) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		in.serialize(dos, BinarySerializable.CURRENT_VERSION);
		dos.writeInt(-99);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(baos.toByteArray()));
		out.deserialize(dis);
		assertEquals(-99, dis.readInt());
		return out;
	}

	/** Checks the form of FORM_XML, however it was read. */
	private static void assertIntroForm(FormDef form) throws IOException {
		assertEquals(31, form.getFormID());
		assertEquals("intro", form.getAlias());
		assertTrue(form.getHideBack());
		assertEquals("x < 3", form.getOnEnter());
		assertEquals(7, form.formComponents().size());
		FormText text = (FormText) form.getComponentByOrder(1);
		assertEquals(31, text.getFormID());
		assertEquals("Welcome", text.getLabel("eng").getText());
		assertEquals("Bienvenue", text.getLabel("FRA").getText());
		assertNull(text.getLabel("deu"));
		VariableRef ref = (VariableRef) form.getComponentByOrder(2);
		assertEquals(101, ref.getVariableID());
		assertEquals(31, ref.getFormID());
		assertEquals(1, ref.getOrder());
		assertEquals(1.5, ref.getMin(), 0);
		assertEquals(10.0, ref.getMax(), 0);
		assertEquals(1, ref.getRequired());
		assertEquals(7, ref.getFilterVID());
		assertEquals(1, ref.getFilterType());
		assertEquals(2, ref.getDisplayOrder());
		assertEquals(8, ref.getDisplayStyle());
		assertEquals(5, ref.getLeftImageID());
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
		assertEquals(xml, toXml(again));
	}

	@Test
	public void userInterfaceWithGroupsAndFormsRoundTripsThroughBinary() throws Exception {
		TestUserInterface ui = binary(parse(UI_XML, new TestUserInterface()), new TestUserInterface());
		assertEquals(2, ui.getFormGroupCount());
		FormGroup main = ui.getFormGroupByOrder(1);
		assertEquals("defaultgroup", main.getName());
		assertEquals(1, main.getOrder());
		assertEquals(2, main.getFormDefCount());
		assertTrue(main.hasFormDef("INTRO"));
		assertTrue(main.hasFormDef(32));
		assertEquals(2, main.getFormDefByOrder(2).getOrder());
		FormGroup end = ui.getFormGroupByOrder(2);
		assertEquals(2, end.getOrder());
		assertSame(end, ui.getFormGroup(2));
		assertSame(end, ui.findFormGroup("END"));
		FormDef bye = ui.findForm("bye");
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
		TestCategories cats = binary(parse(CATS_XML, new TestCategories()), new TestCategories());
		assertEquals(2, cats.getNumCategories());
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

		TestVariableDefinitions vars = binary(parse(VARDEFS_XML, new TestVariableDefinitions()), new TestVariableDefinitions());
		VariableDefinition colour = vars.getVariableDefinition("COLOUR");
		assertEquals(103, colour.getVariableID());
		assertEquals(5, colour.getType());
		assertEquals(4, colour.getCategoryID());
		assertEquals("age", vars.getVariableDefinition(101).getAlias());
		assertEquals(1, vars.getComponentType());
		assertEquals(2, cats.getComponentType());
	}

	//*******************************************************************************************
	// In-memory components, as the server keeps them.

	static class TestUserInterface extends UserInterface {
		private Vector m_groups = new Vector();
		private Vector m_langs = new Vector();
		private Vector m_files = new Vector();

		public int getComponentID() { return 9; }
		public FormGroup newFormGroup() { return new FormGroup(); }
		public void appendFormGroup(FormGroup g) { m_groups.addElement(g); }
		public int getFormGroupCount() { return m_groups.size(); }
		public Enumeration getFormGroups() { return m_groups.elements(); }
		public FormGroup getFormGroupByOrder(int order) { return (FormGroup) m_groups.elementAt(order - 1); }
		public FormGroup getFormGroup(int id) throws IOException {
			for (int i = 0; i < m_groups.size(); i++)
				if (((FormGroup) m_groups.elementAt(i)).getFormGroupID() == id)
					return (FormGroup) m_groups.elementAt(i);
			throw new IOException("no group " + id);
		}
		public FormGroup findFormGroup(String alias) {
			for (int i = 0; i < m_groups.size(); i++)
				if (((FormGroup) m_groups.elementAt(i)).getAlias().equalsIgnoreCase(alias))
					return (FormGroup) m_groups.elementAt(i);
			return null;
		}
		public FormDef findForm(String alias) {
			for (int i = 0; i < m_groups.size(); i++)
				if (((FormGroup) m_groups.elementAt(i)).hasFormDef(alias))
					return ((FormGroup) m_groups.elementAt(i)).getFormDefByAlias(alias);
			return null;
		}
		public FormDef findForm(int id) {
			for (int i = 0; i < m_groups.size(); i++)
				if (((FormGroup) m_groups.elementAt(i)).hasFormDef(id))
					return ((FormGroup) m_groups.elementAt(i)).getFormDefByID(id);
			return null;
		}
		public Enumeration getLanguages() { return m_langs.elements(); }
		public void addLanguage(Language lang) { m_langs.addElement(lang); }
		public Language getDefaultLanguage() {
			for (int i = 0; i < m_langs.size(); i++)
				if (((Language) m_langs.elementAt(i)).isDefault())
					return (Language) m_langs.elementAt(i);
			return null;
		}
		public void addProjectFile(ProjectFile f) { m_files.addElement(f); }
		public Enumeration getProjectFiles() { return m_files.elements(); }
		public int getProjectFileCount() { return m_files.size(); }
		public ProjectFile getProjectFile(int id) {
			for (int i = 0; i < m_files.size(); i++)
				if (((ProjectFile) m_files.elementAt(i)).getFileID() == id)
					return (ProjectFile) m_files.elementAt(i);
			return null;
		}
		public ProjectFile findProjectFile(String name) {
			for (int i = 0; i < m_files.size(); i++)
				if (((ProjectFile) m_files.elementAt(i)).getFilename().equals(name))
					return (ProjectFile) m_files.elementAt(i);
			return null;
		}
	}

	static class TestCategory extends Category {
		private Vector m_items = new Vector();

		public void setCategoryItem(CategoryItem item) { removeCategoryItem(item); appendCategoryItem(item); }
		public void appendCategoryItem(CategoryItem item) { m_items.addElement(item); }
		public int getNumCategoryItems() { return m_items.size(); }
		public void removeCategoryItem(CategoryItem item) {
			CategoryItem old = getCategoryItem(item.getValue());
			if (old != null)
				m_items.removeElement(old);
		}
		public void removeCategoryItems() { m_items.removeAllElements(); }
		public CategoryItem getCategoryItem(String alias) {
			for (int i = 0; i < m_items.size(); i++)
				if (((CategoryItem) m_items.elementAt(i)).getAlias().equalsIgnoreCase(alias))
					return (CategoryItem) m_items.elementAt(i);
			return null;
		}
		public CategoryItem getCategoryItem(int value) {
			for (int i = 0; i < m_items.size(); i++)
				if (((CategoryItem) m_items.elementAt(i)).getValue() == value)
					return (CategoryItem) m_items.elementAt(i);
			return null;
		}
		public Enumeration getCategoryItems() { return m_items.elements(); }
	}

	static class TestCategories extends Categories {
		private Vector m_cats = new Vector();

		public int getComponentID() { return 8; }
		public Category newCategory() { return new TestCategory(); }
		public void setCategory(Category c) { m_cats.addElement(c); }
		public void appendCategory(Category c) { m_cats.addElement(c); }
		public void removeCategory(Category c) { m_cats.removeElement(c); }
		public Enumeration getCategories() { return m_cats.elements(); }
		public int getNumCategories() { return m_cats.size(); }
		public Category getCategory(int id) throws IOException {
			for (int i = 0; i < m_cats.size(); i++)
				if (((Category) m_cats.elementAt(i)).getCategoryID() == id)
					return (Category) m_cats.elementAt(i);
			throw new IOException("no category " + id);
		}
		public Category getCategory(String alias) throws IOException {
			for (int i = 0; i < m_cats.size(); i++)
				if (((Category) m_cats.elementAt(i)).getAlias().equalsIgnoreCase(alias))
					return (Category) m_cats.elementAt(i);
			throw new IOException("no category " + alias);
		}
	}

	static class TestVariableDefinitions extends VariableDefinitions {
		private Vector m_defs = new Vector();
		private Hashtable m_byAlias = new Hashtable();
		private Hashtable m_byID = new Hashtable();

		public int getComponentID() { return 7; }
		public void appendVariableDefinition(VariableDefinition d) {
			m_defs.addElement(d);
			m_byAlias.put(d.getAlias().toUpperCase(), d);
			m_byID.put(new Integer(d.getVariableID()), d);
		}
		public VariableDefinition getVariableDefinition(int id) { return (VariableDefinition) m_byID.get(new Integer(id)); }
		public VariableDefinition getVariableDefinition(String alias) { return (VariableDefinition) m_byAlias.get(alias.toUpperCase()); }
		public Enumeration getVariableDefinitions() { return m_defs.elements(); }
	}
}
