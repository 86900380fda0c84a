/*
 * Reads and writes the file reference shared by the audio, image and video parts of a form, using
 * the element name each subclass returns from getTag. XML parsing and writing both wrap the FILEID
 * element in that name. The binary form puts a single int in a length-prefixed block, so a reader
 * can take the whole record before decoding it.
 */
package com.jaltalor.soda.common.project;

import com.jaltalor.soda.common.GeneralUtils;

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
 * A project file a form plays or shows: the common part of AudioComponent, ImageComponent and
 * VideoComponent.
 * XML: &lt;AUDIO&gt;, &lt;IMAGE&gt; or &lt;VIDEO&gt; holding &lt;FILEID&gt;. Binary: int length,
 * then a block of int fileID.
 */
abstract class MediaComponent
  extends FormComponent
{
  /**
   * Stays 0 when the XML holds no FILEID element.
   */
  private int m_fileID = 0;

  static public final String FILE_ID = "FILEID";

  /**
   * @return the element name
   */
  abstract String getTag();

  public int getFileID()
  {
    return m_fileID;
  }

  //*******************************************************************************************

  public void parse(XmlPullParser parser) throws XmlPullParserException, IOException
  {
    // getTag is called at both ends, so a subclass must return the same name each time, or require
    // throws.
    parser.require( XmlPullParser.START_TAG, null, getTag() );
    while( parser.nextTag() == XmlPullParser.START_TAG )
    {
      // The child name matches ignoring case, while require checks the enclosing name as written;
      // any other child element is skipped with its content.
      if( parser.getName().equalsIgnoreCase( FILE_ID ) )
        m_fileID = Integer.parseInt( parser.nextText() );
      else
        GeneralUtils.parserSkipTag( parser );
    }
    parser.require( XmlPullParser.END_TAG, null, getTag() );
  }

  public void serialize(XmlSerializer serializer) throws IOException
  {
    serializer.startTag( null, getTag() );
    GeneralUtils.serializeTag( serializer, FILE_ID, m_fileID, 0 );
    serializer.endTag( null, getTag() );
  }

  //*******************************************************************************************

  public void serialize(DataOutput out, int version) throws IOException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream      dos  = new DataOutputStream( baos );
    dos.writeInt( m_fileID );
    // With one int in the block, the length written here is always 4.
    out.writeInt( baos.size() );
    out.write( baos.toByteArray() );
  }

  public void deserialize(DataInput in) throws IOException
  {
    // Any bytes in the block after the first int are read and dropped, so the outer stream stays
    // aligned at the next record.
    byte[] bytes = new byte[ in.readInt() ];
    in.readFully( bytes );
    DataInputStream dis = new DataInputStream( new ByteArrayInputStream( bytes ) );
    m_fileID = dis.readInt();
  }

} // MediaComponent
