package com.jaltalor.soda.client;

import com.jaltalor.soda.common.GeneralConstants;
import com.jaltalor.soda.common.project.Category;
import com.jaltalor.soda.common.project.Label;
import com.jaltalor.soda.common.project.VariableDefinition;
import com.jaltalor.soda.common.project.VariableRef;
import com.jaltalor.soda.common.response.RankVariable;
import com.jaltalor.soda.common.response.SetVariable;
import com.jaltalor.soda.common.response.Variable;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/** 
 * This class contains the basics of the variable being asked on the form.
 * It primarily serves as a bridge between the "script" and the engine.
 */
public class SODAVar extends ClientContextAware implements VarRefListener {
	/** The variable's reference to the form. */
	private VariableRef m_varRef;
	/** The variable's definition from the project. */
	private VariableDefinition m_varDef;
	/** The actual response variable associated with this form variable. */
	private Variable m_var;
	/** Observers of the variable */
	private Vector m_observers = new Vector<VarRefObserver>();
	/** Cached category */
	private SODACategory m_category = null;
	/** Cached label */
	private String m_label = null;
	/** Index for the form var in a multipop */
	private int m_formIndex = -1;

	/**
	 * Constructs a new instance for the given variable reference, looking up its
	 * definition and the response variable at the engine's current variable index.
	 * The response variable is set on path.
	 * @param varRef The variable reference maps the variable to the form.
	 */
	public SODAVar(ClientContext context, VariableRef varRef) throws IOException {
		super(context);

		m_varRef = varRef;
		m_varDef = getClientContext().getClientEngine().getProjectVariables().getVariableDefinition(varRef.getVariableID());
		m_var = getClientContext().getClientEngine().getVariables().getVariable(m_varDef, getClientContext().getClientEngine().getVarIndex());
		// Building a wrapper puts the shared response variable back on path as a side effect,
		// before any form code reads it.
		m_var.setOffpath(false);
	}

	/**
	 * Returns the VariableRef instance to which this SODAVar is tied.
	 * @return The VariableRef associated with this SODAVar.
	 */
	public VariableRef getVariableRef() {
		return m_varRef;
	}

	/**
	 * Returns the VariableDef instance to which this SODAVar is tied.
	 * @return The VariableDef associated with this SODAVar.
	 */
	public VariableDefinition getVariableDef() {
		return m_varDef;
	}

	/**
	 * Returns the Variable instance to which this SODAVar is tied.
	 * @return The Variable associated with this SODAVar.
	 */
	public Variable getVariable() {
		return m_var;
	}

	/**
	 * Returns the variable ID.
	 * @return The variable ID.
	 */
	public int getVariableID() {
		return m_var.getVariableID();
	}
	
	/**
	 * Returns the variable type.
	 * @return The variable type.
	 */
	public int getType() {
		return m_varDef.getType();
	}
	
	/**
	 * Returns the variable index.
	 * @return The variable index.
	 */
	public int getIndex() {
		return m_var.getIndex();
	}
	
	/**
	 * Returns the missing reason for this variable, or -1 if the variable is off path.
	 * @return The missing reason for this variable.
	 */
	public int getMissing() {
		// The offpath flag overrides the stored missing value, so an offpath variable reads as -1
		// whatever was stored.
		return m_var.getOffpath() ? GeneralConstants.MISSING_NOT_ASKED : m_var.getMissing();
	}

	/** 
	 * Sets the missing reason for this variable.
	 * @param missing The missing number to set.
	 */
	public void setMissing(int missing) {
		m_var.setMissing(missing);
	}

	/** 
 	 * Sets whether this variable is off path or not.
 	 * @param offpath The offpath value.
 	 */
	public void setOffpath(boolean offpath) {
		m_var.setOffpath(offpath);
	}

	/**
	 * Retrieves the string value of this variable.  This is most applicable for TYPE_FREETEXT
	 * variable.
	 * @return A string value of this variable.
	 */
	public String asString() {
		// Offpath variables always read as neutral values: "", 0, the epoch date, or an empty set
		// or rank, and never as the stored value.
		return m_var.getOffpath() ? "" : m_var.asString();
	}

