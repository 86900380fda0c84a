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
import java.util.Hashtable;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A group of forms, shown in order; the user interface runs its groups in their order (from 1).
 * Forms are found by position (from 1), by ID or by alias (ignoring case). A group named
 * "defaultgroup" gets no heading in the form selector.
 * XML: &lt;FORMGROUP&gt; with &lt;FGID/&gt;, &lt;ALIAS/&gt;, &lt;NAME/&gt; and &lt;FORM&gt;
 * elements; each form takes the group's ID and its position as its order. The group's own
 * order is its position in the user interface.
 * Binary: int length, then a block of int formGroupID, UTF alias, UTF name, int order, int form
 * count and each FormDef record.
 */
public class FormGroup
  implements XmlSerializable, BinarySerializable
{
  private int       m_FGID      = 0;
  private String    m_alias     = "";
  private String    m_name      = "";
  private int       m_order     = 0;
  private Vector    m_forms     = new Vector();
  private Hashtable m_aliasHash = new Hashtable();
  private Hashtable m_idHash    = new Hashtable();

  static public final String FORM_GROUP       = "FORMGROUP";
  static public final String FORM_GROUP_ID    = "FGID";
  static public final String FORM_GROUP_ALIAS = "ALIAS";
  static public final String FORM_GROUP_NAME  = "NAME";

  //*******************************************************************************************

  public int getFormGroupID()
  {
    return m_FGID;
  }

  public String getAlias()
  {
    return m_alias;
  }

  public String getName()
  {
    return m_name;
  }

  public int getOrder()
  {
    return m_order;
  }

  void setOrder(int order)
  {
    m_order = order;
  }

  public int getFormDefCount()
  {
    return m_forms.size();
  }

  /**
   * @param order the form's position, from 1
   */
  public FormDef getFormDefByOrder(int order)
  {
    return (FormDef)m_forms.elementAt( order - 1 );
  }

  public boolean hasFormDef(String alias)
  {
    return m_aliasHash.containsKey( alias.toUpperCase() );
  }

  public boolean hasFormDef(int FID)
  {
    return m_idHash.containsKey( new Integer( FID ) );
  }

  /**
   * @return the form with this alias, ignoring case, or null
   */
  public FormDef getFormDefByAlias(String alias)
  {
    return (FormDef)m_aliasHash.get( alias.toUpperCase() );
  }

  /**
   * @return the form with this ID, or null
   */
  public FormDef getFormDefByID(int FID)
  {
    return (FormDef)m_idHash.get( new Integer( FID ) );
  }

  private void appendFormDef(FormDef formDef)
  {
    m_forms.addElement( formDef );
    m_aliasHash.put( formDef.getAlias().toUpperCase(), formDef );
    m_idHash.put( new Integer( formDef.getFormID() ), formDef );
  }

  //*******************************************************************************************

  public void parse(XmlPullParser parser) throws XmlPullParserException, IOException
  {
    Vector forms = new Vector();
    parser.require( XmlPullParser.START_TAG, null, FORM_GROUP );
    while( parser.nextTag() == XmlPullParser.START_TAG )
    {
      String tag = parser.getName();
      if( tag.equalsIgnoreCase( FormDef.FORM ) )
      {
        FormDef formDef = new FormDef();
        formDef.parse( parser );
        forms.addElement( formDef );
      }
      else if( tag.equalsIgnoreCase( FORM_GROUP_ID ) )
        m_FGID = Integer.parseInt( parser.nextText() );
      else if( tag.equalsIgnoreCase( FORM_GROUP_ALIAS ) )
        m_alias = parser.nextText();
      else if( tag.equalsIgnoreCase( FORM_GROUP_NAME ) )
        m_name = parser.nextText();
      else
        GeneralUtils.parserSkipTag( parser );
    }
    parser.require( XmlPullParser.END_TAG, null, FORM_GROUP );
    for( int i = 0; i < forms.size(); i++ )
    {
      FormDef formDef = (FormDef)forms.elementAt( i );
      formDef.setFormGroupID( m_FGID );
      formDef.setOrder( i + 1 );
      appendFormDef( formDef );
    }
  }

  public void serialize(XmlSerializer serializer) throws IOException
  {
    serializer.startTag( null, FORM_GROUP );
    GeneralUtils.serializeTag( serializer, FORM_GROUP_ID, m_FGID, 0 );
    GeneralUtils.serializeTag( serializer, FORM_GROUP_ALIAS, m_alias, "" );
    GeneralUtils.serializeTag( serializer, FORM_GROUP_NAME, m_name, "" );
    for( int i = 0; i < m_forms.size(); i++ )
      ((FormDef)m_forms.elementAt( i )).serialize( serializer );
    serializer.endTag( null, FORM_GROUP );
  }

  //*******************************************************************************************

  public void serialize(DataOutput out, int version) throws IOException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream      dos  = new DataOutputStream( baos );
    dos.writeInt( m_FGID );
    dos.writeUTF( m_alias );
    dos.writeUTF( m_name );
    dos.writeInt( m_order );
    dos.writeInt( m_forms.size() );
    for( int i = 0; i < m_forms.size(); i++ )
      ((FormDef)m_forms.elementAt( i )).serialize( dos, version );
    out.writeInt( baos.size() );
    out.write( baos.toByteArray() );
  }

  public void deserialize(DataInput in) throws IOException
  {
    byte[] bytes = new byte[ in.readInt() ];
    in.readFully( bytes );
    DataInputStream dis = new DataInputStream( new ByteArrayInputStream( bytes ) );
    m_FGID  = dis.readInt();
    m_alias = dis.readUTF();
    m_name  = dis.readUTF();
    m_order = dis.readInt();
    m_forms = new Vector();
    m_aliasHash = new Hashtable();
    m_idHash = new Hashtable();
    int count = dis.readInt();
    for( int i = 0; i < count; i++ )
    {
      FormDef formDef = new FormDef();
      formDef.deserialize( dis );
      appendFormDef( formDef );
    }
  }

} // FormGroup
