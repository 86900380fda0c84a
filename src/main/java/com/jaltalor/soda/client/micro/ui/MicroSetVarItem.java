/*
 * Shows a multiple-choice set question on a form and keeps the checked choices in step with the
 * bound variable. append chooses one of three layouts: a popup button that opens a modal category
 * form, a filter field with a lookup button above a choice list, or a plain choice list. setLookup
 * rebuilds the rows from the category and checks those whose value is in the set. itemStateChanged
 * writes the checked flags to the variable. notify refreshes the button text or the list when the
 * variable changes elsewhere.
 */
package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODAItem;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.micro.ImageCache;
import com.jaltalor.soda.client.micro.ImageUtils;
import com.jaltalor.soda.client.micro.MicroFormCategorical;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.common.response.SetVariable;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Choice;
import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.io.IOException;
import java.util.Enumeration;

public class MicroSetVarItem extends MicroVarItem 
{
	private IconCustomItem 	   	  m_btnLookup;
	private IconCustomItem 	   	  m_btnPopup;
	private MicroTextField	   m_lookupField;
	private MicroMultiChoiceGroup m_choiceGroup;
	private StringItem  	   m_label;
	private MicroFormQuestion  	  m_form;
	/**
	 * Form slot that holds either the choice list or a help string; the lookup command replaces
	 * whatever is in this slot.
	 */
	private int 			   	  m_choiceGroupIndex;


	private Command cmdLookup = new Command(Locale.get(146), Command.ITEM, 1);
	private Command cmdSelect = new Command(Locale.get(183), Command.ITEM, 1);
	
	public MicroSetVarItem(ClientContext clientContext, SODAVar var) 
	{
		super(clientContext, var);
	}

		
	/**
	 * Must run first: it stores the form and creates the items that notify, commandAction and
	 * itemStateChanged use.
	 */
	public void append (MicroFormQuestion form) 
	{
		m_form = form;
		
		String label = m_var.getLabel();
		if (label.length() > 0)
		{
			m_label = new StringItem(null, label, Item.PLAIN, StyleSheet.questiontextStyle);
			form.append (m_label);
		}
		
		if (isPopup())
		{
			m_btnPopup = new IconCustomItem (null, ImageCache.loadScaledImage("magnifier"), StyleSheet.iconbuttonStyle);
			m_btnPopup.setDefaultCommand (cmdSelect);
			m_btnPopup.setItemCommandListener(this);
			// Sets the button text from the current set before the button is added to the form.
			notify (m_var);
			m_form.append(m_btnPopup);
		}
		else // not popup
		{
			// Create the list to use to display the bound categoryValues
			m_choiceGroup = new MicroMultiChoiceGroup (null);
			UiAccess.setItemStateListener (m_choiceGroup, this);
			
			if (isFiltered())
			{

				Container container = new Container (false, StyleSheet.lookupcontainerStyle);
				
				m_lookupField = new MicroTextField (null, "", 10, StyleSheet.lookuptextfielditemStyle);
				container.add (m_lookupField);
				
				m_btnLookup = new IconCustomItem(Locale.get(128), 
													  ImageCache.loadScaledImage("magnifier"), StyleSheet.iconbuttonStyle);
				m_btnLookup.setItemCommandListener(this);
				m_btnLookup.setDefaultCommand (cmdLookup);
				container.add (m_btnLookup);
				
				form.append (UiAccess.cast(container));
				
				setLookup (null);
				
				// If the first, unfiltered lookup yields no rows, the slot gets the help string; a
				// later lookup can put the list there.
				if (m_choiceGroup.size() == 0)
				{
					m_choiceGroupIndex = form.append (Locale.get(130), StyleSheet.filterhelpStyle);
				}
				else
				{
					m_choiceGroupIndex = form.append (m_choiceGroup);
				}
			}
			else // not filtered
			{
				// Initialize the list
				setLookup (null);
				m_choiceGroupIndex = form.append (m_choiceGroup);
			}
			
		}


	}

	public boolean isVarItem(Item item) 
	{
		return (item == m_choiceGroup || item == m_btnLookup || item == m_lookupField || item == m_btnPopup || item == m_label);
	}
	

	protected boolean isPopup()
	{
		// Popup mode is chosen when the display style equals 4, and it takes priority over
		// filtering.
		return (m_var.getVariableRef().getDisplayStyle() == 4);
	}
	
	protected boolean isFiltered()
	{
		return (m_var.getVariableRef().getDisplayOrder() == 4 
			 || m_var.getVariableRef().getDisplayOrder() == 5);
	}
	
	public void notify (SODAVar var)
	{
		if (isPopup())
		{
			if (m_var.getMissing() == 0)
			{
				try
				{
					StringBuffer label = new StringBuffer();
					SetVariable set = m_var.asSetVariable();
					if (set.size() >0)
					{
						// Set positions are zero-based, unlike rank positions, so the separator
						// goes before every label after the first. For values {2, 5} the text is
						// the label of 2, then ", ", then the label of 5.
						for(int i = 0; i < set.size(); i++)
						{
							int value = set.valueAt(i);
							SODAItem item = m_var.getCategory().findItemByValue (value);
							if (i > 0) label.append(", ");
							label.append (item.getLabel());
						}
						
						m_btnPopup.setText (label.toString());
						return;
					}
				}
				catch (IOException ex)
				{
					m_btnPopup.setText ("Unknown value");
					return;
				}
			}
			// Reached when the value is missing or the set is empty, so the button shows the
			// select command's own label.
			m_btnPopup.setText(Locale.get(183));
		}
		else if (isFiltered())
			setLookup (m_lookupField.getString());
		else
			setLookup (null);
	}

