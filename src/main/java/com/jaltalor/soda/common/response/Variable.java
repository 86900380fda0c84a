package com.jaltalor.soda.common.response;

import com.jaltalor.soda.common.BinarySerializable;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.XmlSerializable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import org.kobjects.isodate.IsoDate;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * One answer value for a variable. The value is always held as a string whatever its type, and it
 * travels either as a VAR XML element or as a binary record with a length prefix.
 */
public class Variable implements XmlSerializable, BinarySerializable {
	public static final String RESPONSE_VARIABLE = "VAR";
	public static final String RESPONSE_VARIABLE_ATTRIBUTE_ID = "id";
	public static final String RESPONSE_VARIABLE_ATTRIBUTE_TYPE = "t";
	public static final String RESPONSE_VARIABLE_ATTRIBUTE_MISSING = "mis";
	public static final String RESPONSE_VARIABLE_ATTRIBUTE_INDEX = "idx";
	public static final String RESPONSE_VARIABLE_ATTRIBUTE_OFFPATH = "offpath";
	public static final String RESPONSE_VARIABLE_ID = "VID";
	public static final String RESPONSE_VARIABLE_TYPE = "TYPE";
	public static final String RESPONSE_VARIABLE_MISSING = "MISSING";
	public static final String RESPONSE_VARIABLE_INDEX = "INDEX";
	public static final String RESPONSE_VARIABLE_OFFPATH = "OFFPATH";
	public static final String RESPONSE_VARIABLE_VALUE = "VALUE";


	private int m_VID = 0; //the variable id
	private int m_index = 1; //the value index
	private int m_missing = -1; //-1 means unknown
	private int m_type = 0; //the data type; 2 is text
	private boolean m_offpath = false; //for an auto variable, was this offpath or not
	private String m_value = ""; //stored as string regardless of the type.

	/**
	 * Get the Variable id that this value corresponds to.
	 * @return
	 */
	public int getVariableID(){
		return m_VID;
	}

	/**
	 * Set the Variable id that this value corresponds to.
	 */
	public void setVariableID(int VID){
		m_VID = VID;
	}

	/**
	 * Get the type of data (should correspond 1:1 w/ the definition)
	 * @return the int constant type
	 */
	public int getType(){
		return m_type;
	}

	/**
	 * Set the type. Client should ensure that it matches the definition.
	 * @param type one of the type constants from VariableDefinition
	 */
	public void setType(int type){
		m_type = type;
	}

	/**
	 * Get the index.
	 * @return the index.
	 */
	public int getIndex(){
		return m_index;
	}

	/**
	 * Sets the index.
	 * @param index the index
	 */
	public void setIndex(int index){
		m_index = index;
	}

	/**
	 * Gets the value as a string, empty if there is no value
	 * @return the value
	 */
	public String asString(){
		return m_value;
	}

	/**
	 * Gets the value as an int, will return 0 if no value
	 */
	public int asInt() throws NumberFormatException{
		// An empty value gives 0. Any other text that is not a whole int throws
		// NumberFormatException, including a decimal such as "3.5".
		return (m_value.length() == 0 ? 0 : Integer.parseInt(m_value));
	}

	/**
	 * Gets the value as a double, will return 0 if no value or a lone minus sign
	 */
	public double asDouble() throws NumberFormatException{
		// Commas become dots, so "3,5" parses as 3.5. A lone "-" gives 0 instead of throwing.
		return (m_value.length() == 0 || (m_value.length() == 1 && m_value.charAt(0) == '-') ? 0 : Double.parseDouble(m_value.replace(',','.')));
	}
	
	/**
	 * Gets the value as a long, will return 0 if no value.
	 */
	public long asLong() throws NumberFormatException{
		return (m_value.length() == 0 ? 0 : Long.parseLong(m_value));
	}

	/**
	 * Gets the value as a set of categorical values.
	 * @return the parsed set
	 */
	public SetVariable asSetVariable() throws SetFormatException, NumberFormatException{
		return SetVariable.parseSet(m_value);
	}

	/**
	 * Gets the value as a ranking of categorical values.
	 * @return the parsed ranking
	 */
	public RankVariable asRankVariable() throws SetFormatException, NumberFormatException{
		return RankVariable.parseRank(m_value);
	}

	/**
	 * Gets the value as a GPS, will throw an error if it is badly formed
	 * @return the GPS
	 */
	public GPSVariable asGPSVariable() throws NumberFormatException{
		return GPSVariable.parseGPS(m_value);
	}
	
	/**
	 * A utility method that converts the stored string into a date, using ISO date.
	 * @return the parsed date, or a fixed default date if there is no value
	 */
	public Date asDate(){
		// With no value, this returns a fixed Date rather than null, so callers never get null for
		// an empty value.
		if (m_value.length() == 0)
			return new Date(353614784L);
		return IsoDate.stringToDate(m_value,IsoDate.DATE_TIME);
	}

	/**
	 * A value stored as a string.
	 */
	public void setValue(String value){
		m_value = value;
	}


	/**
	 * A method to store an int.
	 */
	public void setValue(int value){
		m_value = Integer.toString(value);
	}

	/**
	 * A method to store a double
	 */
	public void setValue(double value){
		m_value = Double.toString(value);
	}
	
	/**
	 * A method to store a long.
	 */
	public void setValue(long value){
		m_value = Long.toString(value);
	}

	/**
	 * A method to store a set of Categorical values
	 * @param setVar the value to store
	 */
	public void setValue( SetVariable setVar ) throws IllegalArgumentException {
		if(setVar == null ) throw new IllegalArgumentException("Variable.setValue() SetVariable cannot be null");
		m_value = setVar.toString();
	}

