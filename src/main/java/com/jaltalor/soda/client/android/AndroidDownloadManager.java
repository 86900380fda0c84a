/*
 * Runs a background thread that, every five seconds while the network is available, drains a FIFO
 * queue of backcheck file requests. Each request becomes an HTTP GET whose body is streamed into
 * the file the data source opens for that response and variable. Progress and the final status
 * (VIEW, BEFORE after a cancel, ERROR after a failure) reach the UI only through the single bound
 * AndroidDownloadItem, and only when its key matches the current entry. UI-side callers add,
 * remove, cancel, pause and resume while the thread runs, with the queue guarded by this object's
 * lock and the cancel and removal flags held in volatile fields.
 */
package com.jaltalor.soda.client.android;

import android.content.Context;
import android.util.Log;

import com.jaltalor.soda.client.ClientFileConnection;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.response.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AndroidDownloadManager extends Thread
{
	/**
	 * One queued request, keyed by response ID, variable ID and index; the URL is built once in
	 * the constructor.
	 */
	public class DownloadStruct
	{		
		private String 		downloadURL = "";
		private String		serviceURL = "";
		private Response 	response;
		private SODAVar  	variable;
		
	    public DownloadStruct(String service, Response resp, SODAVar var)
	    {
	    	response = resp;
	    	variable = var;
	    	serviceURL = service;
	    	
	    	setURL();
	    }
	      
	    private void setURL()
	    {
    		// With service S, response 7, variable 3 and index 0, this gives
    		// "S/SODA/f.go?r=7&v=3&i=0&d=true&backcheck=true".
    		downloadURL = serviceURL + "/SODA/f.go?r=" + response.getResponseID() + "&v=" + variable.getVariableID() + "&i=" + variable.getIndex() + "&d=true&backcheck=true";
	    }
	    
	    public String getURL()
	    {
	    	return downloadURL;
	    }
	    
	    public Response getResponse()
	    {
	    	return response;
	    }
	    
	    public SODAVar getVariable()
	    {
	    	return variable;
	    }
	}
	
	private LinkedList<DownloadStruct> 	downloadQueue = new LinkedList<DownloadStruct>();
	private boolean 					isStopped = false;
	private boolean 					isPaused = false;
	/**
	 * Written by the UI thread through cancelDownload and read by the copy loop, hence volatile.
	 */
	private volatile boolean 			isCanceled = false;
	private boolean 					isErrored = false;
	private AndroidDownloadItem 		currentBindItem = null;
	private DownloadStruct 				currentDownloadItem = null;
	/**
	 * Volatile because the download thread spins on it while a removal method holds it true.
	 */
	private volatile boolean 			pauseForRemoveItemInQueue = false;
	private AndroidDataSource			datasource;
	
	private Context mContext;

	public AndroidDownloadManager(Context context, AndroidDataSource dsource)
	{
		mContext = context;
		datasource = dsource;
	}
	
	public void run()
	{
		while (isStopped == false)
		{
			try
			{
				if (MicroUtils.isNetworkAvailable(mContext))
				{	
					if (downloadQueue.isEmpty())
					{
						Log.d("SODA", "Download Queue is Empty");
					}
		
					while (downloadQueue.isEmpty() == false)
					{
						try
						{
							// Taken under the same lock as addDownload and the removal methods,
							// since LinkedList is not thread-safe. Clearing isCanceled here
							// discards a cancel that arrived before this entry started.
							synchronized (this)
							{
								isCanceled = false;
								currentDownloadItem = downloadQueue.removeFirst();
							}
							// A (0, 0) report switches a matching bound item to DOWNLOADING before
							// any network work begins.
							updateCurrentDownloadItem(0, 0);
		
							InputStream stream = null;
							HttpGet httpget = null;
							HttpClient httpclient = null;
							
							try
							{
								httpclient = new DefaultHttpClient();
							    httpget = new HttpGet(currentDownloadItem.getURL());
							    
							    HttpResponse response = httpclient.execute(httpget);
								HttpEntity entity = response.getEntity();
								
								// A missing Content-Length header throws at headers[0], and a
								// value above Integer.MAX_VALUE fails to parse; both go to the
								// error path below.
								Header[] headers = response.getHeaders("Content-Length");
								Header header = headers[0];
								int fileSize = Integer.parseInt(header.getValue());
								int currentFileSize = 0;
								updateCurrentDownloadItem(currentFileSize, fileSize);
									
								if (entity != null)
								{
									// true opens the file for writing, unlike the read in
									// AndroidDownloadItem.playMedia.
									ClientFileConnection outputFile = datasource.openBackcheckResponseFile(
											currentDownloadItem.getResponse(),
											          currentDownloadItem.getVariable().getVariable(),
											          true);
									
									stream = entity.getContent();
									
									// A 1 MiB buffer; each chunk read is reported to the bound
									// item as progress.
									byte[] buf = new byte[1048576];
			                        int numBytesRead;
									OutputStream fos = outputFile.openOutputStream();
									try
									{
									
									// copy until end of stream or until the download is canceled
									do
									{
										// The loop stops when read returns -1 at end of stream, or
										// after the chunk during which cancel was requested.
										numBytesRead = stream.read(buf);								
										if (numBytesRead > 0)
										{
											fos.write(buf, 0, numBytesRead);
											currentFileSize += numBytesRead;
											updateCurrentDownloadItem(currentFileSize, fileSize);
										}
										
									} while (numBytesRead > 0 && isCanceled == false);
		
									fos.flush();
									}
									finally
									{
										fos.close();
									}
								}
							}
							catch (Exception e)
							{
								isErrored = true;
								Log.e("SODA", "Error while downloading - \n", e);
							}
		
							// The partial file is deleted, and the status reset to BEFORE, only
							// when the bound item matches the entry that was canceled.
							if (isCanceled == true)
							{
								if (currentBindItem != null)
								{
								  if (currentBindItem.checkCurrentBindItemIsTurn(currentDownloadItem.getResponse().getResponseID(), currentDownloadItem.getVariable()))
								  {
									datasource.deleteBackcheckResponseFile(currentDownloadItem.getResponse(), currentDownloadItem.getVariable().getVariable());
									currentBindItem.setDownloadStatus(AndroidDownloadItem.DOWNLOAD_STATUS_BEFORE);
								  }
								}
								
								  if (httpget != null)
								  {
									  httpget.abort();
								  }
								isCanceled = false;
							}
							else if (isErrored == true)
							{

								if (currentBindItem != null)
								{
								  if (currentBindItem.checkCurrentBindItemIsTurn(currentDownloadItem.getResponse().getResponseID(), currentDownloadItem.getVariable()))
								  {
									  datasource.deleteBackcheckResponseFile(currentDownloadItem.getResponse(), currentDownloadItem.getVariable().getVariable());
									  currentBindItem.setDownloadStatus(AndroidDownloadItem.DOWNLOAD_STATUS_ERROR);
								  }
								}
								  // Aborting the request releases the connection before the stream
								  // is closed below.
								  if (httpget != null)
								  {
									  httpget.abort();
								  }
								isErrored = false;
							}
							else
							{
								// Success with no cancel and no error marks a matching bound item
								// as viewable.
								if (currentBindItem != null)
								{
								  if (currentBindItem.checkCurrentBindItemIsTurn(currentDownloadItem.getResponse().getResponseID(), currentDownloadItem.getVariable()))
								  {					  
									currentBindItem.setDownloadStatus(AndroidDownloadItem.DOWNLOAD_STATUS_VIEW);
								  }
								}	
							}
							
							// Closing after a cancel can raise a SocketException or an IOException
							// with this exact message; both are logged as a cancel, not as an
							// error.
							if (stream != null)
							{
								try
								{
									stream.close();
								}catch(SocketException se){
									Log.d("SODA", "Download is canceled.");
								}catch (IOException ie){
									if ("null SSL pointer".equals(ie.getMessage())){
										Log.d("SODA", "Download is canceled. -- null SSL pointer");
									}else{
										Log.e("SODA", "Error close download stream - \n", ie);
									}
								}catch (Exception e)
								{
									Log.e("SODA", "Error close download stream - \n", e);
								}
							}
							if (httpclient != null)
							{
								// A new client is created for each entry, so its connection
								// manager is shut down here.
								httpclient.getConnectionManager().shutdown();
							}
							// Cleared before the next entry, so that updateCurrentDownloadItem is
							// never called with a stale entry.
							currentDownloadItem = null;
						
							// wait while an item is being removed from the queue
							while (pauseForRemoveItemInQueue)
							{
							}
						}
						catch (Exception e)
						{
							Log.e("SODA", "DOWNLOAD MANAGER IN QUEUE - \n", e);
						}
					}
				}
				else
				{
					Log.d("SODA", "Internet Access is unavailable.");
				}
							
				// Polling interval between queue passes. An interrupt during the sleep or wait is
				// caught below, and the outer loop simply continues.
				Thread.sleep(5000);
				
				synchronized (this)
				{
					// The pause is checked only after a full pass and the sleep; resumeManager's
					// notify ends the wait.
					if (isPaused == true)
					{
						wait();
					}
				}
			}
			catch (InterruptedException ie)
			{
				//restart loop
				Log.d("SODA", "Download manager wakes up.");
			}
		}
	}

	/**
	 * Only one item is bound at a time, so progress for other queue entries is not shown.
	 */
	public void bindDownloadItem(AndroidDownloadItem downloadItem)
	{
		currentBindItem = downloadItem;
	}
		
	/**
	 * Must be called only while currentDownloadItem is set. A CANCEL status is left alone, so a
	 * canceled item is not switched back to DOWNLOADING.
	 */
	public void updateCurrentDownloadItem(int currentDownload, int total)
	{
		if (currentBindItem != null)
		{
		  if (currentBindItem.checkCurrentBindItemIsTurn(currentDownloadItem.getResponse().getResponseID(), currentDownloadItem.getVariable()) &&
				  currentBindItem.getDownloadStatus() != AndroidDownloadItem.DOWNLOAD_STATUS_CANCEL)
		  {
			if (currentBindItem.getDownloadStatus() != AndroidDownloadItem.DOWNLOAD_STATUS_DOWNLOADING)
			{
				currentBindItem.setDownloadStatus(AndroidDownloadItem.DOWNLOAD_STATUS_DOWNLOADING);
			}			
			
			currentBindItem.updateFileSize(currentDownload, total);
		  }
		}
	}
	
	/**
	 * Besides answering, this sets the item's status as a side effect: INQUEUE if a matching entry
	 * exists, otherwise BEFORE.
	 */
	public synchronized boolean isInQueue(AndroidDownloadItem downloadItem, int responseID, SODAVar var)
	{
		boolean result = false;
		
		Iterator<DownloadStruct> downloadIter = downloadQueue.iterator();
		while (downloadIter.hasNext())
		{
			DownloadStruct tempDownResp = downloadIter.next();
			if (tempDownResp.getResponse().getResponseID() == responseID &&
				tempDownResp.getVariable().getVariableID() == var.getVariableID() &&
				tempDownResp.getVariable().getIndex() == var.getIndex())
			{
				downloadItem.setDownloadStatus(AndroidDownloadItem.DOWNLOAD_STATUS_INQUEUE);
				result = true;
				break;
			}
		}
		
		if (result == false)
		{
			downloadItem.setDownloadStatus(AndroidDownloadItem.DOWNLOAD_STATUS_BEFORE);			
		}
		
		return result;
	}
	
	/**
	 * There is no duplicate check, so repeated calls for the same variable queue it more than
	 * once.
	 */
	public synchronized void addDownload(AndroidDownloadItem item, Response response, SODAVar var)
	{
		item.setDownloadStatus(AndroidDownloadItem.DOWNLOAD_STATUS_INQUEUE);
		downloadQueue.add(new DownloadStruct(item.getServiceURL(), response, var));
	}
	
	public void cancelDownload()
	{
		isCanceled = true;
	}
	
	/**
	 * Only the first match is removed. Returning straight after LinkedList.remove avoids iterating
	 * a modified list, and item may be null.
	 */
	public synchronized boolean removeDownload(AndroidDownloadItem item, Response response, SODAVar var)
	{
		boolean result = true;
		pauseForRemoveItemInQueue = true;
		
		Iterator<DownloadStruct> downloadIter = downloadQueue.iterator();
		while (downloadIter.hasNext())
		{
			DownloadStruct tempDownResp = downloadIter.next();
			if (tempDownResp.getResponse().getResponseID() == response.getResponseID() &&
				tempDownResp.getVariable().getVariableID() == var.getVariableID() &&
				tempDownResp.getVariable().getIndex() == var.getIndex())
			{
				if (item != null)
				{
					item.setDownloadStatus(AndroidDownloadItem.DOWNLOAD_STATUS_BEFORE);
				}
				
				downloadQueue.remove(tempDownResp);
				pauseForRemoveItemInQueue = false;
				return result;
			}
		}
		
		pauseForRemoveItemInQueue = false;
		result = false;
		
		return result;
	}
	
	public synchronized void removeDownloads(Response response)
	{
		pauseForRemoveItemInQueue = true;
		
		Iterator<DownloadStruct> downloadIter = downloadQueue.iterator();
		while (downloadIter.hasNext())
		{
			DownloadStruct tempDownResp = downloadIter.next();
			// Removes every queued entry of the response through the iterator; the entry already
			// being downloaded is not affected.
			if (tempDownResp.getResponse().getResponseID() == response.getResponseID())
			{
				downloadIter.remove();
			}
		}
		
		pauseForRemoveItemInQueue = false;
	}
	
	/**
	 * Item statuses and the current download are left unchanged.
	 */
	public synchronized void clearDownload()
	{
		downloadQueue.clear();
	}
	
	public void pauseManager()
	{
		// Takes effect only at the thread's next pause check, after the current pass and sleep.
		isPaused = true;
	}
	
	public void resumeManager()
	{
		isPaused = false;
		
		// notify must be called while holding this object's monitor, or it throws
		// IllegalMonitorStateException.
		synchronized (this)
		{
			this.notify();
		}
	}
}
