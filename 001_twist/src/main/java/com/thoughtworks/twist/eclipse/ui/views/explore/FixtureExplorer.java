/*
 * Opens a separate window with a tree that lists each fixture used by the project's scenarios,
 * together with its distinct steps, sorted without regard to case. show either brings an open
 * window to the front or rebuilds the shell, the fixture model and the panes from current data.
 * Typing in the search box replaces the tree with only the matching steps, and clearing the box
 * restores the full list. Selecting a step shows its code and, through a Java search whose results
 * are memoized per step, the scenario files that use it. Selecting a fixture clears both panes.
 */
package com.thoughtworks.twist.eclipse.ui.views.explore;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.NewLine;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.ScenarioStep;
import com.thoughtworks.twist.core.Scenarios;
import com.thoughtworks.twist.core.assist.ListItemCache;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.MethodReference;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.line.SimpleListItem;
import com.thoughtworks.twist.core.reference.ClassReference;
import com.thoughtworks.twist.core.search.SearchValidator;
import com.thoughtworks.twist.core.search.StepValidator;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.SearchStepQuery;
import com.thoughtworks.twist.eclipse.utils.ShellConfigurer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.internal.ui.search.JavaSearchResult;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class FixtureExplorer {
    /**
     * Placeholder shown in gray while the box is empty and unfocused; the modify listener treats
     * it like empty text.
     */
    private static final String DEFAULT_SEARCH_TEXT = "Search";
    /**
     * Name passed to ShellConfigurer together with the shell when the window is laid out.
     */
    private static final String SECTION_NAME = "TWIST_EXPLORER_SECTION";

    /**
     * Null until the first show and replaced on each rebuild; isClosed treats a null or disposed
     * shell as closed.
     */
    private Shell shell;
    private final Display parent;
    private final Scenarios scenarios;
    private final ListItemCache listItemCache;
    private final IProject project;
    private ScenariosForSelectedStepViewer scenariosUsingStep;

    /**
     * Ignores case, so "apple" sorts before "Banana", where a plain compareTo would put the
     * capital first.
     */
    private class FixtureComparator implements Comparator<Fixture> {
        public int compare(Fixture o1, Fixture o2) {
            return o1.fixtureName().compareToIgnoreCase(o2.fixtureName());
        }
    }

    /**
     * Orders steps by their readable text and ignores case, like the fixture ordering.
     */
    private class ScenarioStepComparator implements Comparator<ScenarioStep> {
        public int compare(ScenarioStep o1, ScenarioStep o2) {
            return o1.toReadableString().compareToIgnoreCase(o2.toReadableString());
        }
    }

    /**
     * Maps a method name and step text to the scenarios using it. It is cleared whenever the
     * window is rebuilt, so reopening picks up edited scenarios.
     */
    private final HashMap<String, ArrayList<Scenario>> scenariosCache = new HashMap<String, ArrayList<Scenario>>();

    private StepCodeViewer codeViewer;

    private ImageRegistry imageRegistry;
    private StyledText searchText;
    private Tree tree;
    /**
     * The full model that is rendered when the search is empty; search results are built as new
     * items and never stored here.
     */
    private FixtureExplorerTree explorerTree;
    private TreeViewer treeViewer;
    /**
     * True while the tree holds the full model, so repeated empty-text events re-render it only
     * once.
     */
    private boolean showingAllFixtures;

    public FixtureExplorer(IProject project, Display parent, ListItemCache listItemCache, Scenarios scenarios) {
        this.project = project;
        this.parent = parent;
        this.listItemCache = listItemCache;
        this.scenarios = scenarios;
    }

    /**
     * An open window is only brought to the front; a closed or never-opened window is rebuilt so
     * that new fixtures and steps appear.
     */
    public void show() {
        if (!isClosed()) {
            shell.setActive();
            return;
        }
        initialize();
        layoutAndOpen();
    }

    private void layoutAndOpen() {
        // Keeps the shell's current width and passes a height of 600.
        new ShellConfigurer(shell, SECTION_NAME).configureShell(shell.getBounds().width, 600);
		shell.open();
    }

    private void initialize() {
        scenariosCache.clear();
        // Fetched before addListOfScenarios, because renderTree reads icons from it when the tree
        // is first filled.
        imageRegistry = TwistCorePlugin.getDefault().getImageRegistry();
        shell = new Shell(parent, SWT.SHELL_TRIM);
        shell.setLayout(new GridLayout(1, false));
        shell.setText("Fixture explorer");
        shell.setImage(imageRegistry.get("twist_large"));

        Composite mainComposite = new Composite(shell, SWT.NONE);
        mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        mainComposite.setLayout(new GridLayout(1, false));

        addListOfScenarios(mainComposite);

        // Runs after addListOfScenarios, since it needs both panes to exist.
        resetAllPane();
        tree.setFocus();

    }

    private void addListOfScenarios(Composite parent) {
        // The left side holds the search box and the fixture tree; the right side stacks the code
        // viewer above the list of scenarios.
        SashForm sashForm = new SashForm(parent, SWT.HORIZONTAL);
        sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        sashForm.setLayout(new GridLayout(2, false));

        Composite composite = new Composite(sashForm, SWT.NONE);
        GridData gridData = new GridData(SWT.LEFT, SWT.FILL, true, true);
        composite.setLayoutData(gridData);
        composite.setLayout(new GridLayout(1, false));

        Group group = new Group(composite, SWT.NONE);
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        group.setLayout(new GridLayout(1, false));
        group.setText("Fixtures: ");

        createSearchBox(group);

        tree = makeTree(group);

        treeViewer = new TreeViewer(tree);

        SashForm sashFormForScenariosAndCode = new SashForm(sashForm, SWT.VERTICAL);
        sashFormForScenariosAndCode.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        sashFormForScenariosAndCode.setLayout(new GridLayout(1, false));

        codeViewer = new StepCodeViewer(sashFormForScenariosAndCode);

        scenariosUsingStep = new ScenariosForSelectedStepViewer(sashFormForScenariosAndCode);

        // The horizontal split gives 35 percent to the fixture tree and 65 percent to the right
        // side, which is itself divided evenly.
        sashForm.setWeights(new int[]{35, 65});
        sashFormForScenariosAndCode.setWeights(new int[]{50, 50});

        // Built after the tree exists, since showAllFixtures renders into it. Like
        // scenariosCache, it is rebuilt on every reopen.
        explorerTree = generateExplorerModel();
        showAllFixtures();
    }

    /**
     * Renders the full model collapsed, so only fixture names show until an item is expanded.
     */
    private void showAllFixtures() {
        renderTree(explorerTree.getItems(), false);
        showingAllFixtures = true;
    }

    private void createSearchBox(Composite composite) {
        TextViewer textViewer = new TextViewer(composite, SWT.SINGLE | SWT.SEARCH | SWT.BORDER | SWT.H_SCROLL);
        searchText = textViewer.getTextWidget();
        searchText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        searchText.setToolTipText("Search for steps");
        setDefaultTextToSearchBox();
        // On focus, swaps the placeholder for empty black text; when focus leaves an empty box,
        // puts the gray placeholder back.
        searchText.addFocusListener(new FocusListener() {
            public void focusLost(FocusEvent e) {
                setDefaultTextToSearchBox();
            }

            public void focusGained(FocusEvent e) {
                clearDefaultTextFromSearchBox();
            }
        });
        searchText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // The text is trimmed, so "  login " searches for "login". setText calls from the
                // focus handlers also arrive here, and the placeholder they set counts as empty.
                String text = searchText.getText().trim();
                if (text.isEmpty() || text.equals(DEFAULT_SEARCH_TEXT)) {
                    // Skips re-rendering when the full list is already shown, which leaves the
                    // tree and the panes as they are.
                    if (!showingAllFixtures) {
                        showAllFixtures();
                        resetAllPane();
                    }
                    return;
                }
                // Each change runs a new search over the full model, not over the previous
                // results.
                ArrayList<FixtureItem> fixtures = explorerTree.search(text);
                // Results are expanded so the matching steps show without clicking.
                renderTree(fixtures, true);
                showingAllFixtures = false;
            }
        });
    }

    /**
     * Empties both right-hand panes; used whenever no step is selected.
     */
    private void resetAllPane() {
        scenariosUsingStep.clear();
        codeViewer.clear();

    }

    private void setDefaultTextToSearchBox() {
        // Only an empty box gets the placeholder, so typed text survives losing focus.
        if (searchText.getText().trim().isEmpty()) {
            searchText.setText(DEFAULT_SEARCH_TEXT);
            searchText.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
        }
    }

    private void clearDefaultTextFromSearchBox() {
        // Compared untrimmed, unlike in the modify listener, so only the exact placeholder is
        // removed.
        if (searchText.getText().equals(DEFAULT_SEARCH_TEXT)) {
            searchText.setText("");
            searchText.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        }
    }

    private Tree makeTree(Composite parent) {
        // SWT.SINGLE allows a single selection, so each event concerns one item.
        Tree tree = new Tree(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
        tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        tree.setLayout(new GridLayout(1, false));

        tree.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                Object data = e.item.getData();
                // Step items carry a ScenarioStep as data. Fixture items carry a FixtureItem and
                // fall to the else branch, which clears the panes.
                if (data instanceof ScenarioStep) {
                    ScenarioStep selectedStep = (ScenarioStep) data;
                    ArrayList<Scenario> scenarios = getScenariosWhichUses(selectedStep);
                    scenariosUsingStep.showFor(scenarios);
                    codeViewer.showFor(selectedStep);
                } else {
                    resetAllPane();
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                // Double-click or Enter behaves the same as a single selection.
                widgetSelected(e);
            }
        });
        return tree;
    }

    /**
     * Returns the scenarios whose files match a Java search for the step. The list is cached under
     * the method name and readable text, for example "login:Login as admin".
     */
    private ArrayList<Scenario> getScenariosWhichUses(ScenarioStep selectedStep) {
        String cacheKey = selectedStep.getMethodName() + ":" + selectedStep.toReadableString();
        // Empty results are cached too, so a step that is used nowhere is searched only once per
        // window build.
        if (scenariosCache.containsKey(cacheKey)) {
            return scenariosCache.get(cacheKey);
        }
        Language language = TwistCorePlugin.getDefault().runtimeLanguageFor(project).language();
        SearchStepQuery query = createQuery(language, selectedStep);
        // The search runs synchronously on the UI thread with no progress reporting, so the window
        // waits until it finishes.
        query.run(new NullProgressMonitor());
        JavaSearchResult searchResult = (JavaSearchResult) query.getSearchResult();

        ArrayList<Scenario> scenarios = new ArrayList<Scenario>();
        // Each element is cast to IFile, and its workspace path becomes a Scenario with the
        // platform's default line ending.
        for (Object scenarioFile : searchResult.getElements()) {
            String path = ((IFile) scenarioFile).getFullPath().toString();
            scenarios.add(new Scenario(path, NewLine.getPlatformDefault()));
        }
        scenariosCache.put(cacheKey, scenarios);
        return scenarios;
    }

    private SearchStepQuery createQuery(Language language, ScenarioStep selectedStep) {
        // The reference carries the step's method name, its parameters and ClassReference.NONE for
        // the class, and it is given to StepValidator together with the project's runtime
        // language.
        Parameter[] parameters = selectedStep.listItem().parameters().toArray(new Parameter[0]);
        String methodName = selectedStep.getMethodName();
        MethodReference reference = new MethodReference(methodName, ClassReference.NONE, parameters);
        SearchValidator validator = new StepValidator(reference, language);
        SearchStepQuery query = new SearchStepQuery(validator, methodName, language, project);
        return query;
    }

    /**
     * Builds the full model: the fixtures from scenarios.allUniqueFixtures, each with the steps
     * that listItemCache returns for it.
     */
    private FixtureExplorerTree generateExplorerModel() {

        FixtureExplorerTree exTree = new FixtureExplorerTree();
        List<Fixture> allUniqueFixtures = scenarios.allUniqueFixtures();
        // Collections.sort reorders the returned lists themselves, not copies of them.
        Collections.sort(allUniqueFixtures, new FixtureComparator());
        for (Fixture fixture : allUniqueFixtures) {
            FixtureItem fixtureItem = new FixtureItem(fixture);
            List<ScenarioStep> uniqueSteps = listItemCache.getUniqueStepsFor(fixture);
            Collections.sort(uniqueSteps, new ScenarioStepComparator());
            for (ScenarioStep scenarioStep : uniqueSteps) {
                fixtureItem.addStep(scenarioStep);
            }
            exTree.addItem(fixtureItem);
        }
        return exTree;
    }

    private class FixtureExplorerTree {
        ArrayList<FixtureItem> items;

        public FixtureExplorerTree() {
            items = new ArrayList<FixtureItem>();
        }

        public void addItem(FixtureItem item) {
            items.add(item);
        }

        public ArrayList<FixtureItem> getItems() {
            return items;
        }

        public void clear() {
            items.clear();
        }

        /**
         * Keeps the original fixture order and, within each fixture, the original step order, so
         * the results stay sorted.
         */
        public ArrayList<FixtureItem> search(String text) {
            ArrayList<FixtureItem> results = new ArrayList<FixtureItem>();
            // The query is wrapped in a SimpleListItem, and each step's list item decides whether
            // it contains the query.
            SimpleListItem listItem = new SimpleListItem(text);
            for (FixtureItem item : items) {
                FixtureItem accepted = null;
                for (ScenarioStep step : item.getSteps()) {
                    if (step.listItem().contains(listItem, null)) {
                        // A fixture's result item is created only at its first matching step, so
                        // fixtures without a match are left out and the full model is never
                        // altered.
                        if (accepted == null) {
                            accepted = new FixtureItem(item.toFixture());
                        }
                        accepted.addStep(step);
                    }
                }
                if (accepted != null) {
                    results.add(accepted);
                }
            }
            return results;
        }
    }

    /**
     * Pairs a fixture with its ordered steps and serves as the data for top-level tree items.
     */
    private class FixtureItem {
        ArrayList<ScenarioStep> steps;
        private final Fixture fixture;

        public FixtureItem(Fixture fixture) {
            steps = new ArrayList<ScenarioStep>();
            this.fixture = fixture;
        }

        public ArrayList<ScenarioStep> getSteps() {
            return steps;
        }

        public void addStep(ScenarioStep item) {
            steps.add(item);
        }

        public Fixture toFixture() {
            return fixture;
        }
    }

    private void renderTree(ArrayList<FixtureItem> fixtures, boolean expand) {
        // Removing all items first means each call replaces the tree rather than adding to it.
        tree.removeAll();
        for (FixtureItem fixture : fixtures) {
            TreeItem fixtureItem = new TreeItem(tree, SWT.NONE);
            fixtureItem.setText(fixture.toFixture().fixtureName());
            // The FixtureItem stored here is what lets the selection listener tell fixtures apart
            // from steps.
            fixtureItem.setData(fixture);
            fixtureItem.setImage(imageRegistry.get("fixture_icon"));
            List<ScenarioStep> steps = fixture.getSteps();
            for (ScenarioStep scenarioStep : steps) {
                TreeItem scenarioStepItem = new TreeItem(fixtureItem, SWT.NONE);
                scenarioStepItem.setText(scenarioStep.toReadableString());
                scenarioStepItem.setData(scenarioStep);
                scenarioStepItem.setImage(imageRegistry.get("step_icon"));
            }
            if (expand) {
                // Expands every top-level item created so far, so the matches are visible without
                // clicking.
                expandTree();
            }
        }
    }

    private void expandTree() {
        for (TreeItem item : tree.getItems()) {
            item.setExpanded(true);
        }
    }

    public boolean isClosed() {
        // A shell closed by the user is disposed, so either case means show must rebuild the
        // window.
        if (shell == null || shell.isDisposed()) {
            return true;
        }
        return false;
    }

}
