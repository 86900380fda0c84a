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
 * A piece of text on a form, with one label per language (type 1).
 * XML: &lt;TEXT&gt; with an optional &lt;FID&gt; (the form sets its own ID first) and the
 * &lt;LABEL&gt; elements. Binary: int length, then a block of int formID and the labels (int
 * count, each Label record).
 */
public class FormText
  extends FormComponent
{
  private int       m_FID    = 0;
  private LabelList m_labels = new LabelList();

  static public final String TEXT = "TEXT";

  //*******************************************************************************************

  public int getComponentType()
  {
    return 1;
  }

  public int getFormID()
  {
    return m_FID;
  }

  public void setFormID(int FID)
  {
    m_FID = FID;
  }

  /**
   * @return the label in this language (ignoring case), or null
   */
  public Label getLabel(String lang)
  {
    return m_labels.getLabel( lang );
  }

  //*******************************************************************************************

  public void parse(XmlPullParser parser) throws XmlPullParserException, IOException
  {
    parser.require( XmlPullParser.START_TAG, null, TEXT );
    while( parser.nextTag() == XmlPullParser.START_TAG )
    {
      String tag = parser.getName();
      if( tag.equalsIgnoreCase( Label.LABEL ) )
        m_labels.parseLabel( parser );
      else if( tag.equalsIgnoreCase( FormDef.FORM_ID ) )
        m_FID = Integer.parseInt( parser.nextText() );
      else
        GeneralUtils.parserSkipTag( parser );
    }
    parser.require( XmlPullParser.END_TAG, null, TEXT );
  }

  public void serialize(XmlSerializer serializer) throws IOException
  {
    serializer.startTag( null, TEXT );
    m_labels.serialize( serializer );
    serializer.endTag( null, TEXT );
  }

  //*******************************************************************************************

  public void serialize(DataOutput out, int version) throws IOException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream      dos  = new DataOutputStream( baos );
    dos.writeInt( m_FID );
    m_labels.serialize( dos, version );
    out.writeInt( baos.size() );
    out.write( baos.toByteArray() );
  }

  public void deserialize(DataInput in) throws IOException
  {
    byte[] bytes = new byte[ in.readInt() ];
    in.readFully( bytes );
    DataInputStream dis = new DataInputStream( new ByteArrayInputStream( bytes ) );
    m_FID = dis.readInt();
    m_labels.deserialize( dis );
  }

} // FormText
