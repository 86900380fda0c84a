/*
 * Persists the client's settings and survey responses in two record stores, a settings store and a
 * response store, and hands out project components, variables and form stacks. In the settings
 * store each record starts with its setting name as a UTF string, followed by a string, an int or
 * a serialized object. Filter classes find a record by decoding each candidate until one matches:
 * settings by name, responses by ID, by project and client ID, or by query and task. open() must
 * run first, because it opens both stores and caches credentials, sync flags, the locale and other
 * values in fields that the getters return. The setters write the store first and then the field.
 * updateVersion1Data upgrades older stored layouts, and deleteAllData wipes every record store and
 * reopens.
 */
package com.jaltalor.soda.client.micro;

import android.os.Build;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientContextAware;
import com.jaltalor.soda.client.ClientDevice;
import com.jaltalor.soda.client.ClientFileConnection;
import com.jaltalor.soda.client.ClientLogEvent;
import com.jaltalor.soda.client.ClientLogger;
import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.common.BinarySerializable;
import com.jaltalor.soda.common.GeneralConstants;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.Message;
import com.jaltalor.soda.common.MessageList;
import com.jaltalor.soda.common.MessageQuery;
import com.jaltalor.soda.common.ResponseQuery;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.TaskList;
import com.jaltalor.soda.common.TaskQuery;
import com.jaltalor.soda.common.project.Categories;
import com.jaltalor.soda.common.project.ProjectComponent;
import com.jaltalor.soda.common.project.ProjectFile;
import com.jaltalor.soda.common.project.ProjectRevision;
import com.jaltalor.soda.common.project.UserInterface;
import com.jaltalor.soda.common.project.VariableDefinitions;
import com.jaltalor.soda.common.response.FormStack;
import com.jaltalor.soda.common.response.FormStackRec;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.ResponseList;
import com.jaltalor.soda.common.response.Variable;
import com.jaltalor.soda.common.response.Variables;
import com.jaltalor.soda.micro.project.MicroCategories;
import com.jaltalor.soda.micro.project.MicroCategories2;
import com.jaltalor.soda.micro.project.MicroUserInterface;
import com.jaltalor.soda.micro.project.MicroUserInterface2;
import com.jaltalor.soda.micro.project.MicroVariableDefinitions;
import com.jaltalor.soda.micro.project.MicroVariableDefinitions2;
import com.jaltalor.soda.micro.response.MicroFlushFormStack;
import com.jaltalor.soda.micro.response.MicroFlushVariables;
import com.jaltalor.soda.micro.response.MicroFormStack;
import com.jaltalor.soda.micro.response.MicroVariables;

import de.belrovo.polish.android.io.Connector;
import de.belrovo.polish.android.io.file.FileConnection;
import de.belrovo.polish.android.midlet.MIDlet;
import de.belrovo.polish.android.rms.RecordEnumeration;
import de.belrovo.polish.android.rms.RecordFilter;
import de.belrovo.polish.android.rms.RecordStore;
import de.belrovo.polish.android.rms.RecordStoreException;
import de.belrovo.polish.ui.AlertType;
import de.belrovo.polish.ui.Display;
import de.belrovo.polish.util.Locale;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Record-store device for the client; it gets the data source, the GUI and the MIDlet through the
 * client context it was built with.
 */
public class MicroClientDevice extends ClientContextAware implements ClientDevice {

	/**
	 * Name of the record store of old response file references; migrateResponseFile reads it, and
	 * updateVersion1Data deletes it after the responses are moved.
	 */
	private final static String RESPONSE_FILE_REFERENCE_STORE = "SODA-RESPONSE-FILE-REFERNCES";
	/**
	 * Name of the record store of old project file references, deleted at the end of the version 1
	 * migration.
	 */
	private final static String PROJECT_FILE_REFERENCE_STORE = "SODA-PROJECT-FILE-REFERNCES";
	/**
	 * Name of an older file record store that the version 1 migration deletes if present.
	 */
	private final static String FILE_STORE = "SODA-FILES";

	/**
	 * Holds one record per named setting, plus the task list, message boxes, sync log, queries and
	 * project component list.
	 */
	private final static String SETTING_STORE = "SODA-SETTINGS";
	/**
	 * Holds one serialized Response per record, keyed in practice by the pair of project ID and
	 * client ID.
	 */
	private final static String RESPONSE_STORE = "SODA-RESPONSES";

	/**
	 * Null until open() succeeds; every setting lookup goes through this handle.
	 */
	private RecordStore m_settingsStore;
	private RecordStore m_responseStore;

	/**
	 * Cached copies of stored settings, loaded in open() and kept in step by the matching setters.
	 */
	private int m_autoSync;
	private int m_verboseSync;
	private String m_username;
	private String m_password;
	private String m_proxyUser;
	private String m_proxyPassword;
	private String m_serviceURL;
	private String m_deviceCert;
	private int m_licenseAcceptance;
	private int m_uploadResponseFiles;
	/**
	 * Credentials from the last load, restored by revertUsernameAndPassword; they start empty and
	 * are only replaced by non-null stored values in open().
	 */
	private String m_previous_username = "";
	private String m_previous_password = "";
	private String m_appLang = null;
	private int _demoTaskID = 0;
	private boolean _isAnon = false;
	private boolean _locked = false;
	private String _lockPassword = null;
	/**
	 * Mirrors the stored migration flag, so checkMigrateOldFiles runs the file migration only once
	 * per device.
	 */
	private boolean isMigrated = false;

	/**
	 * Zero or negative means no rate has been detected yet, which makes open() call
	 * configureAudioRecorder.
	 */
	private int m_audioSamplingRate = 0;

	/**
	 * Static, so shared by every instance; getTaskResponses resets it to zero and then counts the
	 * records in one call that fail to deserialize.
	 */
	public static int taskResponsesCorrupted = 0;

	public MicroClientDevice(ClientContext c) {
		super(c);
	}

	/**
	 * Seeds a string setting from an application property, but only when the store has no value
	 * yet, so a value the user already saved is never overwritten. If the property is absent
	 * nothing is written.
	 */
	private void updateStringSettingFromJAD(String setting) throws IOException {
		if (hasSetting(setting) == false) {
			String value = getApplicationProperty(setting);
			if (value != null) {
				updateSetting(setting, value);
			}
		}
	}

	/**
	 * Same as the string variant, but the property is parsed as a decimal int; a non-numeric
	 * property throws NumberFormatException out of this method.
	 */
	private void updateIntSettingFromJAD(String setting) throws IOException {
		if (hasSetting(setting) == false) {
			String value = getApplicationProperty(setting);
			if (value != null) {
				updateSetting(setting, Integer.parseInt(value));
			}
		}
	}

	/**
	 * Opens client device
	 * 
	 */
	public void open() throws IOException {
		// Both stores are opened with create set to true, so a first run or a run after
		// deleteAllData gets empty stores instead of an error.
		System.err.println("Opening settings and response stores.");
		try {
			// The store exception is wrapped in an IOException so callers deal with a single
			// failure type.
			m_settingsStore = RecordStore.openRecordStore(SETTING_STORE, true);
		} catch (RecordStoreException rse) {
			throw new IOException("Failed to open settings store: "
					+ rse.toString());
		}
		try {
			m_responseStore = RecordStore.openRecordStore(RESPONSE_STORE, true);
		} catch (RecordStoreException rse) {
			throw new IOException("Failed to open response store: "
					+ rse.toString());
		}
		// The settings below can only be read once the settings store is open; getSetting hides
		// read errors and falls back to the default.
		System.err.println("Stores opened.");

		// Load the settings from the store
		m_username = getSetting("SODA-USERNAME", null);

		// Only a non-null stored name replaces the empty previous value, so a revert after a fresh
		// install restores empty strings.
		if (m_username != null)
			m_previous_username = m_username;

		m_password = getSetting("SODA-PASSWORD", null);

		if (m_password != null)
			m_previous_password = m_password;

		m_proxyUser = getSetting("SODA-PROXYUSERNAME", null);
		m_proxyPassword = getSetting("SODA-PROXYPASSWORD", null);

		m_serviceURL = getSetting("SODA-SERVERURL",
				"https://service.example");

		m_appLang = getSetting("SODA_SETTING_SELECTED_LOCALE", null);
		m_deviceCert = getSetting("SODA_SETTING_DEVICE_CERTIFICATE",
				null);
		// Auto sync defaults to 1 and verbose sync logging to 0 when they were never stored.
		m_autoSync = getSetting("SODA-AUTOSYNC", 1);
		m_verboseSync = getSetting("SODA_SETTING_VERBOSE_SYNC_LOG", 0);
		m_uploadResponseFiles = getSetting("SODA_SETTING_UPLOAD_RESPONSE_FILES",
				1);
		m_licenseAcceptance = getSetting("SODA_SETTING_LICENSE_AGREEMENT", 0);
		_demoTaskID = getSetting("SODA_SETTINGS_DEMO_TASKID", 0);
		// Boolean flags are stored as ints, and only the value 1 counts as true.
		_isAnon = getSetting("SODA_SETTINGS_IS_ANON", 0) == 1;
		_locked = getSetting("SODA_SETTINGS_IS_LOCKED", 0) == 1;
		_lockPassword = getSetting("SODA_SETTINGS_LOCKED_PASSWORD",
				null);

		isMigrated = getSetting(
				"SODA_SETTINGS_MIGRATE_PROJECT_FILES", 0) == 1;

		m_audioSamplingRate = getSetting(
				"SODA_SETTINGS_AUDIO_RECORD_SAMPLING_RATE", 0);

		// When no positive rate is stored, the rate is detected now and saved, so later opens skip
		// the detection.
		if (m_audioSamplingRate <= 0)
			configureAudioRecorder();

		System.err.println("Settings loaded.");

		// The translation resource path is built from the locale code; for example a stored code
		// of fre loads /fre.loc, and no stored code loads /eng.loc.
		if (m_appLang == null) {
			Locale.loadTranslations("/eng.loc");
		} else {
			Locale.loadTranslations("/" + m_appLang + ".loc");
		}
		System.err.println("Locale loaded.");
	}

