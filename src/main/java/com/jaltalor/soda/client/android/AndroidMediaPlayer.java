/*
 * Plays a media file by handing it to whatever activity can view it. setMedia resolves the file
 * path and a MIME type and prepares an ACTION_VIEW intent, and play launches that intent. Pause,
 * restart, close and the activity result do nothing, and supportsMedia accepts every type.
 */
package com.jaltalor.soda.client.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.jaltalor.soda.client.ClientFileConnection;
import com.jaltalor.soda.client.micro.FConnClientFileConnection;
import com.jaltalor.soda.client.micro.ui.MediaPlayer;

import de.belrovo.polish.android.midlet.MidletBridge;
import de.belrovo.polish.util.Locale;

import java.io.File;
import java.io.IOException;

/**
 * MediaPlayer implementation for Android.
 */


public class AndroidMediaPlayer implements MediaPlayer, AndroidActivityListener
{

    private static final int REQUEST_CODE = 1;
    Intent intent = null;


    public AndroidMediaPlayer()
    {
    }


    public boolean supportsMedia( String mimeType )
    {
      return true;
    }


    public void setMedia( ClientFileConnection file, String mimeType )
        throws IOException
    {

        // Only FConnClientFileConnection is accepted; any other ClientFileConnection makes this
        // cast throw ClassCastException before the try below.
        FConnClientFileConnection fconn = ( FConnClientFileConnection ) file;

        String filePath = AndroidDataSource.getAndroidFilePath( fconn
                .getFileURL() );

        android.util.Log.v("SODA",
                "SODA: AndroidMediaPlayer - setMedia, setDataSource=" + filePath);

        String s = Locale.get(101);

        Toast.makeText(MidletBridge.getInstance(), s, Toast.LENGTH_LONG).show();


    try {
        File f = new File(filePath);
        this.intent = new Intent(android.content.Intent.ACTION_VIEW);
        String resolvedMimeType = null;

        // The extension is the text after the last dot; with no dot, lastIndexOf returns -1 and
        // the whole path is used. mp4 maps to video/mp4 directly, and other extensions go through
        // MimeTypeMap, which may return null.
        String ext = filePath.substring(filePath.lastIndexOf(".") + 1);

        if (ext.equalsIgnoreCase("mp3")) {

        }
        if (ext.equalsIgnoreCase("mp4")) {
            resolvedMimeType = "video/mp4";

        }else
            resolvedMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

        android.util.Log.v("SODA",
                     "SODA: FileExt=" + ext + " mimeType=" + resolvedMimeType);

        this.intent.setDataAndType(Uri.fromFile(f),resolvedMimeType);

    }
    catch(Exception e)
    {
        // Errors here are only logged, so setMedia does not throw for them.
        android.util.Log.v("SODA",
                     "SODA: Error playing media. Reason:" + e.getMessage());
    }


    }

    public void play() throws IOException
    {

        android.util.Log.v("SODA",
                "SODA: Play media");

        try {
            // REQUEST_CODE is returned to onActivityResult; a missing handler activity is turned
            // into an IOException.
            MidletBridge.getInstance().startActivityForResult(intent,REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            throw new IOException("No activity can play media: " + e.getMessage());
        }

    }

    public void restart() throws IOException
    {
        return;
    }

    @Override
    public void pause() throws IOException
    {
    };

    @Override
    public void close() throws IOException
    {
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
