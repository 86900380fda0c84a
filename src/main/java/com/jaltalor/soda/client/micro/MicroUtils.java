package com.jaltalor.soda.client.micro;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.common.BinarySerializable;
import com.jaltalor.soda.common.response.Response;

import de.belrovo.polish.android.midlet.MidletBridge;
import de.belrovo.polish.android.rms.RecordEnumeration;
import de.belrovo.polish.android.rms.RecordFilter;
import de.belrovo.polish.android.rms.RecordStore;
import de.belrovo.polish.android.rms.RecordStoreException;
import de.belrovo.polish.android.rms.RecordStoreNotFoundException;
import de.belrovo.polish.ui.Form;
import de.belrovo.polish.util.Locale;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Set of utility functions for SODA application
 */
public class MicroUtils {

	// audio sampling rates tried in order by getSupportedAudioSamplingRate
	private static int[] SAMPLING_RATE_ARRAY = {
	    11025,
	    16000,
	    22050,
	    44100};
			       

	/**
	 * Check fro null or empty string
	 * @param text
	 * @return
	 */
	public static boolean EmptyString(String text) {
		if (text == null || text.length() == 0)
			return true;

		return false;
	}

	/**
	 * Format string 
	 * @param text
	 * @param args
	 * @return
	 */
	public static String format(String text, Object[] args) {

		// Replaces each "%s" in order with the next argument, e.g. ("a %s b", {"X"}) gives "a X
		// b". text and args must not be null.
		StringBuffer result = new StringBuffer();
		int count = 0;
		int len = text.length();
		int last = 0;

		while (last < len) {
			int start = text.indexOf("%s", last);
			if (start >= 0) {
				result.append(text.substring(last, start));
				// Extra arguments are ignored. Placeholders beyond the arguments are dropped.
				if (count < args.length)
					result.append(args[count++]);
				last = start + 2;
			} else {
				// Text with no placeholder left, and no argument used yet, is returned unchanged.
				if (count == 0)
					return text;
				result.append(text.substring(last));
				break;
			}
		}
		return result.toString();
	}

	/**
	 * Get numeric value from string
	 * @param value
	 * @return
	 * @throws NumberFormatException
	 */
	public static String stringAsNumeric(String value) throws NumberFormatException {

		// Drops a zero fraction: "12.0" and "12.00" become "12", while "12.5" stays. "12." and
		// ".5" throw NumberFormatException, and "" is returned as is.
		if (value.length() != 0) {
			int n = value.indexOf(".");
			int num = Integer.parseInt(n >= 0 ? value.substring(0, n) : value);
			int decimal = 0;
			if (n >= 0) {
				decimal = Integer.parseInt(value.substring(n + 1));
			}
			if (decimal == 0)
				value = Integer.toString(num);
		}
		return value;
	}

	/**
	 * Format DateTime
	 * @param date
	 * @return
	 */
	public static String formatDateTime(Date date) {
		// Gives year-MM-dd HH:mm in the default time zone. Calendar.MONTH is zero-based, hence the
		// +1.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		StringBuffer buf = new StringBuffer();
		buf.append(c.get(Calendar.YEAR));
		buf.append('-');
		buf.append(padDateField(c.get(Calendar.MONTH) + 1));
		buf.append('-');
		buf.append(padDateField(c.get(Calendar.DAY_OF_MONTH)));
		buf.append(' ');
		buf.append(padDateField(c.get(Calendar.HOUR_OF_DAY)));
		buf.append(':');
		buf.append(padDateField(c.get(Calendar.MINUTE)));
		return buf.toString();
	}

	/**
	 * Format date
	 * @param num
	 * @return
	 */
	public static String padDateField(int num) {
		// Pads only single digits: 7 becomes "07", 12 stays "12".
		return ((num < 10) ? ("0" + num) : Integer.toString(num));
	}

	/**
	 * Get protocl from URL
	 * @param url
	 * @param def
	 * @return
	 */
	public static String getProtocol(String url, String def) {
		if (url != null) {
			int n = url.indexOf("://");
			if (n >= 0)
				def = url.substring(0, n);
		}

		return def;
	}

	/**
	 * Get host from URL
	 * @param url
	 * @return
	 */
	public static String getHost(String url) {

		if (url == null)
			return null;

		int n = url.indexOf("://");
		if (n >= 0) {

			int n2 = url.indexOf(":", n + 3);
			if (n2 >= 0)
				url = url.substring(n + 3, n2);
			else
				url = url.substring(n + 3);
		} else {

			int n3 = url.indexOf(":");
			if (n3 >= 0)
				url = url.substring(0, n3);
		}

		return url;
	}

