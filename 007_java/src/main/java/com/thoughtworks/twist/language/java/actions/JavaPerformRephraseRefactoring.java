/*
 * Turns a rephrased workflow step into one undoable Eclipse refactoring. rephrase and
 * rephraseConcept gather two kinds of edit into a single CompositeChange: the scenario text edits,
 * and a JDT ChangeSignatureProcessor change that renames the bound Java method and updates its
 * parameters. commitRefactoringChanges then performs that composite. The participant's static
 * replace strategy is switched to NO_OP before the Java change is built. It is put back to
 * SEARCH_AND_REPLACE after the commit, or when building the Java change throws. CoreExceptions end
 * in an error dialog, while RuntimeExceptions propagate to the caller.
 */
package com.thoughtworks.twist.language.java.actions;

import com.thoughtworks.twist.core.exception.ElementResolutionException;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.parser.CommentParser;
import com.thoughtworks.twist.core.refactoring.ParameterInformation;
import com.thoughtworks.twist.core.refactoring.ParameterInfos;
import com.thoughtworks.twist.core.refactoring.RephrasedSentence;
import com.thoughtworks.twist.core.reference.ElementResolver;
import com.thoughtworks.twist.core.reference.Reference;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.DefaultParameterInfos;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RephraseResult;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.TwistChangeMethodSignatureParticipant;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.TwistQueryParticipant;
import com.thoughtworks.twist.eclipse.core.utils.Resources;
import com.thoughtworks.twist.eclipse.utils.ShellConfigurer;
import com.thoughtworks.twist.language.java.EclipseJDTElementResolver;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.corext.refactoring.ParameterInfo;
import org.eclipse.jdt.internal.corext.refactoring.structure.ChangeSignatureProcessor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.PerformChangeOperation;
import org.eclipse.ltk.core.refactoring.RefactoringCore;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.ProcessorBasedRefactoring;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Shell;

public class JavaPerformRephraseRefactoring {

    /**
     * Callback run once the change has been committed (or has failed), used to restore global
     * state that was changed for the refactoring.
     */
    public interface CleanUpJob {
        public void clean();
    }

    public static final String RENAME_REFACTORING_TITLE = "Rename Refactoring";
    /**
     * Resolves References to JDT elements and finds existing methods by name and parameter count;
     * the four-argument constructor obtains it by casting a plain ElementResolver.
     */
    private final EclipseJDTElementResolver resolver;
    private RuntimeLanguage runtime;
    /**
     * Dialog shown on the next error; when null, a new MessageDialog is built from that error's
     * title and text, and it is set back to null after every showing.
     */
    private Dialog errorDialog;
    private RephraseResult rephraseResult;
    private final IProject project;
    /**
     * The step reference being rephrased: scenario matches are compared to it with equals, and it
     * resolves to the Java element whose signature changes.
     */
    private final Reference referenceElement;

    /**
     * Passes no dialog, so every error gets a freshly built MessageDialog.
     */
    public JavaPerformRephraseRefactoring(IProject project, Reference referenceElement, ElementResolver elementResolver, RephraseResult rephraseResult) {
        this(project, referenceElement, (EclipseJDTElementResolver) elementResolver, null, rephraseResult);
    }

    public JavaPerformRephraseRefactoring(IProject project, Reference referenceElement, EclipseJDTElementResolver resolver, Dialog dialog, RephraseResult rephraseResult) {
        this.project = project;
        this.referenceElement = referenceElement;
        this.rephraseResult = rephraseResult;
        this.resolver = resolver;
        this.errorDialog = dialog;
        // In this class the runtime language is used only by camelCasedName, to turn the new
        // sentence into a class or method name.
        runtime = new RuntimeLanguage(TwistCorePlugin.getDefault().languageFor(project), resolver, null, null);
    }

    public void rephrase() {
        final String stepToRephrase = rephraseResult.oldSentence;
        try {
            // The composite is performed only in commitRefactoringChanges, so a RuntimeException
            // from rephraseInCode skips the commit entirely.
            final CompositeChange compositeChange = new CompositeChange("Rephrase refactoring");
            replaceInScenarios(stepToRephrase, rephraseResult.parameters, compositeChange, project);
            // Scenario text is already handled above, so the signature participant is set to NO_OP
            // to keep the Java change from rewriting scenarios a second time; the static strategy
            // stays NO_OP until the clean-up job restores it after the commit, or until a failing
            // code step restores it.
            TwistChangeMethodSignatureParticipant.setReplaceStrategy(TwistChangeMethodSignatureParticipant.NO_OP);
            try {
                rephraseInCode(rephraseResult.parameters, compositeChange);
            } catch (RuntimeException e) {
                TwistChangeMethodSignatureParticipant.setReplaceStrategy(TwistChangeMethodSignatureParticipant.SEARCH_AND_REPLACE);
                // Rethrown after restoring, so the caller sees the original RuntimeException; the
                // CoreException catch below does not handle it.
                throw e;
            }
            commitRefactoringChanges(compositeChange,
                            new CleanUpJob() {
                                public void clean() {
                                    TwistChangeMethodSignatureParticipant
                                                    .setReplaceStrategy(TwistChangeMethodSignatureParticipant.SEARCH_AND_REPLACE);

                                }
                            });
        } catch (CoreException e) {
            // Only CoreExceptions, such as one from the scenario search or the commit, reach this
            // dialog; the old sentence is quoted in the message.
            showErrorDialog("Rephrase", new StringBuilder(" Rephrase failed for step '").append(stepToRephrase).append("'").toString());
        }
    }

