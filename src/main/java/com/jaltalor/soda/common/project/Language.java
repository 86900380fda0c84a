/*
 * Describes one language available in a project: a language code, a display name and a flag
 * marking it as the default. Identity rests on the code alone, because equals and hashCode both
 * use only m_lang. Two objects with the same code but different names therefore match in
 * collections. The object can be written as an empty LANGUAGE XML element carrying attributes, or
 * as a length-prefixed binary block read back in the same field order.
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

public class Language
  implements XmlSerializable, BinarySerializable
{
  /**
   * The code is the equality and hash key. hashCode calls m_lang.hashCode() directly, so the code
   * must be non-null before the object is hashed.
   */
  private String m_lang  = "";
  private String m_name  = "";
  private boolean m_default = false;
  
  static public final String LANGUAGE       = "LANGUAGE";
  static public final String LANGUAGE_LANG  = "lang";
  /**
   * The display name is stored in the XML attribute named "label", not "name".
   */
  static public final String LANGUAGE_NAME  = "label";
  static public final String LANGUAGE_DEFAULT = "default";
  
  //*******************************************************************************************

  /**
   * Returns the name. 
   * @return The name
   */
  public String getName()
  {
    return m_name;
  }
  
  //*******************************************************************************************

  /**
   * Sets the name.
   * @param name The name
   */
  public void setName(String name)
  {
    m_name = name;
  }
  
  //*******************************************************************************************

  /**
   * Returns the language code. 
   * @return The language code
   */
  public String getLang()
  {
    return m_lang;
  }
  
  //*******************************************************************************************

  /**
   * Sets the lang
   * @param lang The language code
   */
  public void setLang(String lang)
  {
    this.m_lang = lang;
  }
  
  //*******************************************************************************************

  public boolean isDefault()
  {
    return m_default;
  }
  
  //*******************************************************************************************
  
  public void setDefault(boolean def)
  {
    m_default = def;
  }
  
  //*******************************************************************************************
  
  public boolean equals(Object obj) 
  {
    if( this == obj )
      return true;
    if( !(obj instanceof Language) )
      return false;
    
    Language lang = (Language)obj;
    // The comparison is case-sensitive, so "eng" and "ENG" count as different languages.
    return lang.getLang().equals( m_lang );
  }

  //*******************************************************************************************

  public int hashCode() 
  {
    // Hashing only the code keeps hashCode consistent with equals: equal codes always give equal
    // hashes.
    return m_lang.hashCode();
  }
  
  //*******************************************************************************************

  public void parse(XmlPullParser parser) throws XmlPullParserException, IOException
  {
    parser.require( XmlPullParser.START_TAG, null, LANGUAGE );
    // lang is expected on every LANGUAGE element. If it is missing, getAttributeValue returns null
    // and that null is stored as the code.
    setLang( parser.getAttributeValue( null, LANGUAGE_LANG ) );
    
    // The name and default attributes are optional. When either is absent, the value already held
    // is kept.
    String name = parser.getAttributeValue( null, LANGUAGE_NAME );
    if( name != null )
      setName( name );
    
    String def = parser.getAttributeValue( null, LANGUAGE_DEFAULT );
    if( def != null )
      m_default = GeneralUtils.stringToBoolean( def );
    
    // A single next() must land on the closing tag, so the element has to be empty. Any text
    // between the tags, even whitespace, makes require throw.
    parser.next();
    parser.require( XmlPullParser.END_TAG, null, LANGUAGE );
  }
  
  //*******************************************************************************************
  
  public void serialize(XmlSerializer serializer) throws IOException
  {
    serializer.startTag( null, LANGUAGE );
    
    serializer.attribute( null, LANGUAGE_LANG, getLang() );
    serializer.attribute( null, LANGUAGE_NAME, getName() );
    // The default attribute is written only when true. parse leaves m_default unchanged when the
    // attribute is absent, so a fresh object reads back false.
    if( m_default )
      serializer.attribute( null, LANGUAGE_DEFAULT, GeneralUtils.booleanToString( m_default ) );
    
    serializer.endTag( null, LANGUAGE );
  }
  
  //*******************************************************************************************
  
  public void serialize(DataOutput out, int version) throws IOException
  {
    // Fields are buffered so their total byte count can be written as an int prefix that
    // deserialize uses to read exactly this block.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream      dos  = new DataOutputStream( baos );
    dos.writeUTF( m_lang );
    dos.writeUTF( m_name );
    dos.writeBoolean( m_default );
    out.writeInt( baos.size() );
    out.write( baos.toByteArray() );
  }
  
  //*******************************************************************************************
  
  public void deserialize(DataInput in) throws IOException
  {
    // The block is read whole before it is decoded, and the fields are read in the order serialize
    // writes them: code, name, flag.
    byte[] bytes = new byte[ in.readInt() ];
    in.readFully( bytes );
    DataInputStream dis = new DataInputStream( new ByteArrayInputStream( bytes ) );
    m_lang = dis.readUTF();
    m_name = dis.readUTF();
    m_default = dis.readBoolean();
  }

  //*******************************************************************************************
  
} // Language
