/*
 * Forwards RecordStore calls to one static RecordStore held in m_store, with the same arguments,
 * results and checked exceptions. The static methods cover store-level work: opening, deleting and
 * listing stores. The instance methods cover record-level work: adding, reading, replacing,
 * deleting and enumerating records, managing listeners, and querying name, version, size and
 * modification time. Every call, static or instance, goes to the same m_store, so all callers
 * share one store object.
 */
package com.jaltalor.soda.client.micro;

import de.belrovo.polish.android.rms.InvalidRecordIDException;
import de.belrovo.polish.android.rms.RecordComparator;
import de.belrovo.polish.android.rms.RecordEnumeration;
import de.belrovo.polish.android.rms.RecordFilter;
import de.belrovo.polish.android.rms.RecordListener;
import de.belrovo.polish.android.rms.RecordStore;
import de.belrovo.polish.android.rms.RecordStoreException;
import de.belrovo.polish.android.rms.RecordStoreFullException;
import de.belrovo.polish.android.rms.RecordStoreNotFoundException;
import de.belrovo.polish.android.rms.RecordStoreNotOpenException;

/**
 * Wrapper around a shared <code>RecordStore</code>.
 */

public class MicroRecordStore  {
 	/**
 	 * The single store behind every method here, static or instance.
 	 */
 	private static RecordStore m_store = null;
	private static Mutex gMutex = null;
	
    /**
     * The private constructor means no instance can be created from outside this class.
     */
    private MicroRecordStore(){}

   
    public static void deleteRecordStore(java.lang.String recordStoreName) throws RecordStoreException,       RecordStoreNotFoundException   {
        m_store.deleteRecordStore(recordStoreName);    
    }


    
    public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary)
    throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException{

    	// Returns the RecordStore that RecordStore hands back, not a MicroRecordStore.
    	return m_store.openRecordStore(recordStoreName, createIfNecessary);
    		
    }

    
    public static RecordStore openRecordStore(String recordStoreName,boolean createIfNecessary,int authmode,boolean writable)
    throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException {

    		// The authmode and writable arguments are not passed on, so this opens exactly like
    		// the two-argument overload.
    		return m_store.openRecordStore(recordStoreName, createIfNecessary);
    }
    
    
    public static RecordStore openRecordStore(String recordStoreName, String vendorName,String suiteName)
    throws RecordStoreException, RecordStoreNotFoundException {
        // The vendor and suite names are not used; the call always passes true, so a missing store
        // is created.
        return m_store.openRecordStore(recordStoreName, true);
    }
    

    
    /**
     * Has an empty body, so m_store stays as it is.
     */
    public void closeRecordStore()
    throws RecordStoreNotOpenException, RecordStoreException    {
   }
    

    public static String[] listRecordStores() {
        return m_store.listRecordStores();
    }
    
   
    public String getName()
    throws RecordStoreNotOpenException    {
         return m_store.getName();   
    }
    
  
    public int getVersion()
    throws RecordStoreNotOpenException    {
    	 return m_store.getVersion();
    }
   

    public int getNumRecords()
    throws RecordStoreNotOpenException    {
    	 return m_store.getNumRecords();
   }
    
    
    public int getSize()
    throws RecordStoreNotOpenException    {
        return m_store.getSize();
    }
    
   
    public int getSizeAvailable()
    throws RecordStoreNotOpenException    {
    	return m_store.getSizeAvailable();
    }
    
 
    public long getLastModified()
    throws RecordStoreNotOpenException    {
    	 return m_store.getLastModified(); 
    }
  
   
    public void addRecordListener(RecordListener listener)    {
      m_store.addRecordListener(listener);
    }
    
 
    public void removeRecordListener(RecordListener listener)    {
    	m_store.removeRecordListener(listener);	
    }
    

    public int getNextRecordID()
    throws RecordStoreNotOpenException, RecordStoreException     {
        return m_store.getNextRecordID();
     }
    

    public int addRecord(byte[] data, int offset, int numBytes)
    throws RecordStoreNotOpenException, RecordStoreException, RecordStoreFullException    {
      // Returns the new record's ID as given by the store.
      return m_store.addRecord(data, offset, numBytes);
     
    }
    
    
    public void deleteRecord(int recordId)      throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException    {
       m_store.deleteRecord(recordId);
    }
    
   
    public int getRecord(int recordId, byte[] buffer, int offset)
    throws RecordStoreNotOpenException,InvalidRecordIDException, RecordStoreException    {
        // Copies the record into buffer starting at offset and returns the count that getRecord
        // reports.
        return m_store.getRecord(recordId, buffer, offset);
     }
 
    public byte[] getRecord(int recordId) throws RecordStoreNotOpenException,
               InvalidRecordIDException,
               RecordStoreException    {
    	  return m_store.getRecord(recordId);
           
    }
    
  
    public void setRecord(int recordId, byte[] newData, int offset, int numBytes)
    throws RecordStoreNotOpenException, InvalidRecordIDException,   RecordStoreException, RecordStoreFullException    {
      m_store.setRecord(recordId, newData, offset, numBytes);
    }
     
   
    public RecordEnumeration enumerateRecords(RecordFilter filter, RecordComparator comparator,boolean keepUpdated)
    	    throws RecordStoreNotOpenException     {
    	    // filter and comparator may be passed as given. keepUpdated decides whether the
    	    // enumeration follows later changes to the store.
    	    return m_store.enumerateRecords(filter, comparator, keepUpdated);
     }
}
