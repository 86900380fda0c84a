package com.jaltalor.soda.client;

import com.jaltalor.soda.common.GeneralConstants;
import com.jaltalor.soda.common.project.FormComponent;
import com.jaltalor.soda.common.project.FormDef;
import com.jaltalor.soda.common.project.FormText;
import com.jaltalor.soda.common.project.VariableDefinition;
import com.jaltalor.soda.common.project.VariableRef;
import com.jaltalor.soda.common.response.Variable;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is a "wrapper" for FormDef.  It contains references to all the
 * variables associated with the form.  In addition, it also contains
 * information about the form that is related to this questionnaire, such as
 * whether the form has been displayed before.
 */
public class SODAForm extends ClientContextAware implements VarRefObserver {
	/** A handle to the form definition associated with this instance. */
	private FormDef m_formDef;
	/** A flag indicating whether this form was already displayed to the user or not. */
	private boolean m_displayed = false;
	/** A cache for all variables on this form page. */
	private Vector m_vars = null;
	/** A cache for all texts on this form page. */
	private Vector m_texts = null;
	/** A cache for all the components on this form page. */
	private Vector m_components = null;
	/** The number of variables on this form page. */
	private int m_numVars = 0;
	/** Seed used for randomization on form. */
	private int m_seed;
	/** flag to prevent clients from calling auto-advance twice **/
	private boolean isAutoAdvanceProcessing = false;
	/** flag to prevent clients from calling commit twice **/
	private boolean isCommitted = false;

	/** 
	 * Constructs a new form instance tied to the given form definition
	 * @param clientContext The context that has references to the top level services.
	 * @param formDef The form definition this instance wraps.
	 */
	public SODAForm(ClientContext clientContext, FormDef formDef) {
		super(clientContext);
		m_formDef = formDef;
		// The seed is the product of the client ID, the form ID and the device certificate's hash
		// code, computed in int arithmetic. It wraps silently on overflow and is 0 whenever any
		// factor is 0. For example, 3 * 5 * 7 gives 105. It is fixed at construction and never
		// recomputed.
		m_seed = getClientContext().getClientEngine().getResponse().getClientID() * formDef.getFormID() * getClientContext().getClientDevice().getDeviceCertificate().hashCode();
	}

	/** Sets all variables on this form to offpath. */
	public void setOffpath() throws IOException {
		// Only variables kept by getComponents are marked offpath. Filtered variables are not in
		// the component list, so they are left as they were.
		Enumeration iter = getComponents().elements();
		while(iter.hasMoreElements()) {
			FormComponent component = (FormComponent)iter.nextElement();
			// variable reference component
			if(component.getComponentType() == 2) {
				getSODAVar((VariableRef)component).setOffpath(true);
			}
		}
	}

	/** Commits the variable values on this form to the engine. */
	public void commit() throws IOException {
		// Once a commit has completed, later calls do nothing, even if variable values have
		// changed since.
		if (isCommitted) {
			return;
		} else {
			Enumeration iter = getComponents().elements();
			while(iter.hasMoreElements()) {
				FormComponent component = (FormComponent)iter.nextElement();
				if(component.getComponentType() == 2) {
					SODAVar var = getSODAVar((VariableRef)component);
					var.commit();
				}
			}
			// The flag is set only after every variable has committed. An IOException part way
			// leaves it false, so the next call commits all variables again.
			isCommitted = true;
		}
	}

	/**
	 * Does some form validation before allowing the respondent to progress
	 * further.  Iterates through all components and validates
	 * them.
	 * @return Boolean indicating whether the form passed validation or not.
	 */
	public boolean validate() throws IOException {
		// Stops at the first variable that fails, so a single call shows at most one validation
		// error.
		Enumeration iter = getComponents().elements();
		while(iter.hasMoreElements()) {
			FormComponent component = (FormComponent)iter.nextElement();
			if(component.getComponentType() != 2) continue;
			SODAVar var = getSODAVar((VariableRef)component);
			if(!var.validate()) return false;
		}
		return true;
	}

