/*
 * Callback interface that receives a language given as a string.
 */
package com.thoughtworks.twist.eclipse.core.projectsetup;

public interface ILanguageSelectionListener {

	void languageSelected(String language);
}
