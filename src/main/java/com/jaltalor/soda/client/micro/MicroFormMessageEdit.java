/*
 * Edits a Message and queues it for sending. onShow builds recipient, subject and body fields from
 * m_message. The send command copies the fields back, replaces the message in the outbox, saves
 * the outbox and queues a SyncEvent whose completion returns to the previous screen. getState and
 * setState serialize m_message so the draft can be rebuilt; setState must run before onShow
 * because onShow reads the message.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SyncEvent;
import com.jaltalor.soda.client.micro.ui.MicroTextField;
import com.jaltalor.soda.common.Message;
import com.jaltalor.soda.common.MessageList;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.io.IOException;

public class MicroFormMessageEdit extends MicroClientForm implements CommandListener
{
    private Command            cmdCancel;
    private Command            cmdSend;

    private Message            m_message;

    private MicroTextField txtBody;
    private MicroTextField    txtSubject;
    private MicroTextField    txtTo;

    public MicroFormMessageEdit( ClientContext context, Message message )
    {
        super( context, StyleSheet.inputformStyle );

        m_message = message;
    }

    public void onShow()
    {
        setTitle( Locale.get( 92 ) );

        this.cmdSend = new Command( Locale.get( 97 ), Command.OK, 1 );
        this.cmdCancel = new Command( Locale.get( 71 ), Command.CANCEL, 2 );

        addCommand( cmdCancel );

        Image imageOK = ImageCache.loadScaledImage( "email_go" );
        Image imageCancel = ImageCache.loadScaledImage( "cross" );

        // Recipient and subject allow 100 characters with no validator. The body below allows 1000
        // and uses a multiline style.
        this.txtTo = new MicroTextField(Locale.get(100), m_message.getRecipients(), 100, null, false, true, StyleSheet.textfielditemStyle);
        append(this.txtTo);

        this.txtSubject = new MicroTextField(Locale.get(99), m_message.getSubject(), 100, null, false, true, StyleSheet.textfielditemStyle);
        append(this.txtSubject);

        this.txtBody = new MicroTextField(null, m_message.getBody(), 1000, StyleSheet.textboxitemmultilineStyle);
        append(txtBody);

        Container actionsContainer = new Container( false, StyleSheet.centerokcancelbuttoncontainerStyle );
        IconCustomItem btnOk = new IconCustomItem( Locale.get( 97 ), imageOK, StyleSheet.iconbuttonStyle );
        btnOk.setDefaultCommand( cmdSend );
        actionsContainer.add( btnOk );

        IconCustomItem btnCancel = new IconCustomItem( Locale.get( 71 ), imageCancel, StyleSheet.iconbuttonStyle );
        btnCancel.setDefaultCommand( cmdCancel );       
        actionsContainer.add( btnCancel );

        append( UiAccess.cast( actionsContainer ) );

        addCommand( cmdSend );

        setCommandListener( this );
    }

    public void onHide()
    {
        this.deleteAll();
    }

    public byte[] getState() throws IOException
    {
        // Serializes m_message with MicroUtils, passing the second argument through unchanged.
        return MicroUtils.serialize( m_message, 2 );
    }

    public void setState( byte[] state ) throws IOException
    {
        // A fresh Message replaces the one given to the constructor and is then filled from the
        // bytes.
        m_message = new Message();
        MicroUtils.deserialize( m_message, state );
    }

    public void commandAction( Command cmd, Displayable displayable )
    {
        if( cmd == cmdSend )
        {// send message
            // The edited text goes into m_message before the outbox is touched, so it is kept even
            // if the outbox update below fails.
            m_message.setRecipients( txtTo.getString() );
            m_message.setSubject( txtSubject.getString() );
            m_message.setBody( txtBody.getString() );

            try
            {
                MessageList messages = getClientContext().getClientDevice().getMessagesOutbox();
                // Removing before adding keeps a message that was already in the outbox from being
                // listed twice, as far as removeMessage matches it.
                messages.removeMessage( m_message );
                messages.addMessage( m_message );
                getClientContext().getClientDevice().saveMessagesOutbox( messages );

                // send messages
                getClientContext().getClientEngine().queueEvent(new SyncEvent((new MicroClientGUI.MessageSyncListener( getMicroClientGUI() )
                {
                    // Only onFinish is overridden: a finished sync returns to the previous screen,
                    // while other outcomes use the base MessageSyncListener behaviour.
                    @Override
                    public void onFinish()
                    {
                        getMicroClientGUI().displayPrevious();
                    }
                })));
            }
            catch( Exception e )
            {
                // Any exception from reading, saving or queuing shows an error naming the subject,
                // and closing that message returns to the previous screen.
                MicroFormMessage error = new MicroFormMessage( getClientContext(), "Failed to queue message " + m_message.getSubject() + ". Message will be not be sent.", ImageCache.getMessageErrorIcon() );
                getMicroClientGUI().displayMessage( error, new MicroClientGUI.MessageListener(){
                    public void onClose()
                    {
                        getMicroClientGUI().displayPrevious();
                    }                    
                });
            }
        }
        else if( cmd == cmdCancel )
        {
            // Cancel discards the field edits, since only the send command updates m_message.
            getMicroClientGUI().displayPrevious();
        }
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
