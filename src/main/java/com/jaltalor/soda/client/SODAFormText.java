package com.jaltalor.soda.client;

import com.jaltalor.soda.common.project.FormText;
import com.jaltalor.soda.common.project.Label;

/**
 * A text of a form as shown to the respondent (as SODAVar is for a variable and SODAItem for a
 * category item): its label in the response's language, text scripts run.
 */
public class SODAFormText extends ClientContextAware {
	private FormText m_formText;
	/** The label, made once and cached. */
	private String m_label = null;

	public SODAFormText(ClientContext context, FormText formText) {
		super(context);
		m_formText = formText;
	}

	public FormText getFormText() {
		return m_formText;
	}

	/**
	 * The label in the response language, then in "eng", else "", with its text scripts run.
	 */
	public String getLabel() {
		if (m_label == null) {
			Label label = m_formText.getLabel(getClientContext().getClientEngine().getResponse().getLang());
			if (label == null) label = m_formText.getLabel("eng");
			if (label == null) m_label = "";
			else m_label = getClientContext().getClientEngine().processTextScripts(label.getText());
		}
		return m_label;
	}
}