	/**
	 * Get port from URL
	 * @param url
	 * @param def
	 * @return
	 */
	public static int getPort(String url, int def) {

		if (url == null)
			throw new IllegalArgumentException("Url cannot be null");

		int n = url.indexOf("://");
		if (n >= 0) {

			int n2 = url.indexOf(":", n + 2);
			if (n2 >= 0)
				def = Integer.parseInt(url.substring(n2 + 1));
		} else {

			int n3 = url.indexOf(":");
			if (n3 >= 0)
				def = Integer.parseInt(url.substring(n3 + 1));
		}

		return def;
	}

	/**
	 * Find record from record store using filter
	 * @param store
	 * @param filter
	 * @return
	 * @throws IOException
	 */
	public static int findRecord(RecordStore store, RecordFilter filter) throws IOException {
		try {
			// Returns the id of the first matching record, or -1 when none matches.
			RecordEnumeration enumerator = store.enumerateRecords(filter, null, false);
			int recordID = -1;
			if (enumerator.hasNextElement()) {
				recordID = enumerator.nextRecordId();
			}
			enumerator.destroy();
			return recordID;
		} catch (RecordStoreException rse) {
			throw new IOException("Error getting record by filter. Reason: " + rse.toString());
		}
	}

	/**
	 * Get record from record store using filter
	 * @param store
	 * @param filter
	 * @return
	 * @throws IOException
	 */
	public static byte[] getRecord(RecordStore store, RecordFilter filter) throws IOException {
		// When nothing matches, -1 is passed on. The store rejects it, and the error surfaces as
		// an IOException.
		return MicroUtils.getRecord(store, MicroUtils.findRecord(store, filter));
	}

	/**
	 * Get record from record store using record id
	 * @param store
	 * @param recordID
	 * @return
	 * @throws IOException
	 */
	public static byte[] getRecord(RecordStore store, int recordID) throws IOException {
		try {
			return store.getRecord(recordID);
		} catch (RecordStoreException rse) {
			throw new IOException("Error getting record by ID. Reason: " + rse.toString());
		}
	}

	/**
	 * Remove records from store using filter
	 * @param store
	 * @param filter
	 * @throws IOException
	 */
	public static void removeRecords(RecordStore store, RecordFilter filter) throws IOException {
		try {
			// With keepUpdated false, deleting records does not change the enumeration being
			// walked.
			RecordEnumeration records = store.enumerateRecords(filter, null, false);
			while (records.hasNextElement()) {
				store.deleteRecord(records.nextRecordId());
			}
			records.destroy();
		} catch (RecordStoreException rse) {
			throw new IOException("Error removing records. Reason: " + rse.toString());
		}
	}

	/**
	 * Remove record using record id
	 * @param store
	 * @param recordID
	 * @throws IOException
	 */
	public static void removeRecord(RecordStore store, int recordID) throws IOException {
		try {
			store.deleteRecord(recordID);
		} catch (RecordStoreException rse) {
			throw new IOException("Error removing record. Reason: " + rse.toString());
		}
	}

	/**
	 * Add record in record store
	 * @param store
	 * @param record
	 * @return
	 * @throws IOException
	 */
	public static int addRecord(RecordStore store, byte[] record) throws IOException {
		try {
			return store.addRecord(record, 0, record.length);
		} catch (RecordStoreException rse) {
			throw new IOException("Error adding record. Reason: " + rse.toString());
		}
	}

	/**
	 * Add record in record store
	 * @param store
	 * @param serializable
	 * @return
	 * @throws IOException
	 */
	public static int addRecord(RecordStore store, BinarySerializable serializable) throws IOException {
		try {
			// Records are always written with serialization version 2, the same as in setRecord.
			byte[] record = serialize(serializable, 2);
			return store.addRecord(record, 0, record.length);
		} catch (RecordStoreException rse) {
			throw new IOException("Error adding record. Reason: " + rse.toString());
		}
	}

	/**
	 * Update the record matching the filter, or add it if none matches
	 * @param store
	 * @param filter
	 * @param record
	 * @throws IOException
	 */
	public static void setRecord(RecordStore store, RecordFilter filter, byte[] record) throws IOException {

		// Updates the first matching record, or adds a new one when none matches.
		int index = findRecord(store, filter);
		if (index >= 0)
			updateRecord(store, index, record);
		else
			addRecord(store, record);
	}

	/**
	 * SetRecord
	 * @param store
	 * @param filter
	 * @param serializable
	 * @throws IOException
	 */
	public static void setRecord(RecordStore store, RecordFilter filter, BinarySerializable serializable) throws IOException {

		setRecord(store, filter, serialize(serializable, 2));

	}

	/**
	 * Update record
	 * @param store
	 * @param recordID
	 * @param record
	 * @throws IOException
	 */
	public static void updateRecord(RecordStore store, int recordID, byte[] record) throws IOException {
		try {
			store.setRecord(recordID, record, 0, record.length);
		} catch (RecordStoreException rse) {
			throw new IOException("Error updating record. Reason: " + rse.toString());
		}
	}

