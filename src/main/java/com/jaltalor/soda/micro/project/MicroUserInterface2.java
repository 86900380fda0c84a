/*
 * Holds a component's form groups, languages and project files in memory, loaded from a record
 * store named after the component ID and written back to it in chunks. open resets the collections
 * and rebuilds them by joining the store's records and passing the bytes to the inherited
 * deserialize, while save takes bytes that are already serialized and splits them across records
 * of at most 2,000,000 bytes. Form groups sit in a Vector for ordered access and in two Hashtables
 * keyed by upper-cased alias and by Integer ID. Every accessor needs the collections that exist
 * only between open and close, and the set and remove operations on groups, languages and files
 * throw RuntimeException.
 */
package com.jaltalor.soda.micro.project;

import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.project.FormDef;
import com.jaltalor.soda.common.project.FormGroup;
import com.jaltalor.soda.common.project.Language;
import com.jaltalor.soda.common.project.ProjectFile;
import com.jaltalor.soda.common.project.UserInterface;

import de.belrovo.polish.android.rms.RecordEnumeration;
import de.belrovo.polish.android.rms.RecordStore;
import de.belrovo.polish.android.rms.RecordStoreException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MicroUserInterface2 extends UserInterface 
{
	/**
	 * Appended to the component ID to form the store name, so component 42 uses store "42-UI".
	 */
	private static final String USER_INTERFACE_STORE_SUFFIX="-UI";
	
	//Maximum size of a single record chunk, limited by the Android Cursor
	private static final int ANDROID_CURSOR_MAXIMUM_BYTE = 2000000;

		
	private int m_componentID;
	private String m_uiStoreName;
	
	/**
	 * Form groups in append order; getFormGroupByOrder indexes it from 1.
	 */
	private Vector m_formGroups;
	/**
	 * Same groups keyed by alias.toUpperCase(), so alias lookups ignore case; a repeated alias
	 * replaces the earlier entry while the Vector keeps both.
	 */
	private Hashtable m_formGroupAliasHash;
	/**
	 * Same groups keyed by Integer form group ID; a repeated ID replaces the earlier entry here
	 * only.
	 */
	private Hashtable m_formGroupIDHash;
	
	private Vector m_langs;	
	private Vector m_projectFiles;	
		
	public MicroUserInterface2(int componentID)
	{
		super();
		m_componentID = componentID;
		m_uiStoreName = m_componentID + USER_INTERFACE_STORE_SUFFIX;
	}
	
	/**
	 * Scans groups in append order and returns the form from the first group that reports the
	 * alias, or null when none does; unlike getFormGroupByAlias it does not throw on a miss.
	 */
	public FormDef findForm(String alias) throws IOException
	{		
		FormDef fd = null;
		for (Enumeration frmGroupIter=m_formGroups.elements(); frmGroupIter.hasMoreElements();)
		{
			FormGroup fg = (FormGroup)frmGroupIter.nextElement();
			if (fg.hasFormDef(alias))
			{
				fd = fg.getFormDefByAlias(alias);
				break;
			}
		}
		return fd;
	}
	
	/**
	 * Same first-match scan as the alias version, keyed by form ID.
	 */
	public FormDef findForm(int formID) throws IOException
	{		
		FormDef fd = null;
		for (Enumeration frmGroupIter=m_formGroups.elements(); frmGroupIter.hasMoreElements();)
		{
			FormGroup fg = (FormGroup)frmGroupIter.nextElement();
			if (fg.hasFormDef(formID))
			{
				fd = fg.getFormDefByID(formID);
				break;
			}
		}
		return fd;
	}
	
	public FormGroup newFormGroup()
	{
		return new MicroFormGroup2();
	}
	
	//not supported in Micro Edition
	public void setFormGroup(FormGroup formGroup) throws IOException
	{
		throw new RuntimeException("setFormGroup() is not supported");
	}
	
	/**
	 * Registers the group in all three collections, which only exist after open; a null alias
	 * fails at toUpperCase after the group is already in the Vector.
	 */
	public void appendFormGroup(FormGroup formGroup) throws IOException
	{
		m_formGroups.addElement(formGroup);
		m_formGroupAliasHash.put(formGroup.getAlias().toUpperCase(), formGroup);
		m_formGroupIDHash.put(new Integer(formGroup.getFormGroupID()), formGroup);
	}

	/**
	 * Upper-cases the alias to match the key format; throws IOException, while findFormGroup
	 * returns null for the same miss.
	 */
	public FormGroup getFormGroupByAlias(String alias) throws IOException
	{		
		FormGroup fg = (FormGroup)m_formGroupAliasHash.get(alias.toUpperCase());
		if (fg == null)
			throw new IOException("Form Group " + alias + " not found.");
		return fg;
	}

	public FormGroup getFormGroup(int FGID) throws IOException
	{		
		FormGroup fg = (FormGroup)m_formGroupIDHash.get(new Integer(FGID));
		if (fg == null)
			throw new IOException("Form Group " + Integer.toString(FGID) + " not found.");
		return fg;
	}
	
	/**
	 * Order is 1-based: order 1 maps to elementAt(0), and 0, negatives or anything above the group
	 * count throw IOException.
	 */
	public FormGroup getFormGroupByOrder(int order) throws IOException
	{		
		FormGroup fg = (order >= 1 && order <= m_formGroups.size()) ? (FormGroup)m_formGroups.elementAt(order-1) : null;
		if (fg == null)
			throw new IOException("Form Group not found. Order " + Integer.toString(order) + " out of range.");
		return fg;
	}
	
	//not supported in Micro Edition
	public void removeFormGroup(FormGroup formGroup) throws IOException
	{
		throw new RuntimeException("removeFormGroup() is not supported");
	}

	/**
	 * Removes the persisted store only when it exists; the in-memory collections are left as they
	 * are.
	 */
	public void delete() throws IOException
	{
		if (MicroUtils.hasRecordStore(m_uiStoreName))
			MicroUtils.deleteRecordStore(m_uiStoreName);
	}
	
	public Enumeration getFormGroups() throws IOException
	{
		return m_formGroups.elements();
	}
	
	public boolean hasFormGroup(int FGID) throws IOException
	{
		return m_formGroupIDHash.containsKey(new Integer(FGID));
	}

	public boolean hasFormGroup(String alias) throws IOException
	{
		return m_formGroupAliasHash.containsKey(alias.toUpperCase());
	}

	public FormGroup findFormGroup(String alias) throws IOException
	{
		return (FormGroup)m_formGroupAliasHash.get(alias.toUpperCase());		
	}
	
	public FormGroup findFormGroup(int FGID) throws IOException
	{
		return (FormGroup)m_formGroupIDHash.get(new Integer(FGID));		
	}
	
	public int getFormGroupCount()
	{
		return m_formGroups.size();
	}
	
	public Enumeration getLanguages() throws IOException
	{	
		return m_langs.elements();
	}
	
	public int getLanguageCount()
	{	
		return m_langs.size();
	}
	
	public void addLanguage(Language lang) throws IOException
	{
		m_langs.addElement(lang);
	}
	
	//not supported in Micro Edition
	public void deleteLanguage(Language lang) throws IOException
	{
		throw new RuntimeException("deleteLanguage is not supported");
	}
	
	/**
	 * Returns the first language flagged default; with none, it builds a default English language
	 * that is not added to m_langs, so getLanguageCount does not change.
	 */
	public Language getDefaultLanguage() throws IOException
	{
		Enumeration iter = getLanguages();
		while (iter.hasMoreElements())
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
	
	//not supported in Micro Edition
	public void setDefaultLanguage(Language lang) throws IOException
	{
		throw new RuntimeException("setDefaultLanguage() is not supported");
	}
		
	//not supported in Micro Edition
	public void deleteLanguages() throws IOException
	{
		throw new RuntimeException("deleteLanguages() is not supported");
	}

	
	/**
	 * Must run before any accessor; it replaces all collections, so reopening discards anything
	 * appended since the last open.
	 */
	public void open() throws IOException
	{
		RecordStore uiStore = null;
		RecordEnumeration iter = null;
		try
		{						
			m_formGroups=new Vector();
			m_formGroupAliasHash=new Hashtable();
			m_formGroupIDHash=new Hashtable();
			m_langs=new Vector();
			m_projectFiles=new Vector(); 
			
			// false means a missing store is not created; the resulting RecordStoreException
			// surfaces as IOException.
			uiStore = RecordStore.openRecordStore(m_uiStoreName, false);
			iter = uiStore.enumerateRecords(null, null, false);
			
			// Several records are the chunks written by save, copied back into one buffer in
			// enumeration order, so reassembly relies on the enumeration returning them in the
			// order save wrote them. The buffer is sized by getSize(), which the copy treats as at
			// least the total of all record lengths; bytes past totalCount stay zero.
			if (uiStore.getNumRecords()>1){
				byte[] mergedData = new byte[uiStore.getSize()];
				int totalCount = 0;
				int totalRecords = uiStore.getNumRecords();
				for (int i = 0; i<totalRecords; i++) 
				{
					byte[] chunkedData = iter.nextRecord();					
					System.arraycopy(chunkedData, 0, mergedData, totalCount, chunkedData.length);
					totalCount+=chunkedData.length;					
				}
				deserialize(new DataInputStream(new ByteArrayInputStream(mergedData)));
				System.gc();				
			}
			else
			{
				// A single record is deserialized directly, without the extra copy.
				deserialize(new DataInputStream(new ByteArrayInputStream(iter.nextRecord())));
			}
			
			// Released here and set to null so the finally block only cleans up when an exception
			// skipped these steps.
			iter.destroy();
			iter = null;
			uiStore.closeRecordStore();		
			uiStore = null;
		}
		catch (RecordStoreException ex)
		{
			throw new IOException ("Failed to open User Interface " + m_uiStoreName + ": " + ex.toString());
		}
		finally
		{
			if (iter != null)
				iter.destroy();
			if (uiStore != null)
			{
				// Close errors during cleanup are ignored so an exception already thrown is the
				// one that propagates.
				try { uiStore.closeRecordStore(); } catch (RecordStoreException e) { }
			}
		}
	}
	
	/**
	 * Empties and drops every collection; open must have run first, because each of them is
	 * dereferenced here.
	 */
	public void close() throws IOException
	{
		m_formGroupAliasHash.clear(); m_formGroupAliasHash=null;
		m_formGroupIDHash.clear(); m_formGroupIDHash=null;
		m_formGroups.removeAllElements(); m_formGroups=null;		
		m_langs.removeAllElements(); m_langs=null;
		m_projectFiles.removeAllElements(); m_projectFiles=null;
	}
	    
    public int getComponentID()
    {
    	return m_componentID;
    }

    public int getComponentType()
    {
    	return 3;
    }
    
    public void addProjectFile(ProjectFile file) throws IOException
    {
    	m_projectFiles.addElement(file);    	
    }
    
    /**
     * Exact, case-sensitive filename match; the first match wins and a miss returns null.
     */
    public ProjectFile findProjectFile(String name) throws IOException
    {
    	ProjectFile file = null;
    	for (Enumeration iter=m_projectFiles.elements(); iter.hasMoreElements();)
    	{
    		file = (ProjectFile)iter.nextElement();
    		if (file.getFilename().equals(name))
    			return file;
    	}
    	return null;
    }
    
    /**
     * First file with the given ID, or null when none has it.
     */
    public ProjectFile getProjectFile(int fileID) throws IOException
    {
    	ProjectFile file = null;
    	for (Enumeration iter=m_projectFiles.elements(); iter.hasMoreElements();)
    	{
    		file = (ProjectFile)iter.nextElement();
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
    
    //not supported in Micro Edition
    public void removeProjectFile(ProjectFile file) throws IOException
    {
		throw new RuntimeException("removeProjectFile() is not supported");
    }

    //not supported in Micro Edition
    public void removeAllProjectFiles() throws IOException
    {
		throw new RuntimeException("removeAllProjectFiles() is not supported");
    }
	
    /**
     * Splits data into chunks of at most ANDROID_CURSOR_MAXIMUM_BYTE. For 4,500,000 bytes the loop
     * writes two full chunks from offsets 0 and 2,000,000, and the tail writes the last 500,000
     * from offset 4,000,000. At exactly 4,000,000 the loop runs once and the tail is a full
     * 2,000,000-byte chunk; empty data writes one zero-length record.
     */
    public void save(byte[] data) throws IOException
    {
    	RecordStore uiStore = null;
    	RecordEnumeration iter = null;
    	try
		{						
			// true creates the store if absent, so the first save needs no earlier open.
			uiStore = RecordStore.openRecordStore(m_uiStoreName, true);		
			iter = uiStore.enumerateRecords(null, null, false);
			
			long remainingBytes = data.length;
			int chunkCount=0;
			
			// One buffer is reused for every full chunk, so only one 2,000,000-byte array is
			// allocated; each addRecord or setRecord call must take the bytes before the next copy
			// overwrites them.
			byte[] tempDataToStore = new byte[ANDROID_CURSOR_MAXIMUM_BYTE];
			while(remainingBytes > ANDROID_CURSOR_MAXIMUM_BYTE) {
				System.arraycopy(data, ANDROID_CURSOR_MAXIMUM_BYTE*(chunkCount), tempDataToStore, 0, ANDROID_CURSOR_MAXIMUM_BYTE);
				
				chunkCount+=1;				
				remainingBytes-=ANDROID_CURSOR_MAXIMUM_BYTE;
				
				// Existing records are overwritten in enumeration order with setRecord. Chunks
				// beyond them, or all chunks in a new store, are added.
				if (!iter.hasNextElement()){
					uiStore.addRecord(tempDataToStore, 0, ANDROID_CURSOR_MAXIMUM_BYTE);
				}
				else {
					uiStore.setRecord(iter.nextRecordId(), tempDataToStore, 0, ANDROID_CURSOR_MAXIMUM_BYTE);
				}
	      	}
			
			System.gc();
			
			// Holds what is left after the full chunks, between 0 and 2,000,000 bytes; the cast to
			// int holds because the value never exceeds data.length.
			byte[] tempLeftDataToStore = new byte[(int)remainingBytes];
			System.arraycopy(data, ANDROID_CURSOR_MAXIMUM_BYTE*(chunkCount), tempLeftDataToStore, 0, tempLeftDataToStore.length);
			
			if (!iter.hasNextElement()){
				uiStore.addRecord(tempLeftDataToStore, 0, tempLeftDataToStore.length);
			}
			else {
				uiStore.setRecord(iter.nextRecordId(), tempLeftDataToStore, 0, tempLeftDataToStore.length);
			}
			
			System.gc();
			
			iter.destroy();
			iter = null;
			uiStore.closeRecordStore();		
			uiStore = null;
		}						
		catch (Throwable ex)
		{
			throw new IOException ("Failed to save User Interface " + m_uiStoreName + ": " + ex.toString());
		}
		finally
		{
			if (iter != null)
				iter.destroy();
			if (uiStore != null)
			{
				try { uiStore.closeRecordStore(); } catch (RecordStoreException e) { }
			}
		}
    }
    
    public boolean exists()
    {
    	return MicroUtils.hasRecordStore(m_uiStoreName); 
    }
}
