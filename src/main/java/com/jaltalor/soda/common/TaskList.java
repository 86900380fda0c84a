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
 * The user's tasks, kept in the order added. Tasks are matched by task ID, so a copy loaded
 * separately finds and replaces the one held here.
 * Binary: int length, then a block of int count and each Task record.
 */
public class TaskList implements BinarySerializable {

	private Vector m_tasks = new Vector();

	public void addTask(Task task) {
		m_tasks.addElement(task);
	}

	/**
	 * Removes the first task with the same task ID.
	 */
	public void removeTask(Task task) {
		for (int i = 0; i < m_tasks.size(); i++) {
			if (((Task) m_tasks.elementAt(i)).getTaskID() == task.getTaskID()) {
				m_tasks.removeElementAt(i);
				return;
			}
		}
	}

	/**
	 * @return the task with this ID, or null
	 */
	public Task getTask(int taskID) {
		for (int i = 0; i < m_tasks.size(); i++) {
			Task task = (Task) m_tasks.elementAt(i);
			if (task.getTaskID() == taskID)
				return task;
		}
		return null;
	}

	public int getNumTasks() {
		return m_tasks.size();
	}

	/**
	 * A snapshot: the list may be changed while it is enumerated.
	 */
	public Enumeration getTasks() {
		return ((Vector) m_tasks.clone()).elements();
	}

	/**
	 * The tasks sorted by the comparator; the list itself keeps its order.
	 */
	public Enumeration getTasks(GeneralUtils.Comparator comparator) {
		Vector sorted = (Vector) m_tasks.clone();
		GeneralUtils.quicksort(sorted, comparator, 0, sorted.size() - 1);
		return sorted.elements();
	}

	public void serialize(DataOutput out, int version) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeInt(m_tasks.size());
		for (int i = 0; i < m_tasks.size(); i++)
			((Task) m_tasks.elementAt(i)).serialize(dos, version);
		out.writeInt(baos.size());
		out.write(baos.toByteArray());
	}

	public void deserialize(DataInput in) throws IOException {
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
		m_tasks = new Vector();
		int count = dis.readInt();
		for (int i = 0; i < count; i++) {
			Task task = new Task();
			task.deserialize(dis);
			m_tasks.addElement(task);
		}
	}
}
