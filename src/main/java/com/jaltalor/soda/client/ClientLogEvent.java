/*
 * Holds one client log entry (a creation timestamp, a type code and a message) and moves it to or
 * from a binary stream as a length-prefixed block. ErrorEvent folds a cause into the message text.
 * serialize and deserialize must keep the same field order.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.common.BinarySerializable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class ClientLogEvent implements BinarySerializable {
	public static final int serializationVersion = 1;

	public static final int INFO = 1;
	public static final int ERROR = 2;

	private long m_timestamp;
	private String m_message;
	private int m_type;
	
	/**
	 * deserialize overwrites all three fields. Until then the entry is an empty INFO message
	 * stamped with its creation time.
	 */
	public ClientLogEvent() {
		// binary constructor
		m_timestamp = System.currentTimeMillis();
		m_message = "";
		m_type = INFO;
	}
	
	public ClientLogEvent(int type, String message) {
		m_timestamp = System.currentTimeMillis();
		m_type = type;
		m_message = message;
	}
	
	public static ClientLogEvent InfoEvent(String message) {
		return new ClientLogEvent(INFO, message);
	}

	public static ClientLogEvent ErrorEvent(String message, Throwable t) {
		if (t != null) {
			// A cause appends its class name and message, e.g. "Save failed  Reason:
			// java.io.IOException disk full". A null cause leaves the message unchanged.
			message = message + "  Reason: " + t.getClass().getName() + " " + t.getMessage();
		}
		return new ClientLogEvent(ERROR, message);
	}
	
	public String getMessage() {
		return m_message;
	}
	
	public void setMessage(String message) {
		m_message = message;
	}

	public long getTimestamp() {
		return m_timestamp;
	}

	public int getType() {
		return m_type;
	}
	
	public void setType(int type) {
		m_type = type;
	}
	
	// BinarySerializable
	
	public void serialize(DataOutput out, int version) throws IOException {
		// Fields go into a private buffer first so that their total byte count can be written
		// ahead of them. writeUTF needs a non-null message.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		dos.writeLong(m_timestamp);
		dos.writeInt(m_type);
		dos.writeUTF(m_message);
		dos.flush();
		out.writeInt(baos.size());
		out.write(baos.toByteArray());
	}
	
	public void deserialize(DataInput in) throws IOException {
		// Reads exactly the prefixed number of bytes, then parses the long, int and UTF string in
		// the order serialize wrote them.
		int len = in.readInt();
		byte[] bytes = new byte[len];
		in.readFully(bytes);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));

		m_timestamp = dis.readLong();
		m_type = dis.readInt();
		m_message = dis.readUTF();		
	}
	
	// Object
	
	public String toString() {
		StringBuffer buff = new StringBuffer();
		// Any type other than INFO or ERROR gets no prefix.
		if (m_type == INFO) {
			buff.append("INFO ");
		}
		if (m_type == ERROR) {
			buff.append("ERROR ");
		}
		buff.append(m_message);
		return buff.toString();
	}
	
}
