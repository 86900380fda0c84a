/*
 * Form event carrying a task, which it passes to engine.visit. The one-argument constructor leaves
 * the listener null.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.common.Task;

public class CreateResponseEvent extends FormEvent {

	private Task task;
	
	public CreateResponseEvent(Task task) {
		this.task = task;
	}

	public CreateResponseEvent(Task task, FormEventListener listener){
		super(listener);
		this.task = task;
		
	}

	public Task getTask() {
		return task;
	}

	public void visit(ClientEngine engine) {
		engine.visit(this);		
	}
	
	
}
