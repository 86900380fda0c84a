/*
 * Application entry point that builds the client components on first start, serves them through
 * the ClientContext getters, and shuts them down on exit. startApp shows a splash screen, creates
 * the GUI, and opens the device. It then builds the data source, media manager, sync manager,
 * engine and alarm manager, and starts the alarm manager. The engine is started last, after the
 * splash has been up for at least two seconds. Each getter returns null until startApp reaches the
 * matching assignment. destroyApp and quitApp both close the device, but only destroyApp queues a
 * QuitEvent and stops the alarm manager and engine.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientAlarmManager;
import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientDataSource;
import com.jaltalor.soda.client.ClientDevice;
import com.jaltalor.soda.client.ClientEngine;
import com.jaltalor.soda.client.ClientGUI;
import com.jaltalor.soda.client.ClientSyncManager;
import com.jaltalor.soda.client.MultiMediaManager;
import com.jaltalor.soda.client.QuitEvent;
import com.jaltalor.soda.client.SyncEvent;

import de.belrovo.polish.android.midlet.MIDlet;
import de.belrovo.polish.android.midlet.MIDletStateChangeException;
import de.belrovo.polish.ui.Display;

import java.io.IOException;

public class SodaMidlet extends MIDlet implements ClientContext {
	MicroClientFileDataSource	m_dataSource;
	ClientAlarmManager	m_alarmManager;
	
	ClientEngine			m_clientEngine;
	MicroClientDevice		m_clientDevice;
	MicroClientGUI			m_clientGUI;
	MicroMultiMediaManager	m_mediaManager;
	MicroSyncManager		m_syncManager;
	
	public SodaMidlet() {
	}


	@Override
	protected void startApp() throws MIDletStateChangeException {
		// On resume after pauseApp the components built on the first start are still running.
		if (m_clientEngine != null) {
			return;
		}
		try {
			long start = System.currentTimeMillis();
			
			MicroFormSplash splash = new MicroFormSplash();
			Display.getDisplay(this).setCurrent(splash);

			// The GUI is created before the device is opened, so an IOException from open or from
			// a later step can be reported through it in the catch block.
			m_clientGUI = new MicroClientGUI(this, this);
			m_clientDevice = new MicroClientDevice(this);
			m_clientDevice.open();
			
			m_dataSource = new MicroClientFileDataSource();
			m_mediaManager = new MicroMultiMediaManager();
			
			m_syncManager = new MicroSyncManager(this);
			m_clientEngine = new ClientEngine(this);
			m_alarmManager = new ClientAlarmManager(this);
			
			m_alarmManager.start();
			
			if (m_clientDevice.updateVersion1Data()) {
				// Sync to refresh after converting the version 1.0 data store
				m_clientEngine.queueEvent(new SyncEvent(new MicroClientGUI.MessageSyncListener(m_clientGUI) {
					@Override
					public void onFinish() {
					}
				}));
			}
			
			// Example: if setup took 600 ms, t is 600 and the thread sleeps 1400 ms more; if it
			// took 2000 ms or more, there is no sleep.
			long t = System.currentTimeMillis()-start;

			// Keep the splash screen up for at least two seconds
			if (t < 2000) {
				try {
					Thread.sleep(2000-t);
				}
				catch (InterruptedException ignore) {}
			}

			// The engine starts only after every component above has been assigned.
			m_clientEngine.start();
		}
		catch (IOException ex) {
			// On a startup failure the engine is not started; instead the error is shown, and
			// closing the message quits the app.
			MicroFormMessage error = new MicroFormMessage(this, "SODA has failed to start: "+ ex.getMessage(), ImageCache.getMessageErrorIcon());
			m_clientGUI.displayMessage(error, new MicroClientGUI.MessageListener() {
				public void onClose() {
					quitApp();
				}
			});
		}
	}

	@Override
	protected void pauseApp() {
	}

	@Override
	protected void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
		// When unconditional is false, this method returns without shutting anything down.
		if (unconditional) {
			// Each component is null-checked because a destroy can arrive before startApp finished
			// building it, for example after a startup IOException; the quit event is queued
			// before the engine is stopped.
			if (m_clientEngine != null) {
				m_clientEngine.queueEvent(new QuitEvent());
			}

			if (m_alarmManager != null) {
				m_alarmManager.stop();
			}

			if (m_clientEngine != null) {
				m_clientEngine.stop();
			}

			try {
				if (m_clientDevice != null) {
					m_clientDevice.close();
				}
			}
			catch (IOException ignore) {
			}
		}
	}

	/**
	 * Exit the MIDlet, closing the client device first.
	 */
	public void quitApp() {
		// A failure to close the device is ignored, so notifyDestroyed still runs.
		try {
			if (m_clientDevice != null) {
				m_clientDevice.close();
			}
		}
		catch (IOException ignore) {
		}

		notifyDestroyed();
	}
	

	@Override
	public ClientEngine getClientEngine() {
		return m_clientEngine;
	}

	@Override
	public ClientDevice getClientDevice() {
		return m_clientDevice;
	}

	@Override
	public ClientGUI getClientGUI() {
		return m_clientGUI;
	}

	@Override
	public ClientAlarmManager getAlarmManager() {
		return m_alarmManager;
	}
	
	@Override
	public ClientDataSource getClientDataSource() {
		return m_dataSource;
	}
	
	@Override
	public MultiMediaManager getMultiMediaManager() {
		return m_mediaManager;
	}
	
	@Override
	public ClientSyncManager getSyncManager() {
		return m_syncManager;
	}
	
	/**
	 * Returns the same object as getClientDevice, typed as MicroClientDevice for callers that need
	 * its own methods.
	 */
	public MicroClientDevice getMicroClientDevice() {
		return m_clientDevice;
	}
}