	/**
	 * Iterates through the components on this form and returns a list of
	 * the components that are not filtered out.
	 * @return A vector of the components on this form.
	 */
	public Vector getComponents() throws IOException {
		// Built once and cached. m_vars and m_texts are filled only here, so getSODAVar, getText
		// and size depend on this having run first. Filtered variables are committed and then left
		// out of all three lists and out of m_numVars.
		if(m_components == null) {
			m_components = new Vector();

			m_texts = new Vector();
			m_vars = new Vector();

			Enumeration iter = m_formDef.formComponents().elements();
			while(iter.hasMoreElements()) {
				FormComponent component = (FormComponent)iter.nextElement();
				if (component.getComponentType() == 2) {
					SODAVar var = new SODAVar(getClientContext(), (VariableRef)component);
					if (isVarFiltered(var)) {
						// mark as filtered
						var.setMissing(GeneralConstants.MISSING_FILTERED);
						var.commit();
						continue;
					}

					// clear the variable if we left page previously
					var.setOffpath(false);
					// Offpath is cleared first because getMissing reports -1 for any offpath
					// variable. After that, -1 can only be the stored value, which is replaced
					// with an initial missing value.
					if (var.getMissing() == GeneralConstants.MISSING_NOT_ASKED) {
						// A type 5 variable (validated as a set) starts with missing 0; every
						// other type starts with -2.
						if (var.getType() == 5) {
							var.setMissing(GeneralConstants.MISSING_ANSWERED);
						} else {
							var.setMissing(GeneralConstants.MISSING_USER_SKIPPED);
						}
					}

					// add the variable
					m_numVars++;
					// addObserver skips duplicates, so adding the form again in setDisplayed does
					// not cause a second notification.
					var.addObserver(this);
					m_components.addElement(component);
					m_vars.addElement(var);
				} else if(component.getComponentType() == 1) {
					SODAFormText text = new SODAFormText(getClientContext(), (FormText)component);
					m_texts.addElement(text);
					m_components.addElement(component);
				} else {
					m_components.addElement(component);
				}
			}
		}
		return m_components;
	}

