package com.jaltalor.soda.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A mailbox: messages in the order added. Messages are matched by message ID, so a copy loaded
 * separately finds and replaces the one held here.
 * Binary: int length, then a block of int count and each Message record.
 */
public class MessageList implements BinarySerializable {

	/**
	 * Newest first.
	 */
	public static class MessageCreatedComparator implements GeneralUtils.Comparator {
		public int compare(Object a, Object b) {
			long ta = ((Message) a).getCreated().getTime();
			long tb = ((Message) b).getCreated().getTime();
			return ta > tb ? -1 : (ta < tb ? 1 : 0);
		}
	}

	private Vector m_messages = new Vector();

	public void addMessage(Message message) {
		m_messages.addElement(message);
	}

	/**
	 * Removes the first message with the same message ID.
	 */
	public void removeMessage(Message message) {
		for (int i = 0; i < m_messages.size(); i++) {
			if (((Message) m_messages.elementAt(i)).getMessageID() == message.getMessageID()) {
				m_messages.removeElementAt(i);
				return;
			}
		}
	}

	public int getNumMessages() {
		return m_messages.size();
	}

	/**
	 * A snapshot: the list may be changed while it is enumerated.
	 */
	public Enumeration getMessages() {
		return ((Vector) m_messages.clone()).elements();
	}

	/**
	 * The messages sorted by the comparator; the list itself keeps its order.
	 */
	public Enumeration getMessages(GeneralUtils.Comparator comparator) {
		Vector sorted = (Vector) m_messages.clone();
		GeneralUtils.quicksort(sorted, comparator, 0, sorted.size() - 1);
		return sorted.elements();
	}

	public void serialize(DataOutput out, int version) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeInt(m_messages.size());
		for (int i = 0; i < m_messages.size(); i++)
			((Message) m_messages.elementAt(i)).serialize(dos, version);
		out.writeInt(baos.size());
		out.write(baos.toByteArray());
	}

	public void deserialize(DataInput in) throws IOException {
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
		m_messages = new Vector();
		int count = dis.readInt();
		for (int i = 0; i < count; i++) {
			Message message = new Message();
			message.deserialize(dis);
			m_messages.addElement(message);
		}
	}
}
