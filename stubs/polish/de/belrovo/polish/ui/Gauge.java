/*
 * Stand-in for the de.belrovo.polish UI layer (a renamed J2ME Polish for Android, served by no
 * registry): a value from 0 to a maximum, shown as a SeekBar (disabled unless interactive). A
 * change of the SeekBar that code did not make is the user's: it sets the value and notifies.
 */
package de.belrovo.polish.ui;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

public class Gauge extends Item {
	private final boolean m_interactive;
	private final int m_maxValue;
	private volatile int m_value;

	public Gauge(String label, boolean interactive, int maxValue, int initialValue, Style style) {
		super(label, style);
		m_interactive = interactive;
		m_maxValue = maxValue;
		m_value = clamp(initialValue);
	}

	public int getValue() {
		return m_value;
	}

	/** Kept within 0 and the maximum. */
	public void setValue(int value) {
		value = clamp(value);
		if (value != m_value) {
			m_value = value;
			changed();
		}
	}

	public int getMaxValue() {
		return m_maxValue;
	}

	/** LEFT and RIGHT move an interactive gauge by one. */
	protected boolean handleKeyPressed(int keyCode, int gameAction) {
		if (m_interactive && (gameAction == Screen.LEFT || gameAction == Screen.RIGHT)) {
			setValue(m_value + (gameAction == Screen.LEFT ? -1 : 1));
			notifyStateChanged();
			return true;
		}
		return false;
	}

	protected View createNativeView(Context c) {
		SeekBar bar = new SeekBar(c);
		bar.setMax(m_maxValue);
		bar.setProgress(m_value);
		bar.setEnabled(m_interactive);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (m_interactive && progress != m_value) {
					m_value = progress;
					focus(Gauge.this);
					notifyStateChanged();
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		return bar;
	}

	private int clamp(int value) {
		return Math.max(0, Math.min(m_maxValue, value));
	}
}
