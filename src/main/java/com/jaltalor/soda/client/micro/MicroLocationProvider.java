/*
 * Captures location fixes on a background thread and reports them to a SODALocationListener, and
 * also turns GPSVariable values into localized text and computes distances between them.
 * setConfiguration sets the accuracy threshold read by formatGPSStatus and the static timeout read
 * by every worker. captureLocation starts a new MicroLocationWorker. The worker loops, requesting
 * fixes and passing each one to locationUpdate, until a volatile flag stops it. That flag is set
 * by cancelCapture, by an error or by the overall time limit running out.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.SODALocationListener;
import com.jaltalor.soda.client.SODALocationProvider;
import com.jaltalor.soda.common.response.GPSVariable;

import de.belrovo.polish.android.location.Criteria;
import de.belrovo.polish.android.location.Location;
import de.belrovo.polish.android.location.LocationException;
import de.belrovo.polish.android.location.LocationProvider;
import de.belrovo.polish.android.location.QualifiedCoordinates;
import de.belrovo.polish.util.Locale;

public class MicroLocationProvider implements SODALocationProvider {

	/**
	 * Static, so one value is shared by all providers and all running workers. It is read as
	 * seconds: it is passed to getLocation, and multiplied by 1000 before comparing with elapsed
	 * milliseconds, so the default 300 gives a 300000 ms limit.
	 */
	private static long timeoutMax = 300;

	private MicroLocationWorker m_worker;
	/**
	 * Compared with GPSVariable accuracy in formatGPSStatus; an accuracy value greater than this
	 * counts as above the threshold.
	 */
	private float minThreshold;

	public MicroLocationProvider() {
		super();
	}

	public void setConfiguration(float minAccuracy, long timeout) {
		this.minThreshold = minAccuracy;
		// A worker that is already running reads the new timeout on its next getLocation call and
		// its next deadline check.
		timeoutMax = timeout;
	}

	public void captureLocation(SODALocationListener listener) {
		// Each call replaces m_worker, so cancelCapture can reach only the most recently started
		// worker.
		m_worker = new MicroLocationWorker(listener);
		m_worker.start();
	}

	public String formatGPSStatus(GPSVariable gpsVar, boolean timeout) {

		StringBuffer buff = new StringBuffer();

		if (timeout) {
			// Example: with threshold 50 and accuracy 80, a timed-out capture gets string 123 and
			// a normal one gets 124.
			if (minThreshold < gpsVar.getAccuracy())
				buff.append(Locale.get(123));
			else
				buff.append(Locale.get(122));

		} else {
			if (minThreshold < gpsVar.getAccuracy())
				buff.append(Locale.get(124));
			else
				buff.append(Locale.get(125));
		}
		return buff.toString();
	}

	public String formatGPSCoordinate(GPSVariable gpsVar) {

		StringBuffer buff = new StringBuffer();

		buff.append(Locale.get(116) + ": ");
		// Rounded to four decimals, e.g. 52.123456 becomes 52.1235.
		buff.append(MicroUtils.roundNumber(gpsVar.getLatitude(), 4));
		buff.append("\n");

		buff.append(Locale.get(117) + ": ");
		buff.append(MicroUtils.roundNumber(gpsVar.getLongitude(), 4));
		buff.append("\n");

		buff.append(Locale.get(113) + ": ");
		// The accuracy is truncated toward zero, e.g. 12.7 prints as 12.
		buff.append((int) gpsVar.getAccuracy() + " " + Locale.get(118) + "\n ");

		return buff.toString();
	}

	public double distanceBetween(GPSVariable gpsVar1, GPSVariable gpsVar2) {

		// Only latitude and longitude are carried over; altitude and both accuracies are NaN.
		QualifiedCoordinates coord1 = new QualifiedCoordinates(gpsVar1.getLatitude(), gpsVar1.getLongitude(), Float.NaN, Float.NaN, Float.NaN);
		QualifiedCoordinates coord2 = new QualifiedCoordinates(gpsVar2.getLatitude(), gpsVar2.getLongitude(), Float.NaN, Float.NaN, Float.NaN);

		return coord1.distance(coord2);
	}

	public void cancelCapture() {

		if (m_worker != null) {
			// This only sets the flag. A getLocation call that is already blocking runs to
			// completion, so the listener can still receive one more callback.
			m_worker.quitWorker();
		}
	}

	private static class MicroLocationWorker extends Thread {

		private SODALocationListener m_listener;
		/**
		 * Volatile, so a flag set from the thread that calls cancelCapture is seen by the worker
		 * loop.
		 */
		private volatile boolean m_quit;

		public MicroLocationWorker(SODALocationListener listener) {
			m_listener = listener;
			m_quit = false;
		}

		public void quitWorker() {
			m_quit = true;
		}

		public void run() {

			try {

				long startTime = System.currentTimeMillis();

				Criteria cr = new Criteria();
				cr.setAddressInfoRequired(false);
				cr.setAltitudeRequired(false);
				cr.setCostAllowed(true);
				cr.setHorizontalAccuracy(Criteria.NO_REQUIREMENT);
				cr.setSpeedAndCourseRequired(false);
				cr.setVerticalAccuracy(Criteria.NO_REQUIREMENT);

				System.out.println("GPS ------- Criteria created");

				LocationProvider provider = LocationProvider.getInstance(cr);
				if (provider == null) {
					m_listener.locationError("No provider available");
					// Setting the flag skips the loop below, so a null provider is never
					// dereferenced.
					m_quit = true;
				}

				System.out.println("GPS ------- Provider selected");

				while (!m_quit) {

					// Blocks for up to timeoutMax seconds waiting for a fix.
					Location location = provider.getLocation((int) timeoutMax);
					if (location == null) {
						m_listener.locationError("Location cannot be determined");
						m_quit = true;
						break;
					}

					System.out.println("GPS ------- Location is captured");

					QualifiedCoordinates coords = location.getQualifiedCoordinates();
					if (coords == null) {
						m_listener.locationError("No coordiinates");
						m_quit = true;
					} else {
						GPSVariable var = new GPSVariable();
						var.setLatitude(coords.getLatitude());
						var.setLongitude(coords.getLongitude());
						var.setAccuracy(coords.getHorizontalAccuracy());

						// Altitude and its accuracy are set only when the fix carries a known
						// altitude.
						if (!Float.isNaN(coords.getAltitude())) {
							var.setAltitude(coords.getAltitude());
							var.setAltitudeAccuracy(coords.getVerticalAccuracy());
						}

						// Method 1 wins if both bits are set. When neither bit is set, setMethod
						// is not called.
						if ((location.getLocationMethod() & 0x10000) == 0x10000)
							var.setMethod(1);
						else if ((location.getLocationMethod() & 0x20000) == 0x20000)
							var.setMethod(2);

						m_listener.locationUpdate(var);
					}

					// The deadline is checked only after a fix returns, so the loop can overrun it
					// by up to one getLocation wait.
					if (System.currentTimeMillis() - startTime > (timeoutMax * 1000)) {
						m_quit = true;
						m_listener.locationTimeout();
					}

				}
			} catch (LocationException le) {
				// Any LocationException whose message contains "time", in any case, is reported as
				// a timeout rather than an error.
				if (le.getMessage() != null && le.getMessage().toLowerCase().indexOf("time", 0) >= 0) {
					m_listener.locationTimeout();
				} else {
					m_listener.locationError("Error capturing location " + le.toString());
				}
			} catch (Exception e) {
				m_listener.locationError("Error capturing location " + e.getMessage());
			}
		}
	}
}
