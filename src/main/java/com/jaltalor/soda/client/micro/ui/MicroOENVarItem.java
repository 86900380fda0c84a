/*
 * Shows a numeric open-ended variable as a row: an optional left image, a number field and an
 * optional right image. The label is placed on the form just above the row. Edits to the field are
 * trimmed and written back to the variable, and a Clear command empties both the field and the
 * variable. When the variable changes, notify copies its new value into the field.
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
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.ImageItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

public class MicroOENVarItem extends MicroVarItem {

    IconCustomItem m_btnKeyboard;
    MicroNumGauge m_slider;
    MicroTextField m_numberField;
    /**
     * Clear is attached to the number field and handled in commandAction.
     */
    private Command cmdClear = new Command(Locale.get(139), Command.ITEM, 1);
    MicroFormQuestion m_form;

    /**
     * Creates a new instance.
     *
     * @param clientCtx the client context
     * @param var the variable associated with this form item
     */
    public MicroOENVarItem(ClientContext clientCtx, SODAVar var) {
        super(clientCtx, var);
    }

    @Override
    public void append(MicroFormQuestion form) {
        // The form is kept for later use by this item.
        m_form = form;
        VariableRef varRef = m_var.getVariableRef();
        double min = varRef.getMin();
        double max = varRef.getMax();
        Container container = new Container(false);

        int columns = 0;
        if (varRef.getLeftImageID() != 0) {
            try {
                Image image = form.loadProjectImage(varRef.getLeftImageID());
                // The thumbnail is sized against a bound of 20% of the screen width; on a
                // 480-pixel screen that is 96 pixels. The image is then resized to that thumbnail
                // size.
                ImageThumbnailCreator.Size thumbSize = ImageThumbnailCreator.thumbnailSize(image, new ImageThumbnailCreator.Size(-1, (int) (getMicroClientGUI().getScreenWidth() * 0.2)));

                Item item = new ImageItem(null, ImageUtils.resizeImage(image, thumbSize.width, thumbSize.height), Item.LAYOUT_CENTER, null);
                container.add(item);
            } catch (Throwable th) {
                Image image = ImageCache.loadImage("/picture_error.png"); //$NON-NLS-1$
                Item item = new ImageItem(null, image, Item.LAYOUT_CENTER, null);
                container.add(item);
            }
        }

        String label = m_var.getLabel();
        if (label != null && label.length() > 0) {
            // The label goes straight onto the form, not into the container, so it appears above
            // the row instead of taking a column.
            StringItem varLabelItem = new StringItem(label, "",StyleSheet.defaultformtextStyle);
            form.append(varLabelItem);
        }

        // The field starts with the variable's current text and is given the variable's min, max
        // and decimal count from the VariableRef.
        m_numberField = new MicroTextField("", m_var.asString(), min, max, varRef.getNumericDecimals(), StyleSheet.numberfielditemStyle); //$NON-NLS-1$
        m_numberField.addCommand(cmdClear);
        m_numberField.setItemCommandListener(this);
        UiAccess.setItemStateListener(m_numberField, this);
        container.add(m_numberField);
        columns = 1;

        if (varRef.getRightImageID() != 0) {
            try {
                Image image = form.loadProjectImage(varRef.getRightImageID());
                ImageThumbnailCreator.Size thumbSize = ImageThumbnailCreator.thumbnailSize(image, new ImageThumbnailCreator.Size(-1, (int) (getClientContext().getClientGUI().getScreenWidth() * 0.2)));
                Item item = new ImageItem(null, ImageUtils.resizeImage(image, thumbSize.width, thumbSize.height), Item.LAYOUT_CENTER, null);
                container.add(item);
            } catch (Throwable th) {
                Image image = ImageCache.loadImage("/picture_error.png"); //$NON-NLS-1$
                Item item = new ImageItem(null, image, Item.LAYOUT_CENTER, null);
                container.add(item);
            }
        }

        Style style = new Style();
        // The column count is taken from the container's actual size: 1 with no images, 2 with one
        // image, 3 with both. It is stored as style attribute 4, along with a vertical-centre
        // layout.
        columns = container.size();
        style.addAttribute(4, new Integer(columns));
        style.addAttribute(32712, new Integer(Item.LAYOUT_VCENTER));
        container.setStyle(style);



        form.append(UiAccess.cast(container));
    }

    @Override
    public boolean isVarItem(Item item) {
        // Matches any of the three item fields.
        return item == m_btnKeyboard || item == m_slider || item == m_numberField;
    }

    @Override
    public void notify(SODAVar var) {

        m_numberField.setString(var.asString());

    }

    @Override
    public void commandAction(Command c, Item item) {
        if (c == cmdClear) {
            // The variable is cleared before the field, with the same flag value as in
            // itemStateChanged.
            m_var.setValue("", true); //$NON-NLS-1$
            m_numberField.setString(""); //$NON-NLS-1$
        }

    }

    @Override
    public void itemStateChanged(Item item) {
        // The observer is removed during the write so that notify does not overwrite the field
        // text the user is typing.
        m_var.removeObserver(this);
        String value = m_numberField.getString();
        if (value != null) {
            value = value.trim();
        }

        // Null, empty and whitespace-only input are all stored as an empty string. Any other input
        // is stored trimmed, so " 42 " becomes "42".
        if (value == null || value.length() == 0) {

            m_var.setValue("", true); //$NON-NLS-1$
        } else {
            m_var.setValue(value, true);
        }
        m_var.addObserver(this);

    }

    @Override
    public Item getInputItem() {
        return m_numberField;
    }

    @Override
    public void stopListener() {
    }
}
