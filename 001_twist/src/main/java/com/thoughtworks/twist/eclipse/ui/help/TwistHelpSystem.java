/*
 * Holds the help context ids used to attach context-sensitive help to controls, plus one helper
 * that registers an id on a control through the workbench help system. Each id is the help plugin
 * id, a dot, and a suffix, so an id only matches a context that the help plugin declares under
 * that full name.
 */
package com.thoughtworks.twist.eclipse.ui.help;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class TwistHelpSystem {

	private static final String PLUGIN_ID = "com.thoughtworks.twist.help";
	/**
	 * The trailing dot lets each constant below be written as prefix plus name, with no separator
	 * added by hand.
	 */
	private static final String PLUGIN_PREFIX = PLUGIN_ID + ".";
	
	// Help context ids
	public static final String WIZARD_CREATE_PROJECT = PLUGIN_PREFIX + "wizard_create_project";
	public static final String WIZARD_CREATE_SCENARIO = PLUGIN_PREFIX + "wizard_create_scenario";
	public static final String WIZARD_REUSE_TABLE = PLUGIN_PREFIX + "wizard_reuse_table";
	public static final String WIZARD_RENAME_TABLE = PLUGIN_PREFIX + "wizard_rename_table";
	public static final String WIZARD_MODIFY_TABLE = PLUGIN_PREFIX + "wizard_modify_table";
	public static final String WIZARD_ENTER_LICENSE = PLUGIN_PREFIX + "wizard_enter_license";
	public static final String WIZARD_TWIST_EXAMPLES = PLUGIN_PREFIX + "wizard_twist_examples";
	public static final String WIZARD_TWIST_MIGRATION = PLUGIN_PREFIX + "wizard_twist_migration";
	
	public static final String DIALOG_MANAGE_TAGS = PLUGIN_PREFIX + "dialog_manage_tags";
	public static final String DIALOG_ADDNEW_COLUMNS = PLUGIN_PREFIX + "dialog_addnew_columns";
	public static final String DIALOG_REFACTORINGS = PLUGIN_PREFIX + "dialog_refactorings";
	
	public static final String VIEW_SCENARIOSVIEW = PLUGIN_PREFIX + "view_scenarios";
	public static final String VIEW_STACKTRACE = PLUGIN_PREFIX + "view_stacktrace";
	public static final String VIEW_RECORDERVIEW = PLUGIN_PREFIX + "view_recorder";
	
	public static final String EDITOR_SCENARIO = PLUGIN_PREFIX + "editor_scenario";
	
	
	public static final String PREFERENCE_VMARGS = PLUGIN_PREFIX + "preference_vmargs";
	public static final String PREFERENCE_SCENARIO_TEMPLATE = PLUGIN_PREFIX + "preference_scenario_template";
	
	public static final String ERROR_DIALOG_RECORDING = PLUGIN_PREFIX + "error_dialog_recording";
	
	public static final String MANUAL_EXECUTION = PLUGIN_PREFIX + "manual_execution_dialog";
	
	/**
	 * Unlike its neighbours, this is a message text shown to users, not a help context id, so it
	 * carries no prefix.
	 */
	public static final String ERROR_CONCEPT_INVALID = "Concept can have only one workflow and no tables";
	public static final String WIZARD_EXTRACT_CONCEPT = PLUGIN_PREFIX + "wizard_extract_concept";
	
	/**
	 * The class has only static members, and the private constructor stops instances.
	 */
	private TwistHelpSystem() {}

	/**
	 * Needs a running workbench, because PlatformUI.getWorkbench fails without one. The context id
	 * is passed on exactly as given.
	 */
	public static void setHelp(Control control, String contextId) {
		IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
		helpSystem.setHelp(control, contextId);
	}
}
