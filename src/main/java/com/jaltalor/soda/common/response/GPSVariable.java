package com.jaltalor.soda.common.response;

/**
 * The value of a GPS variable (type 10): a position fix. As text it is
 * "latitude,longitude,accuracy,altitude,altitudeAccuracy,method" (accuracies in metres, -1 when
 * unknown; method 1 GPS, 2 network, 0 unknown).
 */
public class GPSVariable {

	private double m_latitude = 0;
	private double m_longitude = 0;
	private float m_accuracy = -1;
	private float m_altitude = -1;
	private float m_altitudeAccuracy = -1;
	private int m_method = 0;

	/**
	 * Reads the text form; the fields after longitude may be left off. An empty value gives null.
	 * Fewer than two or more than six fields, or a field that is not a number, throw
	 * NumberFormatException.
	 */
	public static GPSVariable parseGPS(String s) throws NumberFormatException {
		if (s == null || s.trim().length() == 0)
			return null;
		String[] parts = new String[6];
		int count = 0;
		int start = 0;
		while (start <= s.length()) {
			int end = s.indexOf(',', start);
			if (end < 0)
				end = s.length();
			if (count == parts.length)
				throw new NumberFormatException("Too many fields in GPS value \"" + s + "\"");
			parts[count++] = s.substring(start, end).trim();
			start = end + 1;
		}
		if (count < 2)
			throw new NumberFormatException("GPS value \"" + s + "\" needs a latitude and a longitude");
		GPSVariable gps = new GPSVariable();
		gps.m_latitude = Double.parseDouble(parts[0]);
		gps.m_longitude = Double.parseDouble(parts[1]);
		if (count > 2)
			gps.m_accuracy = Float.parseFloat(parts[2]);
		if (count > 3)
			gps.m_altitude = Float.parseFloat(parts[3]);
		if (count > 4)
			gps.m_altitudeAccuracy = Float.parseFloat(parts[4]);
		if (count > 5)
			gps.m_method = Integer.parseInt(parts[5]);
		return gps;
	}

	public double getLatitude() {
		return m_latitude;
	}

	public void setLatitude(double latitude) {
		m_latitude = latitude;
	}

	public double getLongitude() {
		return m_longitude;
	}

	public void setLongitude(double longitude) {
		m_longitude = longitude;
	}

	public float getAccuracy() {
		return m_accuracy;
	}

	public void setAccuracy(float accuracy) {
		m_accuracy = accuracy;
	}

	public float getAltitude() {
		return m_altitude;
	}

	public void setAltitude(float altitude) {
		m_altitude = altitude;
	}

	public float getAltitudeAccuracy() {
		return m_altitudeAccuracy;
	}

	public void setAltitudeAccuracy(float accuracy) {
		m_altitudeAccuracy = accuracy;
	}

	public int getMethod() {
		return m_method;
	}

	public void setMethod(int method) {
		m_method = method;
	}

	public String toString() {
		return m_latitude + "," + m_longitude + "," + m_accuracy + "," + m_altitude + ","
				+ m_altitudeAccuracy + "," + m_method;
	}
}