	/**
	 * Retrieves the integer value of this variable.  This is most applicable for TYPE_INTEGER or
	 * TYPE_SELECTONE variable.
	 * @return A integer value of this variable.
	 */
	public int asInt() {
		return m_var.getOffpath() ? 0 : m_var.asInt();
	}

	/**
	 * Retrieves the double value of this variable.  This is most applicable for TYPE_LONG or
	 * TYPE_DOUBLE variable.
	 * @return A double value of this variable.
	 */
	public double asDouble() {
		return m_var.getOffpath() ? 0.0 : m_var.asDouble();
	}

	/**
	 * Retrieves the long value of this variable.  This is most applicable for TYPE_LONG or
	 * TYPE_DOUBLE variable.
	 * @return A long value of this variable.
	 */
	public long asLong() {
		return m_var.getOffpath() ? 0L : m_var.asLong();
	}

	/**
	 * Retrieves the date value of this variable.  This is most applicable for TYPE_DATE variable.
	 * @return A date value of this variable.
	 */
	public Date asDate() {
		return m_var.getOffpath() ? new Date(0) : m_var.asDate();
	}

	/**
	 * Retrieves the set value of this variable.  This is most applicable for TYPE_SET variable.
	 * @return A set value of this variable.
	 */
	public SetVariable asSetVariable() {
		return m_var.getOffpath() ? SetVariable.parseSet("") : m_var.asSetVariable();
	}

	/**
	 * Retrieves the rank value of this variable.  This is most applicable for TYPE_RANK variable.
	 * @return A rank value of this variable.
	 */
	public RankVariable asRankVariable() {
		return m_var.getOffpath() ? RankVariable.parseRank("") : m_var.asRankVariable();	
	}

	/**
	 * Sets the string value of this variable.  This is most applicable for TYPE_FREETEXT
	 * variable.
	 * @param value The string value of this variable.
	 */
	public void setValue(String value, boolean updateMissing) {
		// value must not be null when updateMissing is true. An empty string then marks missing
		// -2, and any other string marks 0.
		if (updateMissing) {
			if (value.length() > 0) {
				m_var.setMissing(GeneralConstants.MISSING_ANSWERED);
			} else {
				m_var.setMissing(GeneralConstants.MISSING_USER_SKIPPED);
			}
		}
		m_var.setValue(value);
		notifyObservers();
	}

	/**
	 * Sets the string value of this variable without notifying the observers.  This is most
	 * applicable for TYPE_FREETEXT variable.
	 * @param value The string value of this variable.
	 */
	public void setValueWithoutNotify(String value, boolean updateMissing) {
		if (updateMissing) {
			if (value.length() > 0) {
				m_var.setMissing(GeneralConstants.MISSING_ANSWERED);
			} else {
				m_var.setMissing(GeneralConstants.MISSING_USER_SKIPPED);
			}
		}
		m_var.setValue(value);
	}

	/**
	 * Sets the integer value of this variable.  This is most applicable for TYPE_INTEGER
	 * variable.
	 * @param value The integer value of this variable.
	 */
	public void setValue(int value, boolean updateMissing) {
		// Any number, including 0, marks the variable as answered when updateMissing is true.
		if (updateMissing) {
			m_var.setMissing(GeneralConstants.MISSING_ANSWERED);
		}
		m_var.setValue(value);
		notifyObservers();
	}

	/**
	 * Sets the double value of this variable.  This is most applicable for TYPE_DOUBLE
	 * variable.
	 * @param value The double value of this variable.
	 */
	public void setValue(double value, boolean updateMissing) {
		if (updateMissing) {
			m_var.setMissing(GeneralConstants.MISSING_ANSWERED);
		}
		m_var.setValue(value);
		notifyObservers();
	}

