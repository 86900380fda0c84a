/*
 * Renders one media variable's downloadable backcheck file as a row of buttons and text, whose
 * layout follows a single status field; each setDownloadStatus call rebuilds the container through
 * updateDownloadItem. Button commands go to the download manager of the AndroidMidlet context,
 * which reports back through setDownloadStatus and updateFileSize while this item is its bound
 * one. Appending to a form binds the item and sets the form used for playback, and whether the
 * file already exists on the data source decides the starting status.
 */
package com.jaltalor.soda.client.android;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientFileConnection;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.micro.ImageCache;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.client.micro.ui.MicroVarItem;
import com.jaltalor.soda.common.response.Response;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Gauge;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.util.Locale;

import java.io.IOException;

public final class AndroidDownloadItem extends MicroVarItem implements ItemCommandListener
{
	public static final int 			DOWNLOAD_STATUS_BEFORE = 0;
	public static final int 			DOWNLOAD_STATUS_INQUEUE = 1;
	public static final int			 	DOWNLOAD_STATUS_DOWNLOADING = 2;
	public static final int 			DOWNLOAD_STATUS_VIEW = 4;
	public static final int 			DOWNLOAD_STATUS_CANCEL = 5;
	public static final int 			DOWNLOAD_STATUS_ERROR = 6;
	
	public static final int 			DOWNLOAD_TYPE_AUDIO = 0;
	public static final int				DOWNLOAD_TYPE_VIDEO = 1;	
	
	private MicroFormQuestion 			form;
	
	private Container 					container;
	
	private IconCustomItem 				btnDownload;
	private IconCustomItem 				btnCancel;
	private IconCustomItem 				btnViewCaptured;
	private IconCustomItem 				btnDelete;
	
    private Command 					cmdDownload = new Command(Locale.get(132)/* Download */, Command.ITEM, 1); 
    private Command 					cmdDelete = new Command(Locale.get(131)/* Delete */, Command.ITEM, 1);   
    private Command 					cmdCancel = new Command(Locale.get(71)/* Cancel */, Command.ITEM, 1);   
    private Command 					cmdViewCaptured = new Command(Locale.get(133)/* View Captured */, Command.ITEM, 1);  
	
    private Gauge						progressBar;
    private StringItem 					textDownloadProgress;
    private StringItem 					textSpacer;
	
    private int 						currentItemType = DOWNLOAD_TYPE_AUDIO;
    private int 						currentDownloadStatus = DOWNLOAD_STATUS_BEFORE;
    
    private long						totalFileSize = 0;
    private long 						downloadedFileSize = 0;
    
    /**
     * Field initializers run after super(context, var) returns, so the client context is already
     * available here.
     */
    private Response 					m_response = getClientContext().getClientEngine().getResponse();
    

	public AndroidDownloadItem(ClientContext context,
                     SODAVar var, int itemType)
	{
		super(context, var);
				
		currentItemType = itemType;
		
		// For an item type other than audio or video, icon and viewTxt stay null and the buttons
		// get no icon or label.
		Image icon = null;
		String viewTxt = null;
		if (currentItemType == DOWNLOAD_TYPE_AUDIO)
		{
			icon = ImageCache.loadScaledImage("sound");
			viewTxt = Locale.get(136)/* Listen Captured */;
		}
		else if (currentItemType == DOWNLOAD_TYPE_VIDEO)
		{
			icon = ImageCache.loadScaledImage("film");
			viewTxt = Locale.get(167)/* View Captured */;
		}		
		
		container = new Container(false, StyleSheet.downloaditem2colStyle);

		btnDownload = new IconCustomItem(null, Locale.get(132)/* Download */, icon, StyleSheet.iconbuttonStyle);
		btnDownload.setItemCommandListener(this);
		btnDownload.setDefaultCommand(cmdDownload);
    	
    	btnCancel = new IconCustomItem(null, Locale.get(71)/* Cancel */, ImageCache.loadScaledImage("cross"), StyleSheet.iconbuttonStyle);
    	btnCancel.setItemCommandListener(this);
    	btnCancel.setDefaultCommand(cmdCancel);
    	
    	btnViewCaptured = new IconCustomItem(null, viewTxt, icon, StyleSheet.iconbuttonStyle);
    	btnViewCaptured.setItemCommandListener(this);
    	btnViewCaptured.setDefaultCommand(cmdViewCaptured);
    	
    	btnDelete = new IconCustomItem(Locale.get(131)/* Delete */, ImageCache.loadScaledImage("cross"), StyleSheet.iconbuttonStyle);
    	btnDelete.setItemCommandListener(this);
    	btnDelete.setDefaultCommand(cmdDelete);
    	
    	progressBar = new Gauge(null, false, 100, 0, StyleSheet.processinggaugeitemStyle);
    	textDownloadProgress = new StringItem(null, "");
    	textSpacer = new StringItem(null, "");
    	
    	// checkFileExists sets VIEW itself when the file is found; otherwise the status is still
    	// BEFORE, so only the download button is shown.
    	if (checkFileExists())
    	{
    		// existed, the status always is viewable
    		setDownloadStatus(DOWNLOAD_STATUS_VIEW);
    	}
    	else
    	{
    		updateDownloadItem();
    	}
	}
	
