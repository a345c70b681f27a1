/*
 * Builds the language radio group from the language registry and tracks the current choice. Java
 * is preselected when the registry lists it, matched without regard to case. Each newly added
 * listener is told the current language at once, so it starts in step. Later selections update
 * currentLanguage and notify every listener in the order they were added.
 */
package com.thoughtworks.twist.eclipse.ui.wizards;

import com.thoughtworks.twist.eclipse.core.language.TwistLanguageRegistry;
import com.thoughtworks.twist.eclipse.core.projectsetup.ILanguageSelectionListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class LanguageListComposite {
	private List<ILanguageSelectionListener> listeners = new ArrayList<ILanguageSelectionListener>();
	/**
	 * Stays null until the user makes a selection if the registry has no language named java in
	 * any case.
	 */
	private String currentLanguage;
	
	LanguageListComposite(Composite parent) {
		populateLanguageList(parent);
	}
	
	private void populateLanguageList(Composite parent) {
		Label languageListDescription = new Label(parent, SWT.NONE);
		languageListDescription.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));
		languageListDescription.setText(Messages.getString("TwistProjectWizard.Advanced_Settings.Language.Description")); //$NON-NLS-1$
		
		Group languageListComposite = new Group(parent, SWT.NONE);
		languageListComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		languageListComposite.setLayout(new RowLayout());
		
		populateLanguageListFromRegistry(languageListComposite);
	}
	
	private void populateLanguageListFromRegistry(Group languageListComposite) {
		TwistLanguageRegistry twistLanguageRegistry = new TwistLanguageRegistry();
		for (String language : twistLanguageRegistry.getAllLanguagesByName()) {
			Button button = new Button(languageListComposite, SWT.RADIO);
			button.setText(language);
			// The button keeps the registry's spelling, but currentLanguage is set to the
			// lower-case literal. Listeners therefore see "java" whatever case the registry uses.
			if (language.equalsIgnoreCase("java")) { //$NON-NLS-1$
				button.setSelection(true);
				currentLanguage = "java"; //$NON-NLS-1$
			}
			addListener(language, button);

		}
	}
	
	/**
	 * Radio groups also send selection events to the button being cleared. Only the button that
	 * ends up selected updates currentLanguage and notifies the listeners.
	 */
	private void addListener(final String language, final Button button) {
		final SelectionListener listener = new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {
				if (button.getSelection()) {
					currentLanguage = language;
					notifySelected(currentLanguage);
				}
			}

			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}
			
		};
		button.addSelectionListener(listener);
	}

	protected void notifySelected(String language) {
		for (ILanguageSelectionListener listener : listeners)
			listener.languageSelected(language);
		
	}

	/**
	 * The immediate callback may pass null when no language is selected. A listener added late
	 * still gets the current value instead of waiting for a change.
	 */
	public void addSelectionListener(ILanguageSelectionListener languagePreferencesComposite) {
		listeners.add(languagePreferencesComposite);
		languagePreferencesComposite.languageSelected(currentLanguage);
	}
	

}
