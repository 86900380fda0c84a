/*
 * Shows a ranking question on a form and keeps each choice's rank in step with the bound variable.
 * append builds one of three layouts: a popup button that opens a modal category form, a filter
 * field with a lookup button above a choice list, or a plain choice list. rankLookup rebuilds the
 * list rows from the category and the stored ranks. itemStateChanged sends checkbox changes to the
 * variable and relabels the rows from the ranks it returns. notify refreshes the button text or
 * the list when the variable changes elsewhere.
 */
package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientUtils;
import com.jaltalor.soda.client.SODACategory;
import com.jaltalor.soda.client.SODAItem;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.micro.ImageCache;
import com.jaltalor.soda.client.micro.ImageUtils;
import com.jaltalor.soda.client.micro.MicroFormCategorical;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.common.response.RankVariable;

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

public class MicroRankVarItem extends MicroVarItem 
{
	private IconCustomItem 	   m_btnLookup;
	private IconCustomItem 	   m_btnPopup;
	private MicroTextField	   m_lookupField;
	private MicroRankChoiceGroup m_choiceGroup;
	private StringItem  	   m_label;
	private MicroFormQuestion  m_form;
	/**
	 * Form slot that holds either the choice list or a help string; commandAction later replaces
	 * whatever is in this slot.
	 */
	private int 			   m_choiceGroupIndex;

	private Command cmdLookup = new Command(Locale.get(146), Command.ITEM, 1);
	private Command cmdSelect = new Command(Locale.get(183), Command.ITEM, 1);

	public MicroRankVarItem(ClientContext clientContext, SODAVar var) {
		super(clientContext, var);
		
	}

