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
 * Definition of one form: its settings, its display options and an ordered list of components. It
 * can be read from and written to XML, and read from and written to a length-prefixed binary form.
 */
public class FormDef
  implements XmlSerializable, BinarySerializable
{
  /**
   * Display modes for the Back and Next buttons. They are stored as raw bytes in both XML and
   * binary, and MENU_SCREEN is the initial value for both buttons.
   */
  static public final byte MENU_SCREEN  = 1;
  static public final byte MENU         = 2;
  static public final byte SCREEN       = 3;
  
  /**
   * The form group ID and m_order are carried only by the binary form. Neither XML parse nor XML
   * serialize reads or writes them.
   */
  private int      m_FGID  = 0;
  private int      m_FID   = 0;
  private int      m_order = 0;
  private String   m_alias = "";
  private String   m_name  = "";
  private boolean  m_hideBack = false;
  private boolean  m_hideNext = false;
  private byte     m_displayBack = MENU_SCREEN;
  private byte     m_displayNext = MENU_SCREEN;
  private boolean  m_hideMenu = false;
  private boolean  m_autoAdvance = false;
  private String   m_onEnter  = "";
  private String   m_onExit   = "";
  
  /**
   * These initial values match the defaults passed to serializeTag in serialize(XmlSerializer), so
   * a change here must be made there too.
   */
  private int  m_displayColumns = 1;
  private int  m_displayOrder   = 0;
  private int  m_displayOrderVID = 0;
  private boolean m_formSelector = false;
  private boolean m_formInSelector = true;
  
  /**
   * Components are kept in insertion order. Both serialize methods and getComponentByOrder rely on
   * this order.
   */
  private Vector       m_formComponents;
  
  // Attributes and Tags
  
  static public final String    FORM_ID                    = "FID";
  static public final String    FORM_ALIAS                 = "ALIAS";
  static public final String    FORM_NAME                  = "NAME";
  static public final String    FORM_HIDE_MENU             = "HIDEMENU";
  static public final String    FORM_HIDE_BACK             = "HIDEBACK";
  static public final String    FORM_HIDE_NEXT             = "HIDENEXT";
  static public final String    FORM_AUTO_ADVANCE          = "AUTOADVANCE";
  static public final String    FORM_SCRIPT_ENTER          = "ONENTER";
  static public final String    FORM_SCRIPT_EXIT           = "ONEXIT";
  static public final String    FORM_DISPLAY_BACK          = "DISPLAYBACK";
  static public final String    FORM_DISPLAY_NEXT          = "DISPLAYNEXT";
  static public final String    FORM_DISPLAY_COLUMNS       = "DISPLAYCOLUMNS";
  static public final String    FORM_DISPLAY_ORDER         = "DISPLAYORDER";
  static public final String    FORM_SELECTOR              = "FORMSELECTOR";
  static public final String    FORM_IN_SELECTOR           = "FORMINSELECTOR";
  static public final String    FORM_DISPLAY_ORDER_VARIABLE_ID = "DISPLAYORDERVID";
  static public final String    FORM                       = "FORM";
  static public final String    FORM_DISPLAY_FORCE         = "DISPLAYFORCE";

  
  //*******************************************************************************************
  /**
   * Default constructor.
   */
  public FormDef()
  {
    m_formComponents = new Vector();
  }
  
  //*******************************************************************************************

  /**
   * Returns the Form's Form Group ID. 
   * @return The form Form Group's ID
   */
  public int getFormGroupID()
  {
    return m_FGID;
  }
  
  //*******************************************************************************************

  /**
   * Set the form Form Group's ID.
   * @param FGID The Form Group's ID
   */
  public void setFormGroupID(int FGID)
  {
    m_FGID = FGID;
  }
  
  //*******************************************************************************************

  /**
   * Returns the Form's ID. 
   * @return The form ID
   */
  public int getFormID()
  {
    return m_FID;
  }
  
  //*******************************************************************************************

  /**
   * Set the form's form ID.
   * @param FID The Form's ID
   */
  public void setFormID(int FID)
  {
    m_FID = FID;
  }
  
  //*******************************************************************************************

  /**
   * Get the order of this form in relation to other forms in the Form Group.
   * @return The order
   */
  public int getOrder()
  {
    return m_order;
  }
  
  //*******************************************************************************************

  /**
   * Set the form's order.
   * @param order The new form's order
   */
  public void setOrder(int order)
  {
    m_order = order;
  }
  
  //*******************************************************************************************

  /**
   * Returns the form alias. 
   * @return The form alias
   */
  public String getAlias()
  {
    return m_alias;
  }
  
  //*******************************************************************************************

  /**
   * Sets the form alias.
   * @param alias The new alias
   */
  public void setAlias(String alias)
  {
    m_alias = alias;
  }
  
  //*******************************************************************************************

  /**
   * Returns the Form's name. 
   * @return The name
   */
  public String getName()
  {
    return m_name;
  }
  
  //*******************************************************************************************

  /**
   * Sets the form name.
   * @param name The new name
   */
  public void setName(String name)
  {
    m_name = name;
  }
  
  //*******************************************************************************************

  /**
   * Gets a flag indicating whether the menu is hidden on this form.
   * @return Boolean indicating whether the menu is hidden
   */
  public boolean getHideMenu()
  {
    return m_hideMenu;
  }
  
  //*******************************************************************************************

  /**
   * Sets a flag indicating whether menu is hidden while on this form.
   * @param hideMenu Boolean indicating whether the menu is hidden
   */
  public void setHideMenu(boolean hideMenu)
  {
    m_hideMenu = hideMenu;
  }
  
  //*******************************************************************************************

  /**
   * Gets a flag indicating whether the Back button is hidden on this form.
   * @return Boolean indicating whether the Back button is hidden
   */
  public boolean getHideBack()
  {
    return m_hideBack;
  }
  
  //*******************************************************************************************

  /**
   * Sets a flag indicating whether the Back button is hidden on this form.
   * @param hideBack Boolean indicating whether the Back button is hidden
   */
  public void setHideBack(boolean hideBack)
  {
    m_hideBack = hideBack;
  }
  
  //*******************************************************************************************

  /**
   * Gets a flag indicating whether the Next button is hidden on this form.
   * @return Boolean indicating whether the Next button is hidden
   */
  public boolean getHideNext()
  {
    return m_hideNext;
  }
  
  //*******************************************************************************************

  /**
   * Sets a flag indicating whether the Next button is hidden on this form.
   * @param hideNext Boolean indicating whether the Next button is hidden
   */
  public void setHideNext(boolean hideNext)
  {
    m_hideNext = hideNext;
  }
  
  //*******************************************************************************************

  /**
   * Returns a value indicating what the back button should be displayed as.
   * @return One of MENU_SCREEN, MENU or SCREEN.
   */
  public byte getDisplayBack()
  {
    return m_displayBack;
  }
  
  //*******************************************************************************************

  /**
   * Sets what the back button should be displayed as.
   * @param displayBack A value indicating what the back button should be.
   */
  public void setDisplayBack(byte displayBack)
  {
    m_displayBack = displayBack;
  }
  
  //*******************************************************************************************

  /**
   * Returns a value indicating what the next button should be displayed as.
   * @return One of MENU_SCREEN, MENU or SCREEN.
   */
  public byte getDisplayNext()
  {
    return m_displayNext;
  }
  
  //*******************************************************************************************

  /**
   * Sets what the next button should be displayed as.
   * @param displayNext A value indicating what the next button should be.
   */
  public void setDisplayNext(byte displayNext)
  {
    m_displayNext = displayNext;
  }
  
  //*******************************************************************************************

  /**
   * Gets the auto advance setting for this form. 
   * @return Boolean representing the auto advance param.
   */
  public boolean getAutoAdvance()
  {
    return m_autoAdvance;
  }
  
  //*******************************************************************************************

  /**
   * Sets the auto advance setting for this form. 
   * @param autoAdvance Boolean indication of whether to auto advance.
   */
  public void setAutoAdvance(boolean autoAdvance)
  {
    m_autoAdvance = autoAdvance;
  }
  
  //*******************************************************************************************

  /**
   * Gets this form's on Enter script. 
   * @return This form's on Enter script.
   */
  public String getOnEnter()
  {
    return m_onEnter;
  }
  
  //*******************************************************************************************

  /**
   * Sets this form's on Enter script.
   * @param onEnter The new on Enter script. 
   */
  public void setOnEnter(String onEnter)
  {
    m_onEnter = onEnter;
  }
  
  //*******************************************************************************************

  /**
   * Gets this form's on Exit script. 
   * @return This form's on Exit script.
   */
  public String getOnExit()
  {
    return m_onExit;
  }
  
  //*******************************************************************************************

  /**
   * Sets this form's on Exit script.
   * @param onExit The new on Exit script. 
   */
  public void setOnExit(String onExit)
  {
    m_onExit = onExit;
  }
  
  //*******************************************************************************************

  /**
   * Get the number of columns this form is broken up into.
   * @return  Int number of display columns for this form.
   */
  public int getDisplayColumns()
  {
    return m_displayColumns;
  }
  
  //*******************************************************************************************

  /**
   * Sets the number of columns to display in for this form.
   * @param DisplayColumns Int number of display columns.
   */
  public void setDisplayColumns(int DisplayColumns)
  {
    m_displayColumns = DisplayColumns;
  }
  
  //*******************************************************************************************

  /**
   * Get the column this form should be displayed in.
   * @return  Int number of the display column for this form.
   */
  public int getDisplayOrder()
  {
    return m_displayOrder;
  }
  
  //*******************************************************************************************

  /**
   * Sets the column this form should be displayed in.
   * @param DisplayOrder  Int number of the display column for this form.
   */
  public void setDisplayOrder(int DisplayOrder)
  {
    m_displayOrder = DisplayOrder;
  }
  
  //*******************************************************************************************

  /**
   * Get the Variable ID used to dynamically change the display order column.
   * @return  Int variable on which to dynamically base the form display order.
   */
  public int getDisplayOrderVariableID()
  {
    return m_displayOrderVID;
  }
  
  //*******************************************************************************************

  /**
   * Set the Variable ID used to dynamically change the display order column.
   * @param VID  Int variable on which to dynamically base the form display order.
   */
  public void setDisplayOrderVariableID(int VID)
  {
    m_displayOrderVID = VID;
  }
  
  //*******************************************************************************************

  /**
   * Get the flag indicating this is a form selector form.
   * @return Boolean indicating whether this is a selector form.
   */
  public boolean getFormSelector()
  {
    return m_formSelector;
  }
  
  //*******************************************************************************************

  /**
   * Set the flag indicating that this is a form selector form.
   * @param formSelector Boolean indicating whether this is a form selector.
   */
  public void setFormSelector(boolean formSelector)
  {
    m_formSelector = formSelector;
  }
  
  //*******************************************************************************************

  public boolean getFormInSelector()
  {
    return( m_formInSelector );
  }
    
  //*******************************************************************************************

  public void setFormInSelector(boolean formInSelector)
  {
    m_formInSelector = formInSelector;
  }

  //*******************************************************************************************

  /**
   * Returns a reference to this forms's vector of form components.
   * @return Vector of form components that make up the form.
   */
  public Vector formComponents()
  {
    // This is the live vector, not a copy, so changes made through it change the form.
    return m_formComponents;
  }
  
  //*******************************************************************************************

  /**
   * Adds a new form component.
   * @param component The new component to add
   */
  public void addComponent(FormComponent component)
  {
    m_formComponents.addElement(component);
  }
  
  //*******************************************************************************************

  /**
   * Removes a form component.
   * @param component The component to remove
   */
  public void removeComponent(FormComponent component)
  {
    m_formComponents.removeElement(component);
  }
  
  //*******************************************************************************************

  /**
   * Get a form component by it's order.
   * @param order The component's order
   * @return FormComponent with the specified order
   */
  public FormComponent getComponentByOrder(int order)
  {
    // Order is 1-based and counts positions in the vector, not any order stored inside a
    // component: order 1 gives element 0. An order of 0 or one above the size throws
    // ArrayIndexOutOfBoundsException.
    return (FormComponent)m_formComponents.elementAt(order - 1);
  }
  
  //*******************************************************************************************

  public Enumeration getVarRefs() throws IOException 
  {
    // Builds a new vector, so components added or removed after the call do not show up in the
    // returned enumeration. Code 2 matches the variable-reference code in deserialize.
    Vector varRefs = new Vector();
    
    Enumeration iter = m_formComponents.elements();
    while( iter.hasMoreElements() )
    {
      FormComponent component = (FormComponent)iter.nextElement();
      
      // component type 2 is a variable reference
      if( component.getComponentType() == 2 )
        varRefs.addElement( component );
    }
    
    return( varRefs.elements() );
  }
  
  //*******************************************************************************************

  public Enumeration getTexts() throws IOException 
  {
    // Same snapshot approach as getVarRefs, but filtering on code 1, the text code in deserialize.
    Vector texts = new Vector();
    
    Enumeration iter = m_formComponents.elements();
    while( iter.hasMoreElements() )
    {
      FormComponent component = (FormComponent)iter.nextElement();
      
      // component type 1 is a text
      if( component.getComponentType() == 1 )
        texts.addElement( component );
    }
    
    return( texts.elements() );
  }
  
  //*******************************************************************************************
  
  public void parse(XmlPullParser parser) throws XmlPullParserException, IOException
  {
    // Variable references are numbered 1, 2, 3… in document order on each call. Only VARREF
    // elements advance the count.
    int varRefOrder = 1;
    
    // Fields are not reset first: a tag that is absent leaves its field unchanged, and components
    // are appended. Parsing twice into the same object therefore duplicates the components.
    parser.require( XmlPullParser.START_TAG, null, FORM );
    while( parser.nextTag() == XmlPullParser.START_TAG )
    {
      String tag = parser.getName();
      // Tag names match regardless of case. FID has to come before any TEXT or VARREF element, or
      // those components get the form ID held before it was read (0 on a fresh object).
      if( tag.equalsIgnoreCase( FORM_ID ) )
      {
        // Non-numeric text throws NumberFormatException, as it does for the other integer tags.
        m_FID = Integer.parseInt( parser.nextText() );
      }
      else if( tag.equalsIgnoreCase( FORM_ALIAS ) )
      {
        m_alias = parser.nextText();
      }
      else if( tag.equalsIgnoreCase( FORM_NAME ) )
      {
        m_name = parser.nextText();
      }
      else if( tag.equalsIgnoreCase( FORM_HIDE_MENU ) )
      {
        m_hideMenu = GeneralUtils.stringToBoolean( parser.nextText() );
      }
      else if( tag.equalsIgnoreCase( FORM_HIDE_BACK ) )
      {
        m_hideBack = GeneralUtils.stringToBoolean( parser.nextText() );
      }
      else if( tag.equalsIgnoreCase( FORM_HIDE_NEXT ) )
      {
        m_hideNext = GeneralUtils.stringToBoolean( parser.nextText() );
      }
      else if( tag.equalsIgnoreCase( FORM_AUTO_ADVANCE ) )
      {
        m_autoAdvance = GeneralUtils.stringToBoolean( parser.nextText() );
      }
      else if( tag.equalsIgnoreCase( FORM_SCRIPT_ENTER ) )
      {
        m_onEnter = parser.nextText();
      }
      else if( tag.equalsIgnoreCase( FORM_SCRIPT_EXIT ) )
      {
        m_onExit = parser.nextText();
      }
      else if( tag.equalsIgnoreCase( FORM_DISPLAY_NEXT ) )
      {
        // Byte.parseByte accepts only -128..127. The value is not checked against MENU_SCREEN,
        // MENU or SCREEN.
        m_displayNext = Byte.parseByte( parser.nextText() );
      }
      else if( tag.equalsIgnoreCase( FORM_DISPLAY_BACK ) )
      {
        m_displayBack = Byte.parseByte( parser.nextText() );
      }
      else if( tag.equalsIgnoreCase( "TEXT" ) )
      {
        FormText text = new FormText();
        // Set before parsing, so any form ID the text element itself carries takes precedence.
        text.setFormID( getFormID() );
        text.parse( parser );
        addComponent( text );
      }
      else if( tag.equalsIgnoreCase( FORM_DISPLAY_COLUMNS ) )
      {
        m_displayColumns = Integer.parseInt( parser.nextText() );
      }
      else if( tag.equalsIgnoreCase( FORM_DISPLAY_ORDER ) )
      {
        m_displayOrder = Integer.parseInt( parser.nextText() );
      }
      else if( tag.equalsIgnoreCase( FORM_SELECTOR ) )
      {
        m_formSelector = GeneralUtils.stringToBoolean( parser.nextText() );
      }
      else if( tag.equalsIgnoreCase( FORM_IN_SELECTOR ) )
      {
        m_formInSelector = GeneralUtils.stringToBoolean( parser.nextText() );
      }
      else if( tag.equalsIgnoreCase( FORM_DISPLAY_ORDER_VARIABLE_ID ) )
      {
        m_displayOrderVID = Integer.parseInt( parser.nextText() );
      }
      else if( tag.equalsIgnoreCase( "VARREF" ) )
      {
        VariableRef varRef = new VariableRef();
        varRef.parse( parser );
        // Set after parsing, so the form's ID always replaces whatever the element held. The order
        // is assigned by this form, not read from the element.
        varRef.setFormID( getFormID() );
        varRef.setOrder( varRefOrder++ );
        addComponent( varRef );
      }
      else if( tag.equalsIgnoreCase( "AUDIO" ) )
      {
        // Audio, image and video components are given no form ID here.
        AudioComponent component = new AudioComponent();
        component.parse( parser );
        addComponent( component );
      }
      else if( tag.equalsIgnoreCase( "IMAGE" ) )
      {
        ImageComponent component = new ImageComponent();
        component.parse( parser );
        addComponent( component );
      }
      else if( tag.equalsIgnoreCase( "VIDEO" ) )
      {
        VideoComponent component = new VideoComponent();
        component.parse( parser );
        addComponent( component );
      }
      else
        GeneralUtils.parserSkipTag( parser );
    }
    // The loop stops at the first event that is not a start tag, and that event has to be this
    // form's end tag.
    parser.require( XmlPullParser.END_TAG, null, FORM );
  }
  
  //*******************************************************************************************
  
  public void serialize(XmlSerializer serializer) throws IOException
  {
    // Scalar settings come first, then components. m_FGID and m_order are not written. Each
    // trailing argument equals the field's initial value.
    serializer.startTag( null, FORM );
    GeneralUtils.serializeTag( serializer, FORM_ID, m_FID, 0 );
    GeneralUtils.serializeTag( serializer, FORM_ALIAS, m_alias, "" );
    // The name and both scripts are free text, so they go through the CDATA helper.
    GeneralUtils.serializeCDATATag( serializer, FORM_NAME, m_name );
    GeneralUtils.serializeTag( serializer, FORM_HIDE_MENU, m_hideMenu, false );
    GeneralUtils.serializeTag( serializer, FORM_HIDE_BACK, m_hideBack, false );
    GeneralUtils.serializeTag( serializer, FORM_HIDE_NEXT, m_hideNext, false );
    GeneralUtils.serializeTag( serializer, FORM_DISPLAY_BACK, m_displayBack, MENU_SCREEN );
    GeneralUtils.serializeTag( serializer, FORM_DISPLAY_NEXT, m_displayNext, MENU_SCREEN );
    GeneralUtils.serializeTag( serializer, FORM_AUTO_ADVANCE, m_autoAdvance, false );
    GeneralUtils.serializeCDATATag( serializer, FORM_SCRIPT_ENTER, m_onEnter );
    GeneralUtils.serializeCDATATag( serializer, FORM_SCRIPT_EXIT, m_onExit );
    GeneralUtils.serializeTag( serializer, FORM_DISPLAY_COLUMNS, m_displayColumns, 1 );
    GeneralUtils.serializeTag( serializer, FORM_DISPLAY_ORDER, m_displayOrder, 0 );
    GeneralUtils.serializeTag( serializer, FORM_DISPLAY_ORDER_VARIABLE_ID, m_displayOrderVID, 0 );
    GeneralUtils.serializeTag( serializer, FORM_SELECTOR, m_formSelector, false );
    GeneralUtils.serializeTag( serializer, FORM_IN_SELECTOR, m_formInSelector, true );
    // Components are written in vector order, which is the order a later parse reads them back.
    Enumeration iter = m_formComponents.elements();
    while( iter.hasMoreElements() )
    {
      FormComponent component = (FormComponent)iter.nextElement();
      component.serialize( serializer );
    }
    serializer.endTag( null, FORM );
  }
  
  //*******************************************************************************************
  
  public void serialize(DataOutput out, int version) throws IOException
  {
    // The header is built in a buffer so its byte length can be written ahead of it. With every
    // string empty it is 40 bytes: 3 ints (12), 2 empty UTF strings (4), 4 booleans (4), 2 more
    // empty strings (4), 3 ints (12), 2 bytes (2), 2 booleans (2).
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream      dos  = new DataOutputStream( baos );
    dos.writeInt( m_FGID );
    dos.writeInt( m_FID );
    dos.writeInt( m_order );
    dos.writeUTF( m_alias );
    dos.writeUTF( m_name );
    dos.writeBoolean( m_hideMenu );
    dos.writeBoolean( m_hideBack );
    dos.writeBoolean( m_hideNext );
    dos.writeBoolean( m_autoAdvance );
    dos.writeUTF( m_onEnter );
    dos.writeUTF( m_onExit );
    dos.writeInt( m_displayColumns );
    dos.writeInt( m_displayOrder );
    dos.writeInt( m_displayOrderVID );
    // These four fields follow m_displayOrderVID so that deserialize can detect shorter headers
    // with available() and skip them.
    dos.writeByte( m_displayBack );
    dos.writeByte( m_displayNext );
    dos.writeBoolean( m_formSelector );
    dos.writeBoolean( m_formInSelector );
    
    // If writeUTF throws (a null string, or more than 65535 encoded bytes), it does so before
    // anything has reached out.
    out.writeInt( baos.size() );
    out.write( baos.toByteArray() );
    
    // Version 1 writes a count of texts followed by the texts, then a count of variable references
    // followed by those. No type codes are written, other component types are left out, and texts
    // always come before variable references whatever their order in the vector. Versions other
    // than 1 and 2 write only the header.
    if( version == 1 )
    {
      Vector texts = new Vector();
      Vector varRefs = new Vector();
      
      Enumeration iter = m_formComponents.elements();
      while( iter.hasMoreElements() )
      {
        FormComponent component = (FormComponent)iter.nextElement();
        
        if( component instanceof FormText )
          texts.addElement( component );
        else if( component instanceof VariableRef )
          varRefs.addElement( component );
      }
      
      out.writeInt( texts.size() );
      iter = texts.elements();
      while( iter.hasMoreElements() )
      {
        FormText text = (FormText)iter.nextElement();
        text.serialize( out, version );
      }
      
      out.writeInt( varRefs.size() );
      iter = varRefs.elements();
      while( iter.hasMoreElements() )
      {
        VariableRef varRef = (VariableRef)iter.nextElement();
        varRef.serialize( out, version );
      }
    }
    else if( version == 2 )
    {
      // Version 2 writes the total count, then for each component its type code followed by its
      // own block, in vector order.
      Enumeration iter = m_formComponents.elements();
      
      out.writeInt( m_formComponents.size() );
      while( iter.hasMoreElements() )
      {
        FormComponent component = (FormComponent)iter.nextElement();
        out.writeInt( component.getComponentType() );
        component.serialize( out, version );
      }
    }
  }
  
  //*******************************************************************************************
  
  public void deserialize(DataInput in) throws IOException
  {
    // A negative length throws NegativeArraySizeException. The whole block is read even if some of
    // it is not parsed, so bytes after the last known field are skipped without error.
    byte[] bytes = new byte[ in.readInt() ];
    in.readFully( bytes );
    DataInputStream dis = new DataInputStream( new ByteArrayInputStream( bytes ) );
    
    m_FGID              = dis.readInt();
    m_FID               = dis.readInt();
    m_order             = dis.readInt();
    m_alias             = dis.readUTF();
    m_name              = dis.readUTF();
    m_hideMenu          = dis.readBoolean();
    m_hideBack          = dis.readBoolean();
    m_hideNext          = dis.readBoolean();
    m_autoAdvance       = dis.readBoolean();
    m_onEnter           = dis.readUTF();
    m_onExit            = dis.readUTF();
    m_displayColumns    = dis.readInt();
    m_displayOrder      = dis.readInt();
    m_displayOrderVID   = dis.readInt();
    // On a ByteArrayInputStream, available() is the exact number of unread bytes. Each pair is
    // read only if bytes remain, and otherwise keeps its current value. An empty-string header of
    // 36 bytes skips both pairs, and one of 38 skips only the selector flags.
    if( dis.available() > 0 )
    {
      m_displayBack     = dis.readByte();
      m_displayNext     = dis.readByte();
    }
    if( dis.available() > 0 )
    {
      m_formSelector    = dis.readBoolean();
      m_formInSelector  = dis.readBoolean();
    }
    
    // Expects the count-and-type-code layout that version 2 writes. Components are appended to
    // those already held.
    int numComponents = in.readInt();
    for( int i = 0; i < numComponents; i++ )
    {
      int componentType = in.readInt();
      FormComponent component = null;
      
      // component types: 1 text, 2 variable reference, 3 audio, 4 image, 5 video
      if( componentType == 3 )
        component = new AudioComponent();
      else if( componentType == 1 )
        component = new FormText();
      else if( componentType == 2 )
        component = new VariableRef();
      else if( componentType == 4 )
        component = new ImageComponent();
      else if( componentType == 5 )
        component = new VideoComponent();
      
      // Type codes outside 1–5 create no component.
      if( component != null )
      {
        component.deserialize( in );
        addComponent( component );
      }
    }
  }
  
  //*******************************************************************************************

} // FormDef
