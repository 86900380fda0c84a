package com.jaltalor.soda.common.project;

import com.jaltalor.soda.common.GeneralUtils;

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
 * The user interface of a project revision (component type 3): its form groups (in order, from
 * 1), languages and project files. Subclasses keep them.
 * XML: &lt;UI&gt; holding &lt;FORMGROUP&gt;, &lt;LANGUAGE&gt; and &lt;FILE&gt; elements; each
 * group's order is its position among the groups.
 * Binary: int length, then a block of int group count and each FormGroup record, int language
 * count and each Language record, int file count and each ProjectFile record.
 */
public abstract class UserInterface
  extends ProjectComponent
{
  static public final String UI = "UI";

  public int getComponentType()
  {
    return 3;
  }

  /**
   * @return the form with this alias in any group, or null
   */
  public abstract FormDef findForm(String alias) throws IOException;

  /**
   * @return the form with this ID in any group, or null
   */
  public abstract FormDef findForm(int FID) throws IOException;

  public abstract FormGroup newFormGroup();

  public abstract void appendFormGroup(FormGroup formGroup) throws IOException;

  /**
   * @return the group; IOException when there is none with this ID
   */
  public abstract FormGroup getFormGroup(int FGID) throws IOException;

  /**
   * @param order the group's position, from 1
   */
  public abstract FormGroup getFormGroupByOrder(int order) throws IOException;

  /**
   * @return the group with this alias, ignoring case, or null
   */
  public abstract FormGroup findFormGroup(String alias) throws IOException;

  public abstract int getFormGroupCount();

  public abstract Enumeration getFormGroups() throws IOException;

  public abstract Enumeration getLanguages() throws IOException;

  public abstract Language getDefaultLanguage() throws IOException;

  public abstract void addLanguage(Language lang) throws IOException;

  public abstract void addProjectFile(ProjectFile file) throws IOException;

  /**
   * @return the file with exactly this name, or null
   */
  public abstract ProjectFile findProjectFile(String filename) throws IOException;

  /**
   * @return the file with this ID, or null
   */
  public abstract ProjectFile getProjectFile(int fileID) throws IOException;

  public abstract Enumeration getProjectFiles() throws IOException;

  public abstract int getProjectFileCount() throws IOException;

  //*******************************************************************************************

  public void parse(XmlPullParser parser) throws XmlPullParserException, IOException
  {
    int order = 0;
    parser.require( XmlPullParser.START_TAG, null, UI );
    while( parser.nextTag() == XmlPullParser.START_TAG )
    {
      String tag = parser.getName();
      if( tag.equalsIgnoreCase( FormGroup.FORM_GROUP ) )
      {
        FormGroup formGroup = newFormGroup();
        formGroup.parse( parser );
        formGroup.setOrder( ++order );
        appendFormGroup( formGroup );
      }
      else if( tag.equalsIgnoreCase( Language.LANGUAGE ) )
      {
        Language lang = new Language();
        lang.parse( parser );
        addLanguage( lang );
      }
      else if( tag.equalsIgnoreCase( ProjectFile.FILE ) )
      {
        ProjectFile file = new ProjectFile();
        file.parse( parser );
        addProjectFile( file );
      }
      else
        GeneralUtils.parserSkipTag( parser );
    }
    parser.require( XmlPullParser.END_TAG, null, UI );
  }

  public void serialize(XmlSerializer serializer) throws IOException
  {
    serializer.startTag( null, UI );
    for( Enumeration iter = getFormGroups(); iter.hasMoreElements(); )
      ((FormGroup)iter.nextElement()).serialize( serializer );
    for( Enumeration iter = getLanguages(); iter.hasMoreElements(); )
      ((Language)iter.nextElement()).serialize( serializer );
    for( Enumeration iter = getProjectFiles(); iter.hasMoreElements(); )
      ((ProjectFile)iter.nextElement()).serialize( serializer );
    serializer.endTag( null, UI );
  }

  //*******************************************************************************************

  public void serialize(DataOutput out, int version) throws IOException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream      dos  = new DataOutputStream( baos );
    dos.writeInt( getFormGroupCount() );
    for( Enumeration iter = getFormGroups(); iter.hasMoreElements(); )
      ((FormGroup)iter.nextElement()).serialize( dos, version );
    ByteArrayOutputStream langs = new ByteArrayOutputStream();
    DataOutputStream      ldos  = new DataOutputStream( langs );
    int langCount = 0;
    for( Enumeration iter = getLanguages(); iter.hasMoreElements(); langCount++ )
      ((Language)iter.nextElement()).serialize( ldos, version );
    dos.writeInt( langCount );
    dos.write( langs.toByteArray() );
    dos.writeInt( getProjectFileCount() );
    for( Enumeration iter = getProjectFiles(); iter.hasMoreElements(); )
      ((ProjectFile)iter.nextElement()).serialize( dos, version );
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
      FormGroup formGroup = newFormGroup();
      formGroup.deserialize( dis );
      appendFormGroup( formGroup );
    }
    count = dis.readInt();
    for( int i = 0; i < count; i++ )
    {
      Language lang = new Language();
      lang.deserialize( dis );
      addLanguage( lang );
    }
    count = dis.readInt();
    for( int i = 0; i < count; i++ )
    {
      ProjectFile file = new ProjectFile();
      file.deserialize( dis );
      addProjectFile( file );
    }
  }

} // UserInterface
