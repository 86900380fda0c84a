/*
 * Records a revision number and name with the IDs of the variable, category and user interface
 * components that belong to it, and stores them as one length-prefixed binary record. The getters
 * and setters pass the values through unchanged. The three component IDs are how a revision refers
 * to its stored components.
 */
package com.jaltalor.soda.common.project;

import com.jaltalor.soda.common.BinarySerializable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One published revision of a project and the IDs of its three components, which name the device
 * stores "&lt;id&gt;-VARDEFS", "&lt;id&gt;-CATS" and "&lt;id&gt;-UI".
 * Binary: int length, then a block of int revision, UTF revisionName, int variablesComponentID,
 * int categoriesComponentID, int userInterfaceComponentID.
 */
public class ProjectRevision
  implements BinarySerializable
{
  private int    m_revision     = 0;
  private String m_revisionName = "";
  /**
   * The three component IDs are written and read in this order: variables, categories, user
   * interface.
   */
  private int    m_varsID       = 0;
  private int    m_catsID       = 0;
  private int    m_uiID         = 0;

  //*******************************************************************************************

  public int getRevision()
  {
    return m_revision;
  }

  public void setRevision(int revision)
  {
    m_revision = revision;
  }

  public String getRevisionName()
  {
    return m_revisionName;
  }

  public void setRevisionName(String name)
  {
    m_revisionName = name;
  }

  public int getVariablesComponentID()
  {
    return m_varsID;
  }

  public void setVariablesComponentID(int id)
  {
    m_varsID = id;
  }

  public int getCategoriesComponentID()
  {
    return m_catsID;
  }

  public void setCategoriesComponentID(int id)
  {
    m_catsID = id;
  }

  public int getUserInterfaceComponentID()
  {
    return m_uiID;
  }

  public void setUserInterfaceComponentID(int id)
  {
    m_uiID = id;
  }

  //*******************************************************************************************

  public void serialize(DataOutput out, int version) throws IOException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream      dos  = new DataOutputStream( baos );
    // With a revision name of 3 ASCII characters the block is 4 + 2 + 3 + 12 = 21 bytes, and 21 is
    // the length written ahead of it.
    dos.writeInt( m_revision );
    dos.writeUTF( m_revisionName );
    dos.writeInt( m_varsID );
    dos.writeInt( m_catsID );
    dos.writeInt( m_uiID );
    out.writeInt( baos.size() );
    out.write( baos.toByteArray() );
  }

  public void deserialize(DataInput in) throws IOException
  {
    byte[] bytes = new byte[ in.readInt() ];
    in.readFully( bytes );
    DataInputStream dis = new DataInputStream( new ByteArrayInputStream( bytes ) );
    // Reads in the same order serialize writes; the three component IDs are plain ints, so
    // swapping two of them on one side would go unnoticed.
    m_revision     = dis.readInt();
    m_revisionName = dis.readUTF();
    m_varsID       = dis.readInt();
    m_catsID       = dis.readInt();
    m_uiID         = dis.readInt();
  }

} // ProjectRevision
