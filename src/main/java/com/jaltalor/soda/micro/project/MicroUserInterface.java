/*
 * Keeps a component's form groups, languages and project files in three record stores. open()
 * reads each store in full into its own Vector, and each append or add writes one new record and
 * then adds the object to that Vector. The Vectors are null before open() and after close(), so
 * every lookup, count and append needs open() first or fails with a NullPointerException. Lookups
 * scan in list order, and form groups are also reached by their position counted from 1.
 */
package com.jaltalor.soda.micro.project;

import com.jaltalor.soda.client.micro.MicroClientDevice;
import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.BinarySerializable;
import com.jaltalor.soda.common.project.FormDef;
import com.jaltalor.soda.common.project.FormGroup;
import com.jaltalor.soda.common.project.Language;
import com.jaltalor.soda.common.project.ProjectFile;
import com.jaltalor.soda.common.project.UserInterface;

import de.belrovo.polish.android.rms.RecordEnumeration;
import de.belrovo.polish.android.rms.RecordStore;
import de.belrovo.polish.android.rms.RecordStoreException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The version-1 user interface store, which MicroUserInterface2 ("<componentID>-UI", one blob)
 * replaced; the upgrade only deletes it. One record per object, each written with
 * MicroUtils.serialize at version 2, in three stores: "<componentID>-FGLIST" (form groups, in
 * order), "<componentID>-LANGS" (languages) and "<componentID>-PFILES" (project files).
 * open() loads them all into memory; the append and add methods also store the record.
 */
public class MicroUserInterface extends UserInterface
{
	/**
	 * Store names are the component ID in decimal followed by a suffix, e.g. component 7 gives
	 * "7-FGLIST"; load compares its suffix with these constants to choose the type it reads.
	 */
	private static final String FORM_GROUP_STORE_SUFFIX = "-FGLIST";
	private static final String LANGUAGE_STORE_SUFFIX = "-LANGS";
	private static final String PROJECT_FILE_STORE_SUFFIX = "-PFILES";

	private int m_componentID;
	private Vector m_formGroups = null; //null until opened
	private Vector m_langs = null;
	private Vector m_projectFiles = null;

	public MicroUserInterface(int componentID, MicroClientDevice clientDevice)
	{
		m_componentID = componentID;
	}

	public void open() throws IOException
	{
		m_formGroups = load(FORM_GROUP_STORE_SUFFIX);
		m_langs = load(LANGUAGE_STORE_SUFFIX);
		m_projectFiles = load(PROJECT_FILE_STORE_SUFFIX);
	}

	public void close() throws IOException
	{
		m_formGroups = null;
		m_langs = null;
		m_projectFiles = null;
	}

	/**
	 * Only the stores are deleted; the lists in memory stay, so an open instance still answers
	 * from them until close().
	 */
	public void delete() throws IOException
	{
		MicroUtils.deleteRecordStore(m_componentID + FORM_GROUP_STORE_SUFFIX);
		MicroUtils.deleteRecordStore(m_componentID + LANGUAGE_STORE_SUFFIX);
		MicroUtils.deleteRecordStore(m_componentID + PROJECT_FILE_STORE_SUFFIX);
	}

	public int getComponentID()
	{
		return m_componentID;
	}

	/**
	 * The first group in list order that has the alias supplies the form; null when no group has
	 * it.
	 */
	public FormDef findForm(String alias) throws IOException
	{
		for (Enumeration iter = m_formGroups.elements(); iter.hasMoreElements();)
		{
			FormGroup fg = (FormGroup)iter.nextElement();
			if (fg.hasFormDef(alias))
				return fg.getFormDefByAlias(alias);
		}
		return null;
	}

	public FormDef findForm(int formID) throws IOException
	{
		for (Enumeration iter = m_formGroups.elements(); iter.hasMoreElements();)
		{
			FormGroup fg = (FormGroup)iter.nextElement();
			if (fg.hasFormDef(formID))
				return fg.getFormDefByID(formID);
		}
		return null;
	}

	public FormGroup newFormGroup()
	{
		return new FormGroup();
	}

	/**
	 * The record is stored before the group joins the list, so an IOException from store leaves
	 * the list as it was.
	 */
	public void appendFormGroup(FormGroup formGroup) throws IOException
	{
		store(FORM_GROUP_STORE_SUFFIX, formGroup);
		m_formGroups.addElement(formGroup);
	}

	public FormGroup getFormGroup(int FGID) throws IOException
	{
		for (Enumeration iter = m_formGroups.elements(); iter.hasMoreElements();)
		{
			FormGroup fg = (FormGroup)iter.nextElement();
			if (fg.getFormGroupID() == FGID)
				return fg;
		}
		throw new IOException("Form Group " + FGID + " not found.");
	}

