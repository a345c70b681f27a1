/*
 * Maps string keys to image files so UI code can fetch icons, toolbar graphics and progress-bar
 * pieces by constant name. The constants only name the keys. initialize binds each key to a file
 * path by calling register, which passes straight to AbstractImageRegistry, built from the
 * ImageRegistry and Bundle given to the constructor. Several keys point at the same file but
 * remain separate keys, so code must look each one up by its own constant.
 */
package com.thoughtworks.twist.eclipse.core;

import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.Bundle;

/**
 * Adds only keys and their paths; loading and lookup of the images belong to
 * AbstractImageRegistry.
 */
public class TwistImageRegistry extends AbstractImageRegistry {

	/**
	 * Header images for table columns: the table setter, input and assertion columns.
	 */
	public static final String ASSERTION_HEADER_IMAGE = "assertion_header_image";

	public static final String INPUT_COLUMN_IMAGE = "input_column_image";

	public static final String TABLE_SETTER_HEADER_IMAGE = "table_setter_header_image";

	/**
	 * Keys for editor action icons. ADD_TAG_ICON and ADD_PRECONDITION_ICON both load
	 * icons/toolbar/icon_add.png. TAGS_DROPDOWN_ICON and CONTEXT_DROPDOWN_ICON both load
	 * icons/context_dropdown.png.
	 */
	public static final String STEP_ICON = "step_icon";
	public static final String WORKFLOW_ICON = "workflow_icon";
	public static final String INSERT_LIST_ACTION = "list_action";
	public static final String INSERT_NEW_TABLE_ACTION = "insert_new_table_action";
	public static final String CREATE_WORKFLOW_ICON = "create_workflow";
	public static final String TABLE_WIZARD_ICON = "table_wizard_icon";
	public static final String ADD_TAG_ICON = "add_tag_icon";
	public static final String ADD_PRECONDITION_ICON = "add_precondition_icon";
	public static final String DELETE_ICON = "delete_icon";
	public static final String TAGS_DROPDOWN_ICON = "tags_dropdown_icon";
	public static final String CONTEXT_DROPDOWN_ICON = "context_dropdown_icon";
	public static final String NAVIGATE_TO_CODE_ICON = "navigate_to_code_icon";

	/**
	 * Some of these key strings are lower case and some are upper case. Lookups match the exact
	 * string, so always use the constant rather than a literal.
	 */
	public static final String IS_EXECUTING = "is_executing";
	public static final String EXECUTION_PASSED = "EXECUTION_PASSED";
	public static final String EXECUTION_ERROR = "EXECUTION_ERROR";
	public static final String EXECUTION_FAILED = "EXECUTION_FAILED";
	public static final String EXECUTION_BACKGROUND = "EXECUTION_BACKGROUND";
	public static final String TWIST_LARGE = "twist_large";
	public static final String TWIST_SMALL_ICON = "twist_small";

	public static final String RESET_ICON = "reset";

	/**
	 * Each state has a LEFT piece, a RIGHT piece and a FULL middle piece, loaded from bar_left_*,
	 * bar_right_* and bar_middle_* files. Only the active and inactive sets add an EMPTY middle
	 * key.
	 */
	public static final String PROGRESS_BAR_EMPTY_ACTIVE = "PROGRESS_BAR_EMPTY_ACTIVE";
	public static final String PROGRESS_BAR_FULL_ACTIVE = "PROGRESS_BAR_FULL_ACTIVE";
	public static final String PROGRESS_BAR_RIGHT_ACTIVE = "PROGRESS_BAR_RIGHT_ACTIVE";
	public static final String PROGRESS_BAR_LEFT_ACTIVE = "PROGRESS_BAR_LEFT_ACTIVE";

