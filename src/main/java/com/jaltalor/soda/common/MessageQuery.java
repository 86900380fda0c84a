package com.jaltalor.soda.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Which messages the server sends: those after the last message ID already downloaded, read
 * and/or unread, no older than the age in hours (0: any age). The device also prunes its
 * mailboxes by that age. It is the body of the message list request.
 * Binary: int length, then a block of int ageInHours, int lastMessageID, boolean read,
 * boolean unread.
 */
public class MessageQuery implements BinarySerializable {

	private int m_ageInHours = 0;
	private int m_lastMessageID = 0;
	private boolean m_read = false;
	private boolean m_unread = false;

	public int getAgeInHours() {
		return m_ageInHours;
	}

	public void setAgeInHours(int hours) {
		m_ageInHours = hours;
	}

	public int getLastMessageID() {
		return m_lastMessageID;
	}

	public void setLastMessageID(int messageID) {
		m_lastMessageID = messageID;
	}

	public boolean isRead() {
		return m_read;
	}

	public void setRead(boolean b) {
		m_read = b;
	}

	public boolean isUnread() {
		return m_unread;
	}

	public void setUnread(boolean b) {
		m_unread = b;
	}

	public void serialize(DataOutput out, int version) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeInt(m_ageInHours);
		dos.writeInt(m_lastMessageID);
		dos.writeBoolean(m_read);
		dos.writeBoolean(m_unread);
		out.writeInt(baos.size());
		out.write(baos.toByteArray());
	}

	public void deserialize(DataInput in) throws IOException {
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
		m_ageInHours = dis.readInt();
		m_lastMessageID = dis.readInt();
		m_read = dis.readBoolean();
		m_unread = dis.readBoolean();
	}
}
