package com.jaltalor.soda.common.response;

import com.jaltalor.soda.common.BinarySerializable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * The forms a response has visited, most recent on top; Back pops it. Subclasses keep the records
 * and enumerate them from the bottom of the stack to the top.
 * Binary: int length, then a block of int count and each FormStackRec record, bottom first;
 * deserialize pushes them in that order.
 */
public abstract class FormStack implements BinarySerializable {

	public abstract int getFormStackCount() throws IOException;

	/**
	 * @return the records from the bottom of the stack to the top
	 */
	public abstract Enumeration getFormStackRecs() throws IOException;

	public abstract FormStackRec peekFormStackRec() throws IOException;

	public abstract FormStackRec popFormStackRec() throws IOException;

	public abstract void pushFormStackRec(FormStackRec rec) throws IOException;

	public abstract void removeFormStackRec(FormStackRec rec) throws IOException;

	public void serialize(DataOutput out, int version) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeInt(getFormStackCount());
		for (Enumeration iter = getFormStackRecs(); iter.hasMoreElements();)
			((FormStackRec) iter.nextElement()).serialize(dos, version);
		out.writeInt(baos.size());
		out.write(baos.toByteArray());
	}

	public void deserialize(DataInput in) throws IOException {
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
		int count = dis.readInt();
		for (int i = 0; i < count; i++) {
			FormStackRec rec = new FormStackRec();
			rec.deserialize(dis);
			pushFormStackRec(rec);
		}
	}
}
