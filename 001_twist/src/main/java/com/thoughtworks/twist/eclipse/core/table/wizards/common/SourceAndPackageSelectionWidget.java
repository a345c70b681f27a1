/*
 * Wraps a JDT new-type wizard page and uses only its source-folder and package controls and their
 * validation. It exposes the chosen source folder and package as plain strings. init must run
 * before createControl, because it binds the page to the project's Java project and to the
 * project's language. Status is not shown on the page. updateStatus only records it, and
 * handleFieldChanged merges the container and package status and passes an ok flag and a message
 * to the listener. The browse dialog lists only the bound project's source folders, and a
 * container typed from another project is rejected.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.common;

import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.NewWizardMessages;
import org.eclipse.jdt.internal.ui.wizards.TypedElementSelectionValidator;
import org.eclipse.jdt.internal.ui.wizards.TypedViewerFilter;
import org.eclipse.jdt.ui.JavaElementComparator;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.StandardJavaElementContentProvider;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

public class SourceAndPackageSelectionWidget implements
        SourceContainerAndPackageFragmentProvider {

    /**
     * The inner wizard page is used here only for its controls and validation logic; it is created
     * with this widget.
     */
    private SourceAndPackageContainer sourceAndPackageContainer = new SourceAndPackageContainer();
    /**
     * Receives validation results on field changes; while null, changes go unreported.
     */
    private ValidationSpecification listener;

    /**
     * Must run before createControl so the page knows its Java project, initial container and
     * language.
     */
    public void init(IProject project) {
        sourceAndPackageContainer.init(project);
    }

    public void createControl(Composite parent) {
        sourceAndPackageContainer.createControl(parent);
    }

    /**
     * Gives the source folder path relative to its project in portable form, e.g. root path
     * /proj/src/test relative to /proj gives "src/test".
     */
    public String getSourceContainerName() {
        IPackageFragmentRoot packageFragmentRoot = this.sourceAndPackageContainer
                .getPackageFragmentRoot();
        return packageFragmentRoot.getPath().makeRelativeTo(packageFragmentRoot.getResource().getProject().getFullPath()).toPortableString();
    }

    /**
     * The element name of the package fragment currently held by the page.
     */
    public String getPackageName() {
        return this.sourceAndPackageContainer.getPackageFragment()
                .getElementName();
    }

    /**
     * A NewTypeWizardPage that is never shown as a page; it builds the container and package rows
     * and validates them, reporting through the enclosing widget's listener.
     */
    private class SourceAndPackageContainer extends NewTypeWizardPage {

        /**
         * Last status passed to updateStatus; null until the first update, and read by isError and
         * extractErrorMessage.
         */
        private IStatus currentStatus;
        private IJavaProject jProject = null;
        private Language language;

        /**
         * The first argument sets up the page for a class; the page name is left empty.
         */
        public SourceAndPackageContainer() {
            super(true, "");
        }

        /**
         * initContainerPage picks the initial source folder from the Java project; the language is
         * needed later by packageChanged.
         */
        public void init(IProject project) {
            jProject = JavaCore.create(project);
            initContainerPage(jProject);
            language = TwistCorePlugin.getDefault().languageFor(project);
        }

        public void createControl(Composite parent) {
            initializeDialogUnits(parent);
            Composite composite = new Composite(parent, SWT.NONE);
            composite.setFont(parent.getFont());
            // Four columns match the count given to both control builders so their labels, fields
            // and buttons line up in one grid.
            int nColumns = 4;
            GridLayout layout = new GridLayout();
            layout.numColumns = nColumns;
            composite.setLayout(layout);
            createContainerControls(composite, nColumns);
            createPackageControls(composite, nColumns);
            Dialog.applyDialogFont(composite);
        }

        /**
         * Records the status instead of calling super, so the page shows nothing itself and the
         * listener decides how to present it.
         */
        @Override
        protected void updateStatus(IStatus status) {
            currentStatus = status;
        }

        /**
         * Adds a language check on top of JDT's package checks. It runs only when those pass, so
         * JDT's own error messages take precedence. A name the language rejects gets the keyword
         * error.
         */
        @Override
        protected IStatus packageChanged() {
            StatusInfo status = new StatusInfo();
            status = (StatusInfo) super.packageChanged();
            if (status.isOK()) {
                String elementName = getPackageName();
                if (elementName != "" && !language.isValidPackageName(elementName)) {
                    status.setError("Keywords cannot be used in package name");
                }
            }
            return status;
        }

        /**
         * Normalises the typed text through the current source root's package fragment; empty text
         * is returned unchanged.
         */
        private String getPackageName() {
            String packageText = getPackageText();
            if (packageText.length() > 0) {
                IPackageFragment packageFragment = getPackageFragmentRoot().getPackageFragment(packageText);
                packageText = packageFragment.getElementName();
            }
            return packageText;
        }

        @Override
        protected void handleFieldChanged(String fieldName) {
            super.handleFieldChanged(fieldName);
            // These are the JDT page's field identifiers for the package and container rows; other
            // fields do not trigger a report.
            if (fieldName.equals("NewTypeWizardPage.package")
                    || fieldName.equals("NewContainerWizardPage.container")) {
                // The inherited array form reduces both statuses to one and passes it on to the
                // updateStatus override, which fills currentStatus before it is read below.
                updateStatus(new IStatus[] { fContainerStatus, fPackageStatus });
                String errorMsg = extractErrorMessage(currentStatus);
                if (listener != null) {
                    // The flag is true for any severity below ERROR, so warnings still count as
                    // valid.
                    listener.validationStatusChanged(!isError(), errorMsg);
                }
            }
        }

        /**
         * Replaces the JDT browse dialog with one restricted to the bound Java project and its
         * source folders.
         */
        @Override
        protected IPackageFragmentRoot chooseContainer() {
            IPackageFragmentRoot root = getPackageFragmentRoot();
            Class[] acceptedClasses = new Class[] { IPackageFragmentRoot.class,
                    IJavaProject.class };
            TypedElementSelectionValidator validator = new TypedElementSelectionValidator(
                    acceptedClasses, false) {
                // A project is valid only if the project folder is itself a package fragment root;
                // a root is valid only if it holds sources. Other element types pass, and a Java
                // model error is logged and treated as invalid.
                public boolean isSelectedValid(Object element) {
                    try {
                        if (element instanceof IJavaProject) {
                            IJavaProject jproject = (IJavaProject) element;
                            IPath path = jproject.getProject().getFullPath();
                            if (jproject.findPackageFragmentRoot(path) != null) {
                                return true;
                            }
                            return false;
                        } else if (element instanceof IPackageFragmentRoot) {
                            if (((IPackageFragmentRoot) element).getKind() == IPackageFragmentRoot.K_SOURCE) {
                                return true;
                            }
                            return false;
                        }
                        return true;
                    } catch (JavaModelException e) {
                        JavaPlugin.log(e.getStatus());
                    }
                    return false;
                }
            };

            acceptedClasses = new Class[] { IJavaModel.class,
                    IPackageFragmentRoot.class, IJavaProject.class };
            // Hides roots that are not source roots, such as libraries; everything else is
            // filtered by the accepted type list.
            ViewerFilter filter = new TypedViewerFilter(acceptedClasses) {
                @Override
                public boolean select(Viewer viewer, Object parent, Object element) {
                    if (element instanceof IPackageFragmentRoot) {
                        try {
                            IPackageFragmentRoot fragmentRoot = (IPackageFragmentRoot) element;
                            if (fragmentRoot.getKind() == IPackageFragmentRoot.K_SOURCE) {
                                return true;
                            }
                            return false;
                        } catch (JavaModelException e) {
                            JavaPlugin.log(e.getStatus());
                        }
                        return false;
                    }
                    return super.select(viewer, parent, element);
                }
            };
            // Although the dialog input is the whole workspace model, only the bound project is
            // listed as a child.
            StandardJavaElementContentProvider provider = new StandardJavaElementContentProvider() {
                @Override
                protected Object[] getJavaProjects(IJavaModel model) throws JavaModelException {
                    return new IJavaProject[] { jProject };
                }
            };
            ILabelProvider labelProvider = new JavaElementLabelProvider(JavaElementLabelProvider.SHOW_DEFAULT);
            ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getShell(), labelProvider, provider);
            dialog.setValidator(validator);
            dialog.setComparator(new JavaElementComparator());
            dialog.setTitle(NewWizardMessages.NewContainerWizardPage_ChooseSourceContainerDialog_title);
            dialog.setMessage(NewWizardMessages.NewContainerWizardPage_ChooseSourceContainerDialog_description);
            dialog.addFilter(filter);
            dialog.setInput(JavaCore.create(getWorkspaceRoot()));
            // Preselects the current source root so the dialog opens on the existing choice.
            dialog.setInitialSelection(root);

            dialog.setHelpAvailable(false);

            // A chosen project maps to the root at its own folder; cancelling or any other
            // selection returns null.
            if (dialog.open() == Window.OK) {
                Object element = dialog.getFirstResult();
                if (element instanceof IJavaProject) {
                    IJavaProject jproject = (IJavaProject) element;
                    return jproject.getPackageFragmentRoot(jproject.getProject());
                }
                else if (element instanceof IPackageFragmentRoot) {
                    return (IPackageFragmentRoot) element;
                }
                return null;
            }
            return null;
        }

        /**
         * The typed root text may name a folder in any workspace project, so after JDT's checks
         * pass, a root outside the bound project becomes an error; e.g. with project A bound,
         * "B/src" is rejected.
         */
        @Override
        protected IStatus containerChanged() {
            IStatus status = super.containerChanged();
            if (status.isOK()) {
                String packageFragmentRootPath = getPackageFragmentRootText();
                IResource resource = getWorkspaceRoot().findMember(new Path(packageFragmentRootPath));
                if(jProject.equals(JavaCore.create(resource.getProject()))){
                    return status;
                }
                else{
                    return new Status(Status.ERROR,JavaCore.getPlugin().getBundle().getSymbolicName(),"Please specify a source folder in the current project.");
                }
            }
            return status;
        }

        /**
         * Turns a null or empty status message into "".
         */
        private String extractErrorMessage(IStatus status) {
            if (StringUtils.isEmpty(status.getMessage()))
                return "";
            return status.getMessage();
        }

        /**
         * Only ERROR severity counts; before any status is recorded this is false.
         */
        private boolean isError() {
            if (currentStatus == null)
                return false;
            if (currentStatus.getSeverity() == IStatus.ERROR)
                return true;
            return false;
        }
    }

    /**
     * The boolean is true when the current status is not an error; errorMsg is "" when the status
     * has no message.
     */
    public interface ValidationSpecification {
        void validationStatusChanged(boolean status, String errorMsg);
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setValidationListener(
            ValidationSpecification validationSpecification) {
        this.listener = validationSpecification;
    }


}
