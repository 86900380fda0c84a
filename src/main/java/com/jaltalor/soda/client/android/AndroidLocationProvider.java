/*
 * Captures the device position for a SODALocationListener: captureLocation stores the listener and
 * starts a worker thread running run. The worker registers this object with every enabled provider
 * on a separate looper thread, then polls once a second until it is cancelled or times out. Each
 * fix that has no accuracy, or is no worse than the best so far, becomes a GPSVariable tagged with
 * a provider code and goes to the listener. The listener, the best accuracy and the quit flag are
 * shared by the worker, the looper thread and callers. The other methods format a fix as text and
 * measure distance.
 */
package com.jaltalor.soda.client.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.jaltalor.soda.client.SODALocationListener;
import com.jaltalor.soda.client.SODALocationProvider;
import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.response.GPSVariable;

import de.belrovo.polish.util.Locale;

import java.util.Iterator;
import java.util.List;

/**
 * LocationManager proxy.
 */


public class AndroidLocationProvider implements SODALocationProvider, LocationListener, Runnable
{
  /**
   * Set by cancelCapture, a timeout, an interrupt or a setup error; volatile so the worker's loop
   * sees a change made by another thread.
   */
  private volatile boolean _quit = false;


    private float minThreshold = 0;
    /**
     * Timeout in seconds; with the default, run sets a deadline 300000 ms ahead.
     */
    private long timeoutMax = 300;
    /**
     * Starts at Integer.MAX_VALUE so the first fix that has an accuracy is always accepted.
     */
    private float lastBestAccuracy = Integer.MAX_VALUE;
    private SODALocationListener m_listener;

  private LocationManager m_manager;
  private AndroidMidlet m_midlet;


  public AndroidLocationProvider( AndroidMidlet midlet )
  {
    Log.v("SODA", "SODA: create AndroidLocationProvider");
    m_midlet = midlet;
  }


  public void setConfiguration( float minThreshold, long timeout )
  {
    this.minThreshold = minThreshold;
    this.timeoutMax = timeout;
  }


  /**
   * Each call replaces the listener, clears _quit and starts a new worker thread.
   */
  public synchronized void captureLocation( SODALocationListener listener )
  {

    Log.v("SODA", "SODA: CaptureLocation");

    m_listener = listener;
    _quit = false;

    Thread worker = new Thread( this );
    worker.start();

  }


  public void run()
  {

   // Location callbacks are posted to this worker's own looper thread, not to the worker, so the
   // worker can just sleep and poll below.
   LooperThread looper = new LooperThread();
   looper.start();

    // add a location provider ...
    try
    {
      m_manager = ( LocationManager ) m_midlet._getMidletBridge()
        .getSystemService( Context.LOCATION_SERVICE );

      // Only enabled providers are returned; a null list ends the capture at once with an error.
      List< String > providerNames = m_manager.getProviders( true );
      if ( providerNames == null )
      {
        Log.v("SODA", "SODA: No provider");

        m_listener.locationError( "No location provider found" );
        looper.quit();
        return;
      }

      Log.v("SODA", "SODA: requesting location updates");

      Iterator< String > provIter = providerNames.iterator();

      // Resets the best accuracy so a fix from an earlier capture cannot cause fresh but less
      // accurate fixes to be dropped; an empty list registers nothing, and the loop below just
      // waits for the timeout.
      if(providerNames.size() > 0)
      {
        lastBestAccuracy = Integer.MAX_VALUE;
      }
      while ( provIter.hasNext() )
      {
        String provName = provIter.next();
        // Zero minimum time and distance ask for every update; the looper argument makes the
        // callbacks run on the looper thread.
        m_manager.requestLocationUpdates( provName,
            0 /* minTime */, 0.0f /* minDist */, this,
            looper.getLooper() );
      }

    }
    catch ( Exception e )
    {
      m_listener.locationError( "Error creating location provider "
          + e.getMessage() );
      _quit = true;
    }

    // Example: timeoutMax 300 sets a deadline 300000 ms ahead; it is checked once per one-second
    // sleep, so the timeout can fire up to about a second late.
    long timeout = System.currentTimeMillis() + timeoutMax * 1000;

    while ( !_quit )
    {
      if ( System.currentTimeMillis() > timeout )
      {
        Log
            .v("SODA", "SODA: location timed out" );

        m_manager.removeUpdates( this );
        synchronized ( this )
        {
          if ( m_listener != null )
          {
            m_listener.locationTimeout();
          }
        }
        _quit = true;
      }

      try
      {
        Thread.sleep( 1000 );
      }
      catch ( InterruptedException e )
      {
        synchronized ( this )
        {
          _quit = true;
        }
      }
    }

    // Blocks until the looper thread has published its Looper, then stops it; the next capture
    // starts a new one.
    looper.quit();

  }

