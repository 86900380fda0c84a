/*
 * Base for one row of a grid question: subclasses build the row's input item in append, and while
 * doing so call addRowHeader and then setRowHeaderSize. addRowHeader adds a header cell and an
 * empty gap item to the caller's container and keeps the header in rowHeaderItem. setRowHeaderSize
 * later restyles that header once the column count is known, so it must run after addRowHeader.
 */
package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.micro.ImageCache;
import com.jaltalor.soda.client.micro.MicroClientDevice;
import com.jaltalor.soda.client.micro.MicroFormQuestion;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Dimension;
import de.belrovo.polish.ui.ImageItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;

public abstract class MicroGridRow extends MicroVarItem {

    /**
     * The container holding the row header image and label
     */
    protected Container rowHeaderItem;

    /**
     * Creates a new instance.
     *
     * @param clientCtx the client context
     * @param var the variable associated with this form item
     */
    public MicroGridRow(ClientContext clientCtx, SODAVar var) {
        super(clientCtx, var);
    }

    protected void addRowHeader(MicroFormQuestion form, Container cont) {
        // The header is a container holding the optional left image above the label text.
        rowHeaderItem = new Container(false, StyleSheet.gridheaderitemStyle);
        Image image = null;

        // An image ID of 0 means no image, so image stays null and the ImageItem below is built
        // without a picture.
        if (m_var.getVariableRef().getLeftImageID() != 0) {
            try {
                image = form.loadProjectImage(m_var.getVariableRef().getLeftImageID());
            } catch (Throwable th) {
                image = ImageCache.loadImage("/picture_error.png");
            }
        }

        ImageItem headerImage = new ImageItem("", image, Item.LAYOUT_CENTER, null, StyleSheet.gridrowheaderimageStyle);
        String headerLabel = "";
        if (m_var.getLabel() != null) {
            headerLabel = m_var.getLabel();
        }

        // With an image present, a newline and a space are appended to the label text.
        if (image != null) {
            headerLabel += "\n ";
        }

        StringItem headerText;

        // Screens at 160 DPI or less get the low-resolution text style; 160 itself counts as low
        // resolution.
        if (((MicroClientDevice) getClientContext().getClientDevice()).getScreenDPI() <= 160) {
            headerText = new StringItem(null, headerLabel, Item.LAYOUT_DEFAULT, StyleSheet.gridrowheadertextlowresStyle);
        } else {
            headerText = new StringItem(null, headerLabel, Item.LAYOUT_DEFAULT, StyleSheet.gridrowheadertextStyle);
        }

        rowHeaderItem.add(headerImage);
        rowHeaderItem.add(headerText);

        cont.add(rowHeaderItem);
        // An empty item in the gap style follows the header in the row container.
        StringItem gapDummy = new StringItem(null, "", Item.LAYOUT_DEFAULT, StyleSheet.girdcolumngapStyle);
        cont.add(gapDummy);
    }

    /**
     * With one or two columns, the header gets a copy of its base style with attribute 226 set to
     * Dimension(40, true). Copying keeps the shared stylesheet style unchanged. Three or more
     * columns leave the header style untouched.
     */
    protected void setRowHeaderSize(int columns) {
        // rows with few columns get a header with a relative width
        if (columns <= 2) {
            Style tempHeaderStyle = new Style(StyleSheet.gridheaderitemStyle);
            tempHeaderStyle.addAttribute(226, new Dimension(40, true));
            rowHeaderItem.setStyle(tempHeaderStyle);
        }
    }

    public abstract void append(MicroFormQuestion form, Container cont);

    public abstract Item getRowItem();
}