	/**
	 * Sets the long value of this variable.  This is most applicable for TYPE_LONG
	 * variable.
	 * @param value The long value of this variable.
	 */
	public void setValue(long value, boolean updateMissing) {
		if (updateMissing) {
			m_var.setMissing(GeneralConstants.MISSING_ANSWERED);
		}
		m_var.setValue(value);
		notifyObservers();
	}

	/**
	 * Sets the date value of this variable.  This is most applicable for TYPE_DATE
	 * variable.
	 * @param value The date value of this variable.
	 */
	public void setValue(Date value, boolean updateMissing) {
		if (updateMissing) {
			m_var.setMissing(GeneralConstants.MISSING_ANSWERED);
		}
		m_var.setValue(value);
		notifyObservers();
	}

	/**
	 * Sets the set value of this variable.  This is most applicable for TYPE_SET
	 * variable.
	 * @param value The set value of this variable.
	 */
	public void setValue(SetVariable value, boolean updateMissing) {
		// Unlike the string and rank setters, an empty set still marks missing 0.
		if (updateMissing) {
			m_var.setMissing(GeneralConstants.MISSING_ANSWERED);
		}
		m_var.setValue(value);
		notifyObservers();
	}

	/**
	 * Sets the rank value of this variable.  This is most applicable for TYPE_RANK
	 * variable.
	 * @param value The rank value of this variable.
	 */
	public void setValue(RankVariable value, boolean updateMissing) {
		if (updateMissing) {
			if (value.size() > 0) {
				m_var.setMissing(GeneralConstants.MISSING_ANSWERED);
			} else {
				m_var.setMissing(GeneralConstants.MISSING_USER_SKIPPED);
			}
		}
		m_var.setValue(value);
		notifyObservers();
	}
	
	/**
	 * Clear the value of the variable, but leave it on path
	 */
	public void clearValue() {
		// Observers are not notified. Missing -1 is the value getComponents replaces with an
		// initial missing value the next time a form is built.
		m_var.setValue("");
		m_var.setMissing(GeneralConstants.MISSING_NOT_ASKED);
		m_var.setOffpath(false);
	}

	/** 
	 * Adds the given observer for this var
	 */
	@Override
	public void addObserver(VarRefObserver observer) {
		// Duplicates are skipped, so each observer is notified once per change.
		if (!m_observers.contains(observer)) {
			m_observers.addElement(observer);
		}
	}
	
	/** 
	 * Removes the given observer for this var
	 */
	@Override
	public void removeObserver(VarRefObserver observer) {
		// remove one instance at a time for multiple entries of same observer
		while (m_observers.removeElement(observer)) {} 
	}
	
	/** 
	 * Notifies all observer after value of the variable changed
	 */
	@Override
	public void notifyObservers() {
		// Observers are called synchronously, in the order they were added, before the setter
		// returns.
		Enumeration observers = m_observers.elements();
		while (observers.hasMoreElements()) {
			VarRefObserver ref = (VarRefObserver)observers.nextElement();
			ref.notify(this);
		}		
	}

	/**
	 * Explicitly removes all observers
	 */
	public void removeAllObservers() {
		m_observers.removeAllElements();
	}

	/**
	 * Returns this variable's label based on the current language.  This is
	 * a convenience method for getting the label without having to first obtain the
	 * VariableRef object.  This method will return the label for the current language
	 * if one exists.  Otherwise, ENG language label will be used by default.  However, 
	 * if this language cannot be found, an empty string will be returned.  This value
	 * will be cached for later use.
	 * @return A string representation of this variable's label.
	 */
	public String getLabel() {
		// The result is cached, including the error text after an IOException, so later language
		// changes are not picked up.
		if (m_label == null) { 
			try {
				Label label = m_varRef.getLabel(getClientContext().getClientEngine().getResponse().getLang());
				if (label == null) {
					label = m_varRef.getLabel("eng");
				}
				if (label == null) {
					m_label = "";
				} else {
					m_label = getClientContext().getClientEngine().processTextScripts(label.getText());
				}
			} catch(IOException ioe) {
				m_label = "Error loading text";
			}
		}
		return m_label;
	}

