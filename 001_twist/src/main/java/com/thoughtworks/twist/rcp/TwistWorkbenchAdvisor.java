/*
 * Extends the Eclipse IDE workbench advisor so that new workbench windows open in a fixed
 * perspective, while each window keeps the stock IDE window advisor.
 */
package com.thoughtworks.twist.rcp;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.internal.ide.application.IDEWorkbenchAdvisor;
import org.eclipse.ui.internal.ide.application.IDEWorkbenchWindowAdvisor;

public class TwistWorkbenchAdvisor extends IDEWorkbenchAdvisor {
    @Override
    public String getInitialWindowPerspectiveId() {
        // This id must match a perspective that an extension registers.
        return "com.thoughtworks.twist.eclipse.ui.perspectives.TwistPerspective";
    }

    @Override
    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        // Each window gets the standard IDE window advisor, tied to this advisor instance.
        return new IDEWorkbenchWindowAdvisor(this, configurer);
    }
}
