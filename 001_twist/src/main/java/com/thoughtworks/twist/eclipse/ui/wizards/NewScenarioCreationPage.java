/*
 * Wizard page that collects a scenario file name, an optional target project and a scenario
 * template. createControl builds the name field, an optional project combo, a gallery of templates
 * from the plugin's template store and a read-only description box, then preselects the first
 * template. Selecting a template refreshes the gallery so every item's icon is recomputed, and the
 * selected one gets a "_selected" variant; the description box shows that template's description.
 * Every change to the name field or project combo re-runs updateCompletion, which decides whether
 * the wizard may finish. enableProjectSelection must be called before createControl, because both
 * the combo and the default name depend on that flag when the controls are built.
 */
package com.thoughtworks.twist.eclipse.ui.wizards;

import com.thoughtworks.twist.core.utils.StringUtils;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.ui.TwistPlugin;
import com.thoughtworks.twist.eclipse.ui.help.TwistHelpSystem;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.nebula.jface.galleryviewer.GalleryTreeViewer;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("deprecation")
class NewScenarioCreationPage extends WizardPage {
    private Text scenarioName;
    private GalleryTreeViewer viewer;
    private Gallery gallery;
    private Text description;
    /**
     * Read only while createControl runs: when true, the project combo is built and no default
     * scenario name is filled in.
     */
    private boolean enableProjectSelection = false;
    /**
     * Stays null unless project selection was enabled; updateCompletion treats null as "no project
     * needed".
     */
    private Combo projectName;

    /**
     * Project to preselect in the combo; may be null, in which case nothing is preselected.
     */
    private final IProject project;

    NewScenarioCreationPage(IProject project) {
        super("Create New Scenario", "Create a new Scenario", TwistCorePlugin.getDefault().getTwistImageRegistry()
            .getDescriptor("twist_large"));
        setMessage("Enter a scenario name.");
        this.project = project;
    }

    public void createControl(Composite container) {
        Composite parent = new Composite(container, SWT.NONE);
        parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        parent.setLayout(new GridLayout(1, false));

        Composite scenarioAndProjectContainer = new Composite(parent, SWT.NONE);
        scenarioAndProjectContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        scenarioAndProjectContainer.setLayout(new GridLayout(2, false));

        // Both helpers add a label and a field to the two-column container, so each call forms one
        // row; the order here fixes the row order.
        scenarioName(scenarioAndProjectContainer);
        projectName(scenarioAndProjectContainer);
        createLabels(parent);
        createTemplateSelectors(parent);
        createDescriptionPanel(parent);
        changeIconOnSelection();

        // The gallery's top-level item is the single TemplateStore group that getElements returns,
        // and its first child is the first template in label order (ViewerComparator sorts by
        // label). Selecting it gives selectTemplate and scenarioTemplate a non-empty selection
        // from the start.
        GalleryItem[] items = gallery.getItems();
        GalleryItem item = items[0].getItem(0);
        gallery.setSelection(new GalleryItem[] { item });
        selectTemplate();
        setControl(parent);
        // Runs after all controls exist so that its reading of the name field and the combo
        // reflects their initial state.
        updateCompletion();
        TwistHelpSystem.setHelp(getControl(), "com.thoughtworks.twist.help.wizard_create_scenario");
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Moves focus to the name field each time the page is shown, not just the first time.
        scenarioName.setFocus();
    }

