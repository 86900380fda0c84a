package com.jaltalor.soda.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Which tasks the server sends: live tasks only or all, and which kinds (test, respond, interview,
 * backcheck). It is the body of the task list request.
 * Binary: int length, then a block of five booleans: taskLive, test, respond, interview,
 * backcheck.
 */
public class TaskQuery implements BinarySerializable {

	private boolean m_taskLive = false;
	private boolean m_test = false;
	private boolean m_respond = false;
	private boolean m_interview = false;
	private boolean m_backcheck = false;

	public boolean isTaskLive() {
		return m_taskLive;
	}

	public void setTaskLive(boolean b) {
		m_taskLive = b;
	}

	public boolean isTest() {
		return m_test;
	}

	public void setTest(boolean b) {
		m_test = b;
	}

	public boolean isRespond() {
		return m_respond;
	}

	public void setRespond(boolean b) {
		m_respond = b;
	}

	public boolean isInterview() {
		return m_interview;
	}

	public void setInterview(boolean b) {
		m_interview = b;
	}

	public boolean isBackcheck() {
		return m_backcheck;
	}

	public void setBackcheck(boolean b) {
		m_backcheck = b;
	}

	public void serialize(DataOutput out, int version) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeBoolean(m_taskLive);
		dos.writeBoolean(m_test);
		dos.writeBoolean(m_respond);
		dos.writeBoolean(m_interview);
		dos.writeBoolean(m_backcheck);
		out.writeInt(baos.size());
		out.write(baos.toByteArray());
	}

	public void deserialize(DataInput in) throws IOException {
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
		m_taskLive = dis.readBoolean();
		m_test = dis.readBoolean();
		m_respond = dis.readBoolean();
		m_interview = dis.readBoolean();
		m_backcheck = dis.readBoolean();
	}
}
