/*
 * Carries one variable's ID, alias, type code and category reference. It reads them from XML or a
 * length-prefixed binary record and writes them back the same two ways. With no setters, the
 * fields change only through parse and deserialize, which fill all four. Elements the XML leaves
 * out keep their prior values: 0 or the empty string on a new object.
 */
package com.jaltalor.soda.common.project;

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

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A project variable: its ID, alias (matched ignoring case), type (1 to 10, see
 * GeneralConstants) and, for choice types, its category (0 for none).
 * XML: &lt;VARDEF&gt;&lt;VID/&gt;&lt;ALIAS/&gt;&lt;TYPE/&gt;&lt;CID/&gt;&lt;/VARDEF&gt;.
 * Binary: int length, then a block of int variableID, UTF alias, int type, int categoryID.
 */
public class VariableDefinition
  implements XmlSerializable, BinarySerializable
{
  private int    m_VID   = 0;
  private String m_alias = "";
  private int    m_type  = 0;
  /**
   * Category ID; 0 when the XML has no CID element.
   */
  private int    m_CID   = 0;

  static public final String VARDEF       = "VARDEF";
  static public final String VARDEF_VID   = "VID";
  static public final String VARDEF_ALIAS = "ALIAS";
  static public final String VARDEF_TYPE  = "TYPE";
  static public final String VARDEF_CID   = "CID";

  //*******************************************************************************************

  public int getVariableID()
  {
    return m_VID;
  }

  public String getAlias()
  {
    return m_alias;
  }

  public int getType()
  {
    return m_type;
  }

  public int getCategoryID()
  {
    return m_CID;
  }

  //*******************************************************************************************

  public void parse(XmlPullParser parser) throws XmlPullParserException, IOException
  {
    parser.require( XmlPullParser.START_TAG, null, VARDEF );
    // Child names match ignoring case, and unknown elements are skipped with their content. A
    // repeated element replaces the value read before it. A VID, TYPE or CID whose text is not an
    // integer throws NumberFormatException.
    while( parser.nextTag() == XmlPullParser.START_TAG )
    {
      String tag = parser.getName();
      if( tag.equalsIgnoreCase( VARDEF_VID ) )
        m_VID = Integer.parseInt( parser.nextText() );
      else if( tag.equalsIgnoreCase( VARDEF_ALIAS ) )
        m_alias = parser.nextText();
      else if( tag.equalsIgnoreCase( VARDEF_TYPE ) )
        m_type = Integer.parseInt( parser.nextText() );
      else if( tag.equalsIgnoreCase( VARDEF_CID ) )
        m_CID = Integer.parseInt( parser.nextText() );
      else
        GeneralUtils.parserSkipTag( parser );
    }
    parser.require( XmlPullParser.END_TAG, null, VARDEF );
  }

  public void serialize(XmlSerializer serializer) throws IOException
  {
    serializer.startTag( null, VARDEF );
    // Each call passes the field's starting value as its default: 0 for the numbers and the empty
    // string for the alias.
    GeneralUtils.serializeTag( serializer, VARDEF_VID, m_VID, 0 );
    GeneralUtils.serializeTag( serializer, VARDEF_ALIAS, m_alias, "" );
    GeneralUtils.serializeTag( serializer, VARDEF_TYPE, m_type, 0 );
    GeneralUtils.serializeTag( serializer, VARDEF_CID, m_CID, 0 );
    serializer.endTag( null, VARDEF );
  }

  //*******************************************************************************************

  public void serialize(DataOutput out, int version) throws IOException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream      dos  = new DataOutputStream( baos );
    dos.writeInt( m_VID );
    // writeUTF prefixes a two-byte length, so an alias of 5 ASCII characters takes 7 bytes and the
    // whole block 4 + 7 + 4 + 4 = 19.
    dos.writeUTF( m_alias );
    dos.writeInt( m_type );
    dos.writeInt( m_CID );
    // The block length goes first so deserialize can take exactly that many bytes and leave the
    // outer stream at the next record.
    out.writeInt( baos.size() );
    out.write( baos.toByteArray() );
  }

  public void deserialize(DataInput in) throws IOException
  {
    // A negative length read here throws NegativeArraySizeException before any field is set.
    byte[] bytes = new byte[ in.readInt() ];
    in.readFully( bytes );
    DataInputStream dis = new DataInputStream( new ByteArrayInputStream( bytes ) );
    m_VID   = dis.readInt();
    m_alias = dis.readUTF();
    m_type  = dis.readInt();
    m_CID   = dis.readInt();
  }

} // VariableDefinition