	/**
	 * order counts from 1: order 1 is element 0, and with three groups order 3 is element 2; 0 or
	 * 4 throws IOException rather than ArrayIndexOutOfBoundsException.
	 */
	public FormGroup getFormGroupByOrder(int order) throws IOException
	{
		if (order < 1 || order > m_formGroups.size())
			throw new IOException("Form Group not found. Order " + order + " out of range.");
		return (FormGroup)m_formGroups.elementAt(order - 1);
	}

	public FormGroup findFormGroup(String alias) throws IOException
	{
		for (Enumeration iter = m_formGroups.elements(); iter.hasMoreElements();)
		{
			FormGroup fg = (FormGroup)iter.nextElement();
			// Matches the alias ignoring case, unlike findProjectFile, which needs the exact
			// filename.
			if (alias.equalsIgnoreCase(fg.getAlias()))
				return fg;
		}
		return null;
	}

	public int getFormGroupCount()
	{
		return m_formGroups.size();
	}

	public Enumeration getFormGroups() throws IOException
	{
		return m_formGroups.elements();
	}

	public Enumeration getLanguages() throws IOException
	{
		return m_langs.elements();
	}

	/**
	 * The language flagged default, else a new English one (not added to the list), as in
	 * MicroUserInterface2.
	 */
	public Language getDefaultLanguage() throws IOException
	{
		for (Enumeration iter = m_langs.elements(); iter.hasMoreElements();)
		{
			Language lang = (Language)iter.nextElement();
			if (lang.isDefault())
				return lang;
		}
		Language lang = new Language();
		lang.setLang("eng");
		lang.setName("English");
		lang.setDefault(true);
		return lang;
	}

	public void addLanguage(Language lang) throws IOException
	{
		store(LANGUAGE_STORE_SUFFIX, lang);
		m_langs.addElement(lang);
	}

	public void addProjectFile(ProjectFile file) throws IOException
	{
		store(PROJECT_FILE_STORE_SUFFIX, file);
		m_projectFiles.addElement(file);
	}

	public ProjectFile findProjectFile(String name) throws IOException
	{
		for (Enumeration iter = m_projectFiles.elements(); iter.hasMoreElements();)
		{
			ProjectFile file = (ProjectFile)iter.nextElement();
			if (file.getFilename().equals(name))
				return file;
		}
		return null;
	}

	public ProjectFile getProjectFile(int fileID) throws IOException
	{
		for (Enumeration iter = m_projectFiles.elements(); iter.hasMoreElements();)
		{
			ProjectFile file = (ProjectFile)iter.nextElement();
			if (file.getFileID() == fileID)
				return file;
		}
		return null;
	}

	public Enumeration getProjectFiles() throws IOException
	{
		return m_projectFiles.elements();
	}

	public int getProjectFileCount() throws IOException
	{
		return m_projectFiles.size();
	}

	/**
	 * Reads every record of one of the three stores, creating the store when it is missing.
	 */
	private Vector load(String suffix) throws IOException
	{
		Vector objects = new Vector();
		try
		{
			// Passing true creates an empty store when none exists, so a new component opens with
			// empty lists rather than an error.
			RecordStore store = RecordStore.openRecordStore(m_componentID + suffix, true);
			RecordEnumeration iter = null;
			try
			{
				// No filter or comparator, so records come in the store's own enumeration order,
				// which becomes the list order that getFormGroupByOrder counts.
				iter = store.enumerateRecords(null, null, false);
				while (iter.hasNextElement())
				{
					BinarySerializable object;
					// Any suffix other than the form group and language ones is read as a
					// ProjectFile.
					if (suffix.equals(FORM_GROUP_STORE_SUFFIX))
						object = newFormGroup();
					else if (suffix.equals(LANGUAGE_STORE_SUFFIX))
						object = new Language();
					else
						object = new ProjectFile();
					// A failed read throws IOException out through the finally block, which still
					// destroys the enumeration and closes the store.
					MicroUtils.deserialize(object, iter.nextRecord());
					objects.addElement(object);
				}
			}
			finally
			{
				if (iter != null)
					iter.destroy();
				store.closeRecordStore();
			}
		}
		catch (RecordStoreException ex)
		{
			// Only RecordStoreException is wrapped here; an IOException from deserialize passes
			// through with its own message.
			throw new IOException("Failed to open User Interface " + m_componentID + suffix + ": " + ex.toString());
		}
		return objects;
	}

	private void store(String suffix, BinarySerializable object) throws IOException
	{
		try
		{
			// The store is opened on every call and closed in finally, even when addRecord fails.
			RecordStore store = RecordStore.openRecordStore(m_componentID + suffix, true);
			try
			{
				MicroUtils.addRecord(store, object);
			}
			finally
			{
				store.closeRecordStore();
			}
		}
		catch (RecordStoreException ex)
		{
			throw new IOException("Failed to save User Interface " + m_componentID + suffix + ": " + ex.toString());
		}
	}
}
