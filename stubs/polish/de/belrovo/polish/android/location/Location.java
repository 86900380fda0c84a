/*
 * Stand-in for the de.belrovo.polish location API (a renamed J2ME Polish for Android, served by no
 * registry): one fix of Android's location service.
 */
package de.belrovo.polish.android.location;

import android.location.LocationManager;
import android.os.Build;

public class Location {
	/** The JSR-179 location method bits: measured by the device (GPS), or by the network. */
	private static final int MTY_TERMINALBASED = 0x00010000;
	private static final int MTY_NETWORKBASED = 0x00020000;

	private final QualifiedCoordinates m_coordinates;
	private final int m_method;

	Location(android.location.Location fix) {
		float vertical = Float.NaN;
		if (Build.VERSION.SDK_INT >= 26 && fix.hasVerticalAccuracy())
			vertical = fix.getVerticalAccuracyMeters();
		m_coordinates = new QualifiedCoordinates(fix.getLatitude(), fix.getLongitude(),
				fix.hasAltitude() ? (float) fix.getAltitude() : Float.NaN,
				fix.hasAccuracy() ? fix.getAccuracy() : Float.NaN, vertical);
		m_method = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? MTY_TERMINALBASED : MTY_NETWORKBASED;
	}

	public QualifiedCoordinates getQualifiedCoordinates() {
		return m_coordinates;
	}

	public int getLocationMethod() {
		return m_method;
	}
}
