package com.jaltalor.soda.common.project;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * The labels of a text, variable reference or category item, one per language. The Labels handed
 * out are the ones held, so a change to one sticks.
 * Binary: int count, then each Label record. XML: the LABEL elements in turn.
 */
final class LabelList
{
  private Vector m_labels = new Vector();

  /**
   * @return the label whose language matches, ignoring case, or null
   */
  Label getLabel(String lang)
  {
    for( int i = 0; i < m_labels.size(); i++ )
    {
      Label label = (Label)m_labels.elementAt( i );
      if( label.getLang().equalsIgnoreCase( lang ) )
        return label;
    }
    return null;
  }

  /**
   * Replaces the label of the same language, or adds it.
   */
  void setLabel(Label label)
  {
    for( int i = 0; i < m_labels.size(); i++ )
    {
      if( ((Label)m_labels.elementAt( i )).getLang().equalsIgnoreCase( label.getLang() ) )
      {
        m_labels.setElementAt( label, i );
        return;
      }
    }
    m_labels.addElement( label );
  }

  void appendLabel(Label label)
  {
    m_labels.addElement( label );
  }

  void parseLabel(XmlPullParser parser) throws XmlPullParserException, IOException
  {
    Label label = new Label();
    label.parse( parser );
    m_labels.addElement( label );
  }

  void serialize(XmlSerializer serializer) throws IOException
  {
    for( int i = 0; i < m_labels.size(); i++ )
      ((Label)m_labels.elementAt( i )).serialize( serializer );
  }

  void serialize(DataOutput out, int version) throws IOException
  {
    out.writeInt( m_labels.size() );
    for( int i = 0; i < m_labels.size(); i++ )
      ((Label)m_labels.elementAt( i )).serialize( out, version );
  }

  void deserialize(DataInput in) throws IOException
  {
    m_labels = new Vector();
    int count = in.readInt();
    for( int i = 0; i < count; i++ )
    {
      Label label = new Label();
      label.deserialize( in );
      m_labels.addElement( label );
    }
  }

} // LabelList
