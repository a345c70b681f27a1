/*
 * Adds a data-table column, named by the user, for the static parameter under the caret in the
 * scenario editor. isEnabledState checks that a data table exists and, through isClickedParameter,
 * walks the scenario with a StaticParameterProcessor that records the matched parameter and the
 * visual offset in fields. run relies on that check having set those fields before it asks for a
 * name through AddParameterDialog, passes both names to the editor and then blocks undo on the
 * document.
 */
package com.thoughtworks.twist.eclipse.ui.datatable;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.VisualOffset;
import com.thoughtworks.twist.core.datatable.DataTable;
import com.thoughtworks.twist.core.datatable.DataTableFactory;
import com.thoughtworks.twist.core.elements.DefaultElementProcessor;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.fragments.StaticParameter;
import com.thoughtworks.twist.eclipse.core.editor.action.TwistAction;
import com.thoughtworks.twist.eclipse.core.utils.Resources;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioEditor;

import java.util.ResourceBundle;

import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.texteditor.TextEditorAction;

public class AddParameterToDataTableAction extends TextEditorAction implements TwistAction {

    private final ScenarioEditor scenarioEditor;
    private StaticParameterProcessor processor;
    private VisualOffset visualOffset;
    protected String paramName;

    public AddParameterToDataTableAction(ResourceBundle bundle, ScenarioEditor scenarioEditor) {
        super(bundle, "", scenarioEditor);
        this.setText("Create a Data Table for this scenario");
        this.scenarioEditor = scenarioEditor;
    }

    public String getText() {
        return "Add Parameter to Data Table";
    }
    
    public void run() {
    	// This call is what fills processor and visualOffset, which the lines below read.
    	if (isEnabledState((TextSelection) scenarioEditor.getSelectionProvider().getSelection())) {
			
    		String staticParamName = processor.parameter.visibleText();
    		// Trimmed so a name of only spaces counts as none.
    		String dynamicParameterName = getParamName().trim();
    		
    		if(dynamicParameterName.equals("")){
    			// A cancelled or empty name ends the run with no change and no undo block.
    			return;
    		}
    		
    		addParameterToDataTable(staticParamName, dynamicParameterName);
    		Resources.blockUndo(scenarioEditor.getDocument());
    	}
    }

    void addParameterToDataTable(String staticParamName, String dynamicParameterName){
    	scenarioEditor.addNewColumnToDataTable(staticParamName, dynamicParameterName, visualOffset);
    }

	void setClickedOffset(VisualOffset offset) {
		this.visualOffset = offset;
	}

	public boolean isEnabledState(TextSelection selection){
		DataTable dataTable = DataTableFactory.getDataTable(scenarioEditor.scenarioPath());
		if(dataTable == DataTable.NONE)
			return false;
		
		int actualOffset = selection.getOffset();
		return isClickedParameter(actualOffset);
	}
	
	boolean isClickedParameter(int actualOffset){
		Scenario scenario = scenarioEditor.getScenario();
		// The raw document offset is turned into the scenario's visual coordinates, the space in
		// which the processor compares parameter ranges.
		visualOffset = scenario.visualOffsetFor(scenario.toVisualOffset(actualOffset));
		processor = new StaticParameterProcessor(visualOffset);
		scenarioEditor.getScenario().process(processor);
		return processor.isClickedOnStaticParameter();
	}

	private String getParamName() {
		// The dialog is built and read on the UI thread via syncExec; the result travels through
		// the paramName field because the Runnable cannot assign a local.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				paramName = new AddParameterDialog(scenarioEditor.getWidget()).getName();
			}
		});
		return paramName == null ? "" : paramName;
	}

	public class StaticParameterProcessor extends DefaultElementProcessor {

		private VisualOffset visualOffsetClicked;
		private boolean isClickedOnStaticParameter;
		Parameter parameter;

		public StaticParameterProcessor(VisualOffset visualOffset) {
			this.visualOffsetClicked = visualOffset;
		}

		/**
		 * Once a static parameter has matched, later callbacks leave it untouched, so the first
		 * hit during the walk wins.
		 */
		public void parameter(int offset, Parameter parameter){
			if(!isClickedOnStaticParameter()){
				// E.g. a parameter at visual offset 10 with visible length 5 gives the range 10 to
				// 16, the extra one covering the closing quote.
				boolean isWithinFragmentOrAtBoundary = visualOffsetClicked.isWithinOrAtBoundary(offset, offset + fragmentVisualLength(parameter));
				if (isWithinFragmentOrAtBoundary && (parameter instanceof StaticParameter)) { 
					isClickedOnStaticParameter = true;
					this.parameter = parameter;
				}else{
					isClickedOnStaticParameter = false;
				}
			}
		}

		private int fragmentVisualLength(Parameter parameter) {
			final String END_QUOTE = "\"";
			return parameter.visibleLength() + END_QUOTE.length();
		}

		public boolean isClickedOnStaticParameter() {
			return isClickedOnStaticParameter;
		}
	}
}
