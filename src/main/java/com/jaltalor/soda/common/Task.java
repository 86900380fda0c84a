package com.jaltalor.soda.common;

import com.jaltalor.soda.common.project.Project;
import com.jaltalor.soda.common.project.ProjectRevision;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * A survey task assigned to the user: which project revision to fill in, when, and how many
 * responses are wanted. Type 600 is a test task and 800 a backcheck task; every other type is a
 * task to respond to. Completed 5 means closed on the device and 6 removed by the user; sync then
 * cancels the task on the server.
 * Binary: int length, then a block of int taskID, int type, UTF name, UTF description,
 * int completed, start and end (each boolean present, then long), int groupNum, int priority,
 * int openResponses, int responseCount, int responseQuota, UTF surveyCode, the Project record and
 * the ProjectRevision record.
 */
public class Task implements BinarySerializable {

	public static final int TYPE_TEST = 600;
	public static final int TYPE_BACKCHECK = 800;

	private int m_taskID = 0;
	private int m_type = 0;
	private String m_name = "";
	private String m_description = "";
	private int m_completed = 0;
	private Date m_start = null;
	private Date m_end = null;
	private int m_groupNum = 0;
	private int m_priority = 0;
	private int m_openResponses = 0;
	private int m_responseCount = 0;
	private int m_responseQuota = 0;
	private String m_surveyCode = "";
	private Project m_project = new Project();
	private ProjectRevision m_revision = new ProjectRevision();

	public static boolean isTestTask(int type) {
		return type == TYPE_TEST;
	}

	public static boolean isRespondTask(int type) {
		return type != TYPE_TEST && type != TYPE_BACKCHECK;
	}

	public int getTaskID() {
		return m_taskID;
	}

	public void setTaskID(int taskID) {
		m_taskID = taskID;
	}

	public int getType() {
		return m_type;
	}

	public void setType(int type) {
		m_type = type;
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	public String getDescription() {
		return m_description;
	}

	public void setDescription(String description) {
		m_description = description;
	}

	public int getCompleted() {
		return m_completed;
	}

	public void setCompleted(int completed) {
		m_completed = completed;
	}

	/**
	 * @return the start date, or null when the task has none
	 */
	public Date getStart() {
		return m_start;
	}

	public void setStart(Date start) {
		m_start = start;
	}

	/**
	 * @return the end date, or null when the task has none
	 */
	public Date getEnd() {
		return m_end;
	}

	public void setEnd(Date end) {
		m_end = end;
	}

	public int getGroupNum() {
		return m_groupNum;
	}

	public void setGroupNum(int groupNum) {
		m_groupNum = groupNum;
	}

	public int getPriority() {
		return m_priority;
	}

	public void setPriority(int priority) {
		m_priority = priority;
	}

	/**
	 * @return the number of open responses the server holds for this task
	 */
	public int getOpenResponses() {
		return m_openResponses;
	}

	public void setOpenResponses(int count) {
		m_openResponses = count;
	}

	/**
	 * @return the number of completed responses the server holds for this task
	 */
	public int getResponseCount() {
		return m_responseCount;
	}

	public void setResponseCount(int count) {
		m_responseCount = count;
	}

	/**
	 * @return the number of completes wanted; 0 or less means no limit
	 */
	public int getResponseQuota() {
		return m_responseQuota;
	}

	public void setResponseQuota(int quota) {
		m_responseQuota = quota;
	}

	public String getSurveyCode() {
		return m_surveyCode;
	}

	public void setSurveyCode(String code) {
		m_surveyCode = code;
	}

	public Project getProject() {
		return m_project;
	}

	public void setProject(Project project) {
		m_project = project;
	}

	public ProjectRevision getProjectRevision() {
		return m_revision;
	}

	public void setProjectRevision(ProjectRevision revision) {
		m_revision = revision;
	}

	public void serialize(DataOutput out, int version) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeInt(m_taskID);
		dos.writeInt(m_type);
		dos.writeUTF(m_name);
		dos.writeUTF(m_description);
		dos.writeInt(m_completed);
		writeDate(dos, m_start);
		writeDate(dos, m_end);
		dos.writeInt(m_groupNum);
		dos.writeInt(m_priority);
		dos.writeInt(m_openResponses);
		dos.writeInt(m_responseCount);
		dos.writeInt(m_responseQuota);
		dos.writeUTF(m_surveyCode);
		m_project.serialize(dos, version);
		m_revision.serialize(dos, version);
		out.writeInt(baos.size());
		out.write(baos.toByteArray());
	}

	public void deserialize(DataInput in) throws IOException {
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
		m_taskID = dis.readInt();
		m_type = dis.readInt();
		m_name = dis.readUTF();
		m_description = dis.readUTF();
		m_completed = dis.readInt();
		m_start = readDate(dis);
		m_end = readDate(dis);
		m_groupNum = dis.readInt();
		m_priority = dis.readInt();
		m_openResponses = dis.readInt();
		m_responseCount = dis.readInt();
		m_responseQuota = dis.readInt();
		m_surveyCode = dis.readUTF();
		m_project = new Project();
		m_project.deserialize(dis);
		m_revision = new ProjectRevision();
		m_revision.deserialize(dis);
	}

	private static void writeDate(DataOutput out, Date date) throws IOException {
		out.writeBoolean(date != null);
		if (date != null)
			out.writeLong(date.getTime());
	}

	private static Date readDate(DataInput in) throws IOException {
		return in.readBoolean() ? new Date(in.readLong()) : null;
	}
}