	/**
	 * Closes client device
	 * 
	 */
	public void close() throws IOException {
		// The response store is closed before the settings store; if closing it throws, the
		// settings store stays open in this call and the failure comes back as an IOException.
		try {
			if (m_responseStore != null) {
				m_responseStore.closeRecordStore();
			}
			if (m_settingsStore != null) {
				m_settingsStore.closeRecordStore();
			}
		} catch (RecordStoreException rse) {
			throw new IOException("Failed to close client device: "
					+ rse.toString());
		}
	}

	/**
	 * Returns the stored root directory, or null if none was saved.
	 */
	public String getStoredRoot() {
		return getSetting("SODA_SETTINGS_ROOT_DIR", null);
	}

	/**
	 * A write failure is only printed, so the caller can't tell whether the root was saved.
	 */
	public void setStoredRoot(String rootdir) {

		try {
			updateSetting("SODA_SETTINGS_ROOT_DIR", rootdir);
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}
	
	public int getSupportedSamplingRate()
	{
		return m_audioSamplingRate;
	}

	/**
	 * Detects a supported rate through MicroUtils, caches it and persists it; IO and number format
	 * failures are printed, and the detected value stays in the field.
	 */
	public void configureAudioRecorder() {
		try {
			m_audioSamplingRate = MicroUtils.getSupportedAudioSamplingRate();
			updateSetting("SODA_SETTINGS_AUDIO_RECORD_SAMPLING_RATE",
					m_audioSamplingRate);
		} catch (IOException ie) {
			ie.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the data source's project and response file migrations once. The persisted flag is set
	 * only after both calls and the settings write succeed, so an IOException leaves it false and
	 * the next call tries again.
	 */
	public void checkMigrateOldFiles() {
		if(isMigrated == false) {
			System.out.print("Project file migration has not been done! - Process Migration\n");
			try {
				getClientContext().getClientDataSource()
						.migrateOldProjectFiles();
				getClientContext().getClientDataSource()
						.migrateOldResponseFiles();

				updateSetting("SODA_SETTINGS_MIGRATE_PROJECT_FILES", 1);
				isMigrated = true;
			} catch (IOException ie) {
				ie.printStackTrace();
			}
		} else {
			System.out.print("Project file migration has been done\n");
		}
	}

	/**
	 * Renames settings
	 * 
	 * @param fromName
	 *            old setting name
	 * @param toName
	 *            new setting name
	 */
	public void renameSetting(String fromName, String toName)
			throws IOException {
		// Looks the source record up by name; a negative result means the setting is absent and
		// nothing happens.
		int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter(
				fromName));
		if (index >= 0) {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					MicroUtils.getRecord(m_settingsStore, index)));
			// Skip the old name and read setting
			String name = dis.readUTF();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(toName);
			// The rest of the record is copied as is behind the new name; available() on the
			// in-memory stream gives the remaining byte count.
			GeneralUtils.copyBytesFromStream(dis, baos, dis.available());
			// If a record under the new name already exists it is overwritten, otherwise a new
			// record is added.
			index = MicroUtils.findRecord(m_settingsStore, new SettingFilter(
					toName));
			if (index >= 0) {
				MicroUtils.updateRecord(m_settingsStore, index,
						baos.toByteArray());
			} else {
				MicroUtils.addRecord(m_settingsStore, baos.toByteArray());
			}
		}
	}

