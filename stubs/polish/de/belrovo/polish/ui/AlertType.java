/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): the kind of an alert; its sound is the device's default ringtone of that kind.
 */
package de.belrovo.polish.ui;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

import de.belrovo.polish.android.midlet.MidletBridge;

public class AlertType {
	public static final AlertType ALARM = new AlertType(RingtoneManager.TYPE_ALARM);

	private final int m_ringtoneType;

	private AlertType(int ringtoneType) {
		m_ringtoneType = ringtoneType;
	}

	/** False when there is no activity or no such sound. */
	public boolean playSound(Display display) {
		Context c = MidletBridge.getInstance();
		Ringtone tone = c == null ? null : RingtoneManager.getRingtone(c, RingtoneManager.getDefaultUri(m_ringtoneType));
		if (tone == null) {
			return false;
		}
		tone.play();
		return true;
	}
}
