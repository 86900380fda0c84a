/*
 * Shows a numeric variable as a horizontal slider row, with an optional image on each side and the
 * label above it. append builds the row and sizes its columns to the number of items in it.
 * itemStateChanged writes slider moves to the variable, and notify moves the slider when the
 * variable changes elsewhere. A clear command empties the variable and resets the slider to 0.
 */
package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.micro.ImageCache;
import com.jaltalor.soda.client.micro.ImageUtils;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.common.project.VariableRef;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.ImageItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

public class MicroSliderVarItem extends MicroVarItem
{
	MicroFormQuestion      m_form;
    MicroNumGauge m_slider;
    
    private Command cmdClear = new Command (Locale.get(139), Command.ITEM, 1);


	public MicroSliderVarItem (ClientContext clientContext, SODAVar var)
	{
		super (clientContext, var);
	}
	

    /**
     * Must run before the other methods, since it creates the slider they use.
     */
    public void append (MicroFormQuestion form)
    {
        m_form = form;
        
        VariableRef varRef = m_var.getVariableRef();
        
        varRef.getMin();
        double max = varRef.getMax();
        
        Container container = new Container(false /* not vertical */);

        // Counts the items in the row: 1 for the slider, plus 1 for each image, so the result is 1
        // to 3.
        int columns = 0;
		// Show left hand image if exists
		if (varRef.getLeftImageID() != 0)
		{
			++columns;
			try
			{	
				Image image = form.loadProjectImage (varRef.getLeftImageID());
				
                ImageThumbnailCreator.Size thumbSize = ImageThumbnailCreator.thumbnailSize (image, 
                		new ImageThumbnailCreator.Size(-1, (int) (getClientContext().getClientGUI().getScreenWidth() * 0.2)));
				Item item = new de.belrovo.polish.ui.ImageItem (null, ImageUtils.resizeImage (image, thumbSize.width, thumbSize.height), ImageItem.LAYOUT_CENTER, null);
				
				container.add (item);
			}
            catch (Throwable e)
            {
            	Image image = ImageCache.loadImage ("/picture_error.png");
				Item item = new de.belrovo.polish.ui.ImageItem (null, image, ImageItem.LAYOUT_CENTER, null);
				
				container.add (item);
            }
		}
			
        String label = m_var.getLabel();
    	if (label != null && label.length()>0)
        {
            StringItem varLabelItem = new StringItem (label, "", StyleSheet.defaultformtextStyle);
            // The label goes straight onto the form, so it sits above the row, which is appended
            // last.
            form.append (varLabelItem);
        }
        
    	if (form.getNumSliders() == 0) { }
    	
    	
        // The slider's maximum is the variable's maximum cut to an int, for example 10.9 becomes
        // 10, and it starts at the variable's current int value.
        m_slider = new MicroNumGauge ("", true, (int) max, m_var.asInt());
    	m_slider.addCommand (cmdClear);
    	m_slider.setDefaultCommand (null);
        m_slider.setItemCommandListener (this);
        UiAccess.setItemStateListener (m_slider, this);

       	container.add (m_slider);
    	++columns;
		
		
		if (varRef.getRightImageID() != 0)
		{
			++columns;
			try
			{
				Image image = form.loadProjectImage (varRef.getRightImageID());
				
                ImageThumbnailCreator.Size thumbSize = ImageThumbnailCreator.thumbnailSize (image, 
                		new ImageThumbnailCreator.Size(-1, (int) (getClientContext().getClientGUI().getScreenWidth() * 0.2)));
				Item item = new de.belrovo.polish.ui.ImageItem (null, ImageUtils.resizeImage (image, thumbSize.width, thumbSize.height), ImageItem.LAYOUT_CENTER, null);
					
				container.add (item);
			}
            catch (Throwable e)
            {
            	Image image = ImageCache.loadImage("/picture_error.png");
				Item item = new de.belrovo.polish.ui.ImageItem (null, image, ImageItem.LAYOUT_CENTER, null);
					
				container.add (item);
            }
		}
		
		Style style = new Style();
		// The row's new style stores the column count and vertical centering, so 3 columns are
		// used when both images are shown.
		style.addAttribute (4, new Integer (columns));
		style.addAttribute (32712, new Integer (Item.LAYOUT_VCENTER));
		container.setStyle (style);
		
		form.append (UiAccess.cast(container));    	

   	}
    
    public boolean isVarItem (Item item)
    {
    	return (item == m_slider);
    }
    

	public void notify (SODAVar var)
	{
		m_slider.setValue (var.asInt());
	}

	
	public void commandAction (Command c, Item item)
    {
    	if (c == cmdClear)
		{
			// Clears the variable, then moves the slider to 0 directly, since the observer is
			// still attached and notify may also run.
			m_var.setValue ("", true);
			m_slider.setValue (0);
		}
    }

	
	public void itemStateChanged (Item item)
	{
		// The observer is detached so writing the value does not call notify and move the slider
		// back while it is being dragged.
		m_var.removeObserver (this);
		
		m_var.setValue (m_slider.getValue(), true);
		
		m_var.addObserver (this);
		
	}

	public Item getInputItem()
	{
		// Unlike the choice items, the slider is always the input item.
		return m_slider;
	}
	
	
	public void stopListener() { }
}
