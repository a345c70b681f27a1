package com.thoughtworks.twist.eclipse.ui.views;

import com.thoughtworks.twist.core.Scenarios;
import com.thoughtworks.twist.core.parser.ConceptParser;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.ui.TwistPlugin;
import com.thoughtworks.twist.eclipse.utils.FileUtils;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * This label provider shows IResources with scenario specific icons.
 * Anything it does not handle itself is delegated to the workbench label provider.
 */
public final class ResourceLabelProvider extends LabelProvider implements IColorProvider, IFontProvider {
    /**
     * Created once in the constructor and consulted for every element, colour and font that this
     * provider does not handle itself.
     */
    private WorkbenchLabelProvider delegate;

    public ResourceLabelProvider() {
        this.delegate = new WorkbenchLabelProvider();
    }

    public Image getImage(Object element) {
        if (element instanceof IProject) {
            return TwistPlugin.getDefault().getTwistImageRegistry().get("project_icon");
        }
        // The extension test here ignores case, while getText checks the exact suffix ".scn", so
        // "Login.SCN" gets a scenario icon but the delegate's text.
        if (element instanceof IFile && "scn".equalsIgnoreCase(((IFile) element).getFileExtension())) {
            TwistCorePlugin twistCorePlugin = TwistCorePlugin.getDefault();
            // Whether a scenario is manual is looked up through the Twist workspace each time the
            // icon is requested.
            if (twistCorePlugin.getTwistWorkspace().getScenario((IFile) element).isManual()) {
                return TwistPlugin.getDefault().getTwistImageRegistry().get("manual_scenario_icon");
            } else {
                return TwistPlugin.getDefault().getTwistImageRegistry().get("scenario_icon");
            }
        }
        return delegate.getImage(element);
    }

    public String getText(Object element) {
        if (element instanceof IFolder) {
            // A folder is labelled with whatever the delegate shows for its parent, so a folder
            // directly under a project shows the project's label.
            return delegate.getText(((IFolder) element).getParent());
        }
        if (element instanceof IFile && ((IFile) element).getName().endsWith(".scn")) {
            return Scenarios.stripExtension((((IFile) element).getName()));
        }
        if (element instanceof IFile && ((IFile) element).getName().endsWith(".cpt")) {
            try {
                // A concept file that no longer exists gets an empty label and is not parsed.
                if (!((IFile) element).exists()) {
                    return "";
                }
                return getConceptNameFromConceptFile((IFile) element);
            } catch (IOException e) {
                // After a read failure, the trace is printed and control falls through to the
                // delegate, so the file's own name is shown instead of the concept name.
                e.printStackTrace();
            }
        }
        return delegate.getText(element);
    }

    private String getConceptNameFromConceptFile(IFile element) throws IOException {
        File conceptFile = FileUtils.asFile(element);
        // The label is the concept text stored in the file's metadata, read through a parser
        // chosen for that file, not the file name.
        return ConceptParser.ConceptParserFactory.getConceptParserFor(conceptFile).conceptInMetadata().text();
    }

    public Color getBackground(Object element) {
        return delegate.getBackground(element);
    }

    public Color getForeground(Object element) {
        return delegate.getForeground(element);

    }

    public Font getFont(Object element) {
        return delegate.getFont(element);
    }

}
