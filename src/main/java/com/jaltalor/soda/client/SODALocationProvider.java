package com.jaltalor.soda.client;

import com.jaltalor.soda.common.response.GPSVariable;

/**
 * All positions pass through this interface as GPSVariable response values, so the same type feeds
 * capture, formatting and distance. Call setConfiguration before captureLocation; updates then
 * flow to the listener until cancelCapture.
 */
public interface SODALocationProvider {
	public static final int DECIMAL_FORMAT = 4;

	/** Begins updating the Location Object's location and accuracy
	  * information.  <code>setConfiguration()</code> should be called first
	  * to set the accuracy threshold and the timeout.
	  *
	  * @param locationListener	a reference to a SODALocationListener
	  *
	  * @see #setConfiguration(float, long)
	  * @see #cancelCapture()
	  */
	public void captureLocation(SODALocationListener locationListener);

	/** Stops updating the Location Object.  <code>captureLocation()</code> will
	  * need to be called to resume notification of location updates.
	  *
	  * @see #captureLocation(SODALocationListener)
	  */
	public void cancelCapture();

	/** Sets the accuracy threshold and the capture timeout.
	  *
	  * @param minAccuracy           the accuracy radius a fix must not exceed
	  * @param timeout               the time in seconds before capture times out.
	  * 
	  * @see #captureLocation(SODALocationListener)
	  */
	public void setConfiguration(float minAccuracy, long timeout);

	/** Returns a string representation of a GPS Coordinate.
	  *
	  * @param coord                    the Coordinate to convert into a String
	  * 
	  * @return                         a string representation of the Coordinate
	  *                                 passed in
	  */
	public String formatGPSCoordinate(GPSVariable coord);

	/** This method should be used to format a location into a String
	  * suitable for presenting to a user.
	  *
	  * @param location             the location to format
	  * @param timedOut             whether the capture timed out
	  *
	  * @return                     a String describing the location
	  */
	public String formatGPSStatus(GPSVariable location, boolean timedOut);

	/** Returns the distance between two <code>Coordinates</code>
	  *
	  * @param gps1                first location
	  * @param gps2                second location
	  * 
	  * @return                    the distance between the coordinates
	  */
	public double distanceBetween(GPSVariable gps1, GPSVariable gps2);
}