	/**
	 * A method to store a set of Ranked values
	 * @param rankVar the value to store
	 */
	public void setValue( RankVariable rankVar ) throws IllegalArgumentException {
		if(rankVar == null ) throw new IllegalArgumentException("Variable.setValue() RankVariable cannot be null");
		m_value = rankVar.toString();
	}

	/**
	 * A method to store a GPS
	 * @param gpsVar the value to store
	 */
	public void setValue( GPSVariable gpsVar ) throws IllegalArgumentException {
		if(gpsVar == null ) throw new IllegalArgumentException("Variable.setValue() GPSVariable cannot be null");
		m_value = gpsVar.toString();
	}

	/**
	 * Setting the value from a date.
	 */
	public void setValue(Date date) throws IllegalArgumentException {
		if(date == null) throw new IllegalArgumentException("Variable.setValue() Date cannot be null");
		// Written in the IsoDate DATE_TIME form, the same form asDate reads back.
		m_value = IsoDate.dateToString(date, IsoDate.DATE_TIME);
	}

	/**
	 * Get whether or not data was missing and why.
	 */
	public int getMissing(){
		return m_missing;
	}

	/**
	 * Set whether or not data was missing and why.
	 */
	public void setMissing(int missing){
		m_missing = missing;
	}

	/**
	 * Get whether or not a variable was off a skip path.
	 */
	public boolean getOffpath(){
		return m_offpath;
	}

	/**
	 * Set whether or not a variable was off a skip path.
	 */
	public void setOffpath(boolean offpath){
		m_offpath = offpath;
	}


	public void parse(XmlPullParser parser) throws XmlPullParserException, IOException{

		// The "id" and "t" attributes are required: if either is absent, Integer.parseInt(null)
		// throws NumberFormatException. If "mis", "idx" or "offpath" is absent, that field keeps
		// its current value, so a reused Variable can carry values over from an earlier parse.
		parser.require(XmlPullParser.START_TAG, null, RESPONSE_VARIABLE);

		// Fetching attributes
		m_VID = Integer.parseInt(parser.getAttributeValue(null, RESPONSE_VARIABLE_ATTRIBUTE_ID));
		m_type = Integer.parseInt(parser.getAttributeValue(null, RESPONSE_VARIABLE_ATTRIBUTE_TYPE));
		
		String missing = parser.getAttributeValue(null, RESPONSE_VARIABLE_ATTRIBUTE_MISSING);
		if(missing != null) m_missing = Integer.parseInt(missing);
		
		String index = parser.getAttributeValue(null, RESPONSE_VARIABLE_ATTRIBUTE_INDEX);
		if(index != null) m_index = Integer.parseInt(index);
		
		String offpath = parser.getAttributeValue(null, RESPONSE_VARIABLE_ATTRIBUTE_OFFPATH);
		if(offpath != null) m_offpath = GeneralUtils.stringToBoolean(offpath);
		
		// nextText leaves the parser on the END_TAG that the require below checks.
		m_value = parser.nextText();
		
		parser.require(XmlPullParser.END_TAG, null, RESPONSE_VARIABLE);

	}

	/*
	 * Example: <VAR id=\"101\" idx=\"0\" t=\"6\" mis=\"2\">value</VAR>
	 */
	public void serialize(XmlSerializer serializer) throws IOException{
		serializer.startTag(null, RESPONSE_VARIABLE);
		serializer.attribute(null, RESPONSE_VARIABLE_ATTRIBUTE_ID,
				String.valueOf(m_VID));
		serializer.attribute(null, RESPONSE_VARIABLE_ATTRIBUTE_TYPE,
				String.valueOf(m_type));
		// Default values (missing -1, index 1, offpath false) are left out of the XML. On a fresh
		// Variable, parse then restores the same defaults.
		if(m_missing != -1){
			serializer.attribute(null, RESPONSE_VARIABLE_ATTRIBUTE_MISSING,
					String.valueOf(m_missing));
		}
		if(m_index != 1){
			serializer.attribute(null, RESPONSE_VARIABLE_ATTRIBUTE_INDEX,
					String.valueOf(m_index));
		}
		if(m_offpath){
			serializer.attribute(null, RESPONSE_VARIABLE_ATTRIBUTE_OFFPATH,
					GeneralUtils.booleanToString(m_offpath));
		}
		
		// Only type 2 goes through the CDATA helper. Every other type is written as plain escaped
		// text.
		if(m_type == 2) //text values go into a CDATA tag
		{
			GeneralUtils.serializeCDATATagValue(serializer, RESPONSE_VARIABLE_VALUE, m_value);
		}
		else
			serializer.text(m_value);
		serializer.endTag(null, RESPONSE_VARIABLE);
	}

	public void serialize(DataOutput out, int version) throws IOException {
		// The body is built in a buffer first so its size can be written ahead of it. For the
		// value "abc", the size is 4 ints (16) + 1 boolean + 2 length bytes + 3 = 22.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeInt(m_VID);
		dos.writeInt(m_index);
		dos.writeInt(m_missing);
		dos.writeInt(m_type);
		dos.writeBoolean(m_offpath);
		// writeUTF throws UTFDataFormatException if the encoded value is over 65535 bytes.
		dos.writeUTF(m_value);
		
		out.writeInt(baos.size());
		out.write(baos.toByteArray());
	}

	public void deserialize(DataInput in) throws IOException {
		// The length prefix bounds the read, so any bytes left after the last field are skipped.
		// The field order below must match serialize exactly.
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
		m_VID = dis.readInt();
		m_index = dis.readInt();
		m_missing = dis.readInt();
		m_type = dis.readInt();
		m_offpath = dis.readBoolean();
		m_value = dis.readUTF();
	}
}
