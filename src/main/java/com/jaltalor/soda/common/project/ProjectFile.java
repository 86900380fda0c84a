/*
 * Describes one project file by ID, name and revision and moves it between XML and a
 * length-prefixed binary record. parse and the XML serialize use the same three element names. The
 * binary methods write and read the fields in one fixed order. Values absent from the XML keep
 * what the object held before parsing, which for a new object is 0, an empty name and 0.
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
 * A file of a project (an image, a sound, a data file), named by its ID and revision. A device
 * copy is current only when both match.
 * Binary: int length, then a block of int fileID, UTF filename, int revision.
 * XML: &lt;FILE&gt;&lt;FILEID/&gt;&lt;FILENAME/&gt;&lt;REVISION/&gt;&lt;/FILE&gt;.
 */
public class ProjectFile
  implements XmlSerializable, BinarySerializable
{
  private int    m_fileID   = 0;
  private String m_filename = "";
  private int    m_revision = 0;

  static public final String FILE          = "FILE";
  static public final String FILE_ID       = "FILEID";
  static public final String FILE_NAME     = "FILENAME";
  static public final String FILE_REVISION = "REVISION";

  //*******************************************************************************************

  public int getFileID()
  {
    return m_fileID;
  }

  public void setFileID(int fileID)
  {
    m_fileID = fileID;
  }

  public String getFilename()
  {
    return m_filename;
  }

  public void setFilename(String filename)
  {
    m_filename = filename;
  }

  public int getRevision()
  {
    return m_revision;
  }

  public void setRevision(int revision)
  {
    m_revision = revision;
  }

  //*******************************************************************************************

  public void parse(XmlPullParser parser) throws XmlPullParserException, IOException
  {
    parser.require( XmlPullParser.START_TAG, null, FILE );
    // Loops over child elements until the closing tag, matching names ignoring case and skipping
    // unknown children with their content. A repeated element overwrites the earlier value. A
    // FILEID or REVISION that is not an integer throws NumberFormatException.
    while( parser.nextTag() == XmlPullParser.START_TAG )
    {
      String tag = parser.getName();
      if( tag.equalsIgnoreCase( FILE_ID ) )
        m_fileID = Integer.parseInt( parser.nextText() );
      else if( tag.equalsIgnoreCase( FILE_NAME ) )
        m_filename = parser.nextText();
      else if( tag.equalsIgnoreCase( FILE_REVISION ) )
        m_revision = Integer.parseInt( parser.nextText() );
      else
        GeneralUtils.parserSkipTag( parser );
    }
    // Confirms the parser stopped on the closing FILE tag, so the caller continues after this
    // element.
    parser.require( XmlPullParser.END_TAG, null, FILE );
  }

  public void serialize(XmlSerializer serializer) throws IOException
  {
    serializer.startTag( null, FILE );
    // Each field is passed with its starting value as the default: 0 for the numbers and an empty
    // string for the name.
    GeneralUtils.serializeTag( serializer, FILE_ID, m_fileID, 0 );
    GeneralUtils.serializeTag( serializer, FILE_NAME, m_filename, "" );
    GeneralUtils.serializeTag( serializer, FILE_REVISION, m_revision, 0 );
    serializer.endTag( null, FILE );
  }

  //*******************************************************************************************

  public void serialize(DataOutput out, int version) throws IOException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream      dos  = new DataOutputStream( baos );
    dos.writeInt( m_fileID );
    // writeUTF stores a two-byte length and modified UTF-8, so a name whose encoding exceeds 65535
    // bytes throws UTFDataFormatException.
    dos.writeUTF( m_filename );
    dos.writeInt( m_revision );
    // For a name of 10 ASCII characters the block is 4 + 2 + 10 + 4 = 20 bytes, so 20 is written
    // before it.
    out.writeInt( baos.size() );
    out.write( baos.toByteArray() );
  }

  public void deserialize(DataInput in) throws IOException
  {
    byte[] bytes = new byte[ in.readInt() ];
    in.readFully( bytes );
    DataInputStream dis = new DataInputStream( new ByteArrayInputStream( bytes ) );
    // Fields are read in the order serialize wrote them; changing one side without the other
    // misreads every later field.
    m_fileID   = dis.readInt();
    m_filename = dis.readUTF();
    m_revision = dis.readInt();
  }

} // ProjectFile
