/*
 * An enablement strategy that turns an action on for edits within a list, in two cases. It enables
 * on a workflow step line, or on a workflow title whose reference the project's runtime language
 * cannot resolve. It runs an EditOnListDetector over the scenario line at the selection and then
 * decides from that detector's flags.
 */
package com.thoughtworks.twist.eclipse.core.editor.action;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.reference.Reference;
import com.thoughtworks.twist.eclipse.core.Loggers;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.Editor;

import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;

public final class EnableOnUnimplementedListStrategy implements EnablementStrategy {

    private static final Logger LOG = Loggers.EXECUTION_UI;

    public boolean isEnabledState(TextSelection selection, Display display, Editor editor) {
        Scenario scenario = editor.getScenario();
        int offset = selection.getOffset();
        // The selection offset is document-based, and the detector and processLine work in visual
        // offsets, so it is converted first.
        int visualOffset = scenario.toVisualOffset(offset); 
        EditOnListDetector listDetector = new EditOnListDetector(selection.getStartLine(), visualOffset, scenario);
        scenario.processLine(visualOffset, listDetector);
        if (!listDetector.canPerform()) {
            return false;
        }
        // The title check comes before the step check, so an edit found on a title never falls
        // through to the step test.
        if (listDetector.isEditOnWorkflowTitle()) {
            return isWorkflowUnimplemented(selection, editor, scenario);
        }
        if (listDetector.isEditOnWorkflowStep()) {
            return true;
        }
        // Inside a list but on neither a title nor a step line means disabled.
        return false;
    }
    
    /**
     * True when the reference cannot be resolved.
     */
    private boolean isWorkflowUnimplemented(TextSelection selection, Editor editor, Scenario scenario) {
        RuntimeLanguage<?> runtime = TwistCorePlugin.getDefault().runtimeLanguageFor(editor.getProject());
        Reference reference = scenario.referenceAt(selection.getOffset(), runtime);
        return !canResolve(runtime, reference);
    }

    /**
     * Any RuntimeException from resolveReference counts as unresolved. It is only logged at trace
     * level, so failures stay out of normal logs.
     */
    private boolean canResolve(RuntimeLanguage runtime, Reference reference) {
        try {
            runtime.resolveReference(reference);
            return true;
        } catch (RuntimeException e) {
            LOG.trace("Could not resolve reference", e);
            return false;
        }
    }
}
