/*
 * Stand-in for the de.belrovo.polish location API (a renamed J2ME Polish for Android, served by no
 * registry): what a location provider must offer, handed on to Android's Criteria.
 */
package de.belrovo.polish.android.location;

public class Criteria {
	public static final int NO_REQUIREMENT = 0;

	final android.location.Criteria m_criteria = new android.location.Criteria();

	/** Android's providers give no addresses, so this asks for nothing. */
	public void setAddressInfoRequired(boolean required) {
	}

	public void setAltitudeRequired(boolean required) {
		m_criteria.setAltitudeRequired(required);
	}

	public void setCostAllowed(boolean allowed) {
		m_criteria.setCostAllowed(allowed);
	}

	/** In metres; up to 100 asks for a fine fix. */
	public void setHorizontalAccuracy(int metres) {
		m_criteria.setAccuracy(metres == NO_REQUIREMENT ? android.location.Criteria.NO_REQUIREMENT
				: metres <= 100 ? android.location.Criteria.ACCURACY_FINE : android.location.Criteria.ACCURACY_COARSE);
	}

	/** In metres; up to 100 asks for a high accuracy. */
	public void setVerticalAccuracy(int metres) {
		m_criteria.setVerticalAccuracy(metres == NO_REQUIREMENT ? android.location.Criteria.NO_REQUIREMENT
				: metres <= 100 ? android.location.Criteria.ACCURACY_HIGH : android.location.Criteria.ACCURACY_LOW);
	}

	public void setSpeedAndCourseRequired(boolean required) {
		m_criteria.setSpeedRequired(required);
		m_criteria.setBearingRequired(required);
	}
}
