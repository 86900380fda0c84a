package com.jaltalor.soda.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * A text message between users. Server messages carry the server's IDs; messages written on the
 * device get IDs counting down from -1 until sent. Status 0 is unread, 1 read.
 * Binary: int length, then a block of int messageID, UTF subject, UTF body, UTF recipients,
 * UTF senderUserName, int status, long created.
 */
public class Message implements BinarySerializable {

	private int m_messageID = 0;
	private String m_subject = "";
	private String m_body = "";
	private String m_recipients = "";
	private String m_sender = "";
	private int m_status = 0;
	private Date m_created = new Date();

	public int getMessageID() {
		return m_messageID;
	}

	public void setMessageID(int messageID) {
		m_messageID = messageID;
	}

	public String getSubject() {
		return m_subject;
	}

	public void setSubject(String subject) {
		m_subject = subject;
	}

	public String getBody() {
		return m_body;
	}

	public void setBody(String body) {
		m_body = body;
	}

	public String getRecipients() {
		return m_recipients;
	}

	public void setRecipients(String recipients) {
		m_recipients = recipients;
	}

	public String getSenderUserName() {
		return m_sender;
	}

	public void setSenderUserName(String sender) {
		m_sender = sender;
	}

	public int getStatus() {
		return m_status;
	}

	public void setStatus(int status) {
		m_status = status;
	}

	/**
	 * @return when the message was written; a new message is dated when it is made
	 */
	public Date getCreated() {
		return m_created;
	}

	public void setCreated(Date created) {
		m_created = created;
	}

	public void serialize(DataOutput out, int version) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeInt(m_messageID);
		dos.writeUTF(m_subject);
		dos.writeUTF(m_body);
		dos.writeUTF(m_recipients);
		dos.writeUTF(m_sender);
		dos.writeInt(m_status);
		dos.writeLong(m_created.getTime());
		out.writeInt(baos.size());
		out.write(baos.toByteArray());
	}

	public void deserialize(DataInput in) throws IOException {
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
		m_messageID = dis.readInt();
		m_subject = dis.readUTF();
		m_body = dis.readUTF();
		m_recipients = dis.readUTF();
		m_sender = dis.readUTF();
		m_status = dis.readInt();
		m_created = new Date(dis.readLong());
	}
}