    /**
     * Runs the same steps as rephrase, with the same strategy switching and the same error dialog.
     */
    public void rephraseConcept() {
        final String stepToRephrase = rephraseResult.oldSentence;
        try {
            final CompositeChange compositeChange = new CompositeChange("Rephrase refactoring");
            replaceInScenarios(stepToRephrase, rephraseResult.parameters, compositeChange, project);
            TwistChangeMethodSignatureParticipant.setReplaceStrategy(TwistChangeMethodSignatureParticipant.NO_OP);
            try {
                rephraseInCode(rephraseResult.parameters, compositeChange);
            } catch (RuntimeException e) {
                TwistChangeMethodSignatureParticipant.setReplaceStrategy(TwistChangeMethodSignatureParticipant.SEARCH_AND_REPLACE);
                throw e;
            }
            commitRefactoringChanges(compositeChange,
                            new CleanUpJob() {
                                public void clean() {
                                    TwistChangeMethodSignatureParticipant
                                                    .setReplaceStrategy(TwistChangeMethodSignatureParticipant.SEARCH_AND_REPLACE);

                                }
                            });
        } catch (CoreException e) {
            showErrorDialog("Rephrase", new StringBuilder(" Rephrase failed for step '").append(stepToRephrase).append("'").toString());
        }
    }

    /**
     * Builds the Java side of the rephrase. If the reference no longer validates, it returns
     * without adding anything, so only the scenario edits get committed. If another method of the
     * fixture already has the new name and the new parameter count, it shows an error and empties
     * the composite, scenario edits included, so the later commit performs an empty change.
     */
    private void rephraseInCode(RephrasedSentence parameters, CompositeChange compositeChange) {
        // The new sentence is rendered with an empty list, giving the raw text that camelCasedName
        // turns into the Java name.
        String methodName = parameters.newSentence(new ArrayList(), null);
        Reference resolveReference = referenceElement;
        try {
            resolveReference.validate(resolver);
        } catch (RuntimeException e) {
            return;
        }
        IJavaElement element = getJavaElement(resolveReference);
        // The element's parent is taken as the fixture type in which name clashes are looked for.
        IType clazz = (IType) element.getParent();
        if (isMethodAlreadyExistInFixture(clazz, camelCasedName(element, methodName), parameters.newParameterCount(), element)) {
            showErrorDialog("Rephrase", new StringBuilder(" Rephrase failed as step '").append(methodName).append("' already exist in fixture '").append(
                            clazz.getFullyQualifiedName()).append("'").toString());
            compositeChange.clear();
            return;
        }
        performRefactoring(element, methodName, parameters, compositeChange);
    }

    /**
     * A clash needs a method, found by exact-case name and the new parameter count, that is not
     * the element itself; renaming a method to its current name with the same count therefore
     * passes.
     */
    private boolean isMethodAlreadyExistInFixture(IType clazz, String methodName, int numOfParameters, IJavaElement element) {
        IMethod resolvedMethod = resolveMethod(clazz, methodName, numOfParameters, false);
        if (resolvedMethod != null && !resolvedMethod.equals(element)) {
            return true;
        }
        return false;
    }

    /**
     * The dialog is dropped after opening so the next error builds one with its own title and
     * message.
     */
    private void showErrorDialog(String title, String msg) {
        getErrorDialog(title, msg).open();
        errorDialog = null;
    }

    /**
     * A dialog given to the constructor is returned as it is, so it is shown in place of one built
     * from this title and message.
     */
    private Dialog getErrorDialog(String title, String message) {
        if (errorDialog == null) {
            Shell shellForMsgDialog = new Shell(67696);
            shellForMsgDialog.setLayout(new GridLayout(1, false));
            new ShellConfigurer(shellForMsgDialog, "RENAME_DIALOG").configureShell(400, 200);
            // Index 0 makes the only button, OK, the default.
            int OK_BUTTON = 0;
            MessageDialog dialog = new MessageDialog(shellForMsgDialog, title, null, message, MessageDialog.ERROR, new String[]{ IDialogConstants.OK_LABEL }, OK_BUTTON);
            errorDialog = dialog;
        }
        return errorDialog;
    }

    /**
     * An ElementResolutionException is read as no such method and gives null, which
     * isMethodAlreadyExistInFixture treats as no clash.
     */
    private IMethod resolveMethod(IType clazz, String methodName, int numberOfParameters, boolean shouldIgnoreCase) {
        IMethod method = null;
        try {
            method = resolver.resolveMethod(clazz, methodName, numberOfParameters, shouldIgnoreCase);
        } catch (ElementResolutionException e) {
            method = null;
        }
        return method;
    }

