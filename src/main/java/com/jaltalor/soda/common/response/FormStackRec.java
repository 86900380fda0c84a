package com.jaltalor.soda.common.response;

import com.jaltalor.soda.common.BinarySerializable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One visited form on a response's form stack: the form, the variable index it was shown with
 * and the seed its random orders used.
 * Binary: int length, then a block of int formID, int index, int seed.
 */
public class FormStackRec implements BinarySerializable {

	private int m_formID = 0;
	private int m_index = 1;
	private int m_seed = 0;

	public int getFormID() {
		return m_formID;
	}

	public void setFormID(int formID) {
		m_formID = formID;
	}

	public int getIndex() {
		return m_index;
	}

	public void setIndex(int index) {
		m_index = index;
	}

	public int getSeed() {
		return m_seed;
	}

	public void setSeed(int seed) {
		m_seed = seed;
	}

	public void serialize(DataOutput out, int version) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeInt(m_formID);
		dos.writeInt(m_index);
		dos.writeInt(m_seed);
		out.writeInt(baos.size());
		out.write(baos.toByteArray());
	}

	public void deserialize(DataInput in) throws IOException {
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
		m_formID = dis.readInt();
		m_index = dis.readInt();
		m_seed = dis.readInt();
	}
}