    private void projectName(Composite parent) {
        // With selection disabled no combo is created, and projectName stays null.
        if (!enableProjectSelection)
            return;

        try {
            Label label = new Label(parent, SWT.NONE);
            label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
            label.setText("&Project Name:");

            projectName = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
            projectName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            projectName.addSelectionListener(new SelectionListener() {
                public void widgetDefaultSelected(SelectionEvent e) {
                    updateCompletion();
                }

                public void widgetSelected(SelectionEvent e) {
                    widgetDefaultSelected(e);
                }
            });

            IJavaModel javaModel = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot());
            // Only open Java projects in the workspace that contain a "scenarios" folder are
            // offered.
            for (IJavaProject javaProject : javaModel.getJavaProjects()) {
                if (javaProject.getProject().isOpen()
                    && javaProject.getProject().getFolder("scenarios").exists()) {
                    projectName.add(javaProject.getElementName());
                }
            }
            if (project != null) {
                // indexOf gives -1 when the given project is not in the list; SWT's Combo.select
                // leaves the selection unchanged for an out-of-range index, so the combo stays
                // empty.
                projectName.select(projectName.indexOf(project.getName()));
            }
        } catch (JavaModelException e) {
            // Rethrown unchecked because createControl cannot declare the checked
            // JavaModelException.
            throw new RuntimeException(e);
        }
    }

    private void createDescriptionPanel(Composite parent) {
        description = new Text(parent, SWT.READ_ONLY | SWT.WRAP | SWT.BORDER | SWT.LEFT);
        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Fixed height of 70 pixels for the description box, which is filled later by
        // selectTemplate.
        layoutData.heightHint = 70;
        description.setLayoutData(layoutData);
        description.setEnabled(true);
        description.setText("");
    }

    private void createTemplateSelectors(Composite parent) {
        viewer = new GalleryTreeViewer(parent);
        gallery = viewer.getGallery();
        DefaultGalleryItemRenderer itemRenderer =
            (DefaultGalleryItemRenderer)gallery.getItemRenderer();
        itemRenderer.setShowLabels(false);
        // Setting the selection colours equal to the normal colours hides the renderer's selection
        // highlight, so the "_selected" icon from selectionIcon is the only visual cue.
        itemRenderer.setSelectionBackgroundColor(itemRenderer.getBackgroundColor());
        itemRenderer.setSelectionForegroundColor(itemRenderer.getForegroundColor());
        // A width of -1 keeps the default width, while 115 sets the preferred gallery height.
        GridDataFactory.fillDefaults().grab(true, true).hint(-1, 115).applyTo(viewer.getGallery());

        viewer.setContentProvider(new TemplateContentProvider());
        viewer.setLabelProvider(new TemplateLabelProvider());
        viewer.setComparator(new ViewerComparator());
        // getElements ignores this object and always returns the plugin's template store, so any
        // non-null input works here.
        viewer.setInput(new Object());
    }

    private void changeIconOnSelection() {
        gallery.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                selectTemplate();
            }

            public void widgetSelected(SelectionEvent e) {
                selectTemplate();
            }
        });
    }

    protected void selectTemplate() {
        // The refresh comes first so that getImage runs again for each item and the newly selected
        // template switches to its "_selected" icon while the previous one switches back.
        viewer.refresh();
        IStructuredSelection s = (IStructuredSelection)viewer.getSelection();
        TemplatePersistenceData tpd = (TemplatePersistenceData)s.getFirstElement();
        description.setText(tpd.getTemplate().getDescription());
    }

    private void createLabels(Composite parent) {
        // This label is given no text, so it only adds vertical space above the prompt.
        Label label = new Label(parent, SWT.NONE);
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

        Label label2 = new Label(parent, SWT.NONE);
        label2.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        label2.setText("Please select a suitable Scenario template: ");
    }

    private void scenarioName(Composite parent) {
        Label label = new Label(parent, SWT.NONE);
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        label.setText("Scenario &Name:");

        scenarioName = new Text(parent, SWT.SEARCH | SWT.ICON_CANCEL);
        scenarioName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        scenarioName.setMessage(" Enter the Scenario name here");

        // Runs before the modify listener is attached, so setting the default text here does not
        // trigger updateCompletion.
        defaultScenarioName();

        scenarioName.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                updateCompletion();
            }
        });

    }

    private void defaultScenarioName() {
        if (!enableProjectSelection) {
            scenarioName.setText("NewScenario");
        }
    }

    protected void updateCompletion() {
        // The name is trimmed, so whitespace-only input counts as missing.
        boolean scenarioNameExists = !"".equals(scenarioName.getText().trim());

        setPageComplete(false);
        if (!scenarioNameExists) {
            setPageComplete(false);
            return;
        }

        // With no project combo, a non-blank name is all that is needed to finish.
        if (projectName == null) {
            setPageComplete(true);
            return;
        }

        // When the combo exists, getSelectionIndex is -1 until a project is chosen, and the page
        // stays incomplete until then.
        if (projectName.getSelectionIndex() < 0) {
            setPageComplete(false);
            return;
        }

        setPageComplete(true);
    }

    /**
     * The empty check uses the untrimmed text, so a name of only spaces does not fall back to the
     * bundle default here. In practice updateCompletion keeps the page incomplete for such a name.
     */
    public String scenarioName() {
        if ("".equals(scenarioName.getText())) {
            return Messages.getString("TwistProjectWizard.Default_Scenario_Name");
        } else {
            // The text is passed through StringUtils.trimEnd with ".scn" and then ".scn" is
            // appended to the result.
            return StringUtils.trimEnd(scenarioName.getText(), ".scn") + ".scn";
        }
    }

    /**
     * Returns the template of the first selected gallery item; createControl preselects one.
     */
    public Template scenarioTemplate() {
        IStructuredSelection s = (IStructuredSelection)viewer.getSelection();
        TemplatePersistenceData tpd = (TemplatePersistenceData)s.getFirstElement();
        return tpd.getTemplate();
    }

    /**
     * Builds a two-level tree: a single TemplateStore root whose children are the store's template
     * data entries. Any other element has no children.
     */
    protected static class TemplateContentProvider implements ITreeContentProvider {
        public TemplateContentProvider() {
        }

        public Object[] getChildren(Object parentElement) {
            if (parentElement instanceof TemplateStore) {
                TemplateStore store = (TemplateStore)parentElement;
                // The returned entries are TemplatePersistenceData, which selectTemplate,
                // scenarioTemplate and the label provider all cast to.
                return store.getTemplateData(true);
            }
            return null;
        }

        public Object getParent(Object element) {
            return null;
        }

        public boolean hasChildren(Object element) {
            return element instanceof TemplateStore;
        }

        public Object[] getElements(Object inputElement) {
            // Always supplies the plugin-wide store, whatever the viewer input is.
            return new Object[] { TwistPlugin.getDefault().getTemplateStore() };
        }

        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }

    /**
     * Inner class rather than static because selectionIcon reads the page's viewer to find out
     * which template is selected.
     */
    protected class TemplateLabelProvider extends LabelProvider {
        public String getText(Object element) {
            if (element instanceof TemplateStore) {
                return "Avaliable Templates";
            }
            if (element instanceof TemplatePersistenceData) {
                TemplatePersistenceData tpd = (TemplatePersistenceData)element;
                return tpd.getTemplate().getName();
            }

            return null;
        }

        public Image getImage(Object element) {
            String iconName = iconName(element);
            // A null name (the store group, or a failed selection lookup) falls back to the
            // "workflow" image.
            if (iconName == null)
                iconName = "workflow";
            return TwistPlugin.getDefault().getTwistImageRegistry().get(iconName);
        }

        public String iconName(Object element) {
            if (element instanceof TemplatePersistenceData) {
                TemplatePersistenceData tpd = (TemplatePersistenceData)element;
                String id = tpd.getId();
                if (id == null) {
                    id = "workflow";
                } else {
                    // Keeps the text after the last dot of the template id; for example
                    // "a.b.login" gives "login". An id with no dot is kept whole, because
                    // lastIndexOf returns -1 and -1 + 1 is 0.
                    id = id.substring(id.lastIndexOf(".") + 1);
                }

                return selectionIcon(tpd, id);
            } else {
                return null;
            }
        }

        /**
         * Appends "_selected" when tpd has the same template as the viewer's first selected
         * element; for example "login" becomes "login_selected".
         */
        private String selectionIcon(TemplatePersistenceData tpd, String id) {
            IStructuredSelection s;
            try {
                s = (IStructuredSelection)viewer.getSelection();
            } catch (Exception e) {
                // Any exception while reading the selection yields null, which getImage turns into
                // the "workflow" image.
                return null;
            }
            if (!s.isEmpty()) {
                TemplatePersistenceData template = (TemplatePersistenceData)s.getFirstElement();
                if (tpd.getTemplate().equals(template.getTemplate())) {
                    return id + "_selected";
                }
            }
            return id;
        }
    }

    /**
     * Must be called before createControl; a later call does not change widgets that already
     * exist.
     */
    public void enableProjectSelection() {
        enableProjectSelection = true;
    }

    /**
     * Reads the combo's current entry, so it needs project selection to have been enabled and a
     * project to be selected, which updateCompletion already requires before the page can
     * complete.
     */
    public IProject getProject() {
        return ResourcesPlugin.getWorkspace().getRoot().getProject(
            projectName.getItem(projectName.getSelectionIndex()));
    }

}
