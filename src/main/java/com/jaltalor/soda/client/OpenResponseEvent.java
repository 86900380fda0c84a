/*
 * Event pairing a task with a response and passing both to engine.visit. Both fields are set in
 * the constructor and have no setters.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.response.Response;

public class OpenResponseEvent implements Event {

	private Task task;
	private Response response;
	
	public OpenResponseEvent(Task task, Response response) {
		this.task = task;
		this.response = response;
	}

	public Task getTask() {
		return task;
	}

	public Response getResponse() {
		return response;
	}

	public void visit(ClientEngine engine) {
		engine.visit(this);		
	}
	
}
