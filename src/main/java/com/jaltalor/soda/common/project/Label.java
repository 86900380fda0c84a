/*
 * Holds one piece of text tagged with a language code, which defaults to "eng". It can be written
 * and read back in two forms. As XML it is a LABEL element whose text goes in a CDATA section and
 * whose language is an optional lang attribute. As binary it is a length-prefixed block of two UTF
 * strings.
 */
package com.jaltalor.soda.common.project;

import com.jaltalor.soda.common.BinarySerializable;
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

public class Label
  implements XmlSerializable, BinarySerializable
{
  /**
   * The default language is both what parse keeps when no lang attribute is present and what
   * serialize leaves out. So "ENG" is written without an attribute and comes back as "eng".
   */
  private String  m_lang    = "eng";
  private String  m_text    = "";
  
  static public final String LABEL       = "LABEL";
  static public final String LABEL_LANG  = "lang";
  static public final String ALIAS       = "ALIAS";
  
  //*******************************************************************************************
  /**
   * Default constructor.
   */
  public Label()
  {
  }
  
  //*******************************************************************************************
  /**
   * Initialize the object with a specified language and text
   * @param lang The label's language
   * @param text The label's text
   */
  public Label(String lang, String text)
  {
    setText( text );
    setLang( lang );
  }
  
  //*******************************************************************************************

  /**
   * Returns the label's language. 
   * @return The label's language
   */
  public String getLang()
  {
    return m_lang;
  }
  
  //*******************************************************************************************

  /**
   * Sets the label's language.
   * @param lang The label's language
   */
  public void setLang(String lang)
  {
    m_lang = lang;
  }
  
  //*******************************************************************************************

  /**
   * Gets the label's text.
   * @return The label's text
   */
  public String getText()
  {
    return m_text;
  }
  
  //*******************************************************************************************

  /**
   * Sets the label's text.
   * @param text The label's text
   */
  public void setText(String text)
  {
    m_text = text;
  }

  //*******************************************************************************************
  
  public void parse(XmlPullParser parser) throws XmlPullParserException, IOException
  {
    parser.require( XmlPullParser.START_TAG, null, LABEL );
    // getAttributeValue returns null when the attribute is absent. The null check keeps the
    // current language instead of storing null.
    String lang = parser.getAttributeValue( null, LABEL_LANG );
    
    if( lang != null )
      m_lang = lang;
    // nextText reads the element's text and leaves the parser on the closing tag, so the following
    // require passes. A LABEL that contains child elements makes nextText throw.
    m_text = parser.nextText();
    parser.require( XmlPullParser.END_TAG, null, LABEL );
  }
  
  //*******************************************************************************************
  
  public void serialize(XmlSerializer serializer) throws IOException
  {
    serializer.startTag( null, LABEL );
    
    // The comparison ignores case, so "eng", "Eng" and "ENG" all omit the attribute.
    if( !getLang().equalsIgnoreCase( "eng" ) )
      serializer.attribute( null, LABEL_LANG , m_lang );
    serializer.cdsect( m_text );
    
    serializer.endTag( null, LABEL );
  }
  
  //*******************************************************************************************
  
  public void serialize(DataOutput out, int version) throws IOException
  {
    // The fields are written to a buffer first so their byte count is known and can go out as an
    // int prefix ahead of them. writeUTF throws if a string encodes to more than 65535 bytes.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream      dos  = new DataOutputStream( baos );
    dos.writeUTF( m_lang );
    dos.writeUTF( m_text );
    out.writeInt( baos.size() );
    out.write( baos.toByteArray() );
  }

  //*******************************************************************************************
  
  public void deserialize(DataInput in) throws IOException
  {
    // The whole prefixed block is read before any field is decoded, so the outer stream ends up
    // just past this label. Any trailing bytes inside the block are skipped.
    byte[] bytes = new byte[ in.readInt() ];
    in.readFully( bytes );
    DataInputStream dis = new DataInputStream( new ByteArrayInputStream( bytes ) );
    m_lang = dis.readUTF();
    m_text = dis.readUTF();
  }
  
  //*******************************************************************************************

} // Label
