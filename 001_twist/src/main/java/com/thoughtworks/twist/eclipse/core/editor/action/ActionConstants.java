package com.thoughtworks.twist.eclipse.core.editor.action;

/**
 * A ActionConstants lists all the constants for the
 * custom <code>EditorAction</code>s available in the
 * Twist Eclipse Editor.
 */
public interface ActionConstants {
    
    /**
     * Global action name constant (value <code>ChangeSignatureRefactoring</code>).
     */
    public static final String CHANGE_SIGNATURE_REFACTORING = "ChangeSignatureRefactoring"; //$NON-NLS-1$

    /**
     * Global action name constant (value <code>RenameRefactoring</code>).
     */
    public static final String RENAME_REFACTORING = "RenameRefactoring"; //$NON-NLS-1$
	
    /**
     * Global action name constant (value <code>com.thoughtworks.twist.eclipse.refactor.extract</code>).
     */
	public static final String PUSH_TO_IMPLEMENTATION = "com.thoughtworks.twist.eclipse.refactor.extract"; //$NON-NLS-1$
    
    /**
     * TWIST Action name constant (value <code>com.thoughtworks.twist.eclipse.ui.editor.actions</code>).
     */
    public static final String OPEN_EXTRACT_CONCEPT = "com.thoughtworks.twist.eclipse.ui.editor.actions"; //$NON-NLS-1$

    /**
     * TWIST Action name constant (value <code>com.thoughtworks.twist.eclipse.ui.addParameterToDataTableAction</code>).
     */
    public static final String ADD_PARAMETER_TO_DATA_TABLE = "com.thoughtworks.twist.eclipse.ui.addParameterToDataTableAction"; //$NON-NLS-1$
    
    /**
     * TWIST Action name constant (value <code>com.thoughtworks.twist.eclipse.ui.ExecuteScenario</code>).
     */
    public static final String EXECUTE_SCENARIO = "com.thoughtworks.twist.eclipse.ui.ExecuteScenario"; //$NON-NLS-1$

    /**
     * TWIST Action name constant (value <code>com.thoughtworks.twist.eclipse.ui.boldAction</code>).
     */
    public static final String BOLD = "com.thoughtworks.twist.eclipse.ui.boldAction"; //$NON-NLS-1$

    /**
     * TWIST Action name constant (value <code>com.thoughtworks.twist.eclipse.ui.italicAction</code>).
     */
    public static final String ITALIC = "com.thoughtworks.twist.eclipse.ui.italicAction"; //$NON-NLS-1$
    
    /**
     * TWIST Action name constant (value <code>com.thoughtworks.twist.eclipse.ui.insertExistingColumnBindingAction</code>).
     */
    public static final String INSERT_EXISTING_TABLE = "com.thoughtworks.twist.eclipse.ui.insertExistingColumnBindingAction"; //$NON-NLS-1$

    /**
     * TWIST Action name constant (value <code>com.thoughtworks.twist.eclipse.ui.insertNewColumnBindingAction</code>).
     */
    public static final String INSERT_NEW_TABLE = "com.thoughtworks.twist.eclipse.ui.insertNewColumnBindingAction"; //$NON-NLS-1$

    /**
     * TWIST Action name constant (value <code>com.thoughtworks.twist.eclipse.ui.insertNewDataTableBindingAction</code>).
     */
    public static final String INSERT_NEW_DATA_TABLE = "com.thoughtworks.twist.eclipse.ui.insertNewDataTableBindingAction"; //$NON-NLS-1$

    /**
     * TWIST Action name constant (value <code>com.thoughtworks.twist.eclipse.ui.useParameterInDataTable</code>).
     */
    public static final String USE_PARAMTER_IN_DATA_TABLE = "com.thoughtworks.twist.eclipse.ui.useParameterInDataTable"; //$NON-NLS-1$

    /**
     * TWIST Action name constant (value <code>com.thoughtworks.twist.eclipse.ui.insertListBindingAction</code>).
     */
    public static final String INSERT_LIST = "com.thoughtworks.twist.eclipse.ui.insertListBindingAction"; //$NON-NLS-1$
    
    /**
     * TWIST Action name constant (value <code>com.thoughtworks.twist.eclipse.ui.headingAction</code>).
     */
    public static final String HEADING = "com.thoughtworks.twist.eclipse.ui.headingAction"; //$NON-NLS-1$
    
    /**
     * TWIST Action name constant (value <code>com.thoughtworks.twist.eclipse.ui.scenarioTypeChangeActionId</code>).
     */
    public static final String SCENARIO_TYPE = "com.thoughtworks.twist.eclipse.ui.scenarioTypeChangeActionId"; //$NON-NLS-1$

    /**
     * TWIST Action name constant (value <code>com.thoughtworks.twist.eclipse.refactor.extractConcept</code>).
     */
    public static final String EXTRACT_CONCEPT = "com.thoughtworks.twist.eclipse.refactor.extractConcept"; //$NON-NLS-1$
    
    /**
     * TWIST Action name constant (value <code>com.thoughtworks.twist.eclipse.ui.editor.refactor.inlineConcept</code>).
     */
    public static final String INLINE_CONCEPT = "com.thoughtworks.twist.eclipse.ui.editor.refactor.inlineConcept"; //$NON-NLS-1$
    
    /**
     * TWIST Action name constant (value <code>com.thoughtworks.twist.eclipse.ui.editor.refactorConcept</code>).
     */
    public static final String REFACTOR_CONCEPT = "com.thoughtworks.twist.eclipse.ui.editor.refactorConcept"; //$NON-NLS-1$

    /**
	 * TWIST Action name constant (value
	 * <code>com.thoughtworks.twist.eclipse.core.editor.refactoring.FindUnimplementedStepUsageAction</code>).
	 */
	public static final String SEARCH_CONCEPT_REFERENCES = "com.thoughtworks.twist.eclipse.core.editor.refactoring.FindUnimplementedStepUsageAction"; //$NON-NLS-1$
	
	/**
	 * TWIST Action name constant (value <code>com.thoughtworks.twist.eclipse.core.ToggleExecution</code>).
	 */
	public static final String TOGGLE_EXECUTION = "com.thoughtworks.twist.eclipse.core.ToggleExecution";
}
