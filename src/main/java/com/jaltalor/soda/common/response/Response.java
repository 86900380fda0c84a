package com.jaltalor.soda.common.response;

import com.jaltalor.soda.common.BinarySerializable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * One filled-in survey: who, which project revision and task, its state and its bookkeeping. The
 * answers themselves are kept apart (Variables).
 * IDs: responseID is the server's (0 until assigned); clientID counts per project on the device
 * (negative for responses downloaded from the server). A response is known by its responseID once
 * it has one, and by projectID and clientID before.
 * State: 1 open, 2 complete, 3 disqualified, 4 terminated (5 backcheck, see ResponseQuery).
 * Client sync action: 1 none, 2 upload and keep, 3 upload and remove.
 * Binary: int length, then a block of int responseID, clientID, projectID, projectRevision,
 * revision, taskID, taskType; UTF name, comment, externalID, lang, colour; int state,
 * clientSyncAction; long created, modified; recieved (boolean present, then long); int elapsed,
 * mode; UTF alarm, alarmReminder; int backcheckStatus; UTF backcheckNotes; int timeout,
 * timeoutAction, timeoutState; UTF timeoutForm; boolean timeoutTriggered; UTF clientBuild,
 * devicePlatform, deviceModel, deviceVersion.
 */
public class Response implements BinarySerializable {

	private int m_responseID = 0;
	private int m_clientID = 0;
	private int m_projectID = 0;
	private int m_projectRevision = 0;
	private int m_revision = 0;
	private int m_taskID = 0;
	private int m_taskType = 0;
	private String m_name = "";
	private String m_comment = "";
	private String m_externalID = "";
	private String m_lang = "";
	private String m_colour = "";
	private int m_state = 1;
	private int m_clientSyncAction = 1;
	private Date m_created = new Date();
	private Date m_modified = m_created;
	private Date m_recieved = null;
	private int m_elapsed = 0;
	private int m_mode = 1;
	private String m_alarm = "";
	private String m_alarmReminder = "";
	private int m_backcheckStatus = 0;
	private String m_backcheckNotes = "";
	private int m_timeout = 0;
	private int m_timeoutAction = 0;
	private int m_timeoutState = 0;
	private String m_timeoutForm = "";
	private boolean m_timeoutTriggered = false;
	private String m_clientBuild = "";
	private String m_devicePlatform = "";
	private String m_deviceModel = "";
	private String m_deviceVersion = "";

	public int getResponseID() {
		return m_responseID;
	}

	public void setResponseID(int id) {
		m_responseID = id;
	}

	public int getClientID() {
		return m_clientID;
	}

	public void setClientID(int id) {
		m_clientID = id;
	}

	public int getProjectID() {
		return m_projectID;
	}

	public void setProjectID(int id) {
		m_projectID = id;
	}

	public int getProjectRevision() {
		return m_projectRevision;
	}

	public void setProjectRevision(int revision) {
		m_projectRevision = revision;
	}

	/**
	 * @return the server's edit revision of this response; a higher one on the server replaces
	 *         an unedited device copy
	 */
	public int getRevision() {
		return m_revision;
	}

	public void setRevision(int revision) {
		m_revision = revision;
	}

	public int getTaskID() {
		return m_taskID;
	}

	public void setTaskID(int id) {
		m_taskID = id;
	}

	public int getTaskType() {
		return m_taskType;
	}