	private boolean isVarFiltered(SODAVar var) throws IOException {
		int filterVID = var.getVariableRef().getFilterVID();
		int filterType = var.getVariableRef().getFilterType();

		// A filter variable ID of 0 means the variable is never filtered. The filter variable is
		// read at the engine's current variable index, and any filter type other than 0 or 1 never
		// hides.
		if (filterVID != 0) {
			VariableDefinition filterVarDef = getClientContext().getClientEngine().getProjectVariables().getVariableDefinition(filterVID);
			Variable filterVar = getClientContext().getClientEngine().getVariables().getVariable(filterVarDef, getClientContext().getClientEngine().getVarIndex());
			// filter type 0 hides when the filter variable is missing, type 1 when it is answered
			if (filterType == 0 && filterVar.getMissing() != GeneralConstants.MISSING_ANSWERED || filterType == 1 && filterVar.getMissing() == GeneralConstants.MISSING_ANSWERED) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Counts the number of variables on this form.
	 * @return The size of the variables Vector.
	 */
	public int size() {
		// Counts only the variables kept by getComponents, and stays 0 until getComponents has
		// run.
		return m_numVars;
	}

	/**
	 * Given a VariableRef, finds its associated SODAVar wrapper.
	 * @param varRef The VariableRef instance used to search the SODAVarVector.
	 * @return A SODAVar instance representing the specified VariableRef.
	 */
	public SODAVar getSODAVar(VariableRef varRef) throws IOException {
		// Matches by identity, not equals. Returns null for a reference that was filtered out or
		// does not belong to this form.
		Enumeration iter = m_vars.elements();
		while(iter.hasMoreElements()) {
			SODAVar var = (SODAVar)iter.nextElement();
			if(var.getVariableRef() == varRef) return var;
		}
		return null;
	}

	/**
	 * Given a FormText, finds its associated SODAText wrapper
	 * @param formText The FormText to be found.
	 * @return A SODAText instance representing the specified FormText.
	 */
	public SODAFormText getText(FormText formText) {
		Enumeration iter = m_texts.elements();
		while(iter.hasMoreElements()) {
			SODAFormText text = (SODAFormText)iter.nextElement();
			if(text.getFormText() == formText) return text;
		}
		return null;
	}

	/**
	 * Returns the form definition associated with this instance.
	 * @return The FormDef of this form.
	 */
	public FormDef getFormDef() {
		return m_formDef;
	}

	/**
	 * Returns whether or not this form was already displayed to the user.
	 */
	public boolean isDisplayed() {
		return m_displayed;
	}

	/**
	 * Sets a flag indicating this form was displayed to the user, loads the labels and
	 * categories of its components and registers the observers of its variables.
	 */
	public void setDisplayed() throws IOException {
		// An IOException for one variable is swallowed and the loop moves on to the next
		// component. This keeps one bad variable from stopping the others from loading.
		m_displayed = true;

		Enumeration iter = getComponents().elements();
		while(iter.hasMoreElements()) {
			FormComponent component = (FormComponent)iter.nextElement();
			// The label and category getters are called for their caching side effect; their
			// results are discarded.
			if(component.getComponentType() == 1) {
				SODAFormText formText = getText((FormText)component);
				formText.getLabel();
			} else if(component.getComponentType() == 2) {
				try {
					SODAVar var = getSODAVar((VariableRef)component);
					var.getLabel();
					if (var.getVariableDef().getCategoryID() != 0) {
						try {
							SODACategory category = var.getCategory();
							category.getItems();
						} catch(IOException ioe) {
							// I shouldn't think this could happen
						}
					}
					var.addObserver(this);
					var.addObserver(getClientContext().getClientEngine());
				} catch(IOException e) {
				}
			}
		}
	}

	/**
	 * Returns the random number seed that will be used for this form.  This is a combination
	 * of the clientID (specific for this task instance), the form's ID, and the device
	 * certificate ID.
	 * @return An integer random number seed.
	 */
	public int getSeed() {
		return m_seed;
	}

	/**
	 * Returns whether the"next" navigation button should be displayed in the menu.
	 * @return Whether the"next" navigation menu item should be displayed.
	 */
	public boolean showMenuNext() {
		// A display value of 1 shows the button in both places, 2 only in the menu, and 3 only on
		// screen. hideNext overrides all of them.
		return !m_formDef.getHideNext() && (m_formDef.getDisplayNext() == 2 ||
			m_formDef.getDisplayNext() == 1);
	}

	/**
	 * Returns whether the"next" navigation button should be displayed on the screen.
	 * @return Whether the"next" navigation button should be displayed.
	 */
	public boolean showScreenNext() {
		return !m_formDef.getHideNext() && (m_formDef.getDisplayNext() == 3 ||
			m_formDef.getDisplayNext() == 1);
	}

	/**
	 * Returns whether the"back" navigation button should be displayed in the menu.
	 * @return Whether the"back" navigation menu item should be displayed.
	 */
	public boolean showMenuBack() {
		boolean displayed = !m_formDef.getHideBack() && (m_formDef.getDisplayBack() == 2 ||
			m_formDef.getDisplayBack() == 1);

		// disable the back button if there is nowhere to go back to.
		if (displayed) {
			try {
				// Back needs at least two forms on the stack. If reading the stack fails, the
				// earlier true result is kept.
				displayed = (getClientContext().getClientEngine().getFormStack().getFormStackCount() > 1) ? true : false;
			} catch (IOException e) {
			}
		}
		return displayed;
	}

	/**
	 * Returns whether the"back" navigation button should be displayed on the screen.
	 * @return Whether the"back" navigation button should be displayed.
	 */
	public boolean showScreenBack() {
		// Same mapping as showMenuBack, except that value 3 selects the on-screen button instead
		// of 2.
		boolean displayed = !m_formDef.getHideBack() && (m_formDef.getDisplayBack() == 3 ||
			m_formDef.getDisplayBack() == 1);

		// disable the back button if there is nowhere to go back to.
		if (displayed) {
			try {
				displayed = (getClientContext().getClientEngine().getFormStack().getFormStackCount() > 1) ? true : false;
			} catch (IOException e) {
			}
		}
		return displayed;
	}

	/**
	 * Returns whether navigation to any form in this project should be allowed.
	 * @return Whether any form navigation should be allowed.
	 */
	public boolean showFormSelector() {
		return m_formDef.getFormSelector();
	}

	/**
	 * Returns whether the navigation menu should be displayed or not.
	 * @return Whether the navigation menu should be displayed.
	 */
	public boolean showMenu() {
		return !m_formDef.getHideMenu();
	}

	/**
	 * Returns whether suspend is allowed.
	 * @return Whether suspend should be allowed.
	 */
	public boolean allowSuspend() {
		return true;
	}

	/**
	 * Returns whether save is allowed.
	 * @return Whether save should be allowed.
	 */
	public boolean allowSave() {
		return true;
	}

	/** 
	 * This is the VarRefObserver implementation.  This allows the form to "listen"
	 * to changes on the form.  Currently, we're only listening for form auto-advance.  If
	 * auto-advance have been set to true, the form will check if all the conditions have
	 * been met to proceed.
	 * @param var The var that has triggered this event.
	 */
	@Override
	public void notify(SODAVar var) {
		// Condition order matters. validate can show an error dialog, so it runs last, and only
		// for an answered type 4 variable on a form holding exactly one variable.
		try {
			// if this form has auto-advance switch on and the response is valid, auto post the next event
			if (!isAutoAdvanceProcessing && m_formDef.getAutoAdvance() && var.getType() == 4 && var.getMissing() == GeneralConstants.MISSING_ANSWERED && this.size() == 1 && this.validate()) {
				// Nothing in this class clears this flag, so each form instance queues at most one
				// NextEvent.
				isAutoAdvanceProcessing = true;
				getClientContext().getClientEngine().queueEvent(
					new NextEvent(new FormEvent.FormEventListener() {
						// do nothing after we finish
						@Override
						public void onFinish() {}
					})
				);
			} 
		} catch(Exception e) {
			// Ignore exception for now
		}
	}
}