	/**
	 * Read the one record that a single-record store keeps. The store must exist.
	 * @param storeName
	 * @return the first record, or null when the store has none
	 * @throws RecordStoreException
	 */
	public static byte[] readRecord(String storeName) throws RecordStoreException {
		RecordStore store = RecordStore.openRecordStore(storeName, false);
		RecordEnumeration iter = null;
		try {
			iter = store.enumerateRecords(null, null, false);
			return iter.hasNextElement() ? iter.nextRecord() : null;
		} finally {
			if (iter != null)
				iter.destroy();
			store.closeRecordStore();
		}
	}

	/**
	 * Store data as the one record of a single-record store, overwriting the first existing
	 * record or adding one. The store is created when missing.
	 * @param storeName
	 * @param data
	 * @throws RecordStoreException
	 */
	public static void saveRecord(String storeName, byte[] data) throws RecordStoreException {
		RecordStore store = RecordStore.openRecordStore(storeName, true);
		RecordEnumeration iter = null;
		try {
			iter = store.enumerateRecords(null, null, false);
			if (iter.hasNextElement())
				store.setRecord(iter.nextRecordId(), data, 0, data.length);
			else
				store.addRecord(data, 0, data.length);
		} finally {
			if (iter != null)
				iter.destroy();
			store.closeRecordStore();
		}
	}

	/**
	 * Get count of record using filter
	 * @param store
	 * @param filter
	 * @return
	 * @throws IOException
	 */
	public static int getRecordCount(RecordStore store, RecordFilter filter) throws IOException {

		int numRecords = 0;
		try {

			// A null filter counts every record without building an enumeration.
			if (filter == null) {
				numRecords = store.getNumRecords();
			} else {
				RecordEnumeration records = store.enumerateRecords(filter, null, false);
				numRecords = records.numRecords();
				records.destroy();
			}
		} catch (RecordStoreException rse) {
			throw new IOException("Error getting record count. Reason: " + rse.toString());
		}

		return numRecords;
	}

	/**
	 * Delete record store
	 * @param name
	 * @throws IOException
	 */
	public static void deleteRecordStore(String name) throws IOException {
		try {
			// Checks existence first, so a missing store is not an error. A store that disappears
			// before the delete is ignored too.
			if (hasRecordStore(name)) {
				RecordStore.deleteRecordStore(name);
			}
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException rse) {
			throw new IOException("Error deleting record store " + name + " Reason: " + rse.toString());
		}
	}

	/**
	 * Search record store using name
	 * @param name
	 * @return
	 */
	public static boolean hasRecordStore(String name) {

		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; i < stores.length; i++) {
			// The name must match exactly, including case.
			if (stores[i].equals(name))
				return true;
		}

