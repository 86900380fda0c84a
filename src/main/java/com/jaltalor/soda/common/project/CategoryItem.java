package com.jaltalor.soda.common.project;

import com.jaltalor.soda.common.BinarySerializable;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.XmlSerializable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * One answer of a category: its value (what a variable stores), its place in the list, alias,
 * labels per language and options (anchored: keeps its place when the others are reordered;
 * exclusive: clears the other selections; both 1 for yes). imageFileID names a project image,
 * 0 for none.
 * XML: &lt;ITEM&gt; with &lt;ID/&gt;, &lt;VALUE/&gt;, &lt;ORDER/&gt;, &lt;ALIAS/&gt;,
 * &lt;ANCHORED/&gt;, &lt;EXCLUSIVE/&gt;, &lt;IMAGEID/&gt; and &lt;LABEL&gt; elements.
 * Binary, with no length prefix (the device's item stores filter records on their leading
 * fields): int itemID, int categoryID, int value, int order, UTF alias, int anchored,
 * int exclusive, int imageFileID, the labels (int count, each Label record).
 */
public class CategoryItem
  implements XmlSerializable, BinarySerializable
{
  private int       m_itemID      = 0;
  private int       m_CID         = 0;
  private int       m_value       = 0;
  private int       m_order       = 0;
  private String    m_alias       = "";
  private int       m_anchored    = 0;
  private int       m_exclusive   = 0;
  private int       m_imageFileID = 0;
  private LabelList m_labels      = new LabelList();

  static public final String ITEM           = "ITEM";
  static public final String ITEM_ID        = "ID";
  static public final String ITEM_VALUE     = "VALUE";
  static public final String ITEM_ORDER     = "ORDER";
  static public final String ITEM_ALIAS     = "ALIAS";
  static public final String ITEM_ANCHORED  = "ANCHORED";
  static public final String ITEM_EXCLUSIVE = "EXCLUSIVE";
  static public final String ITEM_IMAGE_ID  = "IMAGEID";

  //*******************************************************************************************

  public int getItemID()
  {
    return m_itemID;
  }

  public int getCategoryID()
  {
    return m_CID;
  }

  public void setCategoryID(int CID)
  {
    m_CID = CID;
  }

  public int getValue()
  {
    return m_value;
  }

  public void setValue(int value)
  {
    m_value = value;
  }

  public int getOrder()
  {
    return m_order;
  }

  public void setOrder(int order)
  {
    m_order = order;
  }

  public String getAlias()
  {
    return m_alias;
  }

  public void setAlias(String alias)
  {
    m_alias = alias;
  }

  public int getAnchored()
  {
    return m_anchored;
  }

  public int getExclusive()
  {
    return m_exclusive;
  }

  public int getImageFileID()
  {
    return m_imageFileID;
  }

  /**
   * @return the label in this language (ignoring case), or null; it is the label held, so a
   *         change to it sticks
   */
  public Label getLabel(String lang) throws IOException
  {
    return m_labels.getLabel( lang );
  }

  /**
   * Replaces the label of the same language, or adds it.
   */
  public void setLabel(Label label)
  {
    m_labels.setLabel( label );
  }

  public void appendLabel(Label label)
  {
    m_labels.appendLabel( label );
  }

  //*******************************************************************************************

  public void parse(XmlPullParser parser) throws XmlPullParserException, IOException
  {
    parser.require( XmlPullParser.START_TAG, null, ITEM );
    while( parser.nextTag() == XmlPullParser.START_TAG )
    {
      String tag = parser.getName();
      if( tag.equalsIgnoreCase( Label.LABEL ) )
        m_labels.parseLabel( parser );
      else if( tag.equalsIgnoreCase( ITEM_ID ) )
        m_itemID = Integer.parseInt( parser.nextText() );
      else if( tag.equalsIgnoreCase( ITEM_VALUE ) )
        m_value = Integer.parseInt( parser.nextText() );
      else if( tag.equalsIgnoreCase( ITEM_ORDER ) )
        m_order = Integer.parseInt( parser.nextText() );
      else if( tag.equalsIgnoreCase( ITEM_ALIAS ) )
        m_alias = parser.nextText();
      else if( tag.equalsIgnoreCase( ITEM_ANCHORED ) )
        m_anchored = Integer.parseInt( parser.nextText() );
      else if( tag.equalsIgnoreCase( ITEM_EXCLUSIVE ) )
        m_exclusive = Integer.parseInt( parser.nextText() );
      else if( tag.equalsIgnoreCase( ITEM_IMAGE_ID ) )
        m_imageFileID = Integer.parseInt( parser.nextText() );
      else
        GeneralUtils.parserSkipTag( parser );
    }
    parser.require( XmlPullParser.END_TAG, null, ITEM );
  }

  public void serialize(XmlSerializer serializer) throws IOException
  {
    serializer.startTag( null, ITEM );
    GeneralUtils.serializeTag( serializer, ITEM_ID, m_itemID, 0 );
    GeneralUtils.serializeTag( serializer, ITEM_VALUE, m_value, 0 );
    GeneralUtils.serializeTag( serializer, ITEM_ORDER, m_order, 0 );
    GeneralUtils.serializeTag( serializer, ITEM_ALIAS, m_alias, "" );
    GeneralUtils.serializeTag( serializer, ITEM_ANCHORED, m_anchored, 0 );
    GeneralUtils.serializeTag( serializer, ITEM_EXCLUSIVE, m_exclusive, 0 );
    GeneralUtils.serializeTag( serializer, ITEM_IMAGE_ID, m_imageFileID, 0 );
    m_labels.serialize( serializer );
    serializer.endTag( null, ITEM );
  }

  //*******************************************************************************************

  public void serialize(DataOutput out, int version) throws IOException
  {
    out.writeInt( m_itemID );
    out.writeInt( m_CID );
    out.writeInt( m_value );
    out.writeInt( m_order );
    out.writeUTF( m_alias );
    out.writeInt( m_anchored );
    out.writeInt( m_exclusive );
    out.writeInt( m_imageFileID );
    m_labels.serialize( out, version );
  }

  public void deserialize(DataInput in) throws IOException
  {
    m_itemID      = in.readInt();
    m_CID         = in.readInt();
    m_value       = in.readInt();
    m_order       = in.readInt();
    m_alias       = in.readUTF();
    m_anchored    = in.readInt();
    m_exclusive   = in.readInt();
    m_imageFileID = in.readInt();
    m_labels.deserialize( in );
  }

} // CategoryItem
