/*
 * Base for form events. It holds an optional listener, null unless one is supplied, whose onFinish
 * callback is exposed through getEventListener. Subclasses supply the dispatch to the engine.
 */
package com.jaltalor.soda.client;

public abstract class FormEvent implements Event{
	
	public interface FormEventListener {
		public void onFinish();
	}
	
	private FormEventListener listener;
	
	public FormEvent(){
		listener = null;
	}

	public FormEvent(FormEventListener listener) {
		this.listener = listener;
	}

	public FormEventListener getEventListener(){
		return listener;
	}
	
	/**
	 * Dispatches this event to the client engine.
	 * @param engine
	 */
	public abstract void visit(ClientEngine engine);
}
