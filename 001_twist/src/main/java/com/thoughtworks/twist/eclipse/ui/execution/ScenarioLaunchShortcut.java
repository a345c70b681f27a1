/*
 * Eclipse launch shortcut for running scenario files, either from a structured selection or from
 * the active ScenarioEditor. Every launch goes through SingletonLauncher.launch with a
 * launch_style value: multiple-scenarios for selections and project launches, active-editor for
 * the editor, and record-scenario plus driver settings for recordings. From the editor, when no
 * data-table rows are selected, TDSExecutionDialog is shown first; OK selects all rows and
 * continues, and Cancel does nothing. Manual scenarios are never launched from the editor.
 */
package com.thoughtworks.twist.eclipse.ui.execution;

import com.thoughtworks.twist.core.ScenarioUtils;
import com.thoughtworks.twist.core.TableRowSelection;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistDriverFacade;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioEditor;
import com.thoughtworks.twist.eclipse.utils.FileUtils;

import java.io.File;
import java.util.HashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;

public class ScenarioLaunchShortcut implements ILaunchShortcut {
    /**
     * The first three constants are launch_style values. DEBUG_MODE and RUN_MODE are Eclipse
     * launch mode names.
     */
    public static final String ACTIVE_EDITOR = "active-editor";
    public static final String MULTIPLE_SCENARIOS = "multiple-scenarios";
    public static final String RECORD_SCENARIO = "record-scenario";
    public static final String DEBUG_MODE = "debug";
    public static final String RUN_MODE = "run";

    public static final String DEFAULT_EXECUTION_MODE = DEBUG_MODE;
    /**
     * Used only by launch(IProject, File...), so programmatic launches default to debug mode.
     */
    private String launchMode = DEFAULT_EXECUTION_MODE;

    public void launch(ISelection selection, String mode) {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection sel = (IStructuredSelection) selection;
            Object[] array = sel.toArray();
            // The project comes from the first selected element, which must be an IResource. The
            // other elements only add files to the launch.
            IProject project = ((IResource) array[0]).getProject();
            File[] files = FileUtils.asFiles(array);
            launchMultiple(project, mode, files);
        }
    }

    public void launch(IEditorPart editor, final String mode) {
        if (editor instanceof ScenarioEditor) {
            final ScenarioEditor scenarioEditor = (ScenarioEditor) editor;
            TableRowSelection dataTableRowSelection = scenarioEditor.getSelectedDataTableRows();
            // With no rows chosen the user is asked first; otherwise the selected rows run
            // directly.
            if (dataTableRowSelection.hasNoSelection())
                shouldSelectAllAndContinue(mode, scenarioEditor);
            else
                continueExecution(mode, scenarioEditor);
        } else {
            // Any editor that is not a ScenarioEditor is rejected with an exception.
            throw new UnsupportedOperationException("Should not have been invoked");
        }

    }

    private void shouldSelectAllAndContinue(final String mode, final ScenarioEditor scenarioEditor) {
        File scenarioFile = FileUtils.asFile(scenarioEditor.getFile());
        launchExecutionDialog(scenarioFile, scenarioEditor, new DialogListener() {
            // Cancel leaves the editor untouched and launches nothing.
            public void cancelPressed() {
            }

            public void okPressed() {
                // All rows are selected before continuing, so the run covers every row of the data
                // table.
                scenarioEditor.selectAllTableRows();
                continueExecution(mode, scenarioEditor);
            }
        });
    }

    public void launch(IProject project, File... files) {
        launchMultiple(project, launchMode, files);
    }

    private void launchExecutionDialog(final File scenarioFile, final ScenarioEditor scenarioEditor, final DialogListener listener) {
        // syncExec runs the dialog on the UI thread and makes the calling thread wait until the
        // runnable returns.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                new TDSExecutionDialog(scenarioEditor.getShell(), scenarioName(scenarioFile), listener).open();
            }

            private String scenarioName(File scenarioFile) {
                return ScenarioUtils.asScenarioName(scenarioFile);
            }
        });
    }

    private void continueExecution(String mode, ScenarioEditor scenarioEditor) {
        // A manual scenario is skipped silently, even after OK selected all rows.
        if (!scenarioEditor.getScenario().isManual()) {
            IProject iProject = scenarioEditor.getFile().getProject();
            File[] files = FileUtils.asFiles(scenarioEditor.getFile());
            SingletonLauncher.getInstance().launch(iProject, files, mode, new NullProgressMonitor(), ACTIVE_EDITOR);
        }
    }

    private void launchMultiple(IProject project, String mode, File... files) {
        SingletonLauncher.getInstance().launch(project, files, mode, new NullProgressMonitor(), MULTIPLE_SCENARIOS);
    }

    /**
     * The driver's class name, field name and bean id are copied into the launch configuration
     * map.
     */
    private void storeRecordingConfiguration(TwistDriverFacade driver, HashMap<String, String> hashMap) {
        hashMap.put("DRIVER_CLASS_NAME", driver.className());
        hashMap.put("DRIVER_FIELD_NAME", driver.defaultFieldName());
        hashMap.put("DRIVER_BEAN_ID", driver.beanId());
    }

    public void recordScenario(IProject project, TwistDriverFacade driver, File scenarioFile, int lineNumber, String recordMode) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("launch_style", RECORD_SCENARIO);
        // The line number is stored as a string because the map holds only strings, for example 12
        // becomes "12".
        hashMap.put("RECORD_LINE_NUMBER", new Integer(lineNumber).toString());
        hashMap.put("RECORD_MODE", recordMode);
        storeRecordingConfiguration(driver, hashMap);
        // Recording always uses run mode and launches just the one scenario file.
        SingletonLauncher.getInstance().launch(project, new File[] { scenarioFile }, RUN_MODE, new NullProgressMonitor(), hashMap);
    }

}
