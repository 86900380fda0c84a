package com.jaltalor.soda.common.response;

import com.jaltalor.soda.common.BinarySerializable;
import com.jaltalor.soda.common.GeneralUtils;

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
 * A list of responses in the order added. Removal matches by responseID when both have one,
 * otherwise by projectID and clientID, so a copy loaded separately removes the one held here.
 * Binary: int length, then a block of int count and each Response record.
 */
public class ResponseList implements BinarySerializable {

	private Vector m_responses = new Vector();

	public void addResponse(Response response) {
		m_responses.addElement(response);
	}

	public void removeResponse(Response response) {
		for (int i = 0; i < m_responses.size(); i++) {
			Response r = (Response) m_responses.elementAt(i);
			boolean same;
			if (r.getResponseID() != 0 && response.getResponseID() != 0)
				same = r.getResponseID() == response.getResponseID();
			else
				same = r.getProjectID() == response.getProjectID() && r.getClientID() == response.getClientID();
			if (same) {
				m_responses.removeElementAt(i);
				return;
			}
		}
	}

	/**
	 * @return the response with this server ID, or null
	 */
	public Response getResponse(int responseID) {
		for (int i = 0; i < m_responses.size(); i++) {
			Response r = (Response) m_responses.elementAt(i);
			if (r.getResponseID() == responseID)
				return r;
		}
		return null;
	}

	public int getNumResponses() {
		return m_responses.size();
	}

	/**
	 * A snapshot: the list may be changed while it is enumerated.
	 */
	public Enumeration getResponses() {
		return ((Vector) m_responses.clone()).elements();
	}

	/**
	 * The responses sorted by the comparator; the list itself keeps its order.
	 */
	public Enumeration getResponses(GeneralUtils.Comparator comparator) {
		Vector sorted = (Vector) m_responses.clone();
		GeneralUtils.quicksort(sorted, comparator, 0, sorted.size() - 1);
		return sorted.elements();
	}

	public void serialize(DataOutput out, int version) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeInt(m_responses.size());
		for (int i = 0; i < m_responses.size(); i++)
			((Response) m_responses.elementAt(i)).serialize(dos, version);
		out.writeInt(baos.size());
		out.write(baos.toByteArray());
	}

	public void deserialize(DataInput in) throws IOException {
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
		m_responses = new Vector();
		int count = dis.readInt();
		for (int i = 0; i < count; i++) {
			Response response = new Response();
			response.deserialize(dis);
			m_responses.addElement(response);
		}
	}
}
