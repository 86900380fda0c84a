/*
 * Reads and writes a project revision's variable definitions as XML and as a length-prefixed
 * binary block, while subclasses store them through the abstract append, lookup and enumeration
 * methods. Both readers build one VariableDefinition per child element or record and pass each to
 * appendVariableDefinition in input order. Both writers walk getVariableDefinitions, so output
 * order is whatever the subclass enumerates.
 */
package com.jaltalor.soda.common.project;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * The variable definitions of a project revision (component type 1). Subclasses keep them.
 * XML: &lt;VARDEFS&gt; holding &lt;VARDEF&gt; elements.
 * Binary: int length, then a block of int count and each VariableDefinition record.
 */
public abstract class VariableDefinitions
  extends ProjectComponent
{
  static public final String VARDEFS = "VARDEFS";

  public int getComponentType()
  {
    return 1;
  }

  public abstract void appendVariableDefinition(VariableDefinition varDef) throws IOException;

  /**
   * @return the definition; IOException when there is none with this ID
   */
  public abstract VariableDefinition getVariableDefinition(int VID) throws IOException;

  /**
   * @return the definition with this alias, ignoring case; IOException when there is none
   */
  public abstract VariableDefinition getVariableDefinition(String alias) throws IOException;

  public abstract Enumeration getVariableDefinitions() throws IOException;

  //*******************************************************************************************

  public void parse(XmlPullParser parser) throws XmlPullParserException, IOException
  {
    parser.require( XmlPullParser.START_TAG, null, VARDEFS );
    // The loop ends at the first end tag, which must be the closing VARDEFS. Every child start tag
    // is handed to VariableDefinition.parse without checking its name here.
    while( parser.nextTag() == XmlPullParser.START_TAG )
    {
      VariableDefinition varDef = new VariableDefinition();
      varDef.parse( parser );
      appendVariableDefinition( varDef );
    }
    parser.require( XmlPullParser.END_TAG, null, VARDEFS );
  }

  public void serialize(XmlSerializer serializer) throws IOException
  {
    serializer.startTag( null, VARDEFS );
    for( Enumeration iter = getVariableDefinitions(); iter.hasMoreElements(); )
      ((VariableDefinition)iter.nextElement()).serialize( serializer );
    serializer.endTag( null, VARDEFS );
  }

  //*******************************************************************************************

  public void serialize(DataOutput out, int version) throws IOException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream      dos  = new DataOutputStream( baos );
    // Records go to their own buffer because the count is known only after enumerating, yet it
    // must come first.
    ByteArrayOutputStream records = new ByteArrayOutputStream();
    DataOutputStream      rdos    = new DataOutputStream( records );
    int count = 0;
    for( Enumeration iter = getVariableDefinitions(); iter.hasMoreElements(); count++ )
      ((VariableDefinition)iter.nextElement()).serialize( rdos, version );
    dos.writeInt( count );
    dos.write( records.toByteArray() );
    // The prefix covers the 4-byte count plus the records, so records totalling 40 bytes give a
    // length of 44.
    out.writeInt( baos.size() );
    out.write( baos.toByteArray() );
  }

  /**
   * Nothing is cleared first, so parsed records are appended to whatever the subclass already
   * holds.
   */
  public void deserialize(DataInput in) throws IOException
  {
    // The whole block is read up front, so a record reader that stops short cannot misalign what
    // follows in the caller's stream.
    byte[] bytes = new byte[ in.readInt() ];
    in.readFully( bytes );
    DataInputStream dis = new DataInputStream( new ByteArrayInputStream( bytes ) );
    int count = dis.readInt();
    for( int i = 0; i < count; i++ )
    {
      VariableDefinition varDef = new VariableDefinition();
      varDef.deserialize( dis );
      appendVariableDefinition( varDef );
    }
  }

} // VariableDefinitions
