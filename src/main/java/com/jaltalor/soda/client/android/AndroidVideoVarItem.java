/*
 * Lets a form question record a video with the device camera app, keep it as a file of the current
 * response, and offer playback and deletion. append builds the widgets and reserves fixed form
 * slots. notify swaps real buttons or placeholders into those slots, based on the variable's
 * missing code and whether a response file exists. recordVideo registers this object as an
 * activity listener and launches the capture intent; onActivityResult unregisters it, finds the
 * recorded video, copies it into response storage and calls notify. notify and onActivityResult
 * use the form and indices that append stores, so append must run first.
 */
package com.jaltalor.soda.client.android;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientDataSource;
import com.jaltalor.soda.client.ClientFileConnection;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.micro.ImageCache;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.client.micro.ui.MicroVarItem;
import com.jaltalor.soda.common.Cleanup;
import com.jaltalor.soda.common.GeneralConstants;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.response.Response;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.util.Locale;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves both as the item command listener for its own buttons and as the activity listener that
 * receives the camera result.
 */
public class AndroidVideoVarItem extends MicroVarItem implements ItemCommandListener, AndroidActivityListener {

   /**
    * Request code passed to startActivityForResult and matched in onActivityResult, so results
    * carrying other request codes are ignored.
    */
   public static final int ANDROID_ACTIVITY_VIDEO_CAPTURE = 1;
   /**
    * Appended to the data source root in recordVideo to form the path where a capture may be
    * written.
    */
   private final static String TEMPFILENAME = "temp.3gp";

   private MicroFormQuestion m_form;
   private StringItem m_infoText;
   /**
    * Indices returned by form.append; notify and onActivityResult pass them to form.set to replace
    * whatever item occupies that position.
    */
   private int m_infoIndex;
   private int m_playIndex;
   private int m_deleteIndex;
   /**
    * Collapsed placeholders hold the delete and play positions while no video is stored, so the
    * buttons can later be set at a stable index.
    */
   private StringItem m_strDeleteDummy;
   private StringItem m_strPlayDummy;
   /**
    * Computed in recordVideo and read again in onActivityResult's fallback lookup, so it must
    * survive between the two calls on this instance.
    */
   private String m_videoFilePath;
   private IconCustomItem m_btnDelete;
   private IconCustomItem m_btnCapture;
   private IconCustomItem m_btnPlay;
   private Command cmdCaptureVideo = new Command(Locale.get(165), Command.ITEM, 1);
   private Command cmdDelete = new Command(Locale.get(166), Command.ITEM, 1);
   private Command cmdPlay = new Command(Locale.get(167), Command.ITEM, 1);
   /**
    * Response whose file storage holds the video; fetched once here and used by every storage
    * call.
    */
   private Response m_response;
   /**
    * Only rendered for backcheck tasks, where notify asks it to show download state in the
    * reserved slot.
    */
   private AndroidDownloadItem downloadBackcheckItem;
   private StringItem m_downloadDummy;
   private int m_downloadIndex;


   public AndroidVideoVarItem(ClientContext ctx, SODAVar var) {
      super(ctx, var);
      m_response = ctx.getClientEngine().getResponse();
      downloadBackcheckItem = new AndroidDownloadItem(ctx, var, AndroidDownloadItem.DOWNLOAD_TYPE_VIDEO);
   }

