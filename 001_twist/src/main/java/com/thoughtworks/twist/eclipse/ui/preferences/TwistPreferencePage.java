/*
 * A preference page for editing scenario templates, built on Eclipse's template preference page
 * and backed by the plugin's template store, preference store and context type registry. It hides
 * the formatter option, attaches a help context, and saves the plugin preferences after a
 * successful OK.
 */
package com.thoughtworks.twist.eclipse.ui.preferences;

import com.thoughtworks.twist.eclipse.ui.TwistPlugin;
import com.thoughtworks.twist.eclipse.ui.help.TwistHelpSystem;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.texteditor.templates.TemplatePreferencePage;

public class TwistPreferencePage extends TemplatePreferencePage {
	public TwistPreferencePage() {
		// All three stores must be set here, before the base page builds its contents from them.
		setTemplateStore(TwistPlugin.getDefault().getTemplateStore());
		setPreferenceStore(TwistPlugin.getDefault().getPreferenceStore());
		setContextTypeRegistry(TwistPlugin.getDefault().getContextTypeRegistry());
	}

	protected boolean isShowFormatterSetting(){
		return false;
	}
	
	@Override
	protected Control createContents(Composite ancestor) {
		TwistHelpSystem.setHelp(getControl(), "com.thoughtworks.twist.help.preference_scenario_template");
		return super.createContents(ancestor);
	}
	
	@Override
	public boolean performOk() {
		// The base result is kept so the plugin preferences are saved whether or not the base page
		// accepted the changes.
		boolean ok= super.performOk();
		TwistPlugin.getDefault().savePluginPreferences();
		return ok;
	}
	
}
