/*
 * Strategies for running a scenario from the editor. Three constants cover manual execution,
 * automated execution and recording, and each supplies run, isEnabled, a toolbar image and
 * toolbar-button creation. The toolbar builder for EXECUTE_SCENARIO also adds Record and Execute
 * Manually buttons, each wrapped in ActionAdapter, while RECORD_SCENARIO adds no buttons of its
 * own. ActionAdapter lets these strategies act as JFace Actions by casting the editor it is given
 * to ScenarioEditor.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.TableRowSelection;
import com.thoughtworks.twist.core.datatable.DataTable;
import com.thoughtworks.twist.core.datatable.DataTableFactory;
import com.thoughtworks.twist.core.execution.DataTableBasedScenarioCollection;
import com.thoughtworks.twist.core.execution.FileBasedScenarioCollection;
import com.thoughtworks.twist.core.execution.ScenarioCollection;
import com.thoughtworks.twist.eclipse.core.Loggers;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.DataTableEditor;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistDriverFacade;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistProjectProperties;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioEditor;
import com.thoughtworks.twist.eclipse.ui.execution.CommonExecutionLaunch;
import com.thoughtworks.twist.eclipse.ui.execution.EditorBasedLaunch;
import com.thoughtworks.twist.eclipse.ui.execution.ExecutionLaunch;
import com.thoughtworks.twist.eclipse.ui.execution.ManualExecutionLaunch;
import com.thoughtworks.twist.eclipse.ui.execution.ScenarioLaunchShortcut;
import com.thoughtworks.twist.eclipse.ui.license.TwistLicenseSupport;
import com.thoughtworks.twist.eclipse.ui.util.EclipseUtil;
import com.thoughtworks.twist.eclipse.ui.views.actions.HtmlOutputExecution;
import com.thoughtworks.twist.eclipse.ui.widgets.EditorToolbarWidget;
import com.thoughtworks.twist.eclipse.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;

public interface ExecutionAction {
  /**
   * Manual execution logs the scenario path and then does all of its work inside
   * executeIfLicenseValid.
   */
  ExecutionAction EXECUTE_SCENARIO_MANUALLY = new ExecutionAction() {
    private final Logger LOG = Loggers.EXECUTION_UI;

    public void run(final ScenarioEditor scenarioEditor) {
      LOG.debug("Executing scenario manually {}", scenarioEditor.getScenario().getFilePath());
      launchManualExecution(scenarioEditor);
    }

    private void launchManualExecution(final ScenarioEditor scenarioEditor) {
      TwistLicenseSupport.executeIfLicenseValid(new Runnable() {
        public void run() {
          // The editor is saved and refreshed before the launch is built, and any exception from
          // the launch is reported as an error status instead of being thrown to the caller.
          scenarioEditor.saveAndRefresh();
          try {
            executeManually(scenarioEditor);
          } catch (Exception e) {
            TwistCorePlugin.show(IStatus.ERROR, e, "Unable to execute Scenario manually");
          }
        }

        private void executeManually(ScenarioEditor scenarioEditor) {
          // The launch is built in layers: ManualExecutionLaunch over the scenario collection,
          // wrapped by EditorBasedLaunch, then by CommonExecutionLaunch, then by
          // HtmlOutputExecution for manual runs. It is executed with an empty list.
          EditorBasedLaunch editorLaunch = new EditorBasedLaunch(scenarioEditor, new ManualExecutionLaunch(scenarioCollectionFor(scenarioEditor)));
          ExecutionLaunch launch = HtmlOutputExecution.forManualExecution(new CommonExecutionLaunch(editorLaunch));
          launch.execute(scenarioEditor.getProject(), new ArrayList<>());
        }

        private TableRowSelection dataTableRows(ScenarioEditor scenarioEditor) {
          TableRowSelection tableRows = scenarioEditor.getSelectedDataTableRows();
          // When no table rows are selected, the editor's default row is used, so a data-table
          // scenario always runs with some row selection.
          return tableRows.hasNoSelection() ? scenarioEditor.getDefaultTableRow() : tableRows;
        }

        private ScenarioCollection scenarioCollectionFor(ScenarioEditor scenarioEditor) {
          DataTable dataTable = DataTableFactory.getDataTable(scenarioEditor.scenarioPath());
          // DataTable.NONE is compared by identity. When there is no table, the single scenario
          // file runs as a file-based collection; otherwise the data-table collection uses the
          // chosen rows.
          if (dataTable == DataTable.NONE)
            return new FileBasedScenarioCollection(new File[] { new File(scenarioEditor.scenarioPath()) });
          return new DataTableBasedScenarioCollection(FileUtils.asFile(scenarioEditor.getFile()), dataTableRows(scenarioEditor));
        }
      });
    }

    // Manual execution is enabled for every editor, including editors holding automated scenarios.
    public boolean isEnabled(Editor scenarioEditor) {
      return true;
    }

    public String smallImage() {
      return "execute_scenario_action_manual_small";
    }

    public String label() {
      return "Execute Manually";
    }

    public String bigImage() {
      return "toolbar_execute_manual";
    }

    public void createToolBarButton(Composite executionComposite, ExecuteScenarioAction executeAction, EditorToolbarWidget editorToolbarWidget) {
      editorToolbarWidget.toolbarButton(label(), bigImage(), executionComposite, executeAction);
    }
  };

  ExecutionAction EXECUTE_SCENARIO = new ExecutionAction() {
    public void run(ScenarioEditor scenarioEditor) {
      // Automated runs go through ScenarioLaunchShortcut in "debug" mode.
      new ScenarioLaunchShortcut().launch(scenarioEditor, "debug");
    }

    public boolean isEnabled(Editor scenarioEditor) {
      return !scenarioEditor.getScenario().isManual();
    }

    public String smallImage() {
      return "execute_scenario_action";
    }

    public String label() {
      return "Automated";
    }

    public String bigImage() {
      return "toolbar_execute";
    }

    public void createToolBarButton(Composite executionComposite, ExecuteScenarioAction executeAction, EditorToolbarWidget editorToolbarWidget) {
      // Buttons are added in this order: Record, a separator, Execute Manually, then Execute with
      // the caller's action.
      Action recordAction = new ExecutionAction.ActionAdapter(editorToolbarWidget.getEditor(), ExecutionAction.RECORD_SCENARIO);
      editorToolbarWidget.toolbarButton("Record", "record_toolbar", executionComposite, recordAction);
      editorToolbarWidget.addSeparator(executionComposite);
      Action manualAction = new ExecutionAction.ActionAdapter(editorToolbarWidget.getEditor(), ExecutionAction.EXECUTE_SCENARIO_MANUALLY);
      editorToolbarWidget.toolbarButton("Execute Manually", ExecutionAction.EXECUTE_SCENARIO_MANUALLY.bigImage(), executionComposite, manualAction);
      editorToolbarWidget.toolbarButton("Execute", bigImage(), executionComposite, executeAction);
    }
  };

  ExecutionAction RECORD_SCENARIO = new ExecutionAction() {
    public void run(ScenarioEditor scenarioEditor) {
      TwistProjectProperties projectProperties = TwistProjectProperties.forProject(scenarioEditor.getProject());
      TwistDriverFacade driver = projectProperties.driver();
      // Recording needs a driver that supports it. With no driver the warning ends in "No driver
      // selected."; otherwise it ends with the driver's own message, and the method returns
      // without recording.
      if (driver == null || !driver.supportsRecording(projectProperties)) {
        String driverSpecificError = "No driver selected.";
        if(driver != null) {
          driverSpecificError = driver.reRecordMessage(projectProperties);
        }
        EclipseUtil.showMessage("Can not record scenario for the project \""
            + (scenarioEditor.getProject().getName() + "\". ") + driverSpecificError, IStatus.WARNING);
        return;
      }
      // Scenario checks run only after the driver checks pass, so at most one message is shown per
      // attempt.
      if (!isValidScenario(scenarioEditor.getScenario())) {
        return;
      }
      new ScenarioLaunchShortcut().recordScenario(scenarioEditor.getProject(), projectProperties.driver(), scenarioEditor.underLyingFile(), 0, "RECORD_MODE");
    }

    private boolean isValidScenario(Scenario scenario) {
      // Invalid steps are checked first and reported as INFO; then the scenario must have at least
      // one unimplemented step, which is reported as a WARNING when missing.
      if (scenario.hasInvalidSteps()) {
        EclipseUtil.showMessage("Scenario has invalid step(s). Steps should contain only [a-z] / [A-Z] / [0-9] / spaces and cannot start with [0..9]",
            IStatus.INFO);
        return false;
      }
      if (!scenario.hasUnimplementedSteps()) {
        EclipseUtil.showMessage("Scenario does not have any unimplemented step to record.", IStatus.WARNING);
        return false;
      }
      return true;
    }

    public boolean isEnabled(Editor scenarioEditor) {
      return !scenarioEditor.getScenario().isManual();
    }

    public String bigImage() {
      return "record_toolbar";
    }

    // Adds nothing; the Record button is created by EXECUTE_SCENARIO's toolbar builder instead.
    public void createToolBarButton(Composite executionComposite, ExecuteScenarioAction executeAction, EditorToolbarWidget editorToolbarWidget) {

    }

  };

  void run(ScenarioEditor scenarioEditor);

  boolean isEnabled(Editor scenarioEditor);

  String bigImage();

  void createToolBarButton(Composite executionComposite, ExecuteScenarioAction executeAction, EditorToolbarWidget editorToolbarWidget);

  class ActionAdapter extends Action {

    private final DataTableEditor editor;
    private final ExecutionAction action;

    public ActionAdapter(DataTableEditor editor, ExecutionAction action) {
      this.editor = editor;
      this.action = action;
    }

    @Override
    public void run() {
      // The cast throws ClassCastException if the adapter was built with a DataTableEditor that is
      // not a ScenarioEditor.
      action.run((ScenarioEditor) editor);
    }
  }

}