	public static final String PROGRESS_BAR_EMPTY_INACTIVE = "PROGRESS_BAR_EMPTY_INACTIVE";
	public static final String PROGRESS_BAR_FULL_INACTIVE = "PROGRESS_BAR_FULL_INACTIVE";
	public static final String PROGRESS_BAR_RIGHT_INACTIVE = "PROGRESS_BAR_RIGHT_INACTIVE";
	public static final String PROGRESS_BAR_LEFT_INACTIVE = "PROGRESS_BAR_LEFT_INACTIVE";

	/**
	 * The green, red and gray sets have no EMPTY key. The gray set loads the bar_*_incomplete.png
	 * files.
	 */
	public static final String PROGRESS_BAR_FULL_GREEN = "PROGRESS_BAR_FULL_GREEN";
	public static final String PROGRESS_BAR_RIGHT_GREEN = "PROGRESS_BAR_RIGHT_GREEN";
	public static final String PROGRESS_BAR_LEFT_GREEN = "PROGRESS_BAR_LEFT_GREEN";

	public static final String PROGRESS_BAR_FULL_RED = "PROGRESS_BAR_FULL_RED";
	public static final String PROGRESS_BAR_RIGHT_RED = "PROGRESS_BAR_RIGHT_RED";
	public static final String PROGRESS_BAR_LEFT_RED = "PROGRESS_BAR_LEFT_RED";

	public static final String PROGRESS_BAR_FULL_GRAY = "PROGRESS_BAR_FULL_GRAY";
	public static final String PROGRESS_BAR_RIGHT_GRAY = "PROGRESS_BAR_RIGHT_GRAY";
	public static final String PROGRESS_BAR_LEFT_GRAY = "PROGRESS_BAR_LEFT_GRAY";

	public static final String INSERT_PRECONDITIONS_ACTION = "insert_preconditions_action";
	public static final String INSERT_TAG_ACTION = "insert_tag_action";
	/**
	 * The field names and key strings differ here: EXECUTE_SCENARIO_ICON_SMALL holds
	 * "execute_scenario_action" and loads execute.gif. EXECUTE_MANUAL_SCENARIO_ICON_SMALL loads
	 * its file from icons/toolbar instead.
	 */
	public static final String EXECUTE_SCENARIO_ICON_SMALL = "execute_scenario_action";
	public static final String EXECUTE_SCENARIO_ACTION_MANUAL = "execute_scenario_action_manual";
	public static final String EXECUTE_MANUAL_SCENARIO_ICON_SMALL = "execute_scenario_action_manual_small";

	public static final String SCENARIO_ICON = "scenario_icon";
	public static final String FIXTURE_ICON = "fixture_icon";
	public static final String PROJECT_ICON = "project_icon";

	public static final String LAUNCH_TAB_ICON = "launch_tab";

	/**
	 * Normal and selected images for the three scenario kinds. Each *_SELECTED key loads the
	 * *_selected.png file matching its partner.
	 */
	public static final String BLANK_SCENARIO_ICON = "blank";
	public static final String BLANK_SCENARIO_SELECTED_ICON = "blank_selected";
	public static final String WORKFLOW_SCENARIO_ICON = "workflow";
	public static final String WORKFLOW_SCENARIO_SELECTED_ICON = "workflow_selected";
	public static final String TABLE_SCENARIO_ICON = "table";
	public static final String TABLE_SCENARIO_SELECTED_ICON = "table_selected";
	public static final String BOLD = "bold";
	public static final String ITALIC = "italic";
	/**
	 * RECORD_ICON and RECORD_TOOLBAR_ICON both load icons/toolbar/icon_record.png.
	 */
	public static final String RECORD_ICON = "record";
	public static final String RECORD_TOOLBAR_ICON = "record_toolbar";
	public static final String CREATE_WORKFLOW_STEP_ICON = "create_workflow_step";