	/**
	 * Returns the SODACategory instance associated with this SODAVar instance.  This method
	 * returns null if the variable has no category.  The category is cached after the first call.
	 * @return The SODACategory associated with this variable.
	 */
	public SODACategory getCategory() throws IOException {
		// Returns null when the category ID is 0. Otherwise the SODACategory is built once and
		// reused.
		if (m_category == null && m_varDef.getCategoryID() != 0) {
			Category category = getClientContext().getClientEngine().getProjectCategories().getCategory(m_varDef.getCategoryID());
			m_category = new SODACategory(getClientContext(), category, this);
		}
		return m_category;
	}

	/**
	 * Performs logic for toggling a list of categoryItems.
	 * @param selected A boolean array indicating whether a particular item is currently selected or not.
	 * The position of the items correspond to the postion of the categoryItems given by the
	 * SODACategory associated with this variable.
	 */
	public SetVariable setValues(boolean[] selected) throws IOException {
		// Each call applies only one toggle: the first index whose flag differs from the current
		// set, after which the loop breaks. For example, with set {2} and flags [true, true,
		// false] over values 1, 2 and 3, only value 1 is added.
		SetVariable setVar = m_var.asSetVariable();
		// The maximum is truncated to int before it is compared with the set size.
		int max = (int)m_varRef.getMax();
		int i = 0;
		boolean clearExclusives = false;

		for(; i < selected.length; ++i) {
			SODAItem item = getCategory().findItemByIndex(i);
			int value = item.getValue();
			if (!setVar.selected(value) && selected[i]) {
				// include item only
				if (setVar.size() < max) {
					// An exclusive item clears every flag and every value before it is added on
					// its own.
					if (item.isExclusive()) {
						for (int j=0; j < selected.length; j++) {
							selected[j] = false;
						}
						setVar.excludeAll();
					} else if (m_category.hasExclusive()) {
						clearExclusives = true;
					}
					selected[i] = true;
					setVar.include(value);
				} else {
					selected[i] = false;
				}
				break;	
			} else if (setVar.selected(value) && !selected[i]) {
				// exclude item only
				selected[i] = false;
				setVar.exclude(value);
				break;
			}
		}

		// clear off exclusives from selected array
		if (clearExclusives) {
			// Runs only after a non-exclusive item has been added. The index check skips items
			// whose index is -1 or lies beyond the array.
			Enumeration items = getCategory().getItems();
			while(items.hasMoreElements()) {
				SODAItem tempItem = (SODAItem)items.nextElement();
				if (tempItem.isExclusive()) {
					if (tempItem.getIndex() >= 0 && tempItem.getIndex() < selected.length) {
						selected[tempItem.getIndex()] = false;
					}
					setVar.exclude(tempItem.getValue());
				}
			}
		}

		// Marks missing 0 even if the set is now empty, and notifies observers.
		setValue(setVar, true);
		return setVar;
	}

	/** 
	 * Performs logic for ranking a list of categoryItems.
	 * @param selected A boolean array indicating whether a particular item is currently selected or not.
	 * The position of the items correspond to the postion of the categoryItems given by the
	 * SODACategory associated with this variable.
	 */
	public RankVariable setRanks(boolean[] selected) throws IOException {
		// Follows the same one-toggle rule as setValues. A new rank is size + 1: with A=1 and B=2,
		// selecting C gives it 3. At the maximum nothing changes, and unlike setValues the
		// selected array is never written.
		RankVariable rankVar = m_var.asRankVariable();
		int max = (int)m_varRef.getMax();
		int i = 0;
		boolean clearExclusives = false;

		for(; i < selected.length; ++i) {
			SODAItem item = getCategory().findItemByIndex(i);
			int value = item.getValue();
			int rank = rankVar.getRank(value);
			if (rank == 0 && selected[i]) {
				// include item only
				if (rankVar.size() < max) {
					if (item.isExclusive()) {
						rankVar.removeAllRanks();
					} else if (m_category.hasExclusive()) {
						clearExclusives = true;
					}
					rankVar.setRank(value, rankVar.size()+1);
				}
				break;	
			} else if (rank > 0 && !selected[i]) {
				// exclude item only
				rankVar.unRank(value);
				break;
			}
		}

		// clear off exclusives from the ranks
		if (clearExclusives) {
			Enumeration items = getCategory().getItems();
			while(items.hasMoreElements()) {
				SODAItem tempItem = (SODAItem)items.nextElement();
				if (tempItem.isExclusive()) {
					rankVar.unRank(tempItem.getValue());
				}
			}
		}

		setValue(rankVar, true);
		return rankVar;
	}

