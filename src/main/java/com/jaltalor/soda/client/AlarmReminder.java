package com.jaltalor.soda.client;

import com.jaltalor.soda.common.BinarySerializable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * A named reminder of an Alarm, due a delay in minutes after the alarm's minute of day.
 * Binary, as Alarm: an int byte count, then UTF name, int delay and the last notified date as a
 * boolean flag followed by epoch millis only when true.
 */
public class AlarmReminder implements BinarySerializable
{
	private String m_name;
	private int m_delay;
	private Date m_lastNotified = null;

	public AlarmReminder()
	{
	}

	public AlarmReminder(String name, int delay)
	{
		m_name = name;
		m_delay = delay;
	}

	public String getName() { return m_name; }
	public int getDelay() { return m_delay; }
	public Date getLastNotified() { return m_lastNotified; }
	public void notified() { m_lastNotified = new Date(); }
	public void reset() { m_lastNotified = null; }

	public void serialize(DataOutput out, int version) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		dos.writeUTF(m_name);
		dos.writeInt(m_delay);
		if (m_lastNotified != null)
		{
			dos.writeBoolean(true);
			dos.writeLong(m_lastNotified.getTime());
		}
		else
			dos.writeBoolean(false);

		dos.close();
		out.writeInt(baos.size());
		out.write(baos.toByteArray());
	}

	public void deserialize(DataInput in) throws IOException
	{
		byte[] record = new byte[in.readInt()];
		in.readFully(record);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record));

		m_name = dis.readUTF();
		m_delay = dis.readInt();
		m_lastNotified = null;
		if (dis.readBoolean())
			m_lastNotified = new Date(dis.readLong());
	}
}