	public static final String TOOLBAR_BACKGROUND = "toolbar_background";
	public static final String TOOLBAR_BOLD_ICON = "toolbar_bold";
	/**
	 * The LARGE execute keys hold "toolbar_execute" and "toolbar_execute_manual" and load their
	 * icons from icons/toolbar. The SMALL execute keys above load their icons from elsewhere.
	 */
	public static final String EXECUTE_SCENARIO_ICON_LARGE = "toolbar_execute";
	public static final String EXECUTE_MANUAL_SCENARIO_ICON_LARGE = "toolbar_execute_manual";
	public static final String TOOLBAR_H1_ICON = "toolbar_h1";
	public static final String TOOLBAR_ITALIC_ICON = "toolbar_italic";
	public static final String TOOLBAR_SEPARATOR_ICON = "toolbar_separator";
	public static final String TOOLBAR_TABLE_ICON = "toolbar_table";
	public static final String TOOLBAR_WORKFLOW_ICON = "toolbar_workflow";
	public static final String TOOLBAR_VERIFICATION_ICON = "toolbar_verification";
	/**
	 * HEADING and MANUAL_STEP_ICON load from the icons folder itself, not from icons/toolbar.
	 */
	public static final String HEADING = "heading";
	public static final String MANUAL_STEP_ICON = "manual_step";

	public static final String EXECUTION_HISTORY = "execution_history";
	public static final String MANUAL_SCENARIO_ICON = "manual_scenario_icon";
	public static final String EXECUTION_INCOMPLETE = "EXECUTION_INCOMPLETE";
	public static final String TOOLBAR_DOWNARROW = "toolbar_downarrow";
	public static final String CONCEPT_ICON = "concept_icon";
	public static final String CLOSE = "CLOSE";
	public static final String RECORD_ENABLED_ICON = "RECORD_ENABLED_ICON";
	public static final String RECORD_DISABLED_ICON = "RECORD_DISABLED_ICON";
	public static final String EXECUTE_MANUAL_ENABLED_ICON = "EXECUTE_MANUAL_ENABLED_ICON";
	public static final String EXECUTE_MANUAL_DISABLED_ICON = "EXECUTE_MANUAL_DISABLED_ICON";
	/**
	 * The key strings differ from the field names. EC_ADD_ICON holds "EC_MOVE_RIGHT_ICON" and
	 * loads icons/icon_add.png; EC_REMOVE_ICON holds "EC_MOVE_LEFT_ICON" and loads
	 * icons/icon_remove.png. Lookups go by the string value.
	 */
	public static final String EC_ADD_ICON = "EC_MOVE_RIGHT_ICON";
	public static final String EC_REMOVE_ICON = "EC_MOVE_LEFT_ICON";

	/**
	 * These fields are static but not final, so they are not compile-time constants. initialize
	 * reads whatever value each field holds when it runs.
	 */
	public static String CONCEPT_BULLET = "concept_bullet";
	public static String SMART_FOLDER = "sf";
	public static String SAVE_SMART_FOLDER = "save_sf";
	public static String SAVE_AS_SMART_FOLDER = "save_as_sf";

	/**
	 * The element-type keys load 16x16 files. The three action keys (add property, copy to
	 * clipboard, clear recorded steps) load 24x24 files. APPLICATION_SPY_ELEMENTS_PICKER_VIEW
	 * loads dropdown-16x16.png.
	 */
	public static String APPLICATION_SPY_ELEMENTS_DEFAULT = "application_spy_elements_default";
	public static String APPLICATION_SPY_ELEMENTS_LABEL = "application_spy_elements_label";
	public static String APPLICATION_SPY_ELEMENTS_TEXT_FIELD = "application_spy_elements_text_field";
	public static String APPLICATION_SPY_ELEMENTS_BUTTON = "application_spy_elements_button";
	public static String APPLICATION_SPY_ELEMENTS_KEYBOARD = "application_spy_elements_keyboard";
	public static String APPLICATION_SPY_ELEMENTS_PICKER_VIEW = "application_spy_elements_picker_view";
	public static String APPLICATION_SPY_ELEMENTS_IMAGE = "application_spy_elements_image";
	public static String APPLICATION_SPY_ELEMENTS_TABLE_VIEW = "application_spy_elements_table_view";
	public static String APPLICATION_SPY_ELEMENTS_TABLE_CELL = "application_spy_elements_table_cell";
	public static String APPLICATION_SPY_ELEMENTS_VIEW = "application_spy_elements_view";
	public static String APPLICATION_SPY_ELEMENTS_WINDOW = "application_spy_elements_window";
	public static String APPLICATION_SPY_ADD_PROPERTY = "application_spy_add_property";
	public static String APPLICATION_SPY_COPY_TO_CLIPBOARD = "application_spy_copy_to_clipboard";
	public static String APPLICATION_SPY_CLEAR_RECORDED_STEPS = "application_spy_clear_recorded_steps";

