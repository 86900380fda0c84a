package com.jaltalor.soda.client;

import com.jaltalor.soda.common.project.FormDef;
import com.jaltalor.soda.common.project.FormGroup;

/**
 * The form group the engine is in: walks its forms in their order (from 1).
 */
public class SODAFormGroup extends ClientContextAware {
	private FormGroup m_formGroup;

	public SODAFormGroup(ClientContext context, FormGroup formGroup) {
		super(context);
		m_formGroup = formGroup;
	}

	public FormGroup getFormGroup() {
		return m_formGroup;
	}

	/**
	 * @return the group's first form, or null when the group has none
	 */
	public FormDef getFirstForm() {
		if (m_formGroup.getFormDefCount() <= 0) return null;
		return m_formGroup.getFormDefByOrder(1);
	}

	/**
	 * @return the form after the given one in this group, or null when it is the last
	 */
	public FormDef getNextForm(FormDef current) {
		int order = current.getOrder();
		if (order < 1 || order >= m_formGroup.getFormDefCount()) return null;
		return m_formGroup.getFormDefByOrder(order + 1);
	}
}
