/*
 * Carries a sync request to the client engine: visit hands the event to the engine's overload for
 * its type, and getListener exposes the SyncListener given at construction.
 */
package com.jaltalor.soda.client;

import java.io.IOException;

public class SyncEvent implements Event {
	private String username;
	private String password;
	private String server;

    private SyncListener listener;
    
	public SyncEvent(SyncListener listener) {
		this.listener = listener;
	}

	@Override
	public void visit(ClientEngine engine) {
		// The overload is chosen by the static type SyncEvent, so subclasses such as
		// SurveyCodeEvent override visit to reach their own overload.
		engine.visit(this);
	}
	
	public String getPassword() {
		return password;
	}

	public String getServer() {
		return server;
	}

	public String getUsername() {
		return username;
	}

	public SyncEvent.SyncListener getListener() {
		return listener;
	}


	public interface SyncListener {
		public void onFinish();
	
		public void onConnectionError(IOException cause);
		public void onLoginError();
		public void onSyncError(Exception cause);
	}
}
