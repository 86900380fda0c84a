/*
 * Variant of the message screen whose one control is a hyperlink-style text item instead of an
 * icon button. The image, text and showButton flag work the same way. Both the link and dismiss
 * deliver cmdOk, labelled with the same localized string as the link, to the form's command
 * listener.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

public class MicroFormMessageCancel extends ModalForm
{
    private Command cmdOk;

    private String  m_message;
    private Image   m_image;

    private boolean m_showButton  = true;

    public MicroFormMessageCancel( ClientContext context, String message, Image image )
    {
        super(context, StyleSheet.messageformStyle);

        m_message = message;
        m_image = image;
    }

    public MicroFormMessageCancel( ClientContext context, String message, Image image, boolean showButton )
    {
        super(context, StyleSheet.messageformStyle);

        m_message = message;
        m_image = image;

        m_showButton = showButton;
    }

    public void onShow()
    {
        // Named cmdOk but labelled like the link; its type is OK, so listeners get it as the
        // form's confirm command.
        this.cmdOk = new Command( Locale.get( 71 ), Command.OK, 1 );

        if( m_image != null )
            append( m_image, StyleSheet.imageitemprocessingStyle );

        append( m_message, StyleSheet.messageformtextStyle );
        append( "" );

        StringItem cancelLink = new StringItem( null, Locale.get( 71 ), Item.HYPERLINK, StyleSheet.centericonbuttonStyle );
        cancelLink.setDefaultCommand( cmdOk );

        // With showButton false nothing follows the blank line, so the form has no control of its
        // own.
        if( m_showButton )
            append( cancelLink );
    }

    public void onHide()
    {
    }

    public Command getCmdOk()
    {
        return this.cmdOk;
    }

    @Override
    public void dismiss()
    {
        // Delivers cmdOk to the form's listener as if the link were pressed. The cast result isn't
        // checked for null, so a listener must be set first.
        UiAccess.cast( UiAccess.getCommandListener( this ) ).commandAction( cmdOk, this );
    }

    @Override
    public void enableNavigation()
    {
        
    }

    @Override
    public void disableNavigation()
    {
        
    }
}
