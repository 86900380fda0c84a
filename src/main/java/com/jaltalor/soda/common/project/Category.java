/*
 * Keeps a category's ID, alias and size, and leaves storage of its items to subclasses through the
 * abstract item methods. Both readers, XML parse and binary deserialize, hand each item they build
 * to appendCategoryItem. Both writers take the items back from getCategoryItems. The binary reader
 * and writer go through a length-prefixed block, so the outer stream moves by exactly one record.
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
import java.util.Enumeration;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A list of answers (CategoryItems) that choice variables share, known by ID and alias. The size
 * is the item count a stored category records. Subclasses keep the items.
 * XML: &lt;CATEGORY&gt; with &lt;CID/&gt;, &lt;ALIAS/&gt;, &lt;SIZE/&gt; and &lt;ITEM&gt;
 * elements; the items take the category's ID.
 * Binary: int length, then a block of int categoryID, UTF alias, int size, int item count and
 * each CategoryItem record.
 */
public abstract class Category
  implements XmlSerializable, BinarySerializable
{
  /**
   * Copied onto every item that parse reads, so the items and their category share this ID.
   */
  private int    m_CID   = 0;
  private String m_alias = "";
  /**
   * Written as it is set. The binary item count is taken from getNumCategoryItems instead, so the
   * two values are kept apart.
   */
  private int    m_size  = 0;

  static public final String CATEGORY       = "CATEGORY";
  static public final String CATEGORY_ID    = "CID";
  static public final String CATEGORY_ALIAS = "ALIAS";
  static public final String CATEGORY_SIZE  = "SIZE";

  //*******************************************************************************************

  public int getCategoryID()
  {
    return m_CID;
  }

  public void setCategoryID(int CID)
  {
    m_CID = CID;
  }

  public String getAlias()
  {
    return m_alias;
  }

  public void setAlias(String alias)
  {
    m_alias = alias;
  }

  public int getSize()
  {
    return m_size;
  }

  public void setSize(int size)
  {
    m_size = size;
  }

  public abstract void setCategoryItem(CategoryItem item) throws IOException;

  public abstract void appendCategoryItem(CategoryItem item) throws IOException;

  public abstract int getNumCategoryItems() throws IOException;

  public abstract void removeCategoryItem(CategoryItem item) throws IOException;

  public abstract void removeCategoryItems() throws IOException;

  /**
   * @return the item with this alias, ignoring case
   */
  public abstract CategoryItem getCategoryItem(String alias) throws IOException;

  public abstract CategoryItem getCategoryItem(int value) throws IOException;

  public abstract Enumeration getCategoryItems() throws IOException;

  //*******************************************************************************************

  public void parse(XmlPullParser parser) throws XmlPullParserException, IOException
  {
    // Items are held here until the whole element is read, because the CID element may come after
    // them. For example, in CATEGORY holding ITEM, ITEM, then CID 7, both items still get ID 7.
    Vector items = new Vector();
    parser.require( XmlPullParser.START_TAG, null, CATEGORY );
    // Stops when nextTag reaches the closing CATEGORY tag. Unknown child elements are skipped, and
    // non-numeric CID or SIZE text throws NumberFormatException from Integer.parseInt.
    while( parser.nextTag() == XmlPullParser.START_TAG )
    {
      String tag = parser.getName();
      if( tag.equalsIgnoreCase( CategoryItem.ITEM ) )
      {
        CategoryItem item = new CategoryItem();
        item.parse( parser );
        items.addElement( item );
      }
      else if( tag.equalsIgnoreCase( CATEGORY_ID ) )
        m_CID = Integer.parseInt( parser.nextText() );
      else if( tag.equalsIgnoreCase( CATEGORY_ALIAS ) )
        m_alias = parser.nextText();
      else if( tag.equalsIgnoreCase( CATEGORY_SIZE ) )
        m_size = Integer.parseInt( parser.nextText() );
      else
        GeneralUtils.parserSkipTag( parser );
    }
    // Runs only after the last child, so m_CID holds its final value before any item is appended.
    parser.require( XmlPullParser.END_TAG, null, CATEGORY );
    for( int i = 0; i < items.size(); i++ )
    {
      CategoryItem item = (CategoryItem)items.elementAt( i );
      item.setCategoryID( m_CID );
      appendCategoryItem( item );
    }
  }

  public void serialize(XmlSerializer serializer) throws IOException
  {
    serializer.startTag( null, CATEGORY );
    GeneralUtils.serializeTag( serializer, CATEGORY_ID, m_CID, 0 );
    GeneralUtils.serializeTag( serializer, CATEGORY_ALIAS, m_alias, "" );
    GeneralUtils.serializeTag( serializer, CATEGORY_SIZE, m_size, 0 );
    for( Enumeration iter = getCategoryItems(); iter.hasMoreElements(); )
      ((CategoryItem)iter.nextElement()).serialize( serializer );
    serializer.endTag( null, CATEGORY );
  }

  //*******************************************************************************************

  public void serialize(DataOutput out, int version) throws IOException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream      dos  = new DataOutputStream( baos );
    dos.writeInt( m_CID );
    dos.writeUTF( m_alias );
    dos.writeInt( m_size );
    // deserialize reads exactly this many item records. Item records carry no length of their own,
    // so this count must equal the number of items the enumeration yields.
    dos.writeInt( getNumCategoryItems() );
    for( Enumeration iter = getCategoryItems(); iter.hasMoreElements(); )
      ((CategoryItem)iter.nextElement()).serialize( dos, version );
    out.writeInt( baos.size() );
    out.write( baos.toByteArray() );
  }

  public void deserialize(DataInput in) throws IOException
  {
    // The whole block is read before any field is parsed, so the caller's stream is left just past
    // this category.
    byte[] bytes = new byte[ in.readInt() ];
    in.readFully( bytes );
    DataInputStream dis = new DataInputStream( new ByteArrayInputStream( bytes ) );
    m_CID   = dis.readInt();
    m_alias = dis.readUTF();
    m_size  = dis.readInt();
    int count = dis.readInt();
    for( int i = 0; i < count; i++ )
    {
      // Unlike parse, this path keeps the category ID stored in each item's own record and does
      // not overwrite it with m_CID.
      CategoryItem item = new CategoryItem();
      item.deserialize( dis );
      // Neither this loop nor parse clears the items already held, so reading into a used object
      // adds to them.
      appendCategoryItem( item );
    }
  }

} // Category