	public boolean isVarItem(Item item)
	{
		return true;
	}
	
	public Item getInputItem()
	{
		return null;
	}
	
	public void stopListener()
	{
	}
	
	public void notify(SODAVar var)
	{
	}
	
	public void itemStateChanged(Item item)
	{
	}
	
	public void commandAction(Command c, Item item)
	{
		// Each command is honoured only from its own button, so a command arriving from any other
		// item does nothing.
		if (c == cmdDownload && item == btnDownload)
		{
			((AndroidMidlet)getClientContext()).getDownloadManager().addDownload(this, m_response, m_var);
		}
		else if (c == cmdCancel && item == btnCancel)
		{
			// CANCEL is set before signalling the manager so that its progress updates, which skip
			// CANCEL items, stop switching this item back to DOWNLOADING; the manager thread then
			// deletes the partial file and resets the status to BEFORE.
			if (currentDownloadStatus == DOWNLOAD_STATUS_DOWNLOADING)
			{
				setDownloadStatus(DOWNLOAD_STATUS_CANCEL);
				((AndroidMidlet)getClientContext()).getDownloadManager().cancelDownload();
			}
			else if (currentDownloadStatus == DOWNLOAD_STATUS_INQUEUE)
			{
				// A queued entry has not started, so it is taken out of the queue directly;
				// removeDownload resets the status to BEFORE when it finds the entry.
				setDownloadStatus(DOWNLOAD_STATUS_CANCEL);
				((AndroidMidlet)getClientContext()).getDownloadManager().removeDownload(this, m_response, m_var);
			}
		}
		else if (c == cmdViewCaptured && item == btnViewCaptured)
		{
			playMedia();
		}
		else if (c == cmdDelete && item == btnDelete)
		{
			deleteFile();
			// Resets to BEFORE only when the file is gone; otherwise checkFileExists keeps VIEW.
			if (!checkFileExists())
			{
				setDownloadStatus(DOWNLOAD_STATUS_BEFORE);
			}
		}
	}
	
	/**
	 * Returns false when the data source throws IOException; the status is changed only when the
	 * file is found.
	 */
	public boolean checkFileExists()
	{
		// will check whether the downloaded backcheck file existing
		boolean result = false;
		try
		{
			AndroidDataSource dataSource = ((AndroidDataSource)getClientContext().getClientDataSource());
			if (dataSource.hasBackcheckResponseFile(m_response, m_var.getVariable()))
			{
				setDownloadStatus(DOWNLOAD_STATUS_VIEW);
				result = true;
			}
			else
			{
				result = false;
			}
		}
		catch (IOException e)
		{
		}
		
		return result;
	}
	
	/**
	 * The manager keeps a single bound item, so the most recently appended item is the one that
	 * receives progress; the container replaces the form entry at idx.
	 */
	public void append(MicroFormQuestion form, int idx)
	{
		((AndroidMidlet)getClientContext()).getDownloadManager().bindDownloadItem(this);
		this.form = form;
		form.set(idx, container);
	}
	
	public void append(MicroFormQuestion form)
	{
	}
	
	/**
	 * Builds the URL from the same response and variable that the manager uses when writing the
	 * file.
	 */
	public String getBackcheckFilePath()
	{
		return ((AndroidDataSource)getClientContext().getClientDataSource()).fileBackcheckURL(
			      m_response,	          m_var.getVariable());
	}
	
