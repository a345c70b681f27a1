/*
 * Lets the user analyze the scenarios of one project for duplicated groups of steps, then narrow
 * the groups shown by thresholds. The widgets are wired to a single ScenarioAnalyzerModel. Each
 * edit of a filter box pushes a whole-number threshold into the model. Filter and Reset ask the
 * model to re-filter. Analyze schedules a background Job that calls model.runAnalyzer and receives
 * progress callbacks. That job runs off the UI thread, so it updates labels and re-enables buttons
 * through Display.syncExec. initialize must run only after every widget exists, because it clears
 * the filter boxes and registers listeners that refer to the buttons and the viewer.
 */
package com.thoughtworks.twist.eclipse.ui.views;

import com.thoughtworks.twist.core.analyzer.ScenarioAnalysisProgressListener;
import com.thoughtworks.twist.core.analyzer.Steps;
import com.thoughtworks.twist.core.utils.StringUtils;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.utils.Resources;
import com.thoughtworks.twist.eclipse.ui.util.EclipseUtil;
import com.thoughtworks.twist.eclipse.ui.views.analyzer.DuplicationViewer;
import com.thoughtworks.twist.eclipse.ui.views.analyzer.ScenarioAnalyzerModel;
import com.thoughtworks.twist.eclipse.ui.views.smartFolders.ProjectChangeListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

public class ScenarioAnalyzerView extends ViewPart {

    private Label resultCountLabel;
    private Label projectLabel;
    private Button runButton;
    private DuplicationViewer viewer;
    private ScenarioAnalyzerModel model;
    private Text occurrencesText;
    private Text blockSizeText;
    private IProject project;
    private Button filterButton;
    private Button resetButton;
    private Label reAnalyzeLabel;

    /**
     * Order matters here. The model must exist before createResetButton registers on it and before
     * DuplicationViewer receives it. initialize then needs the text fields, the reset button and
     * the viewer already built. getActiveProject returns null when no scenario editor is active,
     * and that null is passed to initialize unchanged.
     */
    public void createPartControl(Composite parent) {
        createModel();
        Composite composite = createComposite(parent);
        createProjectLabel(composite);
        createResultCountLabel(composite);
        createRunAnalyzerButton(composite);
        createFilterForm(composite);
        createDuplicatesViewer(composite);
        initialize(getActiveProject());
        composite.pack();
    }

    /**
     * Six grid columns hold, in order, a label and text box for occurrences, a label and text box
     * for step count, then Filter and Reset on one row.
     */
    private void createFilterForm(Composite composite) {
        Composite filterComposite = new Composite(composite, SWT.BORDER);
        filterComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
        filterComposite.setLayout(new GridLayout(6, false));
        occurrencesText = createFilterLabelText(filterComposite, "Occurrences >= ", new RepetitionFilterText());
        blockSizeText = createFilterLabelText(filterComposite, "No. of Steps >= ", new StepCountFilterText());
        createFilterButton(filterComposite);
        createResetButton(filterComposite);
        filterComposite.pack();
    }

