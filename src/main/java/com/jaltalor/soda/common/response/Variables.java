package com.jaltalor.soda.common.response;

import com.jaltalor.soda.common.BinarySerializable;
import com.jaltalor.soda.common.GeneralConstants;
import com.jaltalor.soda.common.project.VariableDefinition;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * A response's answers, one Variable per variable ID and index. Subclasses keep them; the
 * objects they hand out are live, so a change made to one is what setVariable later stores.
 * Binary (the form the answers travel in, after the Response): int length, then a block of
 * int count and each Variable record; deserialize stores each with setVariable.
 */
public abstract class Variables implements BinarySerializable {

	/**
	 * @return the variable, or null when the response has no value for it
	 */
	public abstract Variable findVariable(int variableID, int index) throws IOException;

	/**
	 * @return the variable, or, when the response has no value for it, a new one with the
	 *         definition's ID and type and missing -1, kept only once setVariable is called with it
	 */
	public Variable getVariable(VariableDefinition varDef, int index) throws IOException {
		Variable var = findVariable(varDef.getVariableID(), index);
		if (var == null) {
			var = new Variable();
			var.setVariableID(varDef.getVariableID());
			var.setType(varDef.getType());
			var.setIndex(index);
			var.setMissing(GeneralConstants.MISSING_NOT_ASKED);
		}
		return var;
	}

	public abstract Enumeration getVariables() throws IOException;

	public abstract void setVariable(Variable var) throws IOException;

	public abstract void removeVariable(int variableID, int index) throws IOException;

	public void serialize(DataOutput out, int version) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		int count = 0;
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		DataOutputStream rdos = new DataOutputStream(records);
		for (Enumeration iter = getVariables(); iter.hasMoreElements(); count++)
			((Variable) iter.nextElement()).serialize(rdos, version);
		dos.writeInt(count);
		dos.write(records.toByteArray());
		out.writeInt(baos.size());
		out.write(baos.toByteArray());
	}

	public void deserialize(DataInput in) throws IOException {
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
		int count = dis.readInt();
		for (int i = 0; i < count; i++) {
			Variable var = new Variable();
			var.deserialize(dis);
			setVariable(var);
		}
	}
}