	public String getServiceURL()
	{
		return getClientContext().getClientDevice().getServiceURL();
	}
	
	public void setDownloadStatus(int downloadStatus)
	{
		currentDownloadStatus = downloadStatus;
		updateDownloadItem();
	}
	
	public int getDownloadStatus()
	{
		return currentDownloadStatus;
	}
	
	/**
	 * Centralise the update download item UI.
	 */
	private void updateDownloadItem()
	{
		container.clear();
		
		switch (currentDownloadStatus)
		{
		case DOWNLOAD_STATUS_BEFORE:
			container.add(btnDownload);
			break;
		case DOWNLOAD_STATUS_INQUEUE:
			textDownloadProgress.setText(Locale.get(105)/* In Queue... */);
			
			container.add(textDownloadProgress);
			container.add(textSpacer);
			container.add(btnCancel);
			break;
		case DOWNLOAD_STATUS_DOWNLOADING:
			container.add(progressBar);
			container.add(btnCancel);
			// Shows raw byte counts, for example "2048 / 10240".
			textDownloadProgress.setText(downloadedFileSize + " / " + totalFileSize);
			container.add(textDownloadProgress);	
			break;
		case DOWNLOAD_STATUS_VIEW:
			container.add(btnViewCaptured);
			container.add(textSpacer);
			container.add(btnDelete);
			break;
		case DOWNLOAD_STATUS_CANCEL:
			textDownloadProgress.setText(Locale.get(104)/* Download canceled. */);
			container.add(textDownloadProgress);
			break;
		case DOWNLOAD_STATUS_ERROR:
			textDownloadProgress.setText("Error occurred while downloading.");
			container.add(textDownloadProgress);
			container.add(textSpacer);
			container.add(btnDownload);
			break;
		}
	}
	
	public void updateFileSize(long cuFileSize, long totalFileSize)
	{
		this.totalFileSize = totalFileSize;
		downloadedFileSize = cuFileSize;
		
		textDownloadProgress.setText(downloadedFileSize + " / " + totalFileSize);
		// 2048 of 10240 gives 0.2 * 100 = 20. The manager's first call passes (0, 0), and 0.0 / 0
		// is NaN, which casts to 0.
		progressBar.setValue((int)(((double)this.downloadedFileSize) / this.totalFileSize * 100));
	}
	
	/**
	 * Matches on response ID, variable ID and variable index, the same key the manager uses for
	 * queue entries.
	 */
	public boolean checkCurrentBindItemIsTurn(int responseID, SODAVar var)
	{
		if (m_response.getResponseID() == responseID &&
			m_var.getVariable().getVariableID() == var.getVariableID() &&
			m_var.getVariable().getIndex() == var.getIndex())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Requires append(form, idx) to have run, because form is null until then. Any failure is only
	 * printed, and the file is closed if it was opened.
	 */
	private void playMedia()
	{
		AndroidDataSource dataSource = ((AndroidDataSource)getClientContext().getClientDataSource());
		ClientFileConnection file = null;
	    try
	    {
	    	// Opens with false, whereas the manager passes true when opening the same file to
	    	// write the download.
	    	file = dataSource.openBackcheckResponseFile(
				          m_response,
				          m_var.getVariable(), false);
	    	
	    	form.getMediaPlayer().setMedia(file, null);
	    	form.getMediaPlayer().play();
	    	file.close();
	    	file = null;
	    }
	    catch (Exception e)
	    {
	    	System.out.println("Error playing video");
	    	if (file != null)
	    	{
	    		try
	    		{
	    			file.close();
	    		}
	    		catch (Exception ce)
	    		{
	    		}
	    	}
	    }
	}
		
	/**
	 * Errors are only logged; the caller checks afterwards whether the file still exists before
	 * resetting the status.
	 */
	private void deleteFile()
	{
		AndroidDataSource dataSource = ((AndroidDataSource)getClientContext().getClientDataSource());
	    try
	    {
	    	dataSource.deleteBackcheckResponseFile(m_response, m_var.getVariable());
	    }
	    catch (IOException ioe)
	    {
	    	System.out.println("SODA: Error deleting downloaded file: "+ioe.getMessage());
	    }		
	}
}
