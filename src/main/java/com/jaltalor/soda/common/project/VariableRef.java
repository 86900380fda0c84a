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
 * A question on a form: the variable it asks for, its labels and how it is shown (type 2).
 * - min and max: the bounds of a numeric or text answer, the counts of a set or rank answer, and
 *   for GPS the accuracy and the timeout. Validation holds every answer to max, so a project
 *   sets it (an absent MAX tag reads as 0).
 * - filter: hidden when the filter variable is missing (type 0) or answered (type 1); the
 *   category filter does the same for the items.
 * - display order of items: 1 random, 2 rotate, 3 to 5 by label; seeded by a variable when
 *   displayOrderVariableID is set. Display style: how the question is drawn (such as 8 slider,
 *   9 barcode, 10 grid). Left and right images are project file IDs, 0 for none.
 * The form ID and the order come from the form (FormDef sets them after parsing).
 * XML: &lt;VARREF&gt; with one element per field (left out when 0) and &lt;LABEL&gt; elements.
 * Binary: int length, then a block of int formID, order, variableID; double min, max; int
 * numericDecimals, required, filterVID, filterType, categoryFilterVID, categoryFilterType,
 * displayOrder, displayOrderVariableID, displayStyle, leftImageID, rightImageID; the labels (int
 * count, each Label record).
 */