   @Override
   public void append(MicroFormQuestion form) {
      m_form = form;
      String qtext = m_var.getLabel();
      // When capture is unsupported no widgets or indices are created, so the variable is marked
      // not supported instead of calling notify.
      boolean supported = getClientContext().getMultiMediaManager().videoCaptureSupported();
      if (supported) {
        //Dummy item for download question
        m_downloadDummy = new StringItem(null, "", StyleSheet.collapsedformtextStyle);
        // Reserves the first slot for download information; notify either keeps this placeholder
        // there or lets the download item render into it.
        m_downloadIndex = form.append(m_downloadDummy);

        m_infoText = new StringItem(qtext, "", StyleSheet.defaultformtextStyle);
        m_infoIndex = form.append(m_infoText);        
        m_btnCapture = new IconCustomItem(null,
                  Locale.get(165),
                  ImageCache.loadScaledImage("film"),
                                 StyleSheet.iconbuttonStyle);
        m_btnCapture.setItemCommandListener(this);
        m_btnCapture.setDefaultCommand(cmdCaptureVideo);
        // The capture button is appended directly and never swapped out; only its label changes
        // between two locale strings.
        form.append(m_btnCapture);        
        m_btnPlay = new IconCustomItem(Locale.get(167),
               ImageCache.loadScaledImage("control_play_blue"), StyleSheet.iconbuttonStyle);
        m_btnPlay.setItemCommandListener(this);
        m_btnPlay.setDefaultCommand(cmdPlay);
        m_strPlayDummy = new StringItem(null, "", StyleSheet.collapsedformtextStyle);
        // The play button itself is not appended yet; its placeholder takes the slot until notify
        // sets the button there.
        m_playIndex = form.append(m_strPlayDummy);
        m_btnDelete = new IconCustomItem(Locale.get(166),
                     ImageCache.loadScaledImage("cross"), StyleSheet.iconbuttonStyle);
        m_btnDelete.setItemCommandListener(this);
        m_btnDelete.setDefaultCommand(cmdDelete);
        m_strDeleteDummy = new StringItem(null, "", StyleSheet.collapsedformtextStyle);
        m_deleteIndex = form.append(m_strDeleteDummy);
        // Called immediately so a video already stored for this response shows play and delete
        // when the question is displayed again.
        notify(m_var);
      }
      else {
        StringItem strItem = new StringItem(null, Locale.get(112), StyleSheet.fieldhelptextStyle);
         form.append(strItem);
        m_var.setMissing(GeneralConstants.MISSING_NOT_SUPPORTED);
      }
   }

   @Override
   public boolean isVarItem(Item item) {
      return item == m_btnDelete || item == m_btnCapture || item == m_infoText ||
            item == m_strDeleteDummy || item == m_strPlayDummy || item == m_btnPlay;
   }

   @Override
   public Item getInputItem() {
      // No single input widget exists; the value is entered through the capture, play and delete
      // buttons.
      return null;
   }

   @Override
   /**
    * @see com.jaltalor.soda.client.micro.ui.MicroVarItem#notify(com.jaltalor.soda.client.SODAVar)
    */
   public void notify(SODAVar var) {
      // A missing code of 0 means a value was recorded; any other code takes the reset branch
      // below.
      if (var.getMissing() == 0) {
         ClientDataSource ds = getClientContext().getClientDataSource();
         try {
            // Stored file present: play and delete replace their placeholders and the info text is
            // cleared.
            if (ds.hasResponseFile(m_response, m_var.getVariable())) {
              m_form.set(m_playIndex, m_btnPlay); 
              m_btnCapture.setText(Locale.get(168));
              m_form.set(m_deleteIndex, m_btnDelete);
              m_infoText.setText("");
              m_form.set(m_downloadIndex, m_downloadDummy);
            }
            else {
              m_btnCapture.setText(Locale.get(168));
              //Check download queue
              if (m_response.getTaskType() != Task.TYPE_BACKCHECK) {
                m_infoText.setText("Failed to capture video");
                m_form.set(m_infoIndex, m_infoText);
                m_form.set(m_deleteIndex, m_btnDelete);                
              } else {
                //Check the queue 
                ((AndroidMidlet)getClientContext()).getDownloadManager().isInQueue(downloadBackcheckItem, m_response.getResponseID(), m_var);
                downloadBackcheckItem.checkFileExists();
                downloadBackcheckItem.append(m_form, m_downloadIndex);
              }
            }
         }
         catch (Exception e) {
           Log.e("SODA", "Error opening Video file.", e);
           m_infoText.setText("Failed to capture video");
            m_form.set(m_infoIndex, m_infoText);
         }
      }
      else {
         // Returns the form to its initial state: placeholders back in the play and delete slots
         // and the capture label restored.
         m_infoText.setText("");
         m_form.set(m_deleteIndex, m_strDeleteDummy);
         m_btnCapture.setText(Locale.get(165));
         m_form.set(m_playIndex, m_strPlayDummy);
      }
   }