	/**
	 * Hands both arguments to AbstractImageRegistry; this class keeps no state of its own.
	 */
	public TwistImageRegistry(ImageRegistry imageRegistry, Bundle bundle) {
		super(imageRegistry, bundle);
	}

	/**
	 * Binds each key to one file path, using .png, .gif and .jpg files from the icons folder and
	 * its subfolders. A key constant only resolves to an image if it has a line here.
	 */
	@Override
	public void initialize() {
		register(TWIST_LARGE, "icons/twist_large.png");
		register(INSERT_LIST_ACTION, "icons/list.png");
		register(INSERT_NEW_TABLE_ACTION, "icons/new_table_action.png");
        register(WORKFLOW_ICON, "icons/workflow_icon.png");
		register(STEP_ICON, "icons/step_icon.png");
		register(CONCEPT_ICON, "icons/concept_icon.png");
		register(TABLE_SETTER_HEADER_IMAGE, "icons/tableSetter_icon.png");
		register(INPUT_COLUMN_IMAGE, "icons/inputColumn_icon.png");
		register(ASSERTION_HEADER_IMAGE, "icons/assertion_icon.png");
		register(RESET_ICON, "icons/reset.png");
		register(CREATE_WORKFLOW_ICON, "icons/create_workflow.png");
		register(TABLE_WIZARD_ICON, "icons/table_wizard.png");
		register(ADD_TAG_ICON, "icons/toolbar/icon_add.png");
		register(ADD_PRECONDITION_ICON, "icons/toolbar/icon_add.png");
		register(DELETE_ICON, "icons/delete.png");
		register(TAGS_DROPDOWN_ICON, "icons/context_dropdown.png");
		register(CONTEXT_DROPDOWN_ICON, "icons/context_dropdown.png");
		register(NAVIGATE_TO_CODE_ICON, "icons/navigate_to_code.png");
		// IS_EXECUTING and EXECUTION_BACKGROUND load the same execution_bar_background.png under
		// separate keys.
		register(IS_EXECUTING, "icons/execution-status-icon/execution_bar_background.png");
		register(EXECUTION_PASSED, "icons/execution-status-icon/passed.png");
		register(EXECUTION_ERROR, "icons/execution-status-icon/error.png");
		register(EXECUTION_FAILED, "icons/execution-status-icon/failed.png");
		register(EXECUTION_INCOMPLETE, "icons/execution-status-icon/incomplete.png");
		register(EXECUTION_BACKGROUND, "icons/execution-status-icon/execution_bar_background.png");
		register(TWIST_SMALL_ICON, "icons/twist_small.png");
		register(PROJECT_ICON, "icons/twist_project.png");
		register(SCENARIO_ICON, "icons/twist_scenario.png");
		register(FIXTURE_ICON, "icons/twist_fixture.png");
		register(MANUAL_SCENARIO_ICON, "icons/manual_scenario.png");
		register(EXECUTE_SCENARIO_ICON_SMALL, "icons/execute.gif");
		register(EXECUTE_SCENARIO_ICON_LARGE, "icons/toolbar/icon_execute.png");
		register(EXECUTE_MANUAL_SCENARIO_ICON_LARGE,"icons/toolbar/icon_execute_manual.png");
		register(EXECUTE_MANUAL_SCENARIO_ICON_SMALL, "icons/toolbar/execute_icon_manual_small.png");
		register(EXECUTE_SCENARIO_ACTION_MANUAL, "icons/execute_manual.gif");
		register(INSERT_NEW_TABLE_ACTION, "icons/new_table_action.png");
		register(INSERT_LIST_ACTION, "icons/list.png");
		register(INSERT_TAG_ACTION, "icons/tags_icon.png");
		register(INSERT_PRECONDITIONS_ACTION, "icons/preconditions_icon.png");
		register(LAUNCH_TAB_ICON, "icons/twist.png");
		register(BLANK_SCENARIO_ICON, "icons/blank.png");
		register(BLANK_SCENARIO_SELECTED_ICON, "icons/blank_selected.png");
		register(WORKFLOW_SCENARIO_ICON, "icons/workflow.png");
		register(WORKFLOW_SCENARIO_SELECTED_ICON, "icons/workflow_selected.png");
		register(TABLE_SCENARIO_ICON, "icons/table.png");
		register(TABLE_SCENARIO_SELECTED_ICON, "icons/table_selected.png");
		// PROGRESS_BAR_EMPTY_ACTIVE, PROGRESS_BAR_FULL_INACTIVE and PROGRESS_BAR_EMPTY_INACTIVE
		// all load bar_middle_inactive.png. Only PROGRESS_BAR_FULL_ACTIVE loads
		// bar_middle_active.png, so the middle differs from the rest only in the active, filled
		// state.
		register(PROGRESS_BAR_LEFT_ACTIVE, "icons/progress-bar/bar_left_active.png");
		register(PROGRESS_BAR_RIGHT_ACTIVE, "icons/progress-bar/bar_right_active.png");
		register(PROGRESS_BAR_FULL_ACTIVE, "icons/progress-bar/bar_middle_active.png");
		register(PROGRESS_BAR_EMPTY_ACTIVE, "icons/progress-bar/bar_middle_inactive.png");
		register(PROGRESS_BAR_LEFT_INACTIVE, "icons/progress-bar/bar_left_inactive.png");
		register(PROGRESS_BAR_RIGHT_INACTIVE, "icons/progress-bar/bar_right_inactive.png");
		register(PROGRESS_BAR_FULL_INACTIVE, "icons/progress-bar/bar_middle_inactive.png");
		register(PROGRESS_BAR_EMPTY_INACTIVE, "icons/progress-bar/bar_middle_inactive.png");
		register(PROGRESS_BAR_LEFT_GREEN, "icons/progress-bar/bar_left_green.png");
		register(PROGRESS_BAR_RIGHT_GREEN, "icons/progress-bar/bar_right_green.png");
		register(PROGRESS_BAR_FULL_GREEN, "icons/progress-bar/bar_middle_green.png");
		register(PROGRESS_BAR_LEFT_RED, "icons/progress-bar/bar_left_red.png");
		register(PROGRESS_BAR_RIGHT_RED, "icons/progress-bar/bar_right_red.png");
		register(PROGRESS_BAR_FULL_RED, "icons/progress-bar/bar_middle_red.png");
		register(PROGRESS_BAR_LEFT_GRAY, "icons/progress-bar/bar_left_incomplete.png");
		register(PROGRESS_BAR_RIGHT_GRAY, "icons/progress-bar/bar_right_incomplete.png");
		register(PROGRESS_BAR_FULL_GRAY, "icons/progress-bar/bar_middle_incomplete.png");
		register(BOLD, "icons/bold.gif");
		register(ITALIC, "icons/italic.gif");
		register(RECORD_ICON, "icons/toolbar/icon_record.png");
		register(RECORD_TOOLBAR_ICON, "icons/toolbar/icon_record.png");
		register(CREATE_WORKFLOW_STEP_ICON, "icons/create_step.png");
		register(TOOLBAR_BACKGROUND, "icons/toolbar/background.png");
		register(TOOLBAR_SEPARATOR_ICON, "icons/toolbar/separator.png");
		register(TOOLBAR_BOLD_ICON, "icons/toolbar/icon_bold.png");
		register(TOOLBAR_H1_ICON, "icons/toolbar/icon_header.png");
		register(TOOLBAR_ITALIC_ICON, "icons/toolbar/icon_italic.png");
		register(TOOLBAR_TABLE_ICON, "icons/toolbar/icon_rulestable.png");
		register(TOOLBAR_WORKFLOW_ICON, "icons/toolbar/icon_workflow.png");
		register(TOOLBAR_VERIFICATION_ICON,"icons/toolbar/verification_icon.png");
		register(TOOLBAR_DOWNARROW, "icons/toolbar/execute_arrow.png");
		register(HEADING, "icons/header1.gif");
		register(MANUAL_STEP_ICON, "icons/manual_step_icon.png");
		register(EXECUTION_HISTORY, "icons/execution-status-icon/history_list.png");
		// From here on, several keys come from the non-final fields, so the strings registered are
		// those fields' values at the moment initialize runs.
		register(CONCEPT_BULLET, "icons/concept_bullet.gif");
		register(SMART_FOLDER, "icons/sf.gif");
		register(SAVE_SMART_FOLDER, "icons/save_sf.jpg");
		register(SAVE_AS_SMART_FOLDER, "icons/save_as_sf.jpg");
		register(CLOSE, "icons/cancel.gif");
		register(RECORD_ENABLED_ICON, "icons/recorder/record_enabled.png");
		register(RECORD_DISABLED_ICON, "icons/recorder/record_disabled.png");
		register(EXECUTE_MANUAL_ENABLED_ICON,"icons/recorder/execute_manual_enabled.png");
		register(EXECUTE_MANUAL_DISABLED_ICON,"icons/recorder/execute_manual_disabled.png");
		register(EC_ADD_ICON, "icons/icon_add.png");
		register(EC_REMOVE_ICON, "icons/icon_remove.png");
		// Application-spy images all sit under icons/application-spy, with the image size in each
		// file name.
		register(APPLICATION_SPY_ELEMENTS_DEFAULT, "icons/application-spy/elements-16x16.png");
		register(APPLICATION_SPY_ELEMENTS_LABEL, "icons/application-spy/label-16x16.png");
		register(APPLICATION_SPY_ELEMENTS_TEXT_FIELD, "icons/application-spy/textfield-16x16.png");
		register(APPLICATION_SPY_ELEMENTS_BUTTON, "icons/application-spy/button-16x16.png");
		register(APPLICATION_SPY_ELEMENTS_KEYBOARD, "icons/application-spy/keyboard-16x16.png");
		register(APPLICATION_SPY_ELEMENTS_TABLE_VIEW, "icons/application-spy/tableview-16x16.png");
		register(APPLICATION_SPY_ELEMENTS_TABLE_CELL, "icons/application-spy/tablecell-16x16.png");
		register(APPLICATION_SPY_ELEMENTS_VIEW, "icons/application-spy/view-16x16.png");
		register(APPLICATION_SPY_ELEMENTS_PICKER_VIEW, "icons/application-spy/dropdown-16x16.png");
		register(APPLICATION_SPY_ELEMENTS_IMAGE, "icons/application-spy/image-16x16.png");
		register(APPLICATION_SPY_ELEMENTS_WINDOW, "icons/application-spy/window-16x16.png");
		register(APPLICATION_SPY_ADD_PROPERTY, "icons/application-spy/add-24x24.png");
		register(APPLICATION_SPY_COPY_TO_CLIPBOARD, "icons/application-spy/copy-24x24.png");
		register(APPLICATION_SPY_CLEAR_RECORDED_STEPS, "icons/application-spy/trash-24x24.png");		
		
	}
	
	/**
	 * Adds no behaviour: the key and path go unchanged to AbstractImageRegistry.register.
	 */
	@Override
	public void register(String key, String imagePath) {
		super.register(key, imagePath);
	}
}
