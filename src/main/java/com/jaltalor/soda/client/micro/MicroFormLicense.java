/*
 * Shows the license terms in one of two layouts picked by the constructor flag, and fetches the
 * terms text on a background thread. Without auto view, onShow builds a branded screen with a
 * terms link plus accept and cancel buttons; the link makes commandAction put a placeholder in the
 * link's place and start run. With auto view, onShow starts run at once and offers only an OK
 * button, whose handler closes the sync manager and joins that thread before going back. Both
 * layouts share termsIndex, the slot that run later fills with the downloaded text or an error
 * string.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.BrandManager;
import com.jaltalor.soda.client.ClientContext;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MicroFormLicense
    extends ModalForm
    implements ItemCommandListener, Runnable
{
    /**
     * Query-string prefix put before the application language when the terms URL is built from the
     * service URL.
     */
    private static final String EULA_URL_LANGAUGE_PARAM = "?lang=";

    private Command                            cmdAccept;
    private Command                            cmdCancel;
    private Command                            cmdOk;
    private Command                            cmdViewTerms;
    private Thread                             m_currentThread;
    /**
     * Index of the item that run replaces. It stays -1 until onShow appends the link or
     * placeholder, so run and the view-terms command need onShow to have run first.
     */
    private int                                termsIndex    = -1;
    /**
     * Set true only by the accept command and false by dismiss; read through getAccepted.
     */
    private boolean                            accepted      = false;
    private boolean                            m_autoViewLicense;

    public MicroFormLicense( ClientContext context, boolean autoViewLicense )
    {
        super( context, StyleSheet.taskinviteformStyle );
        m_autoViewLicense = autoViewLicense;
    }

    public void onShow()
    {
        setTitle( Locale.get( 61 ) );

        // Commands are rebuilt on every show and commandAction matches them by identity, so only
        // buttons from the latest onShow are recognised. cmdViewTerms has an empty label because
        // it is reached only through the link item.
        this.cmdAccept = new Command( Locale.get( 57 ), Command.OK, 1 );
        this.cmdOk = new Command( Locale.get( 285 ), Command.OK, 1 );
        this.cmdCancel = new Command( Locale.get( 58 ), Command.BACK, 2 );
        this.cmdViewTerms = new Command( "", Command.SCREEN, 1 );

        Image imageOK = ImageCache.loadScaledImage( "tick" );
        Image imageCancel = ImageCache.loadScaledImage( "cross" );
        Image imageLicense = ImageCache.loadScaledImage( "page_white_stack" );

        // without auto view, show accept/cancel buttons and a link that loads the terms
        if( !m_autoViewLicense )
        {
            if( BrandManager.isSODABrand() )
                ImageUtils.addSODALogo( this );
            else
                ImageUtils.addLogo( this );

            if( BrandManager.isSODABrand() )
                append( Locale.get( 59 ), StyleSheet.licenseformtextStyle );
    
            IconCustomItem btnLink = new IconCustomItem( Locale.get( 60 ), imageLicense, StyleSheet.centericonbuttonlightStyle );
            btnLink.setDefaultCommand( cmdViewTerms );
            btnLink.setItemCommandListener( this );
            // append returns the new item's index, which lets run and the view-terms command
            // replace this link in place with set.
            this.termsIndex = append( btnLink );
            append( "" );
    
            Container actionsContainer = new Container( false, StyleSheet.centerokcancelbuttoncontainerStyle );
            IconCustomItem btnOk = new IconCustomItem( Locale.get( 57 ), imageOK, StyleSheet.iconbuttonStyle );
            btnOk.setDefaultCommand( cmdAccept );
            btnOk.setItemCommandListener( this );
            actionsContainer.add( btnOk );
    
            IconCustomItem btnCancel = new IconCustomItem( Locale.get( 58 ), imageCancel, StyleSheet.iconbuttonStyle );
            btnCancel.setDefaultCommand( cmdCancel );
            btnCancel.setItemCommandListener( this );
            actionsContainer.add( btnCancel );
    
            append( UiAccess.cast( actionsContainer ) );
    
            UiAccess.setFocusedItem( this, btnOk );
        }
        else // we have a auto view request for the license
        {
            // The placeholder holds the slot until run replaces it. The thread is kept in
            // m_currentThread so the OK command can join it.
            this.termsIndex = append( Locale.get( 322 ), StyleSheet.licensetextStyle );
            Thread worker = new Thread( this );
            this.m_currentThread = worker;
            worker.start();

            IconCustomItem btnOk = new IconCustomItem( Locale.get( 285 ), imageOK, StyleSheet.centericonbuttonStyle );
            btnOk.setDefaultCommand( cmdOk );
            btnOk.setItemCommandListener( this );
            append( btnOk );
        }
    }

    public void onHide()
    {
        this.deleteAll();
    }

    public void commandAction( Command c, Item item )
    {
        if( c == cmdViewTerms )
        {
            // The link is swapped for the placeholder at the same index, so it can't be pressed
            // again and only one worker is started from it.
            StringItem termsItem = new StringItem( null, Locale.get( 322 ), StyleSheet.licensetextStyle );
            set( termsIndex, termsItem );

            Thread worker = new Thread( this );
            worker.start();
        }
        else if( c == cmdAccept )
        {
            // The flag is set before the listener is called, so a listener that reads getAccepted
            // sees true.
            this.accepted = true;
            CommandListener listener = UiAccess.cast( UiAccess.getCommandListener( this ) );
            if( listener != null )
                listener.commandAction( c, this );
        }
        else if( c == cmdOk )
        {
            try
            {
                // The sync manager is closed before the worker is joined. An IOException from
                // close and an interrupt during join are both ignored, and the screen still
                // returns to the previous one. The OK button exists only in the auto-view layout,
                // where m_currentThread was set.
                getClientContext().getSyncManager().close();
            }
            catch( IOException ex )
            {
                ;
            }
            try
            {
                m_currentThread.join();;
            }
            catch( InterruptedException ex )
            {
                ;
            }
            
            getMicroClientGUI().displayPrevious();
        }
        else if( c == cmdCancel )
        {
            dismiss();
        }
    }

    public void run()
    {
        // Example: with no brand EULA and application language en, the URL is the service URL
        // followed by /SODAClientUpdate/license.html?lang=en. A non-empty brand value is used as
        // the whole URL.
        String baseURL = getMicroClientDevice().getServiceURL() + "/SODAClientUpdate/license.html";
        String brandURL = BrandManager.getLicenseEULA();
        String s = baseURL + EULA_URL_LANGAUGE_PARAM + brandURL;
        String url;
        if( brandURL.length() == 0 )
            url = baseURL + EULA_URL_LANGAUGE_PARAM + getMicroClientDevice().getApplicationLang();
        else
            url = brandURL;

        try
        {
            // Runs on the worker thread. The whole resource is buffered, decoded as UTF-8 and set
            // at termsIndex. Any exception puts the localized error string in that slot instead.
            ByteArrayOutputStream buff = new ByteArrayOutputStream();
            getClientContext().getSyncManager().downloadResource( url, buff );
            String terms = new String(  buff.toByteArray(), "UTF-8" ); 
            StringItem termsItem = new StringItem( null, terms, StyleSheet.licensetextStyle );
            set( termsIndex, termsItem );
        }
        catch( Exception e )
        {// show an error text in place of the terms
            StringItem str = new StringItem( null, Locale.get( 18 ), StyleSheet.licensetextStyle );
            set( termsIndex, str );
        }
    }

    public void dismiss()
    {
        // Clears acceptance, tells the form's listener (if one is set) that cancel was chosen,
        // then ends the process with status 0, so no code after dismiss runs.
        this.accepted = false;
        CommandListener listener = UiAccess.cast( UiAccess.getCommandListener( this ) );
        if( listener != null )
            listener.commandAction( cmdCancel, this );

        System.exit( 0 );
    }

    /**
     * Null before the first onShow, and a new instance after each one.
     */
    public Command getCmdViewTerms()
    {
        return cmdViewTerms;
    }

    public boolean getAccepted()
    {
        return this.accepted;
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
