/*
 * Stand-in for the de.belrovo.polish location API (a renamed J2ME Polish for Android, served by no
 * registry): a position with its accuracies in metres; NaN where a value is unknown.
 */
package de.belrovo.polish.android.location;

public class QualifiedCoordinates {
	private final double m_latitude;
	private final double m_longitude;
	private final float m_altitude;
	private final float m_horizontalAccuracy;
	private final float m_verticalAccuracy;

	public QualifiedCoordinates(double latitude, double longitude, float altitude, float horizontalAccuracy,
			float verticalAccuracy) {
		m_latitude = latitude;
		m_longitude = longitude;
		m_altitude = altitude;
		m_horizontalAccuracy = horizontalAccuracy;
		m_verticalAccuracy = verticalAccuracy;
	}

	public double getLatitude() {
		return m_latitude;
	}

	public double getLongitude() {
		return m_longitude;
	}

	public float getAltitude() {
		return m_altitude;
	}

	public float getHorizontalAccuracy() {
		return m_horizontalAccuracy;
	}

	public float getVerticalAccuracy() {
		return m_verticalAccuracy;
	}

	/** The distance in metres over the earth's surface (altitudes are not counted). */
	public float distance(QualifiedCoordinates to) {
		float[] results = new float[1];
		android.location.Location.distanceBetween(m_latitude, m_longitude, to.m_latitude, to.m_longitude, results);
		return results[0];
	}
}
