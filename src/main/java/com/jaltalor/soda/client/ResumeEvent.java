/*
 * Holds one response. It does not implement Event, so it has no visit dispatch.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.common.response.Response;

public class ResumeEvent {

	private Response response;

	public ResumeEvent(Response response) {
		this.response = response;
	}
	
	public Response getResponse() {
		return response;
	}
}