	public void setTaskType(int type) {
		m_taskType = type;
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	public String getComment() {
		return m_comment;
	}

	public void setComment(String comment) {
		m_comment = comment;
	}

	public String getExternalID() {
		return m_externalID;
	}

	public void setExternalID(String id) {
		m_externalID = id;
	}

	public String getLang() {
		return m_lang;
	}

	public void setLang(String lang) {
		m_lang = lang;
	}

	/**
	 * @return the list colour as RRGGBB hex, or "" for none
	 */
	public String getColour() {
		return m_colour;
	}

	public void setColour(String colour) {
		m_colour = colour;
	}

	public int getState() {
		return m_state;
	}

	public void setState(int state) {
		m_state = state;
	}

	public boolean inState(int[] states) {
		return contains(states, m_state);
	}

	public int getClientSyncAction() {
		return m_clientSyncAction;
	}

	public void setClientSyncAction(int action) {
		m_clientSyncAction = action;
	}

	public boolean inClientSyncState(int[] actions) {
		return contains(actions, m_clientSyncAction);
	}

	private static boolean contains(int[] codes, int code) {
		for (int i = 0; codes != null && i < codes.length; i++) {
			if (codes[i] == code)
				return true;
		}
		return false;
	}

	public Date getCreated() {
		return m_created;
	}

	public void setCreated(Date created) {
		m_created = created;
	}

	public Date getModified() {
		return m_modified;
	}

	public void setModified(Date modified) {
		m_modified = modified;
	}

	/**
	 * @return when the server received the response, or null when it has not
	 */
	public Date getRecieved() {
		return m_recieved;
	}

	public void setRecieved(Date recieved) {
		m_recieved = recieved;
	}

	/**
	 * @return the seconds spent on the response so far
	 */
	public int getElapsed() {
		return m_elapsed;
	}

	public void setElapsed(int elapsed) {
		m_elapsed = elapsed;
	}

	/**
	 * @return the mode of a backcheck response (see GeneralUtils.getResponseModeLabel)
	 */
	public int getMode() {
		return m_mode;
	}

	public void setMode(int mode) {
		m_mode = mode;
	}

	public String getAlarmName() {
		return m_alarm;
	}

	public void setAlarm(String name) {
		m_alarm = name;
	}

	public String getAlarmReminder() {
		return m_alarmReminder;
	}

	public void setAlarmReminder(String name) {
		m_alarmReminder = name;
	}

	public int getBackcheckStatus() {
		return m_backcheckStatus;
	}

	public void setBackcheckStatus(int status) {
		m_backcheckStatus = status;
	}

	public String getBackcheckNotes() {
		return m_backcheckNotes;
	}

	public void setBackcheckNotes(String notes) {
		m_backcheckNotes = notes;
	}

	/**
	 * @return the timeout, 0 for none
	 */
	public int getTimeout() {
		return m_timeout;
	}

	public void setTimeout(int timeout) {
		m_timeout = timeout;
	}

	public int getTimeoutAction() {
		return m_timeoutAction;
	}

	public void setTimeoutAction(int action) {
		m_timeoutAction = action;
	}

	public int getTimeoutState() {
		return m_timeoutState;
	}

	public void setTimeoutState(int state) {
		m_timeoutState = state;
	}

	public String getTimeoutForm() {
		return m_timeoutForm;
	}

	public void setTimeoutForm(String alias) {
		m_timeoutForm = alias;
	}

	public boolean getTimeoutTriggered() {
		return m_timeoutTriggered;
	}

	public void setTimeoutTriggered(boolean triggered) {
		m_timeoutTriggered = triggered;
	}

	public String getClientBuild() {
		return m_clientBuild;
	}

	public void setClientBuild(String build) {
		m_clientBuild = build;
	}

	public String getDevicePlatform() {
		return m_devicePlatform;
	}

	public void setDevicePlatform(String platform) {
		m_devicePlatform = platform;
	}

	public String getDeviceModel() {
		return m_deviceModel;
	}

	public void setDeviceModel(String model) {
		m_deviceModel = model;
	}

	public String getDeviceVersion() {
		return m_deviceVersion;
	}

	public void setDeviceVersion(String version) {
		m_deviceVersion = version;
	}

	public void serialize(DataOutput out, int version) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeInt(m_responseID);
		dos.writeInt(m_clientID);
		dos.writeInt(m_projectID);
		dos.writeInt(m_projectRevision);
		dos.writeInt(m_revision);
		dos.writeInt(m_taskID);
		dos.writeInt(m_taskType);
		dos.writeUTF(m_name);
		dos.writeUTF(m_comment);
		dos.writeUTF(m_externalID);
		dos.writeUTF(m_lang);
		dos.writeUTF(m_colour);
		dos.writeInt(m_state);
		dos.writeInt(m_clientSyncAction);
		dos.writeLong(m_created.getTime());
		dos.writeLong(m_modified.getTime());
		dos.writeBoolean(m_recieved != null);
		if (m_recieved != null)
			dos.writeLong(m_recieved.getTime());
		dos.writeInt(m_elapsed);
		dos.writeInt(m_mode);
		dos.writeUTF(m_alarm);
		dos.writeUTF(m_alarmReminder);
		dos.writeInt(m_backcheckStatus);
		dos.writeUTF(m_backcheckNotes);
		dos.writeInt(m_timeout);
		dos.writeInt(m_timeoutAction);
		dos.writeInt(m_timeoutState);
		dos.writeUTF(m_timeoutForm);
		dos.writeBoolean(m_timeoutTriggered);
		dos.writeUTF(m_clientBuild);
		dos.writeUTF(m_devicePlatform);
		dos.writeUTF(m_deviceModel);
		dos.writeUTF(m_deviceVersion);
		out.writeInt(baos.size());
		out.write(baos.toByteArray());
	}

	public void deserialize(DataInput in) throws IOException {
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
		m_responseID = dis.readInt();
		m_clientID = dis.readInt();
		m_projectID = dis.readInt();
		m_projectRevision = dis.readInt();
		m_revision = dis.readInt();
		m_taskID = dis.readInt();
		m_taskType = dis.readInt();
		m_name = dis.readUTF();
		m_comment = dis.readUTF();
		m_externalID = dis.readUTF();
		m_lang = dis.readUTF();
		m_colour = dis.readUTF();
		m_state = dis.readInt();
		m_clientSyncAction = dis.readInt();
		m_created = new Date(dis.readLong());
		m_modified = new Date(dis.readLong());
		m_recieved = dis.readBoolean() ? new Date(dis.readLong()) : null;
		m_elapsed = dis.readInt();
		m_mode = dis.readInt();
		m_alarm = dis.readUTF();
		m_alarmReminder = dis.readUTF();
		m_backcheckStatus = dis.readInt();
		m_backcheckNotes = dis.readUTF();
		m_timeout = dis.readInt();
		m_timeoutAction = dis.readInt();
		m_timeoutState = dis.readInt();
		m_timeoutForm = dis.readUTF();
		m_timeoutTriggered = dis.readBoolean();
		m_clientBuild = dis.readUTF();
		m_devicePlatform = dis.readUTF();
		m_deviceModel = dis.readUTF();
		m_deviceVersion = dis.readUTF();
	}
}