  public synchronized void onLocationChanged( Location location )
  {
    Log.v("SODA", "SODA: location updated");

    // Example: with a best of 20 m, a 35 m fix is dropped, while a 15 m fix is sent and becomes
    // the new best.
    if ( !location.hasAccuracy() || location.getAccuracy() <= lastBestAccuracy )
    {
      if ( location.hasAccuracy() )
      {
        lastBestAccuracy = location.getAccuracy();
      }

      // set the position

      int method = 3;
      // Method code: 1 for GPS, 2 for network, 3 for any other provider.
      if ( location.getProvider().equals( LocationManager.GPS_PROVIDER ) )
      {
        method = 1;
      }
      else if ( location.getProvider().equals(
          LocationManager.NETWORK_PROVIDER ) )
      {
        method = 2;
      }

      GPSVariable gpsVar = new GPSVariable();

      gpsVar.setLatitude( location.getLatitude() );
      gpsVar.setLongitude( location.getLongitude() );
      if ( location.hasAccuracy() )
      {
        gpsVar.setAccuracy( location.getAccuracy() );
      }
      if ( location.hasAltitude() )
      {
        gpsVar.setAltitude( ( float ) location.getAltitude() );
        gpsVar.setAltitudeAccuracy( location.getAccuracy() );
      }
      gpsVar.setMethod( method );

      m_listener.locationUpdate( gpsVar );
    }

  }


  /**
   * Chooses one of four localized messages by whether the capture timed out and whether the
   * accuracy exceeds minThreshold; an accuracy equal to the threshold counts as within it.
   */
  public String formatGPSStatus( GPSVariable gpsVar, boolean timeout )
  {
    StringBuffer buff = new StringBuffer();

    if ( timeout )
    {
      if ( minThreshold < gpsVar.getAccuracy() )
      {
        buff.append( Locale.get(123) );
      }
      else
      {
        buff.append( Locale.get(122) );
      }
    }
    else
    {
      if ( minThreshold < gpsVar.getAccuracy() )
      {
        buff.append( Locale.get(124) );
      }
      else
      {
        buff.append( Locale.get(125) );
      }
    }


    return buff.toString();
  }



  /**
   * Builds three lines of localized label and value; accuracy is cast to int, so 12.9 shows as 12.
   */
  public String formatGPSCoordinate( GPSVariable gpsVar )
  {

    StringBuffer buff = new StringBuffer();

    // Latitude
    buff.append( Locale.get(116) + ":  " );
    buff.append( MicroUtils.roundNumber( gpsVar.getLatitude(), 4) );
    buff.append( "\n" );

    // Longitude
    buff.append( Locale.get(117) + ":  " );
    buff.append( MicroUtils.roundNumber( gpsVar.getLongitude(), 4) );
    buff.append( "\n" );

    // Accuracy
    buff.append( Locale.get(113) + ":  " );
    buff.append( ( int ) gpsVar.getAccuracy() + " " + Locale.get(118) + "\n " );

    return buff.toString();
  }

    public synchronized void onStatusChanged(String provider, int status, Bundle extras) { }

    public synchronized void onProviderEnabled(String provider) { System.out.println("Enabled"); }

    public synchronized void onProviderDisabled(String provider) { }


    /**
     * Location.distanceBetween writes the distance in metres into results[0].
     */
    public double distanceBetween( GPSVariable from, GPSVariable to )
    {

      float[] results = new float[1];
      android.location.Location.distanceBetween( from.getLatitude(),
            from.getLongitude(), to.getLatitude(), to.getLongitude(),
          results );

      return results[0];
    }


  /**
   * m_manager stays null until a worker has fetched it, so a cancel before then only sets the
   * flag.
   */
  public synchronized void cancelCapture()
  {
    if ( m_manager != null )
    {
      m_manager.removeUpdates( this );
    }
    _quit = true;
  }


    /**
     * Owns the Looper on which location callbacks are delivered.
     */
    private static class LooperThread extends Thread
    {
        public void run()
        {
            android.util.Log.v("SODA", "SODA: Prepare looper");
            Looper.prepare();

            Looper looper = Looper.myLooper();

            synchronized (this)
            {
                m_looper = looper;
            }

            Looper.loop();

        }


        private Looper m_looper = null;

        /**
         * Polls every 30 ms until run has stored the Looper, ignoring interrupts.
         */
        public Looper getLooper()
        {
            Looper looper = null;

            while (looper == null)
            {
                // Wait for looper thread to initialize
                synchronized (this)
                {
                    looper = m_looper;
                }
                try
                {
                    Thread.sleep(30);
                }
                catch (InterruptedException ex)
                {
                }
            }
            return looper;
        }


        /**
         * Ends Looper.loop, first waiting for the looper to exist.
         */
        public void quit()
        {
            getLooper().quit();
        }


    }


}