		return false;
	}

	public static byte[] serialize(BinarySerializable serializable, int version) throws IOException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		serializable.serialize(dos, version);

		return baos.toByteArray();
	}

	public static void deserialize(BinarySerializable serializable, byte[] record) throws IOException {

		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record));
		// No version is passed, so deserialize has to work out the format from the bytes alone.
		serializable.deserialize(dis);
	}

	public static boolean isAlphaNumericString(String value) {

		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Only ASCII letters and digits pass. An empty string returns true.
			if (!(c >= 97 && c <= 122) && !(c >= 65 && c <= 90) && !(c >= 48 && c <= 57))
				return false;
		}

		return true;
	}

	// type: 1 = date only, 2 = time only, 3 = date and time
	public static String formatDate(Date date, int type) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		StringBuffer buff = new StringBuffer();

		// The month is written as a localized name from getMonth, not as a number. A type outside
		// 1 to 3 gives "".
		if (type == 1 || type == 3) {

			buff.append(c.get(Calendar.YEAR));
			buff.append("-");

			int month = c.get(Calendar.MONTH) + 1;
			buff.append(getMonth(month));
			buff.append("-");

			int day = c.get(Calendar.DATE);
			if (day < 10)
				buff.append("0");
			buff.append(day);

			if (type == 3)
				buff.append(" ");
		}
		if (type == 2 || type == 3) {

			int hour = c.get(Calendar.HOUR_OF_DAY);
			if (hour < 10) {
				buff.append("0");
			}
			buff.append(hour);

			buff.append(":");
			int min = c.get(Calendar.MINUTE);
			if (min < 10) {
				buff.append("0");
			}
			buff.append(c.get(Calendar.MINUTE));
		}

		return buff.toString();
	}

	
	/**
	 * month is 1-based. Any other value gives "".
	 */
	public static String getMonth(int month) {
		String name = "";

		switch (month) {
		case 1:
			name = Locale.get(261);
			break;
		case 2:
			name = Locale.get(260);
			break;
		case 3:
			name = Locale.get(264);
			break;
		case 4:
			name = Locale.get(257);
			break;
		case 5:
			name = Locale.get(265);
			break;
		case 6:
			name = Locale.get(263);
			break;
		case 7:
			name = Locale.get(262);
			break;
		case 8:
			name = Locale.get(258);
			break;
		case 9:
			name = Locale.get(268);
			break;
		case 10:
			name = Locale.get(267);
			break;
		case 11:
			name = Locale.get(266);
			break;
		case 12:
			name = Locale.get(259);
			break;
		}

		return name;
	}

	
	 /**
	  * Compares by milliseconds and returns only -1, 0 or 1.
	  */
	 public static int compareTo(Date date, Date anotherDate) {
		 long thisTime = date.getTime();
		 long anotherTime = anotherDate.getTime();
		 return (thisTime<anotherTime ? -1 : (thisTime==anotherTime ? 0 : 1));
	
	 }
	 
	 // month is zero-based (0 = January)
	 public static int getNumberOfDaysInMonth(int month, int year) {
		 
		 int days = 0;
		 boolean isLeapYear; // this will be used for February

		 // A year divisible by 100 is a leap year only if it is also divisible by 400.
		 if (((year % 4 == 0) && !(year % 100 == 0))    || (year % 400 == 0))
			 isLeapYear = true;
		 else
		     isLeapYear = false;

		 switch (month) {
		 case 0:
		 case 2:
		 case 4:
		 case 6:
		 case 7:
		 case 9:
		 case 11:
			 days = 31; // all 31 days months come here
			 break;
		 case 3:
		 case 5:
		 case 8:
		 case 10:
			 days = 30;
			 break;
		 case 1:
			 if (isLeapYear)
				 days = 29;
			 else
				 days = 28;
			 break;
		 }

		 // A month outside 0 to 11 gives 0.
		 return days;
	 }

	 /**
	  * "/SODA/f.go" is appended as is, so serviceURL should not end in "/". Values are appended
	  * without URL encoding.
	  */
	 public static String getResponseFileURL(String serviceURL, Response response, SODAVar var) {
      StringBuffer b = new StringBuffer();
      
      	b.append(serviceURL);
		b.append("/SODA/f.go");

		b.append("?r=");
		b.append(response.getResponseID());

		b.append("&v=");
		b.append(var.getVariable().getVariableID());

   		b.append("&i=");
		b.append(var.getVariable().getIndex());
		
		b.append("&d=true");
		b.append("&backcheck=true");
		
		return b.toString();
	}

	 
	 
 public static double roundNumber(double num, int decimal) {
	
	 long p= 1;
	 for (int i = 0; i < decimal; i++)
	 {
		 p = p *10; 
	 }
	
     
	 // Rounds half up for positive values, e.g. (1.23456, 4) gives 1.2346. Negative values move
	 // toward zero. p * num + 0.5 must fit in an int, so with 4 decimals |num| must stay below
	 // about 214748.
	 return (double) (int) ((p * num) + 0.5) / p;

   

 } 
 
 
 /**
	 * @param context
	 *            the context from which the check for the intent has to be
	 *            done
	 * @param action
	 * @return boolean isIntentSafe indicates whether the specific intent is
	 *         available on the device
	 */
	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		// True when at least one activity resolves the action with the default category.
		return list.size() > 0;
	}
	
	
	/**
	 * The method reads the commands attached to the form and display/hide the menu
	 */
	public static void menuVisibilityController(AndroidMidlet midlet, Form form) {
		 MidletBridge bridge = (MidletBridge) midlet.getMidletBridge();
		 
         // The options menu is shown only when the form has at least one command.
         if (form.getCommands() != null && form.getCommands().length > 0)
         {
         	bridge.setShowOptionsMenu(true);
         }
         else
         {
         	bridge.setShowOptionsMenu(false);
         }
         
	}
	
	
	/**
	 * @param context
	 *            is the context where the connectivity Manager has to be raised
	 *            from
	 * @return boolean indicating whether the device is connected to the
	 *         Internet
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Any active network counts, whether or not it is connected.
		return activeNetworkInfo != null;
	}
	
	
	public static int getSupportedAudioSamplingRate(){

		 // Rates are tried from lowest to highest. The first one that can start and stop a mono
		 // 16-bit recording is returned, or 0 when none can.
		 for (int rate : SAMPLING_RATE_ARRAY) {
		  try {
		   int bufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
		     AudioFormat.ENCODING_PCM_16BIT);
		   AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, 
		     AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		   audioRecord.startRecording();
		   audioRecord.stop();
		   audioRecord.release();
		   System.out.println("Smapling Rate is supported: "+rate);
		   return rate;

		  } catch (Exception e) {
		   System.out.println("Smapling Rate is NOT supported: "+rate);
		   e.printStackTrace();
		  }
		 }
		 return 0;

		}
	
}