    private void createResetButton(Composite parent) {
        resetButton = new Button(parent, SWT.PUSH);
        resetButton.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));
        resetButton.setText("&Reset");
        // Reset follows the model's filter state: it is enabled when the model reports a filter
        // set and disabled when it reports the filter cleared.
        model.addFilterChangedListener(new ScenarioAnalyzerModel.FilterChangedListener() {
            public void filterSet() {
                resetButton.setEnabled(true);
            }

            public void filterCleared() {
                resetButton.setEnabled(false);
            }
        });
        resetButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // Emptying both boxes fires their modify listeners, which set both model
                // thresholds to 0 before filterResult re-applies them.
                clearFilters();
                model.filterResult();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });
    }

    private void createFilterButton(Composite filterComposite) {
        filterButton = new Button(filterComposite, SWT.PUSH);
        filterButton.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));
        filterButton.setText("&Filter");
        filterButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                model.filterResult();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });
    }

    /**
     * Adds a label and a narrow text box as two neighbouring grid cells and returns the box, so
     * the caller can keep it for clearFilters.
     */
    private Text createFilterLabelText(Composite filterComposite, String labelText, ModifyListener listener) {
        Label repititionLabel = new Label(filterComposite, SWT.NONE);
        repititionLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        repititionLabel.setText(labelText);
        Text filterText = new Text(filterComposite, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
        GridData layoutData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        layoutData.widthHint = 40;
        filterText.setLayoutData(layoutData);
        filterText.setTextLimit(3); //We do not expect more than 3 digits, or 999 occurrences.
        // Accepts typed digits, backspace and the Delete key. Text inserted with no typed
        // character ('\0'), as from a paste or setText, is accepted only when every character is a
        // digit; "" also matches, which lets clearFilters empty the box. With the 3-character
        // limit, the most a box can hold is 999, so Integer.valueOf cannot overflow.
        filterText.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                if (('0' <= e.character && '9' >= e.character) || e.character == '\b' ||
                        (e.character == '\0' && e.text.matches("[0-9]*")) || e.keyCode == SWT.DEL)
                    e.doit = true;
                else
                    e.doit = false;
            }
        });
        filterText.addModifyListener(listener);
        return filterText;
    }

    private void createModel() {
        model = new ScenarioAnalyzerModel();
    }

    private void createRunAnalyzerButton(Composite composite) {
        Composite runPanel = new Composite(composite, SWT.NONE);
        runPanel.setLayout(new GridLayout(2, false));
        runButton = new Button(runPanel, SWT.PUSH);
        runButton.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));
        runButton.setText("&Analyze");
        reAnalyzeLabel = new Label(runPanel, SWT.WRAP);
        GridData layoutData = new GridData(GridData.BEGINNING, SWT.CENTER, false, false);
        // Fixes the status label width to a quarter of the monitor's client area, so a
        // 1920-pixel-wide area gives 480 pixels, and long text wraps within it.
        layoutData.widthHint = (composite.getMonitor().getClientArea().width / 4);
        reAnalyzeLabel.setLayoutData(layoutData);
        runButton.addSelectionListener(new RunAnalyzerListener());
    }

    private void createDuplicatesViewer(Composite composite) {
        viewer = new DuplicationViewer(composite, model);
    }

    private void createResultCountLabel(Composite composite) {
        resultCountLabel = new Label(composite, SWT.WRAP);
        GridData layoutData = new GridData(GridData.BEGINNING, SWT.CENTER, false, false);
        //Rough calculation to fill quarter of the available size. Need to base this off of the client area of the composite.
        layoutData.widthHint = (composite.getMonitor().getBounds().width / 4);
        resultCountLabel.setLayoutData(layoutData);
    }

    private void createProjectLabel(Composite composite) {
        Composite projectComposite = new Composite(composite, SWT.NONE);
        projectComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        projectComposite.setLayout(layout);
        Label label = new Label(projectComposite, SWT.NONE);
        label.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));
        label.setText("Project: ");
        projectLabel = new Label(projectComposite, SWT.NONE);
        projectLabel.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));
        FontData fontData = projectLabel.getFont().getFontData()[0];
        int style = fontData.getStyle() | SWT.BOLD;
        fontData.setStyle(style);
    }

    private Composite createComposite(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        composite.setLayout(new GridLayout(1, false));
        return composite;
    }

    /**
     * Can be called again to switch to another project. Old model listeners are removed first, so
     * handlers do not pile up across calls. The filter boxes are reset and new listeners added
     * before model.initialize, so they are in place when the model starts on the project.
     */
    public void initialize(IProject project) {
        this.project = project;
        model.removeExistingListeners();
        clearFilters();
        addListenersToModel();
        model.initialize(project);
    }

    private void clearFilters() {
        occurrencesText.setText("");
        blockSizeText.setText("");
        resetButton.setEnabled(false);
    }

    /**
     * The project handler enables Analyze and Filter when the model reports a project and disables
     * them when none is available. The empty results listener does nothing, and the viewer is the
     * listener that shows results.
     */
    private void addListenersToModel() {
        model.addProjectChangedListener(new ProjectAndRunButtonHandler(projectLabel, runButton, filterButton));
        model.addAnalyzerResultsListener(new ScenarioAnalyzerModel.AnalyzerResultsListener() {
            public void clearResults() {
            }

            public void applyPaginatedResults(List<Steps> result) {
            }
        });
        model.addAnalyzerResultsListener(viewer);
    }

    private IProject getActiveProject() {
        Editor activeEditor = Resources.getActiveScenarioEditor();
        if (activeEditor == null)
            return null;
        return activeEditor.getProject();
    }

    public void setFocus() {
    }

    /**
     * Runs on the UI thread from the Analyze button. The buttons are disabled before scheduling,
     * so no second run can start until the job's finally block re-enables them. The project is the
     * job's scheduling rule, so the job waits for other jobs holding a conflicting rule on that
     * project.
     */
    public void runAnalyzer() {
        disableAnalyseButton();
        model.clearResults();
        resultCountLabel.setText("Analyzing ...");
        Job analyzerJob = new ScenarioAnalyserJob("Analyzing scenarios");
        analyzerJob.setRule(project);
        analyzerJob.schedule();
    }

    /**
     * Fires on every change to the occurrences box, including the change to "" made by
     * clearFilters.
     */
    private final class RepetitionFilterText implements ModifyListener {
        public void modifyText(ModifyEvent e) {
            Text text = (Text) e.getSource();
            model.setOccurencesFilter(repetitionFilter(text));
        }
    }

    /**
     * Shared by both filter boxes: "12" gives 12 and an empty box gives 0. Input is digits only
     * because of the verify listener, so parsing does not fail on typed text.
     */
    private Integer repetitionFilter(Text text) {
        String repetitionFilter = text.getText();
        if (!StringUtils.isEmpty(repetitionFilter))
            return Integer.valueOf(repetitionFilter);
        return 0;
    }

    /**
     * The constructor registers the job as the model's progress listener, and run removes it in
     * finally, so it receives callbacks only for this run, even if the run throws. monitor is
     * assigned at the start of run, so begin and done must arrive only while run is executing.
     */
    private final class ScenarioAnalyserJob extends Job implements ScenarioAnalysisProgressListener {
        private IProgressMonitor monitor;

        private ScenarioAnalyserJob(String name) {
            super(name);
            model.addAnalyserProgressListener(this);
        }

        protected IStatus run(IProgressMonitor monitor) {
            this.monitor = monitor;
            try {
                model.runAnalyzer();
                // Reached only when analysis returns normally; if it throws, the finally block
                // still re-enables the buttons.
                setResultsLabel();
            } finally {
                model.removeAnalyserProgressListener(this);
                enableAnalyseButton();
            }
            return Status.OK_STATUS;
        }

        public void begin(int numberOfScenarios) {
            // Sizes the progress bar to one unit per scenario, matching the single unit reported
            // by done.
            monitor.beginTask("Scenario Analysis", numberOfScenarios);
        }

        public void done(int scenarioNumber) {
            monitor.worked(1);
        }
    }

    /**
     * Called directly on the UI thread, unlike enableAnalyseButton, which is reached from the job
     * thread.
     */
    public void disableAnalyseButton() {
        filterButton.setEnabled(false);
        runButton.setEnabled(false);
        viewer.disableMoreButton();
    }

    public void enableAnalyseButton() {
        // syncExec runs the updates on the UI thread and blocks the job thread until they finish,
        // because SWT widgets may only be touched from the UI thread.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                filterButton.setEnabled(true);
                runButton.setEnabled(true);
                viewer.enableMoreButton();
            }
        });
    }

    private void setResultsLabel() {
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                // With 4 groups across 20 scenarios this reads "Contains 4 groups across 20
                // scenarios.".
                resultCountLabel.setText(String.format("Contains %d groups across %d scenarios.", model.allResultsSize(), model.numberOfScenarios()));
                // The time comes from SimpleDateFormat.getInstance, the default-locale short date
                // and time format.
                reAnalyzeLabel.setText(String.format("Last run at %s, please analyze again for current results.", SimpleDateFormat.getInstance().format(new Date())));
                // Both labels wrap at a fixed width, so their parents are laid out again after the
                // text length changes.
                reAnalyzeLabel.getParent().layout();
                resultCountLabel.getParent().layout();
            }
        });
    }

    /**
     * Same parsing as the occurrences box, but the value is sent to the model as the step-count
     * threshold.
     */
    private final class StepCountFilterText implements ModifyListener {
        public void modifyText(ModifyEvent e) {
            Text text = (Text) e.getSource();
            model.setStepCountFilter(repetitionFilter(text));
        }
    }

    private final class RunAnalyzerListener implements SelectionListener {
        public void widgetSelected(SelectionEvent e) {
            runAnalyzer();
        }

        public void widgetDefaultSelected(SelectionEvent e) {
            widgetSelected(e);
        }
    }

    /**
     * Enables or disables every button given to it together. The view passes Analyze and Filter;
     * Reset stays under the model's filter listener.
     */
    private class ProjectAndRunButtonHandler implements ProjectChangeListener {
        private final Label projectLabel;
        private final Button[] buttons;

        public ProjectAndRunButtonHandler(Label projectLabel, Button... runButton) {
            this.projectLabel = projectLabel;
            buttons = runButton;
        }

        public void projectChanged(IProject project) {
            updateProjectLabel(project);
            enableButtons();
        }

        private void enableButtons() {
            setButtonsState(true);
        }

        private void setButtonsState(boolean enabled) {
            for (Button button : buttons) {
                button.setEnabled(enabled);
            }
        }

        private void updateProjectLabel(IProject project) {
            // pack resizes the label to fit the new project name.
            projectLabel.setText(project.getName());
            projectLabel.pack();
        }

        /**
         * Refresh events leave the label and buttons unchanged.
         */
        public void projectRefresh(IProject project) {
        }

        public void noAvailableProjects() {
            disableButtons();
        }

        private void disableButtons() {
            setButtonsState(false);
        }
    }

    /**
     * Looks the view up through EclipseUtil.getView, passing true, the same flag
     * ScenarioExecutionView passes as showView.
     */
    public static ScenarioAnalyzerView getInstance() {
        return EclipseUtil.getView(ScenarioAnalyzerView.class, true);
    }
}
