package com.jaltalor.soda.client;

/**
 * SaveResponseEvent is used for the bundled Save action.  This event object carries with it all the 
 * necessary information for saving the current state of the response and possibly exiting the 
 * questionnaire.
 */
public class SaveResponseEvent implements Event {
	
	/** The current state of the form */
	private int state;
	/** The is to display a confirmation to mark as completed  */
	private boolean showUserConfirmation;
	/**
	 * Passed in by the creator; this class stores it without interpreting it.
	 */
	private int action;
		
	/**
	 * Constructs a new instance of the event.
	 * @param responseState The state (complete/partial) that the respondent was previously in.
	 * @param action The action associated with this event.
	 * @param showUserConfirmation Whether to prompt the user for the save confirmation.  If 
	 * false, will not prompt the user.
	 */
	public SaveResponseEvent(int responseState, int action, boolean showUserConfirmation) {
		this.state = responseState;
		this.action = action;
		this.showUserConfirmation = showUserConfirmation;
	}
	
    /**
     *  Returns the action associated with this event
     *  @return The action associated with this event
     */
    public int getAction() {
        return action;
    }

	/**
	 * Returns whether or not to show the user a confirmation for the marking complete.
	 * @return Boolean indicating whether or not to confirm with user before marking complete.
	 */
	public boolean isShowUserConfirmation() {
		return showUserConfirmation;
	}

	/**
	 * Returns the state of the response before the page is saved.
	 * @return The state (COMPLETE/PARTIAL) that the respondent was previously in.
	 */
	public int getState() {
		return state;
	}
	
	/**
	 * engine.visit(this) is resolved at compile time to the SaveResponseEvent overload. Each event
	 * class therefore needs its own override to reach its own handler.
	 */
	@Override
	public void visit(ClientEngine engine) {
		engine.visit(this);
	}

}
