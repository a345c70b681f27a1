/*
 * Callback for rephrasing the concept an ExtractedListItem refers to.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.core.line.ExtractedListItem;

public interface RephraseConceptAction {
	public void rephraseConcept(ExtractedListItem listItem);
}
