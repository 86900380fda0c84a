/*
 * Stand-in survey server: one project of the data folder, read from projects/<id>/project.properties
 * (name, dates, revision, logo file ID) and projects/<id>/project.xml (<PROJECT> holding the model's
 * own <UI>, <CATEGORIES> and <VARDEFS> XML), with its files in projects/<id>/files/. The components
 * are built with the model's parsers into small in-memory subclasses, and sent in the model's
 * binary form, so both ends share one format.
 */
package surveyserver;

import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.project.Categories;
import com.jaltalor.soda.common.project.Category;
import com.jaltalor.soda.common.project.CategoryItem;
import com.jaltalor.soda.common.project.FormDef;
import com.jaltalor.soda.common.project.FormGroup;
import com.jaltalor.soda.common.project.Language;
import com.jaltalor.soda.common.project.Project;
import com.jaltalor.soda.common.project.ProjectComponent;
import com.jaltalor.soda.common.project.ProjectFile;
import com.jaltalor.soda.common.project.ProjectRevision;
import com.jaltalor.soda.common.project.UserInterface;
import com.jaltalor.soda.common.project.VariableDefinition;
import com.jaltalor.soda.common.project.VariableDefinitions;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProjectData {

	private final File m_dir;
	private final Project m_project = new Project();
	private final ProjectRevision m_revision = new ProjectRevision();
	private final ServerUserInterface m_ui = new ServerUserInterface();
	private final ServerCategories m_categories = new ServerCategories();
	private final ServerVariableDefinitions m_varDefs = new ServerVariableDefinitions();

	/** Reads projects/<projectID>; null when there is no such project. */
	static ProjectData load(Store store, int projectID) throws IOException {
		File dir = store.getProjectDir(projectID);
		if (!new File(dir, "project.properties").isFile())
			return null;
		return new ProjectData(dir, projectID);
	}

	private ProjectData(File dir, int projectID) throws IOException {
		m_dir = dir;
		Properties p = Store.load(new File(dir, "project.properties"));
		int revision = Integer.parseInt(p.getProperty("revision", "1"));
		// component IDs name the client's stores, so they differ between projects and revisions
		int base = projectID * 1000 + revision * 10;
		m_varDefs.m_id = base + 1;
		m_categories.m_id = base + 2;
		m_ui.m_id = base + 3;
		parseXml(new File(dir, "project.xml"));

		m_project.setProjectID(projectID);
		m_project.setProjectName(p.getProperty("name", ""));
		m_project.setProjectCreated(Store.parseDate(p.getProperty("created", "2024-01-01")));
		m_project.setProjectModified(Store.parseDate(p.getProperty("modified", "2024-01-01")));
		if (p.getProperty("logo") != null)
			m_project.setProjectLogoFile(m_ui.getProjectFile(Integer.parseInt(p.getProperty("logo").trim())));
		m_revision.setRevision(revision);
		m_revision.setRevisionName(p.getProperty("revisionName", ""));
		m_revision.setVariablesComponentID(m_varDefs.m_id);
		m_revision.setCategoriesComponentID(m_categories.m_id);
		m_revision.setUserInterfaceComponentID(m_ui.m_id);
	}

	private void parseXml(File xml) throws IOException {
		InputStream in = new FileInputStream(xml);
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(in, "UTF-8");
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "PROJECT");
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if (tag.equalsIgnoreCase(UserInterface.UI))
					m_ui.parse(parser);
				else if (tag.equalsIgnoreCase(Categories.CATEGORIES))
					m_categories.parse(parser);
				else if (tag.equalsIgnoreCase(VariableDefinitions.VARDEFS))
					m_varDefs.parse(parser);
				else
					GeneralUtils.parserSkipTag(parser);
			}
		} catch (XmlPullParserException e) {
			throw new IOException("Bad project XML " + xml + ": " + e.getMessage());
		} finally {
			in.close();
		}
	}

	Project getProject() {
		return m_project;
	}

	ProjectRevision getRevision() {
		return m_revision;
	}

	VariableDefinition getVariableDefinition(int vid) throws IOException {
		return m_varDefs.getVariableDefinition(vid);
	}

	ProjectFile getFile(int fileID) {
		return m_ui.getProjectFile(fileID);
	}

	File getFileData(ProjectFile file) {
		return new File(m_dir, "files/" + file.getFilename());
	}

	/** The component of the given type (1 variables, 2 categories, 3 user interface), as sent. */
	byte[] getComponentBytes(int type) throws IOException {
		ProjectComponent c = type == 1 ? (ProjectComponent) m_varDefs
				: type == 2 ? (ProjectComponent) m_categories : (ProjectComponent) m_ui;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		c.serialize(new DataOutputStream(bytes), 2);
		return bytes.toByteArray();
	}

	/** A user interface held in memory. */
	public static class ServerUserInterface extends UserInterface {
		int m_id;
		private final Vector m_groups = new Vector();
		private final Vector m_languages = new Vector();
		private final Vector m_files = new Vector();

		public int getComponentID() {
			return m_id;
		}

		public FormDef findForm(String alias) {
			for (int i = 0; i < m_groups.size(); i++) {
				FormGroup g = (FormGroup) m_groups.elementAt(i);
				if (g.hasFormDef(alias))
					return g.getFormDefByAlias(alias);
			}
			return null;
		}

		public FormDef findForm(int FID) {
			for (int i = 0; i < m_groups.size(); i++) {
				FormGroup g = (FormGroup) m_groups.elementAt(i);
				if (g.hasFormDef(FID))
					return g.getFormDefByID(FID);
			}
			return null;
		}

		public FormGroup newFormGroup() {
			return new FormGroup();
		}

		public void appendFormGroup(FormGroup formGroup) {
			m_groups.addElement(formGroup);
		}

		public FormGroup getFormGroup(int FGID) throws IOException {
			for (int i = 0; i < m_groups.size(); i++) {
				FormGroup g = (FormGroup) m_groups.elementAt(i);
				if (g.getFormGroupID() == FGID)
					return g;
			}
			throw new IOException("No form group " + FGID);
		}

		public FormGroup getFormGroupByOrder(int order) {
			return (FormGroup) m_groups.elementAt(order - 1);
		}

		public FormGroup findFormGroup(String alias) {
			for (int i = 0; i < m_groups.size(); i++) {
				FormGroup g = (FormGroup) m_groups.elementAt(i);
				if (g.getAlias().equalsIgnoreCase(alias))
					return g;
			}
			return null;
		}

		public int getFormGroupCount() {
			return m_groups.size();
		}

		public Enumeration getFormGroups() {
			return m_groups.elements();
		}

		public Enumeration getLanguages() {
			return m_languages.elements();
		}

		public Language getDefaultLanguage() {
			for (int i = 0; i < m_languages.size(); i++) {
				if (((Language) m_languages.elementAt(i)).isDefault())
					return (Language) m_languages.elementAt(i);
			}
			return m_languages.isEmpty() ? null : (Language) m_languages.elementAt(0);
		}

		public void addLanguage(Language lang) {
			m_languages.addElement(lang);
		}

		public void addProjectFile(ProjectFile file) {
			m_files.addElement(file);
		}

		public ProjectFile findProjectFile(String filename) {
			for (int i = 0; i < m_files.size(); i++) {
				if (((ProjectFile) m_files.elementAt(i)).getFilename().equals(filename))
					return (ProjectFile) m_files.elementAt(i);
			}
			return null;
		}

		public ProjectFile getProjectFile(int fileID) {
			for (int i = 0; i < m_files.size(); i++) {
				if (((ProjectFile) m_files.elementAt(i)).getFileID() == fileID)
					return (ProjectFile) m_files.elementAt(i);
			}
			return null;
		}

		public Enumeration getProjectFiles() {
			return m_files.elements();
		}

		public int getProjectFileCount() {
			return m_files.size();
		}
	}

	/** Categories held in memory. */
	public static class ServerCategories extends Categories {
		int m_id;
		private final Vector m_categories = new Vector();

		public int getComponentID() {
			return m_id;
		}

		public Category newCategory() {
			return new ServerCategory();
		}

		public void setCategory(Category category) throws IOException {
			removeCategory(category);
			appendCategory(category);
		}

		public void appendCategory(Category category) {
			m_categories.addElement(category);
		}

		public Category getCategory(int CID) throws IOException {
			for (int i = 0; i < m_categories.size(); i++) {
				if (((Category) m_categories.elementAt(i)).getCategoryID() == CID)
					return (Category) m_categories.elementAt(i);
			}
			throw new IOException("No category " + CID);
		}

		public Category getCategory(String alias) throws IOException {
			for (int i = 0; i < m_categories.size(); i++) {
				if (((Category) m_categories.elementAt(i)).getAlias().equalsIgnoreCase(alias))
					return (Category) m_categories.elementAt(i);
			}
			throw new IOException("No category " + alias);
		}

		public void removeCategory(Category category) {
			for (int i = m_categories.size() - 1; i >= 0; i--) {
				if (((Category) m_categories.elementAt(i)).getCategoryID() == category.getCategoryID())
					m_categories.removeElementAt(i);
			}
		}

		public Enumeration getCategories() {
			return m_categories.elements();
		}

		public int getNumCategories() {
			return m_categories.size();
		}
	}

	/** One category held in memory. */
	public static class ServerCategory extends Category {
		private final Vector m_items = new Vector();

		public void setCategoryItem(CategoryItem item) {
			removeCategoryItem(item);
			appendCategoryItem(item);
		}

		public void appendCategoryItem(CategoryItem item) {
			m_items.addElement(item);
		}

		public int getNumCategoryItems() {
			return m_items.size();
		}

		public void removeCategoryItem(CategoryItem item) {
			for (int i = m_items.size() - 1; i >= 0; i--) {
				if (((CategoryItem) m_items.elementAt(i)).getValue() == item.getValue())
					m_items.removeElementAt(i);
			}
		}

		public void removeCategoryItems() {
			m_items.removeAllElements();
		}

		public CategoryItem getCategoryItem(String alias) throws IOException {
			for (int i = 0; i < m_items.size(); i++) {
				if (((CategoryItem) m_items.elementAt(i)).getAlias().equalsIgnoreCase(alias))
					return (CategoryItem) m_items.elementAt(i);
			}
			throw new IOException("No item " + alias + " in category " + getAlias());
		}

		public CategoryItem getCategoryItem(int value) throws IOException {
			for (int i = 0; i < m_items.size(); i++) {
				if (((CategoryItem) m_items.elementAt(i)).getValue() == value)
					return (CategoryItem) m_items.elementAt(i);
			}
			throw new IOException("No item " + value + " in category " + getAlias());
		}

		public Enumeration getCategoryItems() {
			return m_items.elements();
		}
	}

	/** Variable definitions held in memory. */
	public static class ServerVariableDefinitions extends VariableDefinitions {
		int m_id;
		private final Vector m_defs = new Vector();

		public int getComponentID() {
			return m_id;
		}

		public void appendVariableDefinition(VariableDefinition varDef) {
			m_defs.addElement(varDef);
		}

		public VariableDefinition getVariableDefinition(int VID) throws IOException {
			for (int i = 0; i < m_defs.size(); i++) {
				if (((VariableDefinition) m_defs.elementAt(i)).getVariableID() == VID)
					return (VariableDefinition) m_defs.elementAt(i);
			}
			throw new IOException("No variable " + VID);
		}

		public VariableDefinition getVariableDefinition(String alias) throws IOException {
			for (int i = 0; i < m_defs.size(); i++) {
				if (((VariableDefinition) m_defs.elementAt(i)).getAlias().equalsIgnoreCase(alias))
					return (VariableDefinition) m_defs.elementAt(i);
			}
			throw new IOException("No variable " + alias);
		}

		public Enumeration getVariableDefinitions() {
			return m_defs.elements();
		}
	}
}