   /**
    * @see de.belrovo.polish.ui.ItemCommandListener#commandAction(de.belrovo.polish.ui.Command,
    *    de.belrovo.polish.ui.Item)
    */
   public void commandAction(Command c, Item item) {
      // Each button acts only on its own default command; any other command and item pairing is
      // ignored.
      if (item == m_btnCapture && c == cmdCaptureVideo) {
         recordVideo();
      }
      else if (item == m_btnDelete && c == cmdDelete) {
         deleteVideo();
      }
      else if (item == m_btnPlay && c == cmdPlay){
         playVideo();
      }
   }

   /**
    * Record video.
    */
   private void recordVideo() {
     AndroidMidlet midlet = (AndroidMidlet)getClientContext();
     // Checks that an activity can handle the capture intent before one is built.
     boolean supported = MicroUtils.isIntentAvailable(midlet._getMidletBridge(), android.provider.MediaStore.ACTION_VIDEO_CAPTURE); 
     if (supported) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
         //Try specifying output location - incase this functionality is available on device
         m_videoFilePath = ((AndroidDataSource)getClientContext().getClientDataSource()).getRoot() + TEMPFILENAME;
         // The data source root plus the temp name is converted into a filesystem path for File.
         m_videoFilePath = AndroidDataSource.getAndroidFilePath(m_videoFilePath);
         File tempvideo = new File(m_videoFilePath);
         // mkdirs followed by delete leaves the parent directories in place and nothing at the
         // target path, so a later exists check in the fallback lookup only succeeds if the camera
         // wrote there.
         tempvideo.mkdirs();
         if (tempvideo.exists()) {
           tempvideo.delete();
         }
         Uri tempVideoUri = Uri.fromFile(tempvideo);
         Log.v("SODA", "Intent videofilepath=" + m_videoFilePath);
         // Below SDK 8 the camera is told to write to the temp path; from SDK 8 onward no output
         // is given and onActivityResult reads the content URI from the result data.
         int intVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
         //Specify a target location for video
         if (intVersion < 8) {
           Log.v("SODA", "EXTRA_OUTPUT=" + tempVideoUri.getPath());
           intent.putExtra(MediaStore.EXTRA_OUTPUT, tempVideoUri);   
         }
         else {
           Log.v("SODA", "EXTRA_OUTPUT=NOT SPECIFIED - because API > 8 (2.2)");
         }
         //Set maximum recording duration
         if (intVersion >= 8 && m_var.getVariableRef().getMax() > 0.0) {
           double durationLimitMs = m_var.getVariableRef().getMax() * 1000.0d;
           if (durationLimitMs >= Integer.MAX_VALUE) {
             durationLimitMs = Integer.MAX_VALUE;
           }
           intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, (int)durationLimitMs);
         }
         //Set quality
         intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
         //Add listener for response
         midlet._getMidletBridge().addActivityListener(this);
         //Start camera activity
         midlet._getMidletBridge().startActivityForResult(intent, ANDROID_ACTIVITY_VIDEO_CAPTURE);
         