	/**
	 * Returns an empty list when no task list was stored, so callers need no null check.
	 */
	public TaskList getTasks() throws IOException {
		TaskList tasks = new TaskList();
		int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter(
				"SODA_SETTING_TASKLIST"));
		if (index >= 0) {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					MicroUtils.getRecord(m_settingsStore, index)));
			// Skips the leading setting name before the list is deserialized.
			String name = dis.readUTF();
			tasks.deserialize(dis);
		}
		return tasks;
	}

	/**
	 * Writes the record as the setting name followed by the list serialized at version 2, then
	 * updates the existing record or adds one.
	 */
	public void saveTasks(TaskList tasks) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeUTF("SODA_SETTING_TASKLIST");
		tasks.serialize(dos, 2);
		int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter(
				"SODA_SETTING_TASKLIST"));
		if (index >= 0) {
			MicroUtils.updateRecord(m_settingsStore, index, baos.toByteArray());
		} else {
			MicroUtils.addRecord(m_settingsStore, baos.toByteArray());
		}
	}

	/**
	 * Record layout: the setting name, an int event count, then each event serialized at version
	 * 1; getSyncLog reads the same layout back.
	 */
	public void saveSyncLog(Vector syncLog) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeUTF("SODA_SETTING_SYNC_LOG");
		dos.writeInt(syncLog.size());
		Enumeration iter = syncLog.elements();
		while (iter.hasMoreElements()) {
			ClientLogEvent event = (ClientLogEvent) iter.nextElement();
			event.serialize(dos, 1);
		}
		int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter(
				"SODA_SETTING_SYNC_LOG"));
		if (index >= 0) {
			MicroUtils.updateRecord(m_settingsStore, index, baos.toByteArray());
		} else {
			MicroUtils.addRecord(m_settingsStore, baos.toByteArray());
		}
	}

	/**
	 * Unlike the message and task getters, this returns null rather than an empty Vector when no
	 * sync log was ever saved.
	 */
	public Vector getSyncLog() throws IOException {
		int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter(
				"SODA_SETTING_SYNC_LOG"));
		if (index >= 0) {
			Vector syncLog = new Vector();
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					MicroUtils.getRecord(m_settingsStore, index)));
			String name = dis.readUTF();
			// The stored count drives the loop, so the events are read back in the order they were
			// saved.
			int num = dis.readInt();
			for (int i = 0; i < num; i++) {
				ClientLogEvent event = new ClientLogEvent();
				event.deserialize(dis);
				syncLog.addElement(event);
			}
			return syncLog;
		} else {
			return null;
		}
	}

	/**
	 * The three message boxes each live in their own named record; a box that was never saved
	 * reads as an empty MessageList.
	 */
	public MessageList getMessagesOutbox() throws IOException {
		MessageList messages = new MessageList();
		int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter(
				"SODA_SETTING_OUTBOX"));
		if (index >= 0) {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					MicroUtils.getRecord(m_settingsStore, index)));
			String name = dis.readUTF();
			messages.deserialize(dis);
		}
		return messages;
	}

	/**
	 * Replaces the whole outbox record with the given list serialized at version 2.
	 */
	public void saveMessagesOutbox(MessageList messages) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeUTF("SODA_SETTING_OUTBOX");
		messages.serialize(dos, 2);
		int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter(
				"SODA_SETTING_OUTBOX"));
		if (index >= 0) {
			MicroUtils.updateRecord(m_settingsStore, index, baos.toByteArray());
		} else {
			MicroUtils.addRecord(m_settingsStore, baos.toByteArray());
		}
	}

	public MessageList getMessagesInbox() throws IOException {
		MessageList messages = new MessageList();
		int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter(
				"SODA_SETTING_INBOX"));
		if (index >= 0) {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					MicroUtils.getRecord(m_settingsStore, index)));
			String name = dis.readUTF();
			messages.deserialize(dis);
		}
		return messages;
	}

	/**
	 * Replaces the whole inbox record; getUnreadMessageCount reads it back.
	 */
	public void saveMessagesInbox(MessageList messages) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeUTF("SODA_SETTING_INBOX");
		messages.serialize(dos, 2);
		int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter(
				"SODA_SETTING_INBOX"));
		if (index >= 0) {
			MicroUtils.updateRecord(m_settingsStore, index, baos.toByteArray());
		} else {
			MicroUtils.addRecord(m_settingsStore, baos.toByteArray());
		}
	}

	public MessageList getMessagesSentbox() throws IOException {
		MessageList messages = new MessageList();
		int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter(
				"SODA_SETTING_SENTBOX"));
		if (index >= 0) {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					MicroUtils.getRecord(m_settingsStore, index)));
			String name = dis.readUTF();
			messages.deserialize(dis);
		}
		return messages;
	}

	/**
	 * Replaces the whole sent box record with the given list.
	 */
	public void saveMessagesSentbox(MessageList messages) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeUTF("SODA_SETTING_SENTBOX");
		messages.serialize(dos, 2);
		int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter(
				"SODA_SETTING_SENTBOX"));
		if (index >= 0) {
			MicroUtils.updateRecord(m_settingsStore, index, baos.toByteArray());
		} else {
			MicroUtils.addRecord(m_settingsStore, baos.toByteArray());
		}
	}

	/**
	 * Counts the inbox messages whose status equals 0; this loads and decodes the whole inbox on
	 * each call.
	 */
	public int getUnreadMessageCount() throws IOException {
		MessageList inbox = getMessagesInbox();
		int unReadMessages = 0;
		Enumeration iter = inbox.getMessages();
		while (iter.hasMoreElements()) {
			Message m = (Message) iter.nextElement();
			if (m.getStatus() == 0) {
				unReadMessages++;
			}
		}
		return unReadMessages;
	}

	/**
	 * Counts every message in the outbox, whatever its status.
	 */
	public int getUnsentMessageCount() throws IOException {
		MessageList outbox = getMessagesOutbox();
		return outbox.getNumMessages();
	}

	/**
	 * Wraps the revision's variables component ID in a new MicroVariableDefinitions2; nothing is
	 * opened or checked here.
	 */
	public VariableDefinitions getVariableDefinitions(ProjectRevision revision) {
		return new MicroVariableDefinitions2(
				revision.getVariablesComponentID());
	}

	public Categories getCategories(ProjectRevision revision) {
		return new MicroCategories2(
				revision.getCategoriesComponentID());
	}

	public UserInterface getUserInterface(ProjectRevision revision) {
		return new MicroUserInterface2(
				revision.getUserInterfaceComponentID());
	}

	/**
	 * Every record in the response store is decoded by ResponseQueryFilter, and each match is
	 * decoded again here to build the list. Any failure, including a store error, is rethrown as
	 * an IOException that carries only the message text.
	 */
	public ResponseList getResponses(ResponseQuery query) throws IOException {
		try {
			ResponseList responses = new ResponseList();
			RecordEnumeration iter = m_responseStore.enumerateRecords(
					new ResponseQueryFilter(query), null, false);
			while (iter.hasNextElement()) {
				Response response = new Response();
				MicroUtils.deserialize(response, iter.nextRecord());
				responses.addResponse(response);
			}
			// Releases the enumeration before returning; on the exception path it is not released.
			iter.destroy();
			return responses;
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
	}

	/**
	 * A linear scan that decodes each response until the ID matches.
	 */
	public boolean hasResponse(int responseID) throws IOException {
		return MicroUtils.findRecord(m_responseStore, new ResponseIDFilter(
				responseID)) >= 0;
	}

	/**
	 * Per-project counter, incremented and saved before it is returned; for project 7 with no
	 * stored count this saves and returns 1 under SODA_SETTING_RESPONSE_COUNT_7.
	 */
	public int getNextProjectResponseNum(int projectID) throws IOException {
		String setting = "SODA_SETTING_RESPONSE_COUNT_" + projectID;
		int count = getSetting(setting, 0);
		count++;
		updateSetting(setting, count);
		return count;
	}

	/**
	 * Counts downward from 0, so the first call returns -1, the next -2, and so on; the value is
	 * saved before it is returned.
	 */
	public int getNextMessageID() throws IOException {
		String setting = "SODA_SETTINGS_CURRENT_MESSAGEID";
		int count = getSetting(setting, 0);
		count--;
		updateSetting(setting, count);
		return count;
	}

	public String getQuitPassword(int projectID) throws IOException {
		String setting = "SODA_SETTING_PROJECT_QUIT_PASSWORD_" + projectID;
		return getSetting(setting, null);
	}

	/**
	 * A null or empty password removes the setting, so getQuitPassword then returns null.
	 */
	public void setQuitPassword(int projectID, String password)
			throws IOException {
		String setting = "SODA_SETTING_PROJECT_QUIT_PASSWORD_" + projectID;
		if ((password == null) || (password.length() == 0)) {
			removeSetting(setting);
		} else {
			updateSetting(setting, password);
		}
	}

	/**
	 * Record layout: the setting name, an int count, then an (ID, type) int pair per component.
	 * Type 1 rebuilds a MicroVariableDefinitions2, 2 a MicroCategories2 and 3 a
	 * MicroUserInterface2, and any other type is skipped. For example, pairs (5,1) and (9,3) give
	 * two components with IDs 5 and 9.
	 */
	public Vector getProjectComponents() throws IOException {
		Vector components = new Vector();
		int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter(
				"SODA_SETTING_PROJECT_COMPONENTS"));
		if (index >= 0) {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					MicroUtils.getRecord(m_settingsStore, index)));
			String name = dis.readUTF();
			int size = dis.readInt();
			for (int i = 0; i < size; i++) {
				int componentID = dis.readInt();
				int componentType = dis.readInt();
				ProjectComponent component = null;
				switch (componentType) {
				case 1:
					component = new MicroVariableDefinitions2(componentID);
					break;
				case 2:
					component = new MicroCategories2(componentID);
					break;
				case 3:
					component = new MicroUserInterface2(componentID);
					break;
				}
				if (component != null) {
					components.addElement(component);
				}
			}
		}
		return components;
	}

	/**
	 * Read, append and write back; no duplicate check is made, so adding the same ID twice stores
	 * two entries.
	 */
	public void addProjectComponent(ProjectComponent component)
			throws IOException {
		Vector components = getProjectComponents();
		components.addElement(component);
		setProjectComponents(components);
	}

	/**
	 * Removes every entry with the same component ID, not just the first.
	 */
	public void removeProjectComponent(ProjectComponent component)
			throws IOException {
		Vector components = getProjectComponents();
		for (int i = 0; i < components.size(); i++) {
			ProjectComponent deviceComponent = (ProjectComponent) components
					.elementAt(i);
			if (deviceComponent.getComponentID() == component.getComponentID()) {
				// Stepping i back after a removal makes the next pass look at the element that
				// moved into this slot; with IDs [4,4,6] and ID 4 given, both 4s are dropped.
				components.removeElementAt(i--);
			}
		}
		setProjectComponents(components);
	}

	/**
	 * Writes the layout that getProjectComponents reads, through MicroUtils.setRecord keyed by the
	 * same setting name filter.
	 */
	private void setProjectComponents(Vector components) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeUTF("SODA_SETTING_PROJECT_COMPONENTS");
		dos.writeInt(components.size());
		Enumeration iter = components.elements();
		while (iter.hasMoreElements()) {
			ProjectComponent component = (ProjectComponent) iter.nextElement();
			dos.writeInt(component.getComponentID());
			dos.writeInt(component.getComponentType());
		}
		dos.flush();
		MicroUtils.setRecord(m_settingsStore, new SettingFilter(
				"SODA_SETTING_PROJECT_COMPONENTS"), baos.toByteArray());
	}

	/**
	 * The casts in these component methods need the MicroVariableDefinitions2, MicroCategories2
	 * and MicroUserInterface2 types that the getters create; any other implementation throws
	 * ClassCastException.
	 */
	public boolean hasVariableDefinitions(VariableDefinitions varDefs)
			throws IOException {
		MicroVariableDefinitions2 varDefs2 = (MicroVariableDefinitions2) varDefs;
		return varDefs2.exists();
	}

	public void openVariableDefinitions(VariableDefinitions varDefs)
			throws IOException {
		MicroVariableDefinitions2 varDefs2 = (MicroVariableDefinitions2) varDefs;
		varDefs2.open();
	}

	public void closeVariableDefinitions(VariableDefinitions varDefs)
			throws IOException {
		MicroVariableDefinitions2 varDefs2 = (MicroVariableDefinitions2) varDefs;
		varDefs2.close();
	}

	/**
	 * Deletes the component's data and then drops its entry from the stored component list, so the
	 * list no longer names it.
	 */
	public void deleteVariableDefinitions(VariableDefinitions varDefs)
			throws IOException {
		MicroVariableDefinitions2 varDefs2 = (MicroVariableDefinitions2) varDefs;
		varDefs2.delete();
		removeProjectComponent(varDefs2);
	}

	public boolean hasCategories(Categories cats) throws IOException {
		MicroCategories2 cats2 = (MicroCategories2) cats;
		return cats2.exists();
	}

	public void openCategories(Categories categories) throws IOException {
		MicroCategories2 cats2 = (MicroCategories2) categories;
		cats2.open();
	}

	public void closeCategories(Categories categories) throws IOException {
		MicroCategories2 cats2 = (MicroCategories2) categories;
		cats2.close();
	}

	/**
	 * Same two steps as for variable definitions: the data first, then the list entry.
	 */
	public void deleteCategories(Categories categories) throws IOException {
		MicroCategories2 cats2 = (MicroCategories2) categories;
		cats2.delete();
		removeProjectComponent(cats2);
	}

	public boolean hasUserInterface(UserInterface ui) throws IOException {
		MicroUserInterface2 ui2 = (MicroUserInterface2) ui;
		return ui2.exists();
	}

	public void openUserInterface(UserInterface ui) throws IOException {
		MicroUserInterface2 ui2 = (MicroUserInterface2) ui;
		ui2.open();
	}

	public void closeUserInterface(UserInterface ui) throws IOException {
		MicroUserInterface2 ui2 = (MicroUserInterface2) ui;
		ui2.close();
	}

	/**
	 * Same two steps: the user interface data, then its entry in the component list.
	 */
	public void deleteUserInterface(UserInterface ui) throws IOException {
		MicroUserInterface2 ui2 = (MicroUserInterface2) ui;
		ui2.delete();
		removeProjectComponent(ui2);
	}

	/**
	 * Returns a MicroFlushVariables bound to the response; the open, close, delete and flush
	 * methods below cast back to that type.
	 */
	public Variables getVariables(Response response) throws IOException {
		return new MicroFlushVariables(response);
	}

	/**
	 * The create flag is passed through to the variables object unchanged.
	 */
	public void openVariables(Variables variables, boolean create)
			throws IOException {
		MicroFlushVariables flushVars = (MicroFlushVariables) variables;
		flushVars.open(create);
	}

	public void closeVariables(Variables variables) throws IOException {
		MicroFlushVariables flushVars = (MicroFlushVariables) variables;
		flushVars.close();
	}

	public void deleteVariables(Variables variables) throws IOException {
		MicroFlushVariables flushVars = (MicroFlushVariables) variables;
		flushVars.delete();
	}

	public void flushVariables(Variables variables) throws IOException {
		MicroFlushVariables flushVars = (MicroFlushVariables) variables;
		flushVars.flush();
	}

	/**
	 * Returns a MicroFlushFormStack bound to the response; the methods below cast back to that
	 * type.
	 */
	public FormStack getFormStack(Response response) throws IOException {
		return new MicroFlushFormStack(response);
	}

	public void openFormStack(FormStack formStack, boolean create)
			throws IOException {
		MicroFlushFormStack flushStack = (MicroFlushFormStack) formStack;
		flushStack.open(create);
	}

	public void closeFormStack(FormStack formStack) throws IOException {
		MicroFlushFormStack flushStack = (MicroFlushFormStack) formStack;
		flushStack.close();
	}

	public void deleteFormStack(FormStack formStack) throws IOException {
		MicroFlushFormStack flushStack = (MicroFlushFormStack) formStack;
		flushStack.delete();
	}

	public void flushFormStack(FormStack formStack) throws IOException {
		MicroFlushFormStack flushStack = (MicroFlushFormStack) formStack;
		flushStack.flush();
	}

	/**
	 * Reads the cached value loaded in open(), not the store.
	 */
	public boolean hasAcceptedLicense() throws IOException {
		return (m_licenseAcceptance == 1);
	}

	/**
	 * Saves 1 or 0 first and updates the cache only if the write did not throw.
	 */
	public void setAcceptedLicense(boolean accept) throws IOException {
		int i = accept ? 1 : 0;
		updateSetting("SODA_SETTING_LICENSE_AGREEMENT", i);
		m_licenseAcceptance = i;
	}

	/**
	 * Vibrates, flashes the backlight and plays the alarm sound through the display of the client
	 * GUI. Any Throwable, including a ClassCastException when the GUI is another type, is only
	 * printed.
	 */
	public void playAlarmSound() {

		try {

			MicroClientGUI cgui = (MicroClientGUI) getClientContext()
					.getClientGUI();
			Display display = cgui.getDisplay();

			// Vibrate
			display.vibrate(5);

			// Flash lights
			display.flashBacklight(1);

			// Play sound alarm using J2MEpolish
			AlertType.ALARM.playSound(display);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Decodes the record that MicroUtils.getRecord finds with the ID filter.
	 */
	public Response getResponse(int responseID) throws IOException {
		Response response = new Response();
		MicroUtils.deserialize(response, MicroUtils.getRecord(m_responseStore,
				new ResponseIDFilter(responseID)));
		return response;
	}

	/**
	 * The arguments are taken in client then project order, but ResponseFilter takes project
	 * first, so the swap below is needed.
	 */
	private Response getResponse(int clientID, int projectID) throws IOException {
		Response response = new Response();
		MicroUtils.deserialize(
				response,
				MicroUtils.getRecord(m_responseStore, new ResponseFilter(
						projectID, clientID)));
		return response;
	}

	/**
	 * The pair of project ID and client ID is the key: a record with the same pair is replaced,
	 * otherwise a new record is added, each serialized at version 2.
	 */
	public void saveResponse(Response response) throws IOException {
		int index = MicroUtils.findRecord(m_responseStore, new ResponseFilter(
				response.getProjectID(), response.getClientID()));
		if (index >= 0) {

			MicroUtils.updateRecord(m_responseStore, index, MicroUtils
					.serialize(response, 2));
		} else {
			MicroUtils.addRecord(m_responseStore, MicroUtils.serialize(
					response, 2));
		}
	}

	/**
	 * Removes the records whose project and client IDs match the response; files and variables
	 * stored elsewhere are not touched here.
	 */
	public void deleteResponse(Response response) throws IOException {
		MicroUtils.removeRecords(m_responseStore, new ResponseFilter(response
				.getProjectID(), response.getClientID()));
	}

	/**
	 * Counts the filter matches without building Response objects for the caller; failures come
	 * back as IOException.
	 */
	public int getResponseCount(ResponseQuery query) throws IOException {
		try {
			RecordEnumeration enumerator = m_responseStore.enumerateRecords(
					new ResponseQueryFilter(query), null, false);
			int result = enumerator.numRecords();
			enumerator.destroy();
			return result;
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
	}

	/**
	 * The task filter has already selected by task, states and sync actions, and each record is
	 * decoded again to build the list.
	 */
	public ResponseList getTaskResponses(Task task, ResponseQuery query)
			throws IOException {
		try {
			ResponseList responses = new ResponseList();
			RecordEnumeration iter = m_responseStore.enumerateRecords(
					new ResponseTaskFilter(task.getTaskID(), query), null,
					false);
			// Reset on each call, so after the call it holds the number of records from this call
			// that failed to decode again.
			taskResponsesCorrupted = 0;
			while (iter.hasNextElement()) {

				try {

					Response response = new Response();

					MicroUtils.deserialize(response, iter.nextRecord());

					// For backcheck tasks only responses with backcheck status 6 or 12 are kept;
					// for other task types every match is kept.
					if (task.getType() == Task.TYPE_BACKCHECK) {
						if (response.getBackcheckStatus() == 6
								|| response.getBackcheckStatus() == 12) {
							responses.addResponse(response);
						}
					} else {
						responses.addResponse(response);
					}
				} catch (IOException ex) {
					taskResponsesCorrupted++;
				}
			}
			iter.destroy();
			return responses;
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
	}

	/**
	 * Counts with the same filter as getTaskResponses but without the backcheck status check, so
	 * for backcheck tasks it can be larger than the size of that list.
	 */
	public int getTaskResponseCount(Task task, ResponseQuery query)
			throws IOException {
		try {
			RecordEnumeration enumerator = m_responseStore
					.enumerateRecords(new ResponseTaskFilter(task.getTaskID(),
							query), null, false);
			int result = enumerator.numRecords();
			enumerator.destroy();
			return result;
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
	}

	/**
	 * Any exception, including a store that was never opened, yields false.
	 */
	public boolean hasSetting(String name) {
		boolean found = false;
		try {
			if (MicroUtils.findRecord(m_settingsStore, new SettingFilter(name)) >= 0) {
				found = true;
			}
		} catch (Exception e) {
		}
		return found;
	}

	/**
	 * Unlike getSetting, a missing setting throws an IOException here instead of falling back to a
	 * default.
	 */
	public void readSetting(String name, BinarySerializable value)
			throws IOException {
		int recordID = MicroUtils.findRecord(m_settingsStore,
				new SettingFilter(name));
		if (recordID >= 0) {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					MicroUtils.getRecord(m_settingsStore, recordID)));
			String setting_name = dis.readUTF();
			value.deserialize(dis);
		} else {
			throw new IOException("Setting " + name + " not found");
		}
	}

	/**
	 * Writes the name followed by the object serialized at version 2, replacing the record of that
	 * name or adding one.
	 */
	public void writeSetting(String name, BinarySerializable value)
			throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeUTF(name);
		value.serialize(dos, 2);
		int recordID = MicroUtils.findRecord(m_settingsStore,
				new SettingFilter(name));
		if (recordID >= 0) {
			MicroUtils.updateRecord(m_settingsStore, recordID,
					baos.toByteArray());
		} else {
			MicroUtils.addRecord(m_settingsStore, baos.toByteArray());
		}
	}

	/**
	 * Returns the default when the setting is missing or an IOException occurs while reading.
	 */
	public String getSetting(String name, String def) {
		try {
			int recordID = MicroUtils.findRecord(m_settingsStore,
					new SettingFilter(name));
			if (recordID >= 0) {
				DataInputStream dis = new DataInputStream(
						new ByteArrayInputStream(MicroUtils.getRecord(
								m_settingsStore, recordID)));
				String setting_name = dis.readUTF();
				// The value is read as UTF, so this only suits settings written by the string
				// variant of updateSetting.
				return dis.readUTF();
			}
		} catch (IOException e) {
		}
		return def;
	}

	/**
	 * Int variant: the value after the name is read as a four byte int, with the same fallback to
	 * the default.
	 */
	public int getSetting(String name, int def) {
		try {
			int recordID = MicroUtils.findRecord(m_settingsStore,
					new SettingFilter(name));
			if (recordID >= 0) {
				DataInputStream dis = new DataInputStream(
						new ByteArrayInputStream(MicroUtils.getRecord(
								m_settingsStore, recordID)));
				String setting_name = dis.readUTF();
				return dis.readInt();
			}
		} catch (IOException e) {
		}
		return def;
	}

	/**
	 * Names with a dedicated setter are refused with IllegalArgumentException, because those
	 * setters also update the cached fields; writing such a name here would leave the cache out of
	 * step with the store.
	 */
	public void setSetting(String name, String value) throws IOException {
		if (name.equals("SODA-USERNAME")) {
			throw new IllegalArgumentException(
					"User setUsername to update this setting");
		} else if (name.equals("SODA-PASSWORD")) {
			throw new IllegalArgumentException(
					"User setPassword to update this setting");
		} else if (name.equals("SODA-AUTOSYNC")) {
			throw new IllegalArgumentException(
					"User setAutoSync to update this setting");
		} else if (name.equals("SODA-SERVERURL")) {
			throw new IllegalArgumentException(
					"User setServiceURL to update this setting");
		} else if (name.equals("SODA-PROXYUSERNAME")) {
			throw new IllegalArgumentException(
					"User setProxyUsername to update this setting");
		} else if (name.equals("SODA-PROXYPASSWORD")) {
			throw new IllegalArgumentException(
					"User setProxyPassword to update this setting");
		} else if (name.equals("SODA_SETTING_SELECTED_LOCALE")) {
			throw new IllegalArgumentException(
					"User setApplicationLang to update this setting");
		} else if (name.equals("SODA_SETTING_DEVICE_CERTIFICATE")) {
			throw new IllegalArgumentException(
					"User setDeviceCertificate to update this setting");
		} else if (name.equals("SODA-SERVER-LOCALES-URL")) {
			throw new IllegalArgumentException(
					"User setLocalesURL to update this setting");
		} else if (name.equals("SODA_SETTING_VERBOSE_SYNC_LOG")) {
			throw new IllegalArgumentException(
					"User setVerbosSyncLogging to update this setting");
		}

		updateSetting(name, value);
	}

	/**
	 * Record layout: the UTF name, then the UTF value. The record is found by name and updated in
	 * place, otherwise added.
	 */
	private void updateSetting(String name, String value) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeUTF(name);
		dos.writeUTF(value);
		dos.flush();
		int recordID = MicroUtils.findRecord(m_settingsStore,
				new SettingFilter(name));
		if (recordID >= 0) {
			MicroUtils.updateRecord(m_settingsStore, recordID,
					baos.toByteArray());
		} else {
			MicroUtils.addRecord(m_settingsStore, baos.toByteArray());
		}
	}

	/**
	 * Int variant with the same list of refused names; other names, such as app.version, go
	 * straight to the store.
	 */
	public void setSetting(String name, int value) throws IOException,
			NumberFormatException {
		if (name.equals("SODA-USERNAME")) {
			throw new IllegalArgumentException(
					"User setUsername to update this setting");
		} else if (name.equals("SODA-PASSWORD")) {
			throw new IllegalArgumentException(
					"User setPassword to update this setting");
		} else if (name.equals("SODA-AUTOSYNC")) {
			throw new IllegalArgumentException(
					"User setAutoSync to update this setting");
		} else if (name.equals("SODA-SERVERURL")) {
			throw new IllegalArgumentException(
					"User setServiceURL to update this setting");
		} else if (name.equals("SODA-PROXYUSERNAME")) {
			throw new IllegalArgumentException(
					"User setProxyUsername to update this setting");
		} else if (name.equals("SODA-PROXYPASSWORD")) {
			throw new IllegalArgumentException(
					"User setProxyPassword to update this setting");
		} else if (name.equals("SODA_SETTING_SELECTED_LOCALE")) {
			throw new IllegalArgumentException(
					"User setApplicationLang to update this setting");
		} else if (name.equals("SODA_SETTING_DEVICE_CERTIFICATE")) {
			throw new IllegalArgumentException(
					"User setDeviceCertificate to update this setting");
		} else if (name.equals("SODA-SERVER-LOCALES-URL")) {
			throw new IllegalArgumentException(
					"User setLocalesURL to update this setting");
		} else if (name.equals("SODA_SETTING_VERBOSE_SYNC_LOG")) {
			throw new IllegalArgumentException(
					"User setVerbosSyncLogging to update this setting");
		}

		updateSetting(name, value);
	}

	/**
	 * Record layout: the UTF name, then a four byte int.
	 */
	private void updateSetting(String name, int value) throws IOException,
			NumberFormatException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeUTF(name);
		dos.writeInt(value);
		dos.flush();
		int recordID = MicroUtils.findRecord(m_settingsStore,
				new SettingFilter(name));
		if (recordID >= 0) {
			MicroUtils.updateRecord(m_settingsStore, recordID,
					baos.toByteArray());
		} else {
			MicroUtils.addRecord(m_settingsStore, baos.toByteArray());
		}
	}

	/**
	 * Removes every record whose name matches, so duplicate records of one name are removed too.
	 */
	public void removeSetting(String name) throws IOException {
		MicroUtils.removeRecords(m_settingsStore, new SettingFilter(name));
	}

	public int getUploadResponseFiles() {
		return m_uploadResponseFiles;
	}

	/**
	 * Sets the cache before the write, so if the write throws the field and the store can differ.
	 */
	public void setUploadResponseFiles(int setting) throws IOException {
		m_uploadResponseFiles = setting;
		updateSetting("SODA_SETTING_UPLOAD_RESPONSE_FILES", setting);
	}

	/**
	 * Both IDs are stored so that getLastOpenedResponse can find the record later under the same
	 * key that saveResponse uses.
	 */
	public void setLastOpenedResponse(Response response) throws IOException {
		setSetting("SODA_SETTINGS_CURRENT_RESPONSE_PROJECTID",
				response.getProjectID());
		setSetting("SODA_SETTINGS_CURRENT_RESPONSE_CLIENTID",
				response.getClientID());
	}

	public void clearLastOpenedResponse() throws IOException {
		removeSetting("SODA_SETTINGS_CURRENT_RESPONSE_PROJECTID");
		removeSetting("SODA_SETTINGS_CURRENT_RESPONSE_CLIENTID");
	}

	/**
	 * Returns null if either stored ID is 0 or missing; otherwise it loads the response stored
	 * under that project and client pair.
	 */
	public Response getLastOpenedResponse() throws IOException {
		int projectID, clientID;
		projectID = getSetting("SODA_SETTINGS_CURRENT_RESPONSE_PROJECTID", 0);
		clientID = getSetting("SODA_SETTINGS_CURRENT_RESPONSE_CLIENTID", 0);
		return ((projectID != 0) && (clientID != 0)) ? getResponse(clientID,
				projectID) : null;
	}

	public String getServiceURL() {
		return m_serviceURL;
	}

	public int getAutoSync() {
		return m_autoSync;
	}

	public int getVerboseSyncLogging() {
		return m_verboseSync;
	}

	public String getUsername() {
		return m_username;
	}

	public String getPassword() {
		return m_password;
	}

	/**
	 * True only for a non-null, non-empty stored username.
	 */
	public boolean isLoggedIn() {
		return (m_username != null) && (m_username.length() > 0);
	}

	public String getProxyUsername() {
		return m_proxyUser;
	}

	public String getProxyPassword() {
		return m_proxyPassword;
	}

	public String getUpdateURL() {
		return "https://service.example/SODAClientUpdate/micro_update.conf";
	}

	public int getDemoTaskID() {
		return _demoTaskID;
	}

	/**
	 * The setters from here on persist first and update their cached field only after the write
	 * succeeds.
	 */
	public void setDemoTaskID(int demoTaskID) throws IOException {
		updateSetting("SODA_SETTINGS_DEMO_TASKID", demoTaskID);
		_demoTaskID = demoTaskID;
	}

	public boolean isAnonUser() {
		return _isAnon;
	}

	public void setAnonUser(boolean anon) throws IOException {
		updateSetting("SODA_SETTINGS_IS_ANON", anon ? 1 : 0);
		_isAnon = anon;
	}

	public boolean isLocked() {
		return _locked;
	}

	public void setLocked(boolean locked) throws IOException {
		updateSetting("SODA_SETTINGS_IS_LOCKED", locked ? 1 : 0);
		_locked = locked;
	}

	public String getLockedPassword() {
		return _lockPassword;
	}

	public void setLockedPassword(String lockedPassword) throws IOException {
		updateSetting("SODA_SETTINGS_LOCKED_PASSWORD", lockedPassword);
		_lockPassword = lockedPassword;
	}

	public void setServiceURL(String serviceURL) throws IOException {
		updateSetting("SODA-SERVERURL", serviceURL);
		m_serviceURL = serviceURL;
	}

	public void setAutoSync(int state) throws IOException {
		updateSetting("SODA-AUTOSYNC", state);
		m_autoSync = state;
	}

	/**
	 * Saves the previous values back through the normal setters, which persist them and refresh
	 * the cached fields.
	 */
	public void revertUsernameAndPassword() throws IOException {
		this.setUsername(m_previous_username);
		this.setPassword(m_previous_password);
	}

	public void clearPreviousUsernameAndPassword() throws IOException {
		m_previous_username = "";
		m_previous_password = "";
	}

	/**
	 * Copies the current credentials, which may be null, so a later revert restores them.
	 */
	public void updatePreviousUsernameAndPassword() {
		m_previous_username = m_username;
		m_previous_password = m_password;
	}

	public void setUsername(String username) throws IOException {
		updateSetting("SODA-USERNAME", username);
		m_username = username;
	}

	public void setPassword(String password) throws IOException {
		updateSetting("SODA-PASSWORD", password);
		m_password = password;
	}

	public void setProxyUsername(String username) throws IOException {
		updateSetting("SODA-PROXYUSERNAME", username);
		m_proxyUser = username;
	}

	public void setProxyPassword(String password) throws IOException {
		updateSetting("SODA-PROXYPASSWORD", password);
		m_proxyPassword = password;
	}

	public void setVerboseSyncLogging(int verboseLogging) throws IOException {
		updateSetting("SODA_SETTING_VERBOSE_SYNC_LOG", verboseLogging);
		m_verboseSync = verboseLogging;
	}

	public String getApplicationLang() {
		return m_appLang;
	}

	/**
	 * Null clears the stored locale and falls back to English. Translations are reloaded at once,
	 * using the same path rule as open().
	 */
	public void setApplicationLang(String lang) throws IOException {
		if (lang == null) {
			removeSetting("SODA_SETTING_SELECTED_LOCALE");
		} else {
			updateSetting("SODA_SETTING_SELECTED_LOCALE", lang);
		}
		m_appLang = lang;

		if (m_appLang == null) {
			Locale.loadTranslations("/eng.loc");
		} else {
			Locale.loadTranslations("/" + m_appLang + ".loc");
		}
	}

	public String getSystemProperty(String name) {
		return System.getProperty(name);
	}

	public String getApplicationVersion() {
		return getApplicationProperty("MIDlet-Version");
	}

	/**
	 * Casts the client context to MIDlet, so it only works when the context object is a MIDlet;
	 * otherwise it throws ClassCastException.
	 */
	public String getApplicationProperty(String name) {
		return ((MIDlet) getClientContext()).getAppProperty(name);
	}

	public String getDeviceCertificate() {
		return m_deviceCert;
	}

	public void setDeviceCertificate(String certificate) throws IOException {
		updateSetting("SODA_SETTING_DEVICE_CERTIFICATE", certificate);
		m_deviceCert = certificate;
	}

	public String getPlatformName() {
		return "android";
	}

	public String getPlatformModel() {
		return Build.MODEL;
	}

	/**
	 * Any exception while reading the release string yields an empty string instead of an error.
	 */
	public String getPlatformVersion() {

		String androidOsVersion = "";

		try {

			androidOsVersion = Build.VERSION.RELEASE;

		} catch (Exception ex) {

		}

		return androidOsVersion;
	}

	/**
	 * Returns -1 on every call.
	 */
	public int getBatteryLevel() {
		return -1;
	}

	public int getVolumeLevel() {

		// Not implemented
		return -1;
	}

	/**
	 * When no query was stored, the defaults turn on all five flags, so every task kind is listed.
	 */
	public TaskQuery getTaskQuery() throws IOException {
		TaskQuery query = new TaskQuery();
		int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter(
				"SODA_SETTING_TASK_QUERY"));
		if (index >= 0) {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					MicroUtils.getRecord(m_settingsStore, index)));
			String name = dis.readUTF();
			query.deserialize(dis);
		} else {
			query.setTaskLive(true);
			query.setTest(true);
			query.setRespond(true);
			query.setInterview(true);
			query.setBackcheck(true);
		}
		return query;
	}

	/**
	 * Writes the name followed by the query serialized at version 2, replacing or adding the
	 * record.
	 */
	public void saveTaskQuery(TaskQuery query) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeUTF("SODA_SETTING_TASK_QUERY");
		query.serialize(dos, 2);
		int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter(
				"SODA_SETTING_TASK_QUERY"));
		if (index >= 0) {
			MicroUtils.updateRecord(m_settingsStore, index, baos.toByteArray());
		} else {
			MicroUtils.addRecord(m_settingsStore, baos.toByteArray());
		}
	}

	/**
	 * When no query was stored, the defaults select read and unread messages up to 14 * 24 = 336
	 * hours old.
	 */
	public MessageQuery getMessageQuery() throws IOException {
		MessageQuery query = new MessageQuery();
		int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter(
				"SODA_SETTING_MESSAGE_QUERY"));
		if (index >= 0) {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					MicroUtils.getRecord(m_settingsStore, index)));
			String name = dis.readUTF();
			query.deserialize(dis);
		} else {
			query.setAgeInHours(14 * 24);
			query.setRead(true);
			query.setUnread(true);
		}
		return query;
	}

	public void saveMessageQuery(MessageQuery query) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeUTF("SODA_SETTING_MESSAGE_QUERY");
		query.serialize(dos, 2);
		int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter(
				"SODA_SETTING_MESSAGE_QUERY"));
		if (index >= 0) {
			MicroUtils.updateRecord(m_settingsStore, index, baos.toByteArray());
		} else {
			MicroUtils.addRecord(m_settingsStore, baos.toByteArray());
		}
	}

	/**
	 * Delete project data
	 * 
	 * @throws IOException
	 */
	public void deleteProjectData() throws IOException {
		// Asks the data source for every project file and deletes each one; a failure on one file
		// is logged and the loop moves on.
		Vector projectFiles = getClientContext().getClientDataSource()
				.getProjectFiles();
		Enumeration iter = projectFiles.elements();
		while (iter.hasMoreElements()) {
			ProjectFile file = (ProjectFile) iter.nextElement();
			try {
				getClientContext().getClientDataSource()
						.deleteProjectFile(file);
			} catch (Exception e) {
				System.err.println("Failed to delete project file "
						+ file.getFilename() + " " + e);
			}
		}
	}

	/**
	 * Deletes all local device data (including responses and project files)
	 * 
	 * @throws IOException
	 */
	public void deleteAllData() throws IOException {
		// First deletes the files of every response in any state; per-response failures are logged
		// and the wipe continues.
		ResponseList responses = getResponses(ResponseQuery.allStatesQuery());
		Enumeration iter = responses.getResponses();
		while (iter.hasMoreElements()) {
			Response response = (Response) iter.nextElement();
			try {
				getClientContext().getClientDataSource().deleteResponseFiles(
						response);
			} catch (Exception e) {
				System.err.println("Failed to delete response files "
						+ response.getClientID() + " " + e);
			}
		}
		Vector projectFiles = getClientContext().getClientDataSource()
				.getProjectFiles();
		iter = projectFiles.elements();
		while (iter.hasMoreElements()) {
			ProjectFile file = (ProjectFile) iter.nextElement();
			try {
				getClientContext().getClientDataSource()
						.deleteProjectFile(file);
			} catch (Exception e) {
				System.err.println("Failed to delete project file "
						+ file.getFilename() + " " + e);
			}
		}

		// Save away version number...
		int appVersion = getSetting("app.version", 1);

		// Closes this object's own stores before the record stores are deleted.
		close();

		// Close other record stores
		this.closeDataRecordStores();

		// Every record store is deleted, including the settings and response stores; a store that
		// fails to delete is logged and skipped.
		String stores[] = RecordStore.listRecordStores();
		if (stores != null) {
			for (int i = 0; i < stores.length; i++) {
				String storeName = stores[i];

				try {
					RecordStore.deleteRecordStore(storeName);
				} catch (Exception ex) {
					System.err.println("Failed to delete record store - "
							+ storeName + "\n" + ex.getMessage());
				}
			}
		}

		clearPreviousUsernameAndPassword();

		// Reopening recreates empty settings and response stores and reloads the cached fields
		// from them, so they fall back to their defaults.
		open();

		// Now re-save away version number
		setSetting("app.version", appVersion);

	}

	/**
	 * Opens each store other than the settings and response stores with create set to false, then
	 * closes that handle. Failures to open or close are logged, and the loop goes on with the next
	 * store.
	 */
	private void closeDataRecordStores() {
		String tempStores[] = RecordStore.listRecordStores();

		for (int i = 0; i < tempStores.length; i++) {

			RecordStore tempStore = null;

			// Skip the settings and response stores
			if (!tempStores[i].equals(SETTING_STORE)
					&& !tempStores[i].equals(RESPONSE_STORE)) {

				try {
					tempStore = RecordStore.openRecordStore(tempStores[i], false);
				} catch (RecordStoreException ex) {
					System.err
							.println("Failed to open temp record store - "
									+ tempStores[i] + "\n" + ex);
				}

				if (tempStore != null) {
					try {
						tempStore.closeRecordStore();
					} catch (RecordStoreException ex) {
						System.err
								.println("Failed to close temp record store - "
										+ tempStores[i] + "\n" + ex);
					}
				}
			}

		}
	}

	/**
	 * Builds 18 locales in a fixed order; each resource path follows the "/" + code + ".loc" rule
	 * that open() and setApplicationLang use.
	 */
	public MicroLocales availableLocales() throws IOException {
		MicroLocales locales = new MicroLocales();
		locales.addLocale(new MicroLocale("eng", "English", "/eng.loc"));
		locales.addLocale(new MicroLocale("fre", "French", "/fre.loc"));
		locales.addLocale(new MicroLocale("spa", "Spanish", "/spa.loc"));
		locales.addLocale(new MicroLocale("por", "Portuguese", "/por.loc"));
		locales.addLocale(new MicroLocale("ita", "Italian", "/ita.loc"));
		locales.addLocale(new MicroLocale("ger", "German", "/ger.loc"));
		locales.addLocale(new MicroLocale("rus", "Russian", "/rus.loc"));
		locales.addLocale(new MicroLocale("ara", "Arabic", "/ara.loc"));
		locales.addLocale(new MicroLocale("hin", "Hindi", "/hin.loc"));
		locales.addLocale(new MicroLocale("jpn", "Japanese", "/jpn.loc"));
		locales.addLocale(new MicroLocale("chi", "Chinese (Simplified)",
				"/chi.loc"));
		locales.addLocale(new MicroLocale("zho", "Chinese (Traditional)",
				"/zho.loc"));
		locales.addLocale(new MicroLocale("tha", "Thai", "/tha.loc"));
		locales.addLocale(new MicroLocale("msa", "Malay", "/msa.loc"));
		locales.addLocale(new MicroLocale("kor", "Korean", "/kor.loc"));
		locales.addLocale(new MicroLocale("tur", "Turkish", "/tur.loc"));
		locales.addLocale(new MicroLocale("vie", "Vietnamese", "/vie.loc"));
		locales.addLocale(new MicroLocale("nor", "Norwegian", "/nor.loc"));
		return locales;
	}

	/**
	 * Upgrades stored data by steps, keyed on app.version, which defaults to 1. Below 2 it runs
	 * the version 1 migration; below 3 it marks finished responses for sync. It returns true only
	 * when the version 1 step found tasks or responses. For example, a stored version of 2 runs
	 * only the second step and returns false.
	 */
	public boolean updateVersion1Data() throws IOException {
		boolean requiresSync = false;
		int version = getSetting("app.version", 1);
		if (version < 2) {
			// Without a stored username the version 1 data moves are skipped, but the version is
			// still raised to 2 below.
			if (getUsername() != null) {
				ClientLogger.logEvent(new ClientLogEvent(
						ClientLogEvent.INFO, "Migrating old data"));
				// Message boxes and the message query were stored under the username as a suffix;
				// they are renamed to the fixed names the getters read.
				renameSetting("SODA_SETTING_OUTBOX-" + getUsername(),
						"SODA_SETTING_OUTBOX");
				renameSetting("SODA_SETTING_INBOX-" + getUsername(),
						"SODA_SETTING_INBOX");
				renameSetting("SODA_SETTING_SENTBOX-" + getUsername(),
						"SODA_SETTING_SENTBOX");
				renameSetting("SODA_SETTING_MESSAGE_QUERY-" + getUsername(),
						"SODA_SETTING_MESSAGE_QUERY");
				removeSetting("SODA_SETTING_INVITE_LIST");
				// The old task list is read for the deletions below and then replaced by an empty
				// list.
				TaskList tasks = getTasks();
				saveTasks(new TaskList());
				ResponseList responses = getResponses(ResponseQuery
						.allStatesQuery());
				ClientLogger.logEvent(new ClientLogEvent(
						ClientLogEvent.INFO, "Number of tasks on device: "
								+ tasks.getNumTasks()));
				ClientLogger.logEvent(new ClientLogEvent(
						ClientLogEvent.INFO, "Number of responses on device: "
								+ responses.getNumResponses()));
				if ((tasks.getNumTasks() > 0) || (responses.getNumResponses() > 0)) {
					requiresSync = true;

					// Migrate all response data
					Enumeration resps = responses.getResponses();
					while (resps.hasMoreElements()) {
						Response response = (Response) resps.nextElement();
						// Only responses with old-format variables are migrated; each is copied
						// into the flush-based format, and then the old data is deleted.
						MicroVariables oldVars = new MicroVariables(response);
						if (oldVars.exists()) {
							ClientLogger
									.logEvent(new ClientLogEvent(
											ClientLogEvent.INFO,
											"Migrating variables for response ID "
													+ response.getClientID()));
							oldVars.open(false);
							MicroFlushVariables newVars = new MicroFlushVariables(
									response);
							newVars.open(true);

							Enumeration vars = oldVars.getVariables();
							while (vars.hasMoreElements()) {
								Variable var = (Variable) vars.nextElement();
								// Answered variables of type 7, 8 or 9 have their file moved
								// before the variable is copied.
								if ((var.getMissing() == GeneralConstants.MISSING_ANSWERED)
										&& ((var.getType() == 8)
												|| (var.getType() == 7) || (var
												.getType() == 9))) {
									migrateResponseFile(response, var);
								}
								newVars.appendVariable(var);
							}
							newVars.close();
							oldVars.close();
							oldVars.delete();

							ClientLogger
									.logEvent(new ClientLogEvent(
											ClientLogEvent.INFO,
											"Migrating formstack for response ID "
													+ response.getClientID()));
							// The form stack is moved in stack order, record by record, to the
							// flush-based stack.
							MicroFormStack oldStack = new MicroFormStack(
									response);
							oldStack.open(false);
							MicroFlushFormStack newStack = new MicroFlushFormStack(
									response);
							newStack.open(true);

							Enumeration forms = oldStack.getFormStackRecs();
							while (forms.hasMoreElements()) {
								FormStackRec form = (FormStackRec) forms.nextElement();
								newStack.pushFormStackRec(form);
							}
							newStack.close();
							oldStack.close();
							oldStack.delete();
						}
					}

					// Delete the old response file reference store
					if (MicroUtils
							.hasRecordStore(RESPONSE_FILE_REFERENCE_STORE)) {
						MicroUtils
								.deleteRecordStore(RESPONSE_FILE_REFERENCE_STORE);
					}

					if (MicroUtils.hasRecordStore(FILE_STORE)) {
						MicroUtils.deleteRecordStore(FILE_STORE);
					}

					// For each old task both the old and the new form of each component are
					// deleted and removed from the component list, so the project is fetched again
					// on the next sync.
					Enumeration iter = tasks.getTasks();
					while (iter.hasMoreElements()) {
						Task task = (Task) iter.nextElement();
						ClientLogger.logEvent(new ClientLogEvent(
								ClientLogEvent.INFO, "Deleting project "
										+ task.getProject().getProjectName()));
						MicroUserInterface ui = new MicroUserInterface(task
								.getProjectRevision()
								.getUserInterfaceComponentID(), this);
						ui.delete();
						(new MicroUserInterface2(task.getProjectRevision()
								.getUserInterfaceComponentID())).delete();
						removeProjectComponent(ui);
						MicroVariableDefinitions vars = new MicroVariableDefinitions(
								task.getProjectRevision()
										.getVariablesComponentID(), this);
						vars.delete();
						(new MicroVariableDefinitions2(task
								.getProjectRevision().getVariablesComponentID()))
								.delete();
						removeProjectComponent(vars);
						MicroCategories cats = new MicroCategories(task
								.getProjectRevision()
								.getCategoriesComponentID(), this);
						cats.delete();
						(new MicroCategories2(task.getProjectRevision()
								.getCategoriesComponentID())).delete();
						removeProjectComponent(cats);
					}

					// Delete the old project file reference store
					if (MicroUtils
							.hasRecordStore(PROJECT_FILE_REFERENCE_STORE)) {
						MicroUtils
								.deleteRecordStore(PROJECT_FILE_REFERENCE_STORE);
					}
				}
			}
			// Stored through setSetting, so the version survives later calls as a plain int
			// setting.
			setSetting("app.version", 2);
		}
		// Responses that are complete, disqualified or terminated and have no sync action get
		// client sync action 3 and are saved back.
		if (version < 3) {
			ResponseQuery query = new ResponseQuery();
			query.setComplete(true);
			query.setDisqualified(true);
			query.setTerminated(true);
			query.setSyncActionNone(true);
			Enumeration iter = getResponses(query).getResponses();
			while (iter.hasMoreElements()) {
				Response response = (Response) iter.nextElement();
				response.setClientSyncAction(3);
				saveResponse(response);
			}
			setSetting("app.version", 3);
		}
		return requiresSync;
	}

	/**
	 * Copies one response file from its old path to the location the data source opens for the
	 * variable, then deletes the old file. The reference store is opened without create, so if it
	 * is missing the RecordStoreException comes back as an IOException.
	 */
	private void migrateResponseFile(Response response, Variable var)
			throws IOException {
		try {
			ClientFileConnection fconnOut = getClientContext()
					.getClientDataSource()
					.openResponseFile(response, var, true);
			// The nested finally blocks close the handles in reverse order of opening, even when
			// the copy fails.
			try {
				RecordStore responseFileRefStore = RecordStore.openRecordStore(
						RESPONSE_FILE_REFERENCE_STORE, false);
				try {
					ResponseFileRef ref = new ResponseFileRef();
					ref.microDeserialize(MicroUtils.getRecord(responseFileRefStore,
							new ResponseFileRefFilter(response, var)));
					FileConnection fconnIn = (FileConnection) Connector.open("file://"
							+ ref.filePath);
					try {
						InputStream fin = fconnIn.openInputStream();
						OutputStream fout = fconnOut.openOutputStream();
						// The byte count comes from the old file's size, cast to int.
						GeneralUtils.copyBytesFromStream(fin, fout, (int) fconnIn
								.fileSize());
						fout.close();
						fin.close();
						fconnIn.delete();
					} finally {
						fconnIn.close();
					}
				} finally {
					responseFileRefStore.closeRecordStore();
				}
			} finally {
				fconnOut.close();
			}
		} catch (RecordStoreException rse) {
			throw new IOException(rse.getMessage());
		}
	}

	/**
	 * Matches a file reference record to one response and one variable by four fields: project ID,
	 * client ID, variable ID and variable index.
	 */
	private static class ResponseFileRefFilter implements RecordFilter {
		private Response m_response;
		private Variable m_var;

		public ResponseFileRefFilter(Response response, Variable var) {
			m_response = response;
			m_var = var;
		}

		public boolean matches(byte[] candidate) {
			ResponseFileRef ref = new ResponseFileRef();
			try {
				ref.microDeserialize(candidate);
				if ((ref.projectID == m_response.getProjectID())
						&& (ref.responseClientID == m_response.getClientID())
						&& (ref.variableID == m_var.getVariableID())
						&& (ref.variableIndex == m_var.getIndex())) {
					return true;
				}
			} catch (IOException e) {
			}
			return false;
		}
	}

	/**
	 * Record layout: four ints (project ID, client ID, variable ID, variable index) and then the
	 * UTF file path; both methods keep this order.
	 */
	private static class ResponseFileRef implements MicroStorageObject {
		public int projectID = 0;
		public int responseClientID = 0;
		public int variableID = 0;
		/**
		 * The index defaults to 1, not 0.
		 */
		public int variableIndex = 1;
		public String filePath = "";

		public byte[] microSerialize() throws IOException {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(projectID);
			dos.writeInt(responseClientID);
			dos.writeInt(variableID);
			dos.writeInt(variableIndex);
			dos.writeUTF(filePath);
			return baos.toByteArray();
		}

		public void microDeserialize(byte[] record) throws IOException {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					record));
			projectID = dis.readInt();
			responseClientID = dis.readInt();
			variableID = dis.readInt();
			variableIndex = dis.readInt();
			filePath = dis.readUTF();
		}
	}

	/**
	 * Matches responses of one task, optionally limited by client sync actions and response states
	 * taken from the query.
	 */
	private static class ResponseTaskFilter implements RecordFilter {
		private int m_taskID;
		private int[] m_states;
		private int[] m_syncActions;

		public ResponseTaskFilter(int taskID, ResponseQuery query) {
			m_taskID = taskID;
			m_states = query.getResponseStates();
			m_syncActions = query.getClientSyncActions();
		}

		public boolean matches(byte[] candidate) {
			try {
				boolean matched = false;
				Response response = new Response();
				try {
					MicroUtils.deserialize(response, candidate);
				} catch (IOException ie) {
					// Corrupted records never match
					return matched;
				}

				if (response.getTaskID() == m_taskID) {
					// An empty array means no limit; a record must pass both checks when both
					// arrays are non-empty.
					if ((m_syncActions.length <= 0)
							|| response.inClientSyncState(m_syncActions)) {
						if ((m_states.length <= 0)
								|| response.inState(m_states)) {
							matched = true;
						}
					}
				}
				return matched;
			} catch (Exception e) {
				// Any other failure during matching comes back as IllegalArgumentException;
				// getTaskResponses and getTaskResponseCount turn it into an IOException.
				throw new IllegalArgumentException("Not a response record");
			}
		}
	}

	/**
	 * Same state and sync action checks as ResponseTaskFilter without the task check; a record
	 * that fails to decode never matches.
	 */
	private static class ResponseQueryFilter implements RecordFilter {
		private int[] m_states;
		private int[] m_syncActions;

		public ResponseQueryFilter(ResponseQuery query) {
			m_states = query.getResponseStates();
			m_syncActions = query.getClientSyncActions();
		}

		public boolean matches(byte[] candidate) {
			boolean matched = false;
			try {
				Response response = new Response();
				MicroUtils.deserialize(response, candidate);
				if ((m_syncActions.length <= 0)
						|| response.inClientSyncState(m_syncActions)) {
					if ((m_states.length <= 0) || response.inState(m_states)) {
						matched = true;
					}
				}
			} catch (IOException e) {
			}
			return matched;
		}
	}

	/**
	 * Compares only the leading UTF name of a record, so a record of any payload type can be
	 * found; an unreadable prefix never matches.
	 */
	private class SettingFilter implements RecordFilter {
		private String m_name;

		public SettingFilter(String name) {
			m_name = name;
		}

		public boolean matches(byte[] candidate) {
			boolean matched = false;
			try {
				DataInputStream dis = new DataInputStream(
						new ByteArrayInputStream(candidate));
				matched = (dis.readUTF().equals(m_name));
			} catch (IOException e) {
			}
			return matched;
		}
	}

	/**
	 * Decodes each candidate completely just to compare the response ID, so a lookup costs a full
	 * decode per record.
	 */
	private static class ResponseIDFilter implements RecordFilter {
		private int m_responseID;

		public ResponseIDFilter(int responseID) {
			m_responseID = responseID;
		}

		public boolean matches(byte[] candidate) {
			boolean matched = false;
			try {
				Response response = new Response();
				MicroUtils.deserialize(response, candidate);
				if (response.getResponseID() == m_responseID) {
					matched = true;
				}
			} catch (IOException e) {
			}
			return matched;
		}
	}

	/**
	 * Matches on the pair of project ID and client ID, the key that saveResponse uses to replace a
	 * stored response.
	 */
	private class ResponseFilter implements RecordFilter {
		private int m_projectID;
		private int m_clientID;

		public ResponseFilter(int projectID, int clientID) {
			m_projectID = projectID;
			m_clientID = clientID;
		}

		public boolean matches(byte[] candidate) {
			boolean matched = false;
			try {
				Response response = new Response();
				MicroUtils.deserialize(response, candidate);
				if ((response.getProjectID() == m_projectID)
						&& (response.getClientID() == m_clientID)) {
					matched = true;
				}
			} catch (IOException e) {
			}
			return matched;
		}
	}

	/**
	 * Delegates to AndroidMidlet's static screen density value.
	 */
	public int getScreenDPI() {

		return AndroidMidlet.getScreenDpi();

	}

}