	/**
	 * Must run before notify, commandAction or itemStateChanged, because it stores the form and
	 * creates the items those methods use.
	 */
	public void append(MicroFormQuestion form) 
	{
		m_form = form;
		
		String label = m_var.getLabel();
		if (label.length() > 0)
		{
			m_label = new StringItem(null, label, Item.PLAIN, StyleSheet.questiontextStyle);
			form.append (m_label);
		}
		// Popup mode is chosen when the display style equals 4 and is checked before filtering, so
		// a popup never builds the list or the filter field.
		if (isPopup())
		{
			m_btnPopup = new IconCustomItem(null, ImageCache.loadScaledImage("magnifier"), StyleSheet.iconbuttonStyle);
			m_btnPopup.setDefaultCommand(cmdSelect);
			m_btnPopup.setItemCommandListener(this);
			// Sets the button text from the current ranks before the button is placed on the form.
			notify(m_var);
			m_form.append (m_btnPopup);
		}
		else // not popup
		{
			m_choiceGroup = new MicroRankChoiceGroup(null);
			UiAccess.setItemStateListener(m_choiceGroup, this);
			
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
				
				rankLookup (null);
				
				// When the unfiltered first lookup finds no items, the slot holds a help string
				// instead of the list; a later lookup can put the list there.
				if (m_choiceGroup.size() == 0)
				{
					m_choiceGroupIndex = form.append (Locale.get(130), StyleSheet.filterhelpStyle);
				}
				else
				{
					m_choiceGroupIndex = form.append (m_choiceGroup);
				}
				
			}
			else // not lookup
			{
				// Initialize the list
				rankLookup (null);
				m_choiceGroupIndex = form.append (m_choiceGroup);
			}
		}
	}
	
	public boolean isVarItem (Item item)
	{
		// Items that were never created for the chosen layout stay null.
		return (item == m_choiceGroup || item == m_btnLookup || item == m_lookupField || item == m_btnPopup || item == m_label);
	}

	
	protected boolean isPopup()
	{
		return (m_var.getVariableRef().getDisplayStyle() == 4);
	}
	
	public void notify(SODAVar var)
	{
		if (isPopup())
		{
			if (m_var.getMissing() == 0)
			{
				try
				{
					StringBuffer label = new StringBuffer();
					RankVariable rank = m_var.asRankVariable();
					if (rank.size() >0)
					{
						// Rank positions run from 1 to size, so for ranks {1: value 7, 2: value 3}
						// the text is the label of 7, then ", ", then the label of 3.
						for(int i = 1; i <= rank.size(); i++)
						{
							int value = rank.getValue(i);
							SODAItem item = m_var.getCategory().findItemByValue (value);
							if (i > 1) label.append(", ");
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
			// Reached when the value is missing or no ranks are stored, so the button shows the
			// same prompt as the select command.
			m_btnPopup.setText(Locale.get(183));
		}
		else if (isFiltered())
			rankLookup (m_lookupField.getString());
		else
			rankLookup (null);
	}
	
	protected boolean isFiltered()
	{
		return (m_var.getVariableRef().getDisplayOrder() == 4 
			 || m_var.getVariableRef().getDisplayOrder() == 5);
	}
	
	public void commandAction(Command c, Item item) 
	{
		// =========== Filtered choice list =============
		if (c == cmdLookup)
		{
			// clear the list
			m_form.set (m_choiceGroupIndex, new StringItem (null, Locale.get(129)));
			rankLookup (m_lookupField.getString());
			if (m_choiceGroup.size() > 0)
			{
				m_form.set (m_choiceGroupIndex, m_choiceGroup);
			}
			else
			{
				m_form.set (m_choiceGroupIndex, new StringItem (null, Locale.get(127)), 
																StyleSheet.filterhelpStyle);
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
						// Cancel undoes the popup's edits before the modal closes; any other
						// command closes it and keeps them.
						cat.revert();
					}
					m_form.hideModal();
				}			
			});			
		}
	}

	/**
	 * Handle the form selection
	 */
    public void itemStateChanged (Item item) 
	{
		// The observer is removed so setRanks does not call notify and rebuild the list while it
		// is being read; it is added back at the end.
		m_var.removeObserver (this);
		
		int focused = UiAccess.getFocusedIndex(m_choiceGroup);

		try
		{
			// Record the selections
			boolean[] selected = new boolean[m_choiceGroup.size()];
			m_choiceGroup.getSelectedFlags(selected);

			// update the ranks and get new values
	    	RankVariable rankVar = m_var.setRanks(selected);
	    	
	    	// update the rank values to show in display
	    	SODACategory category = m_var.getCategory();
			for(int i = 0; i < m_choiceGroup.size(); i++)
			{
				// Row i is matched to a category item by index; rankLookup records each item's row
				// with setIndex. A row stays checked only if its returned rank is above 0, so the
				// displayed ranks follow what setRanks kept.
				SODAItem sItem = category.findItemByIndex (i);
				int rank = rankVar.getRank (sItem.getValue());
				ChoiceItem citem = UiAccess.getChoiceGroupItem (m_choiceGroup, i);
				citem.select (rank > 0);
				citem.setText (ClientUtils.createRankLabel(rank, sItem.getLabel()));
			}
	    	
		} 
		catch (IOException e)
		{
			System.out.println ("Error updating rank");
			// Rebuild the list from the stored ranks so it matches what was kept.
			notify(m_var);
		}
		
		// Rebuilding rows can move focus, so the row focused before the change is focused again.
		UiAccess.focus (m_choiceGroup, focused);
		
		m_var.addObserver (this);
	}
	
	
	/**
	 * Rank choice items refresh
	 */
	private void rankLookup (String filter)
	{
		// Rows are deleted and re-added under the form's paint lock, so a repaint never sees a
		// half-built list.
		synchronized (UiAccess.getPaintLock(m_form))
		{
			m_choiceGroup.deleteAll();
			try
			{
				Enumeration items;
				// A null filter is passed on the first load, before the user has typed anything.
				if (isFiltered())
					items = m_var.getCategory().getFilteredItems(filter);
				else
					items = m_var.getCategory().getItems();				


				// show the current ranks
				RankVariable rankVar = m_var.asRankVariable();
				
	
		     	int index = 0;
		        while (items.hasMoreElements()) 
				{
		        	SODAItem item = (SODAItem)items.nextElement();
		        
		        	int rank = rankVar.getRank(item.getValue());
		        	
		        	ChoiceItem citem;
					// Screens at 160 DPI or less use the low-resolution row style.
					if (getMicroClientDevice().getScreenDPI() <= 160)
					{
						citem = new ChoiceItem (ClientUtils.createRankLabel(rank, item.getLabel()), null, Choice.MULTIPLE, StyleSheet.multiplechoiceitemlowresStyle);
					}
					else
					{
						citem = new ChoiceItem (ClientUtils.createRankLabel(rank, item.getLabel()), null, Choice.MULTIPLE, StyleSheet.multiplechoiceitemStyle);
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
					
					citem.select (rank > 0);
					
					if (item.getCategoryItem().getImageFileID() != 0)
					{
			            // Images may use 80% of the screen width, or 30% when a label shares the
			            // row; on a 480-pixel screen that is 384 or 144.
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
					item.setIndex(index); // keep track of the index in the rank group for use later
					
		            index++;
				}
			} // try block
	        catch (Exception e) { m_choiceGroup.append  ("Error displaying category", null); }
		}
	}
	
	public Item getInputItem()
	{
		// Only filtered lists have a text field for input; other layouts return null.
		return (isFiltered() ? m_lookupField : null);
	}
	
	public void stopListener() 	{ }
} // class MicroRankVarItem