public class VariableRef
  extends FormComponent
{
  private int       m_FID            = 0;
  private int       m_order          = 0;
  private int       m_VID            = 0;
  private double    m_min            = 0;
  private double    m_max            = 0;
  private int       m_decimals       = 0;
  private int       m_required       = 0;
  private int       m_filterVID      = 0;
  private int       m_filterType     = 0;
  private int       m_catFilterVID   = 0;
  private int       m_catFilterType  = 0;
  private int       m_displayOrder   = 0;
  private int       m_displayOrderVID = 0;
  private int       m_displayStyle   = 0;
  private int       m_leftImageID    = 0;
  private int       m_rightImageID   = 0;
  private LabelList m_labels         = new LabelList();

  static public final String VARREF                 = "VARREF";
  static public final String VARREF_VID             = "VID";
  static public final String VARREF_MIN             = "MIN";
  static public final String VARREF_MAX             = "MAX";
  static public final String VARREF_DECIMALS        = "DECIMALS";
  static public final String VARREF_REQUIRED        = "REQUIRED";
  static public final String VARREF_FILTER_VID      = "FILTERVID";
  static public final String VARREF_FILTER_TYPE     = "FILTERTYPE";
  static public final String VARREF_CAT_FILTER_VID  = "CATFILTERVID";
  static public final String VARREF_CAT_FILTER_TYPE = "CATFILTERTYPE";
  static public final String VARREF_DISPLAY_ORDER   = "DISPLAYORDER";
  static public final String VARREF_DISPLAY_ORDER_VID = "DISPLAYORDERVID";
  static public final String VARREF_DISPLAY_STYLE   = "DISPLAYSTYLE";
  static public final String VARREF_LEFT_IMAGE      = "LEFTIMAGEID";
  static public final String VARREF_RIGHT_IMAGE     = "RIGHTIMAGEID";

  //*******************************************************************************************

  public int getComponentType()
  {
    return 2;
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
   * @return the position among the form's variable references, from 1
   */
  public int getOrder()
  {
    return m_order;
  }

  public void setOrder(int order)
  {
    m_order = order;
  }

  public int getVariableID()
  {
    return m_VID;
  }

  /**
   * @return the label in this language (ignoring case), or null
   */
  public Label getLabel(String lang) throws IOException
  {
    return m_labels.getLabel( lang );
  }

  public double getMin()
  {
    return m_min;
  }

  public double getMax()
  {
    return m_max;
  }

  public int getNumericDecimals()
  {
    return m_decimals;
  }

  /**
   * @return 1 when an answer is required
   */
  public int getRequired()
  {
    return m_required;
  }

  public int getFilterVID()
  {
    return m_filterVID;
  }

  public int getFilterType()
  {
    return m_filterType;
  }

  public int getCategoryFilterVID()
  {
    return m_catFilterVID;
  }

  public int getCategoryFilterType()
  {
    return m_catFilterType;
  }

  public int getDisplayOrder()
  {
    return m_displayOrder;
  }

  public int getDisplayOrderVariableID()
  {
    return m_displayOrderVID;
  }

  public int getDisplayStyle()
  {
    return m_displayStyle;
  }

  public int getLeftImageID()
  {
    return m_leftImageID;
  }

  public int getRightImageID()
  {
    return m_rightImageID;
  }

  //*******************************************************************************************

  public void parse(XmlPullParser parser) throws XmlPullParserException, IOException
  {
    parser.require( XmlPullParser.START_TAG, null, VARREF );
    while( parser.nextTag() == XmlPullParser.START_TAG )
    {
      String tag = parser.getName();
      if( tag.equalsIgnoreCase( Label.LABEL ) )
        m_labels.parseLabel( parser );
      else if( tag.equalsIgnoreCase( VARREF_VID ) )
        m_VID = Integer.parseInt( parser.nextText() );
      else if( tag.equalsIgnoreCase( VARREF_MIN ) )
        m_min = Double.parseDouble( parser.nextText() );
      else if( tag.equalsIgnoreCase( VARREF_MAX ) )
        m_max = Double.parseDouble( parser.nextText() );
      else if( tag.equalsIgnoreCase( VARREF_DECIMALS ) )
        m_decimals = Integer.parseInt( parser.nextText() );
      else if( tag.equalsIgnoreCase( VARREF_REQUIRED ) )
        m_required = Integer.parseInt( parser.nextText() );
      else if( tag.equalsIgnoreCase( VARREF_FILTER_VID ) )
        m_filterVID = Integer.parseInt( parser.nextText() );
      else if( tag.equalsIgnoreCase( VARREF_FILTER_TYPE ) )
        m_filterType = Integer.parseInt( parser.nextText() );
      else if( tag.equalsIgnoreCase( VARREF_CAT_FILTER_VID ) )
        m_catFilterVID = Integer.parseInt( parser.nextText() );
      else if( tag.equalsIgnoreCase( VARREF_CAT_FILTER_TYPE ) )
        m_catFilterType = Integer.parseInt( parser.nextText() );
      else if( tag.equalsIgnoreCase( VARREF_DISPLAY_ORDER ) )
        m_displayOrder = Integer.parseInt( parser.nextText() );
      else if( tag.equalsIgnoreCase( VARREF_DISPLAY_ORDER_VID ) )
        m_displayOrderVID = Integer.parseInt( parser.nextText() );
      else if( tag.equalsIgnoreCase( VARREF_DISPLAY_STYLE ) )
        m_displayStyle = Integer.parseInt( parser.nextText() );
      else if( tag.equalsIgnoreCase( VARREF_LEFT_IMAGE ) )
        m_leftImageID = Integer.parseInt( parser.nextText() );
      else if( tag.equalsIgnoreCase( VARREF_RIGHT_IMAGE ) )
        m_rightImageID = Integer.parseInt( parser.nextText() );
      else
        GeneralUtils.parserSkipTag( parser );
    }
    parser.require( XmlPullParser.END_TAG, null, VARREF );
  }

  public void serialize(XmlSerializer serializer) throws IOException
  {
    serializer.startTag( null, VARREF );
    GeneralUtils.serializeTag( serializer, VARREF_VID, m_VID, 0 );
    if( m_min != 0 )
      GeneralUtils.serializeTag( serializer, VARREF_MIN, Double.toString( m_min ), null );
    if( m_max != 0 )
      GeneralUtils.serializeTag( serializer, VARREF_MAX, Double.toString( m_max ), null );
    GeneralUtils.serializeTag( serializer, VARREF_DECIMALS, m_decimals, 0 );
    GeneralUtils.serializeTag( serializer, VARREF_REQUIRED, m_required, 0 );
    GeneralUtils.serializeTag( serializer, VARREF_FILTER_VID, m_filterVID, 0 );
    GeneralUtils.serializeTag( serializer, VARREF_FILTER_TYPE, m_filterType, 0 );
    GeneralUtils.serializeTag( serializer, VARREF_CAT_FILTER_VID, m_catFilterVID, 0 );
    GeneralUtils.serializeTag( serializer, VARREF_CAT_FILTER_TYPE, m_catFilterType, 0 );
    GeneralUtils.serializeTag( serializer, VARREF_DISPLAY_ORDER, m_displayOrder, 0 );
    GeneralUtils.serializeTag( serializer, VARREF_DISPLAY_ORDER_VID, m_displayOrderVID, 0 );
    GeneralUtils.serializeTag( serializer, VARREF_DISPLAY_STYLE, m_displayStyle, 0 );
    GeneralUtils.serializeTag( serializer, VARREF_LEFT_IMAGE, m_leftImageID, 0 );
    GeneralUtils.serializeTag( serializer, VARREF_RIGHT_IMAGE, m_rightImageID, 0 );
    m_labels.serialize( serializer );
    serializer.endTag( null, VARREF );
  }

  //*******************************************************************************************

  public void serialize(DataOutput out, int version) throws IOException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream      dos  = new DataOutputStream( baos );
    dos.writeInt( m_FID );
    dos.writeInt( m_order );
    dos.writeInt( m_VID );
    dos.writeDouble( m_min );
    dos.writeDouble( m_max );
    dos.writeInt( m_decimals );
    dos.writeInt( m_required );
    dos.writeInt( m_filterVID );
    dos.writeInt( m_filterType );
    dos.writeInt( m_catFilterVID );
    dos.writeInt( m_catFilterType );
    dos.writeInt( m_displayOrder );
    dos.writeInt( m_displayOrderVID );
    dos.writeInt( m_displayStyle );
    dos.writeInt( m_leftImageID );
    dos.writeInt( m_rightImageID );
    m_labels.serialize( dos, version );
    out.writeInt( baos.size() );
    out.write( baos.toByteArray() );
  }

  public void deserialize(DataInput in) throws IOException
  {
    byte[] bytes = new byte[ in.readInt() ];
    in.readFully( bytes );
    DataInputStream dis = new DataInputStream( new ByteArrayInputStream( bytes ) );
    m_FID             = dis.readInt();
    m_order           = dis.readInt();
    m_VID             = dis.readInt();
    m_min             = dis.readDouble();
    m_max             = dis.readDouble();
    m_decimals        = dis.readInt();
    m_required        = dis.readInt();
    m_filterVID       = dis.readInt();
    m_filterType      = dis.readInt();
    m_catFilterVID    = dis.readInt();
    m_catFilterType   = dis.readInt();
    m_displayOrder    = dis.readInt();
    m_displayOrderVID = dis.readInt();
    m_displayStyle    = dis.readInt();
    m_leftImageID     = dis.readInt();
    m_rightImageID    = dis.readInt();
    m_labels.deserialize( dis );
  }

} // VariableRef