	public void commandAction (Command c, Item item) 
	{
		// =========== Filtered choice list =============
		if (c == cmdLookup)
		{
			// clear the list
			m_form.set (m_choiceGroupIndex, new StringItem (null, Locale.get(129)), 
																StyleSheet.filterhelpStyle);
			// The lookup text may be empty; the rebuilt list is then put in the slot, or a
			// no-match message if it has no rows.
			setLookup (m_lookupField.getString());
			
			if (m_choiceGroup.size() > 0)
			{
				m_form.set (m_choiceGroupIndex, m_choiceGroup);
			}
			else
			{
				m_form.set (m_choiceGroupIndex, new StringItem (null, Locale.get(127)), StyleSheet.filterhelpStyle);
			}
		}
		
		// =========== Popup list =============
		else if (c == cmdSelect)
		{
			MicroFormCategorical popup = new MicroFormCategorical (getClientContext(), m_form, m_var);
			m_form.showModal (popup, new CommandListener() 
			{
				public void commandAction (Command c, Displayable d)
				{
					MicroFormCategorical cat = (MicroFormCategorical) d;
					if (c == cat.getCmdCancel())
					{
						// Cancel reverts the popup's edits before closing; other commands close it
						// and keep the edits.
						cat.revert();
					}
					m_form.hideModal();
				}			
			});			
		}

	}

	public void itemStateChanged (Item item) 
	{	
		// The observer is detached so setValues does not trigger notify and a list rebuild during
		// this update. The focused row is saved and restored around the change.
		m_var.removeObserver (this);
		
		int focused = UiAccess.getFocusedIndex (m_choiceGroup);

		try
		{
			boolean selected[] = new boolean[m_choiceGroup.size()];
			m_choiceGroup.getSelectedFlags (selected);
			m_var.setValues (selected);
			
			// The same flag array that was passed to setValues is written back to the group.
			m_choiceGroup.setSelectedFlags (selected);
		} 
		catch (Exception e)
		{
			// On failure the message is only printed; the list is not rebuilt.
			System.out.println ("Error updating set choice group " + e.getMessage());
		}

		UiAccess.focus (m_choiceGroup, focused);
		
		m_var.addObserver (this);
	}


	/**
	 * Set choice items refresh
	 */
	private void setLookup (String filter)
	{
		m_choiceGroup.deleteAll();
		try
		{
			SetVariable setVar = m_var.asSetVariable();
			
	    	Enumeration items;
			// These are the same display order values (4 and 5) that isFiltered checks. A null
			// filter reaches getFilteredItems only on the first load.
			if (m_var.getVariableRef().getDisplayOrder() != 4 
					&& m_var.getVariableRef().getDisplayOrder() != 5)
				items = m_var.getCategory().getItems();
			else
				items = m_var.getCategory().getFilteredItems (filter);
							

	        
	    	int index = 0;
	    	
	        while (items.hasMoreElements()) 
			{
	        	SODAItem item = (SODAItem)items.nextElement();
	        	
	        	ChoiceItem citem;
				// Screens at 160 DPI or less get the low-resolution row style.
				if (getMicroClientDevice().getScreenDPI() <= 160)
				{
					citem = new ChoiceItem (item.getLabel(), null, Choice.MULTIPLE, StyleSheet.multiplechoiceitemlowresStyle);
				}
				else
				{
					citem = new ChoiceItem (item.getLabel(), null, Choice.MULTIPLE, StyleSheet.multiplechoiceitemStyle);
				}
				
				// Control item images match between mutually exclusive
				// or multiple selectable items
				if (item.isExclusive()) 
				{
					citem.setSelectedImage(ImageCache.loadScaledImage("RadioButtonChecked"));
					citem.setPlainImage(ImageCache.loadScaledImage("RadioButtonUnchecked"));
				} 
				else 
				{
					citem.setSelectedImage(ImageCache.loadScaledImage("CheckboxChecked"));
					citem.setPlainImage(ImageCache.loadScaledImage("CheckboxUnchecked"));
				}
				
				if (item.getCategoryItem().getImageFileID() != 0)
				{
		            // Images may use 80% of the screen width without a label and 30% with one; a
		            // 320-pixel screen gives 256 or 96.
		            int maxImageWidth = (int) (getClientContext().getClientGUI().getScreenWidth() * 0.8);
		            if (item.getLabel().length() > 0)
		            {
		            	maxImageWidth = (int) (getClientContext().getClientGUI().getScreenWidth() * 0.3);
		            }
					try
					{
						Image image = m_form.loadProjectImage(item.getCategoryItem().getImageFileID());
		                ImageThumbnailCreator.Size thumbSize = ImageThumbnailCreator.thumbnailSize (image, new ImageThumbnailCreator.Size(-1, maxImageWidth));
		                citem.setImage(ImageUtils.resizeImage (image, thumbSize.width, thumbSize.height));
		
					}
		            catch (Throwable e)
		            {
		            	Image image = ImageCache.loadImage("/picture_error.png");
		            	citem.setImage(image);
		            }
				}
				
				UiAccess.appendChoiceGroupItem (m_choiceGroup, citem);
				
				// The row must be appended before its selection can be set by index; it is checked
				// when the set holds the item's value.
				m_choiceGroup.setSelectedIndex (index, setVar.selected(item.getValue()));
					
				item.setIndex(index); // keep track of the index in the choice group
				
	            index++;
			}
	        
		}
        catch (Exception e) { m_choiceGroup.append  ("Error displaying category", null); }
 	}
	
	public Item getInputItem()
	{
		// Only the filtered layout has a text field for input; otherwise null is returned.
		return (isFiltered() ? m_lookupField : null);
	}
	
	public void stopListener() { }
} // end class MicroSetVarItem
