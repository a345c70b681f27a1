/*
 * Adds a find-references action to the scenario editor. The base action looks at the element under
 * the cursor and sends it to the LineAction returned by navigateToAction. That action picks a
 * search by kind of element. Class references and implemented methods resolve to Java elements and
 * go to the JDT reference search. Unimplemented methods and concepts go to a background text
 * search.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.MethodReference;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.LineAction;
import com.thoughtworks.twist.core.reference.Reference;
import com.thoughtworks.twist.core.search.StepValidator;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.ui.editor.actions.FindLanguageReferencesAction;

import java.util.ResourceBundle;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.ui.actions.FindReferencesAction;
import org.eclipse.ui.texteditor.ITextEditor;

public class FindStepReferencesAction extends FindLanguageReferencesAction {
    public FindStepReferencesAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
        super(bundle, prefix, editor);
    }

    /**
     * Uses the outer action's editor and resolver, so it only works as an inner instance created
     * by navigateToAction.
     */
    private class FindUsageAction implements LineAction {

        public void forClass(Reference element) {
            run(element.resolve(FindStepReferencesAction.this.resolver));
        }

        public void forMethod(MethodReference element) {
            // An unimplemented step has no Java element to resolve, so it is searched by name, and
            // the StepValidator filters the hits.
            if (element.isNotImplemented()) {
                createFindAction().run(element.getName(), new StepValidator(element, language(FindStepReferencesAction.this.editor)));
            } else {
                run(element.resolve(FindStepReferencesAction.this.resolver));
            }
        }

        private FindUnimplementedStepUsageAction createFindAction() {
            return new FindUnimplementedStepUsageAction(language(FindStepReferencesAction.this.editor), FindStepReferencesAction.this.editor.getProject());
        }

        private void run(Object element) {
            // The resolved object is cast to IJavaElement, so the resolver must return a JDT
            // element for classes and implemented methods.
            new FindReferencesAction(FindStepReferencesAction.this.editor.getSite()).run((IJavaElement) element);
        }

        public void forConcept(ExtractedListItem extractedListItem) {
            // Concept hits are searched by the concept's method name in the editor project's
            // language and filtered by a ConceptValidator.
            FindUnimplementedStepUsageAction.findConceptReference(FindStepReferencesAction.this.editor.getProject(), language(FindStepReferencesAction.this.editor), extractedListItem);
        }
    }


    private Language language(Editor editor) {
        return TwistCorePlugin.getDefault().languageFor(editor.getProject());
    }

    @Override
    protected LineAction navigateToAction() {
        // A new, stateless dispatcher is created on every call.
        return new FindUsageAction();
    }
}