    /**
     * Type elements are named through toClassName after the sentence is run through CommentParser;
     * methods and every other element kind go through toMethodName.
     */
    private String camelCasedName(IJavaElement element, String name) {
        switch (element.getElementType()) {
        case IJavaElement.TYPE:
            return runtime.language().toClassName(new CommentParser().parse(name));
        case IJavaElement.METHOD:
            return runtime.language().toMethodName(name);
        default:
            return runtime.language().toMethodName(name);
        }
    }

    /**
     * The processor starts from the method's current parameters, and each ParameterInformation of
     * the rephrased sentence then updates that list through DefaultParameterInfos. Any exception,
     * checked or not, is rethrown as a RuntimeException, which rephrase catches to restore the
     * replace strategy.
     */
    private ChangeSignatureProcessor getProcessor(IMethod element, RephrasedSentence parameters) {
        ChangeSignatureProcessor processor;
        try {
            processor = new ChangeSignatureProcessor(element);
            List<ParameterInfo> parameterInfos = processor.getParameterInfos();
            List<ParameterInformation> infos = parameters.parameterInfos();
            ParameterInfos defaultParameterInfos = new DefaultParameterInfos(parameterInfos);
            handleParameters(infos, defaultParameterInfos);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return processor;
    }

    private void handleParameters(List<ParameterInformation> infos, ParameterInfos defaultParameterInfos) {
        for (ParameterInformation parameterInformation : infos) {
            parameterInformation.updateParameterInfo(defaultParameterInfos);
        }
    }

    private IJavaElement getJavaElement(Reference reference) {
        return (IJavaElement) reference.resolve(resolver);
    }

    private void performRefactoring(IJavaElement element, String newWorkflowStep, RephrasedSentence parameters, CompositeChange compositeChange) {
        ChangeSignatureProcessor rephraseProcessor = getProcessor((IMethod) element, parameters);
        // The Java name is derived from the new sentence in the same way as in the clash check, so
        // the checked name and the applied name agree.
        rephraseProcessor.setNewMethodName(camelCasedName(element, newWorkflowStep));
        ProcessorBasedRefactoring refactoring = new ProcessorBasedRefactoring(rephraseProcessor);
        // A monitor whose done() refreshes open scenario editors; it is passed to both the
        // condition check and the change creation.
        final NullProgressMonitor nullProgressMonitor = new NullProgressMonitor() {
            public void done() {
                Resources.refreshScenarioEditors();
            }
        };
        RefactoringStatus checkAllConditions;
        try {
            checkAllConditions = refactoring.checkAllConditions(nullProgressMonitor);
            // Only a fatal status stops the rephrase, and warnings or errors below fatal still let
            // the change be created. The thrown message is the first entry at the status's highest
            // severity.
            if (checkAllConditions.hasFatalError()) {
                throw new RuntimeException(checkAllConditions.getMessageMatchingSeverity(checkAllConditions.getSeverity()));
            }
            Change change = refactoring.createChange(nullProgressMonitor);
            // The change is only collected here; it is performed later together with the scenario
            // edits.
            compositeChange.add(change);
        } catch (CoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * initializeValidationData has to run before the operation validates the composite.
     * Registering the operation with the undo manager makes the whole rephrase one undo step named
     * "Rephrase refactoring". A CoreException from running the change still reaches rephrase after
     * the finally block.
     */
    private void commitRefactoringChanges(CompositeChange compositeChange, final CleanUpJob cleanupJob) throws CoreException {
        compositeChange.initializeValidationData(new NullProgressMonitor());
        PerformChangeOperation op = new PerformChangeOperation(compositeChange);
        op.setUndoManager(RefactoringCore.getUndoManager(), "Rephrase refactoring");
        try {
            op.run(new NullProgressMonitor());
        } finally {
            // The operation reports done only to its own sub-monitors, never to the monitor it is
            // given, so the clean-up runs here, also when the change fails.
            Resources.refreshScenarioEditors();
            cleanupJob.clean();
        }
    }

    /**
     * Searches the project for scenario uses of the old step and adds their rewrites to the
     * composite; the matcher accepts only references equal to referenceElement, so only uses bound
     * to that same step are rewritten.
     */
    private void replaceInScenarios(String stepToRephrase, RephrasedSentence parameters, CompositeChange compositeChange, IProject iProject) throws CoreException {
        TwistChangeMethodSignatureParticipant methodSignatureParticipant = new TwistChangeMethodSignatureParticipant();
        TwistQueryParticipant.WorkflowStepMatcher referenceMatcher = new TwistQueryParticipant.WorkflowStepMatcher() {
            public boolean matches(Reference reference) {
                return referenceElement.equals(reference);
            }
        };
        methodSignatureParticipant.searchAndReplace(compositeChange, parameters, stepToRephrase, iProject, referenceMatcher);
    }
}
