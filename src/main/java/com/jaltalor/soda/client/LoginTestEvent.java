/*
 * Event that hands a login-test listener to the engine. The listener's callbacks report a login
 * error, a connection error with its exception, or completion.
 */
package com.jaltalor.soda.client;

public class LoginTestEvent implements Event {

	public interface LoginTestListener {
		public void onLoginError();
		public void onConnectionError(Exception e);
		public void onFinish();
	}
	
	private LoginTestListener listener;
	
	public LoginTestEvent(LoginTestListener loginListener){
		listener = loginListener;
	}
	
	public void visit(ClientEngine engine) {
		engine.visit(this);
	}

	public LoginTestListener getListener() {
		return listener;
	}
	
}
