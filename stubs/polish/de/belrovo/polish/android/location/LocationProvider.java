/*
 * Stand-in for the de.belrovo.polish location API (a renamed J2ME Polish for Android, served by no
 * registry): location fixes, handed on to Android's LocationManager. It needs no Activity: the
 * service comes from the Application (AppContext).
 */
package de.belrovo.polish.android.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import de.belrovo.polish.android.AppContext;

public abstract class LocationProvider {
	/** The best enabled Android provider for the criteria; null when none is enabled. */
	public static LocationProvider getInstance(Criteria criteria) throws LocationException {
		LocationManager manager = (LocationManager) AppContext.get().getSystemService(Context.LOCATION_SERVICE);
		String provider = manager == null ? null : manager.getBestProvider(criteria.m_criteria, true);
		return provider == null ? null : new ManagerProvider(manager, provider);
	}

	/**
	 * Waits for the next fix up to timeoutSeconds (0 or less: 60); LocationException with "timed out"
	 * when none comes.
	 */
	public abstract Location getLocation(int timeoutSeconds) throws LocationException, InterruptedException;

	private static class ManagerProvider extends LocationProvider {
		private final LocationManager m_manager;
		private final String m_provider;

		ManagerProvider(LocationManager manager, String provider) {
			m_manager = manager;
			m_provider = provider;
		}

		public Location getLocation(int timeoutSeconds) throws LocationException, InterruptedException {
			final android.location.Location[] fix = new android.location.Location[1];
			LocationListener listener = new LocationListener() {
				public void onLocationChanged(android.location.Location location) {
					synchronized (fix) {
						fix[0] = location;
						fix.notifyAll();
					}
				}

				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				public void onProviderEnabled(String provider) {
				}

				public void onProviderDisabled(String provider) {
				}
			};
			try {
				m_manager.requestLocationUpdates(m_provider, 0, 0, listener, Looper.getMainLooper());
			} catch (SecurityException e) {
				throw new LocationException("No permission for " + m_provider + ": " + e.getMessage());
			}
			try {
				long end = System.currentTimeMillis() + (timeoutSeconds > 0 ? timeoutSeconds : 60) * 1000L;
				synchronized (fix) {
					while (fix[0] == null) {
						long left = end - System.currentTimeMillis();
						if (left <= 0)
							throw new LocationException("Location request timed out");
						fix.wait(left);
					}
				}
			} finally {
				m_manager.removeUpdates(listener);
			}
			return new Location(fix[0]);
		}
	}
}
