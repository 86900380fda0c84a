/*
 * Modal message screen that shows an optional image, a text and, unless turned off, an OK button.
 * Both the button's command and dismiss deliver cmdOk to the form's command listener, so the
 * caller decides what closing does.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

public class MicroFormMessage extends ModalForm
{
    private Command cmdOk;

    private String  m_message;
    private Image   m_image;

    /**
     * When the four-argument constructor passes false, the form is shown without the OK button.
     */
    private boolean m_showButton  = true;

    public MicroFormMessage( ClientContext context, String message, Image image )
    {
        super(context, StyleSheet.messageformStyle);

        m_message = message;
        m_image = image;
    }

    public MicroFormMessage( ClientContext context, String message, Image image, boolean showButton )
    {
        super(context, StyleSheet.messageformStyle);

        m_message = message;
        m_image = image;

        m_showButton = showButton;
    }

    public void onShow()
    {
        this.cmdOk = new Command( Locale.get( 79 ), Command.OK, 1 );

        Image imageOK = ImageCache.loadScaledImage( "tick" );

        if( m_image != null )
            append( m_image, StyleSheet.imageitemprocessingStyle );

        append( m_message, StyleSheet.messageformtextStyle );
        append( "" );

        // The button is built whether or not it is appended. Its default command is cmdOk, which
        // is recreated on each show.
        IconCustomItem okButton = new IconCustomItem( Locale.get( 79 ), imageOK, StyleSheet.centericonbuttonStyle );
        okButton.setDefaultCommand( cmdOk );

        if( m_showButton )
            append( okButton );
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
        // Sends cmdOk as if OK were pressed. The cast result is used without a null check, so a
        // command listener must be set before dismiss is called.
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
