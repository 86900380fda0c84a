package com.jaltalor.soda.client.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.MediaStore;

import com.jaltalor.soda.client.AsmaReader;
import com.jaltalor.soda.client.MultiMediaManager;
import com.jaltalor.soda.client.SODALocationProvider;
import com.jaltalor.soda.client.micro.MicroUtils;

import java.util.List;

/**
 * What this Android device offers: photo, video and audio capture where an app takes the capture
 * intent (audio also needs the microphone that the device's sampling-rate probe found), barcodes
 * where there is a camera, GPS where there is a GPS or network location provider; playback goes
 * through a viewing app, so it is always offered.
 */
public class AndroidMultiMediaManager implements MultiMediaManager {
	private AndroidMidlet m_midlet;

	public AndroidMultiMediaManager(AndroidMidlet midlet) {
		m_midlet = midlet;
	}

	public boolean photoCaptureSupported() {
		return MicroUtils.isIntentAvailable(m_midlet._getMidletBridge(), MediaStore.ACTION_IMAGE_CAPTURE);
	}

	public boolean audioCaptureSupported() {
		return m_midlet.getMicroClientDevice().getSupportedSamplingRate() > 0
				&& MicroUtils.isIntentAvailable(m_midlet._getMidletBridge(),
						MediaStore.Audio.Media.RECORD_SOUND_ACTION);
	}

	public boolean videoCaptureSupported() {
		return MicroUtils.isIntentAvailable(m_midlet._getMidletBridge(), MediaStore.ACTION_VIDEO_CAPTURE);
	}

	public boolean gpsCaptureSupported() {
		LocationManager manager = (LocationManager) m_midlet._getMidletBridge()
				.getSystemService(Context.LOCATION_SERVICE);
		List providers = manager.getAllProviders();
		return providers.contains(LocationManager.GPS_PROVIDER)
				|| providers.contains(LocationManager.NETWORK_PROVIDER);
	}

	public boolean barcodeRecognitionSupported() {
		return m_midlet._getMidletBridge().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	public boolean audioPlaybackSupported() {
		return true;
	}

	public boolean videoPlaybackSupported() {
		return true;
	}

	public SODALocationProvider createLocationProvider() {
		return new AndroidLocationProvider(m_midlet);
	}

	/**
	 * No ASMA meter reader on this device.
	 */
	public AsmaReader getAsmaReader() {
		return null;
	}
}