	/**
	 * Commits the value of the variable to the engine's variables
	 */
	public void commit() throws IOException {
		// SODAForm.commit and getComponents call this to write the response variable into the
		// engine's variables.
		getClientContext().getClientEngine().getVariables().setVariable(m_var);
	}

	/**
	 * Validates the value of the variable against the min and max of the variable reference
	 * @return A boolean indicating whether this variable passed validation
	 */
	public boolean validate() throws IOException {
		// Reads the stored missing value, not getMissing, so the offpath flag does not affect
		// validation. Range checks apply only to answered (missing 0) values; types other than 1,
		// 2, 5 and 6 always pass.
		if (m_var.getMissing() == GeneralConstants.MISSING_ANSWERED) {
			double num = 0.0;
			double len = 0.0;
			double min = m_varRef.getMin();
			double max = m_varRef.getMax();
			switch(getType()) {
				case 1 : {
					// validate numeric values
					num = m_var.asDouble();
					if (num > max) {
						getClientContext().getClientGUI().displayValidationErrorMaxNumeric(this);
						return false;
					} else if (num < min) {
						getClientContext().getClientGUI().displayValidationErrorMinNumeric(this);
						return false;
					}
					break;
				}
				case 2 : {
					// validate string value
					String value = m_var.asString().trim();
					// Length is measured after trimming, so text made only of whitespace has
					// length 0.
					len = value.length();
					if (len > max) {
						getClientContext().getClientGUI().displayValidationErrorMaxString(this);
						return false;
					} else if (len < min) {
						getClientContext().getClientGUI().displayValidationErrorMinString(this);
						return false;
					}
					break;
				}
				case 5 : {
					// validate set value
					SetVariable setVar = m_var.asSetVariable();
					double size = setVar.size();
					// Types 5 and 6 read m_category directly, so getCategory must have run first;
					// setDisplayed does this. The minimum is capped at the category size: a
					// minimum of 3 with two items requires only 2.
					min = Math.min(min, m_category.size());
					if (size > max) {
						getClientContext().getClientGUI().displayValidationErrorMaxSet(this);
						return false;
					} else if (size < min) {
						getClientContext().getClientGUI().displayValidationErrorMinSet(this, min);
						return false;
					}
					break;
				}
				case 6 : {
					// validate rank value
					RankVariable rankVar = m_var.asRankVariable();
					double size = rankVar.size();
					min = Math.min(min, m_category.size());
					if (size > max) {
						getClientContext().getClientGUI().displayValidationErrorMaxRank(this);
						return false;
					} else if (size < min) {
						getClientContext().getClientGUI().displayValidationErrorMinRank(this, min);
						return false;
					}
					break;
				}
				// default: do nothing - no more validation
			}
		} else {
			// we refused - so do required check
			if (m_varRef.getRequired() == 1) {
				// Only required variables fail when unanswered. Missing -8, and a category with no
				// items, still pass.
				if (m_var.getMissing() == GeneralConstants.MISSING_NOT_SUPPORTED) {
					return true;
				} else if (m_varDef.getCategoryID() != 0 && m_category.size() == 0) {
					return true;  // allow this for now
				}
				getClientContext().getClientGUI().displayValidationErrorMissing(this);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Gets the index for the form var within its multipop section
	 */
	public int getFormIndex() {
		return m_formIndex;
	}

	/**
	 * Sets the form var index for this variable within its multipop section
	 */
	public void setFormIndex(int index) {
		m_formIndex = index;
	}
}