         // The length toast appears only for a finite positive max; 45.9 is truncated to "45".
         if (m_var.getVariableRef().getMax() > 0.0 && 
             m_var.getVariableRef().getMax() != Double.POSITIVE_INFINITY) {
           String lenstr = String.valueOf((int)m_var.getVariableRef().getMax());
           Toast.makeText(midlet._getMidletBridge(), 
                               Locale.get(4, lenstr), 
                               Toast.LENGTH_LONG)
                               .show();           
         }
      }
      else {
        // No capture activity: the listener is removed and the not-supported text is appended to
        // the form.
        stopListener();
        m_form.append(Locale.get(112));
      }
   }

   @Override
   public void itemStateChanged(Item item) {
      // Not used
   }

   /**
    * Plays back the stored video.
    */
   protected void playVideo() {
      ClientDataSource ds = getClientContext().getClientDataSource(); 
      try {
        // Opens the stored response file with false, while the save path passes true, and hands it
        // to the form's media player; any failure is shown as a toast.
        m_form.getMediaPlayer().setMedia(ds.openResponseFile(m_response, m_var.getVariable(), false), null);
        m_form.getMediaPlayer().play();
      } catch (Exception e) {
        Log.e("SODA", "Error playing video", e);
        Toast.makeText(((AndroidMidlet)getClientContext())._getMidletBridge(),
                            "Error playing video",
                            Toast.LENGTH_LONG)
                            .show();
      }
   }

   /**
    * Deletes existing video from storage.
    */
   protected void deleteVideo() {
      ClientDataSource ds = getClientContext().getClientDataSource();
      try {
         // On success the variable becomes not asked; on IOException the missing code is
         // unchanged, but notify still refreshes the form.
         ds.deleteResponseFile(m_response, m_var.getVariable());
         m_var.setMissing(GeneralConstants.MISSING_NOT_ASKED);
      } catch (IOException e) {
         Log.e("SODA", "Error deleting video", e);
      }
      notify(m_var);
   }

   /**
    * @see AndroidActivityListener#onActivityResult(int, int, Intent)
    */
   public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

      // Results with other request codes are ignored and leave this listener registered.
      if (requestCode == ANDROID_ACTIVITY_VIDEO_CAPTURE) {
         // Removed first so only one capture result is handled per recordVideo call.
         stopListener();
         // A cancelled or failed capture leaves the variable and form untouched.
         if (resultCode == Activity.RESULT_OK) {
            InputStream in = null;
            AssetFileDescriptor videoAssetDescriptor = null;
            File videoLocation = null;
            // Records which source was opened; it decides the copy length source and whether a
            // file is deleted afterward.
            boolean isNewContentURIMethod = false;
            String videoFileExtension = "";
            try {
               //Try assuming location is returned in the Intent data
              if (Integer.parseInt(Build.VERSION.SDK) >= 8) {              
                try {
                  Uri capturedVideoUri = data.getData();
                  AndroidMidlet midlet = (AndroidMidlet)getClientContext();
                  ContentResolver cr = midlet._getMidletBridge().getContentResolver();
                  videoAssetDescriptor = cr.openAssetFileDescriptor(capturedVideoUri, "r");
                  in = videoAssetDescriptor.createInputStream();
                  String mimetype = cr.getType(capturedVideoUri);
                  // The extension is taken from the MIME type: "video/mp4" gives "mp4".
                  videoFileExtension = mimetype.substring(mimetype.lastIndexOf("/") + 1);
                  isNewContentURIMethod = true;
                  Log.d("SODA", "Found video at: " + capturedVideoUri.getPath() + "." + videoFileExtension);               
                }
                catch (Exception newCapture) {
                  Log.e("SODA","Error on new method for media capture - go to alternative method", newCapture);
                  if (in != null) {
                    Cleanup.close(in);
                    in = null;
                  }
                  if (videoAssetDescriptor != null) {
                    try {
                      videoAssetDescriptor.close();
                    }
                    catch (IOException closeError) {
                      Log.v("SODA", "Error closing video descriptor");
                    }
                    videoAssetDescriptor = null;
                  }
                }
              }
              // Fallback: the temp path first, then the newest video in the media store; the
              // extension then comes from the path, "temp.3gp" giving "3gp".
              if (isNewContentURIMethod == false) {
                //NOTE: Fail safe in case Data is null, or not working on the particular device
                //In this case find the video using media manager API.
                videoLocation = new File(m_videoFilePath);
                if  (videoLocation.exists()) {
                  Log.d("SODA", "Video location at specified path: " + m_videoFilePath);
                }
                else {
                  Log.v("SODA", "Video location NOT passed in Intent Data, attempting lookup in Image Store");
                  videoLocation = getLastVideoFromImageStore();
                }
                if (videoLocation == null) {
                   // Neither lookup found a file; the form shows the failure and nothing is
                   // stored.
                   m_var.setMissing(-10);
                   Log.v("SODA", "Failed to lookup video file from media store. File: " + m_videoFilePath);
                   m_infoText.setText("Failed to capture video");
                   m_form.set(m_infoIndex, m_infoText);
                   return;
                }
                //Save the Video to storage
                in = new FileInputStream(videoLocation);
                //NOTE that in this case the file extension is provided by the location path
                videoFileExtension = videoLocation.getPath().substring(videoLocation.getPath().lastIndexOf(".") + 1);
                Log.v("SODA", "Found video at: " + videoLocation.getPath());
              }
               //Write the Video upload data to the storage file
               Log.v("SODA", "Saving file to response data storage....");
               ClientDataSource ds = getClientContext().getClientDataSource();
               // Any earlier stored video is removed so the new capture replaces it.
               if (ds.hasResponseFile(m_response, m_var.getVariable())) {
                  ds.deleteResponseFile(m_response, m_var.getVariable());
               }
               // Now set actual data flag
               m_var.setValueWithoutNotify(videoFileExtension, false);
               ClientFileConnection storageFile = ds.openResponseFile(m_response, m_var.getVariable(), true);
               OutputStream out;
               // If the output stream cannot be opened the storage file is closed before the error
               // goes to the outer catch.
               try {
                 out = storageFile.openOutputStream();
               }
               catch (Throwable openError) {
                 storageFile.close();
                 throw openError;
               }
               try {
                 Log.v("SODA", "Copy video file to new storage location: " + m_var.getVariable().asString());
                 //NOTE: the video copy is using a file stream however this should work in most cases
                 if (isNewContentURIMethod) {
                   // The copy length comes from the descriptor or the file and is cast to int.
                   GeneralUtils.copyBytesFromStream(in, out, (int)videoAssetDescriptor.getLength());
                 }
                 else {
                   GeneralUtils.copyBytesFromStream(in, out, (int)videoLocation.length());
                 }
               }
               catch (Throwable copyError) {
                 Cleanup.close(out);
                 Cleanup.close(in);
                 storageFile.close();
                 throw copyError;
               }
               Cleanup.close(out);
               Cleanup.close(in);
               storageFile.close();
               // Marked present only after a complete copy, so notify shows play and delete.
               m_var.setMissing(0);
               //Delete the original capture file
               if (videoLocation != null) {
                 try {
                   Log.v("SODA", "Delete original file: " + videoLocation.getPath());
                   videoLocation.delete();
                 }
                 catch (Exception ede) {
                   Log.v("SODA", "Error: Failed to delete original file");
                 }
               }
               notify(m_var);
            }
            catch (final Throwable saveError) {
              if (in != null) {
                Cleanup.close(in);
              }
              m_var.setMissing(-8);
              m_infoText.setText("Failed to capture video");
              m_form.set(m_infoIndex, m_infoText);
              Log.v("SODA", "Error saving video.  Reason: " + saveError.getMessage());
            }
         }
      } 
   }

   /**
    * Gets the last video file creation from the image store
    * @return the most recently taken video file, or null if there is none
    */
   private File getLastVideoFromImageStore() {
     
     // Index 2, the DATA column holding the file path, is read below; DATE_TAKEN is used for
     // ordering.
     String[] projection = new String[] {
         MediaStore.Video.VideoColumns._ID,
         MediaStore.Video.VideoColumns.DATE_TAKEN,
         MediaStore.Video.VideoColumns.DATA
     };
     
     Cursor cursor = null;
     File videoFile = null;
     try {
     AndroidMidlet midlet = (AndroidMidlet)getClientContext();
     ContentResolver cr = midlet._getMidletBridge().getContentResolver();
     // Queries all external videos sorted newest first by DATE_TAKEN, so the first row is the most
     // recent capture.
     cursor = cr.query(
         MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
         projection, // Which columns to return
         null,       // Which rows to return (all rows)
         null,       // Selection arguments (none)
         // Ordering
         projection[1] + " DESC"
     );
     
     // An empty result leaves videoFile null, which the caller reports as a failed capture.
     if(cursor.moveToFirst()) {
       String path = cursor.getString(2);
       videoFile = new File(path);
     }
   }
   finally {
     // The cursor is closed even when reading a row throws.
     if (cursor != null) {
       Log.v("SODA", "Closing media cursor");
       cursor.close();
     }
   }
     return videoFile;
   }

   /**
    * Stop listening for activity results.
    */
   public void stopListener() {
      AndroidMidlet midlet = (AndroidMidlet)getClientContext();
      // Called from onActivityResult and from the unsupported branch of recordVideo, undoing the
      // registration made there.
      midlet._getMidletBridge().removeActivityListner(this);
   }
}
