/*
 * Builds the column header of a grid question from the items of the variable's category: a row of
 * item images and a row of item labels, with one column per item. append adds to the grid
 * container, in order, an empty header cell and a gap, the image row, a second empty header cell
 * and gap, and then the text row. Both rows share a copy of the row style whose attribute 4 is set
 * to the item count, the same attribute the rows set for their number of columns.
 */
package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODAItem;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.micro.ImageCache;
import com.jaltalor.soda.client.micro.MicroClientDevice;
import com.jaltalor.soda.client.micro.MicroFormQuestion;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Dimension;
import de.belrovo.polish.ui.ImageItem;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;

import java.io.IOException;
import java.util.Enumeration;

public class MicroGridHeader {
    private SODAVar m_var;
    private ClientContext m_context;
    private Container m_headerImageRow;
    private Container m_headerTextRow;
    
    public MicroGridHeader(ClientContext context, SODAVar var) {
        m_var = var;
        m_context = context;
    }

    public void append(MicroFormQuestion form, Container container) {
        try {
            StringItem dummyHeader1 = new StringItem(null,"",StringItem.PLAIN, StyleSheet.gridheaderitemStyle);
            container.add(dummyHeader1);
            StringItem gapDummy1 = new StringItem(null, "", StringItem.PLAIN, StyleSheet.girdcolumngapStyle);
            container.add(gapDummy1);
            StringItem dummyHeader2 = new StringItem(null,"",StringItem.PLAIN, StyleSheet.gridheaderitemStyle);
            // Created now but added only after the image row, ahead of the text row.
            StringItem gapDummy2 = new StringItem(null, "", StringItem.PLAIN, StyleSheet.girdcolumngapStyle);

            m_headerImageRow = new Container(false, StyleSheet.exclusivegridchoicerowStyle);
            m_headerTextRow = new Container(false, StyleSheet.exclusivegridchoicerowStyle);
            
            // load header items
            int index = 0;            
            Enumeration items = m_var.getCategory().getItems();
            while(items.hasMoreElements()){
                SODAItem item = (SODAItem)items.nextElement();
                Image image = null;
                // An image file ID of 0 leaves the image null; any failure to load a non-zero ID
                // shows the error picture instead.
                if(item.getCategoryItem().getImageFileID() != 0){
                	try{
                		image = form.loadProjectImage(item.getCategoryItem().getImageFileID());
                	}
                	catch(Throwable e){
                		image = ImageCache.loadImage("/picture_error.png");
                	}
                }
                    
                ImageItem headerImage = new ImageItem("", image, ImageItem.LAYOUT_CENTER,  null, StyleSheet.gridheaderimageStyle);
                StringItem headerText;
                // Uses the same 160 dpi threshold as the rows for the low-resolution text style.
                if(((MicroClientDevice)m_context.getClientDevice()).getScreenDPI() <= 160){
                    headerText = new StringItem(null, item.getLabel(), StringItem.PLAIN, StyleSheet.gridheadertextlowresStyle);
                }
                else{
                    headerText = new StringItem(null, item.getLabel(), StringItem.PLAIN, StyleSheet.gridheadertextStyle);
                }
                m_headerImageRow.add(headerImage);
                m_headerTextRow.add(headerText);
                index++;
            }
            
            // set number of columns
            Style tempStyle = new Style(StyleSheet.exclusivegridchoicerowStyle);
            tempStyle.addAttribute(4, new Integer(index));
            m_headerImageRow.setStyle(tempStyle);
            m_headerTextRow.setStyle(tempStyle);  
            
            // With two or fewer items, both empty header cells get a restyled copy with attribute
            // 226 set.
            if(index <= 2){
                Style tempHeaderStyle = new Style(StyleSheet.gridheaderitemStyle);
                tempHeaderStyle.addAttribute(226, new Dimension(40, true));
                dummyHeader1.setStyle(tempHeaderStyle);
                dummyHeader2.setStyle(tempHeaderStyle);
            }
            
            // append object
            container.add(m_headerImageRow);
            container.add(dummyHeader2);
            container.add(gapDummy2);
            container.add(m_headerTextRow);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
}
