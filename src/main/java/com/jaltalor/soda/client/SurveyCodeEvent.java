package com.jaltalor.soda.client;

/**
 * SurveyCodeEvent is retrieves and validates a survey code.
 */
public class SurveyCodeEvent extends SyncEvent {
	
	/** The survey code of the task to get */
	private String surveyCode;
	/** The listener that will handle status/command update */
	private SurveyCodeListener listener;

	/**
	 * Constructs a new instance of the event.
	 * @param surveyCode Survey code for a task to get
	 * @param listener SurveyCodeListener that will handle commands/status
	 */
	public SurveyCodeEvent(String surveyCode, SurveyCodeListener listener) {
		super(listener);
		this.surveyCode = surveyCode;
		// The listener is also kept here, typed as SurveyCodeListener, so getSurveyCodeListener
		// can return it without a cast.
		this.listener = listener;
	}

	/**
	 * Overrides SyncEvent.visit so that the engine's SurveyCodeEvent overload is chosen instead of
	 * the plain sync one.
	 */
	@Override
	public void visit(ClientEngine engine) {
		engine.visit(this);
	}

	/**
	 * Returns the survey code
	 * @return survey code
	 */
	public String getSurveyCode() {
		return surveyCode;
	}

	public SurveyCodeEvent.SurveyCodeListener getSurveyCodeListener() {
		return listener;
	}

	public interface SurveyCodeListener extends SyncEvent.SyncListener {
		public void onTaskCreated(int id);
		public void onDoesNotExist();
		public void onOverQuota();
		public void onExpired();
	}


}
