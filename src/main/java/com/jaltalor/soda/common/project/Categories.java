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
 * The categories of a project revision (component type 2). Subclasses keep them and make the
 * Category objects they hold (newCategory).
 * XML: &lt;CATEGORIES&gt; holding &lt;CATEGORY&gt; elements.
 * Binary: int length, then a block of int count and each Category record.
 */
public abstract class Categories
  extends ProjectComponent
{
  static public final String CATEGORIES = "CATEGORIES";

  public int getComponentType()
  {
    return 2;
  }

  public abstract Category newCategory();

  public abstract void setCategory(Category category) throws IOException;

  public abstract void appendCategory(Category category) throws IOException;

  /**
   * @return the category; IOException when there is none with this ID
   */
  public abstract Category getCategory(int CID) throws IOException;

  /**
   * @return the category with this alias, ignoring case; IOException when there is none
   */
  public abstract Category getCategory(String alias) throws IOException;

  public abstract void removeCategory(Category category) throws IOException;

  public abstract Enumeration getCategories() throws IOException;

  public abstract int getNumCategories() throws IOException;

  //*******************************************************************************************

  public void parse(XmlPullParser parser) throws XmlPullParserException, IOException
  {
    parser.require( XmlPullParser.START_TAG, null, CATEGORIES );
    while( parser.nextTag() == XmlPullParser.START_TAG )
    {
      Category category = newCategory();
      category.parse( parser );
      appendCategory( category );
    }
    parser.require( XmlPullParser.END_TAG, null, CATEGORIES );
  }

  public void serialize(XmlSerializer serializer) throws IOException
  {
    serializer.startTag( null, CATEGORIES );
    for( Enumeration iter = getCategories(); iter.hasMoreElements(); )
      ((Category)iter.nextElement()).serialize( serializer );
    serializer.endTag( null, CATEGORIES );
  }

  //*******************************************************************************************

  public void serialize(DataOutput out, int version) throws IOException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream      dos  = new DataOutputStream( baos );
    dos.writeInt( getNumCategories() );
    for( Enumeration iter = getCategories(); iter.hasMoreElements(); )
      ((Category)iter.nextElement()).serialize( dos, version );
    out.writeInt( baos.size() );
    out.write( baos.toByteArray() );
  }

  public void deserialize(DataInput in) throws IOException
  {
    byte[] bytes = new byte[ in.readInt() ];
    in.readFully( bytes );
    DataInputStream dis = new DataInputStream( new ByteArrayInputStream( bytes ) );
    int count = dis.readInt();
    for( int i = 0; i < count; i++ )
    {
      Category category = newCategory();
      category.deserialize( dis );
      appendCategory( category );
    }
  }

} // Categories
