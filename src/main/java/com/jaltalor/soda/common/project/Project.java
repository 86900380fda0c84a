/*
 * Holds a project's ID, name, creation and change times and an optional logo reference, and stores
 * them as one length-prefixed binary record. The logo is nested as its own ProjectFile record
 * behind a boolean flag, so the reader knows whether to decode one. The class has no XML form; it
 * implements only the binary interface.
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
import java.util.Date;

/**
 * A survey project as a task names it: ID, name, dates and an optional logo file.
 * Binary: int length, then a block of int projectID, UTF name, long created, long modified,
 * boolean hasLogo and, when true, the logo's ProjectFile record.
 */
public class Project
  implements BinarySerializable
{
  private int         m_projectID = 0;
  private String      m_name      = "";
  /**
   * Both dates start as the time of construction; deserialize replaces them with new Date objects
   * built from the stored millisecond values.
   */
  private Date        m_created   = new Date();
  private Date        m_modified  = new Date();
  private ProjectFile m_logo      = null;

  //*******************************************************************************************

  public int getProjectID()
  {
    return m_projectID;
  }

  public void setProjectID(int projectID)
  {
    m_projectID = projectID;
  }

  public String getProjectName()
  {
    return m_name;
  }

  public void setProjectName(String name)
  {
    m_name = name;
  }

  public Date getProjectCreated()
  {
    return m_created;
  }

  public void setProjectCreated(Date created)
  {
    m_created = created;
  }

  public Date getProjectModified()
  {
    return m_modified;
  }

  public void setProjectModified(Date modified)
  {
    m_modified = modified;
  }

  /**
   * @return the logo file, or null when the project has none
   */
  public ProjectFile getProjectLogoFile()
  {
    return m_logo;
  }

  public void setProjectLogoFile(ProjectFile logo)
  {
    m_logo = logo;
  }

  //*******************************************************************************************

  public void serialize(DataOutput out, int version) throws IOException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream      dos  = new DataOutputStream( baos );
    dos.writeInt( m_projectID );
    dos.writeUTF( m_name );
    // Dates are stored as milliseconds since the epoch; a null date passed to a setter makes this
    // line throw NullPointerException.
    dos.writeLong( m_created.getTime() );
    dos.writeLong( m_modified.getTime() );
    // The flag and the nested record must stay in this order, since deserialize reads the boolean
    // first to decide whether a ProjectFile follows.
    dos.writeBoolean( m_logo != null );
    if( m_logo != null )
      m_logo.serialize( dos, version );
    out.writeInt( baos.size() );
    out.write( baos.toByteArray() );
  }

  public void deserialize(DataInput in) throws IOException
  {
    byte[] bytes = new byte[ in.readInt() ];
    in.readFully( bytes );
    DataInputStream dis = new DataInputStream( new ByteArrayInputStream( bytes ) );
    m_projectID = dis.readInt();
    m_name      = dis.readUTF();
    m_created   = new Date( dis.readLong() );
    m_modified  = new Date( dis.readLong() );
    // Cleared before the flag is read, so a logo from an earlier load does not survive a record
    // that has none.
    m_logo      = null;
    if( dis.readBoolean() )
    {
      m_logo = new ProjectFile();
      m_logo.deserialize( dis );
    }
  }

} // Project
