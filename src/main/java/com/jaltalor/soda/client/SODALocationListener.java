package com.jaltalor.soda.client;

import com.jaltalor.soda.common.response.GPSVariable;

/**
 * Receives the outcome of SODALocationProvider.captureLocation: each new position, the end of
 * the capture time, or an error.
 */
public interface SODALocationListener {
	public void locationUpdate(GPSVariable location);

	public void locationTimeout();

	public void locationError(String msg);
}
