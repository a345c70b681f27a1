/*
 * Keeps Twist scenario text in step with a JDT introduce-parameter refactoring. Once
 * addToRefactoringUndoManager registers it on the refactoring undo manager, it sees each change
 * before that change runs. For an introduce-parameter change, it reads the target method and the
 * new parameter list from the descriptor's argument map. It then appends its own change to the
 * composite. newName turns that list into a rephrase request, unless a phrase was already set on
 * the plug-in.
 */
package com.thoughtworks.twist.eclipse.core;

import com.thoughtworks.twist.core.refactoring.ParametersForRephraseFromCode;
import com.thoughtworks.twist.core.refactoring.RephrasedSentence;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RefactoringException;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.TwistChangeMethodSignatureParticipant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.refactoring.descriptors.IntroduceParameterDescriptor;
import org.eclipse.jdt.core.refactoring.descriptors.JavaRefactoringContribution;
import org.eclipse.jdt.core.refactoring.descriptors.JavaRefactoringDescriptor;
import org.eclipse.jdt.internal.corext.refactoring.JavaRefactoringArguments;
import org.eclipse.jdt.internal.corext.refactoring.JavaRefactoringDescriptorUtil;
import org.eclipse.jdt.internal.corext.refactoring.ParameterInfo;
import org.eclipse.jdt.internal.corext.refactoring.structure.ChangeSignatureProcessor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.IUndoManager;
import org.eclipse.ltk.core.refactoring.IUndoManagerListener;
import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.core.refactoring.RefactoringChangeDescriptor;
import org.eclipse.ltk.core.refactoring.RefactoringCore;
import org.eclipse.ltk.core.refactoring.RefactoringDescriptor;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

public final class TwistIntroduceParameterParticipant extends TwistChangeMethodSignatureParticipant {

    /**
     * Method parameters after the refactoring, as ChangeSignatureProcessor reports them; old index
     * -1 marks a newly introduced parameter. Null until an introduce-parameter change is seen.
     */
    private List<ParameterInfo> parameterInfos;

    private JavaRefactoringDescriptor changeDescriptor;

    /**
     * Changes without a descriptor, or with another refactoring id, pass through untouched. The
     * change is cast to CompositeChange, so a matching change must be one.
     */
    public void aboutToPerformChange(IUndoManager manager, Change change) {
        RefactoringChangeDescriptor descriptor = (RefactoringChangeDescriptor) change.getDescriptor();
        if (descriptor != null && isIntroduceParameter(descriptor.getRefactoringDescriptor())) {
            changeDescriptor = (JavaRefactoringDescriptor) descriptor.getRefactoringDescriptor();
            CompositeChange compositeChange = (CompositeChange) change;
            try {
                IntroduceParameterDescriptor introduceParameterDescriptor = (IntroduceParameterDescriptor) changeDescriptor;
                // Order matters: the element and parameterInfos are set before createChange, and
                // newName reads both.
                initialize(createElement(introduceParameterDescriptor));
                initializeParameterInfos(changeDescriptor);
                compositeChange.add(createChange(new NullProgressMonitor()));
            } catch (CoreException e) {
                // On failure, undo what the composite change performed up to the exception, then
                // raise a RefactoringException. An error during that undo is dropped, so the
                // original cause is the one reported.
                Change undoUntilException = compositeChange.getUndoUntilException();
                try {
                    undoUntilException.perform(new NullProgressMonitor());
                } catch (CoreException coreEx) {
                    // NOP
                }

                throw new RefactoringException("Unable to introduce a parameter in scenarios", e);
            }
        }
    }

    /**
     * Feeds the descriptor's arguments, within its project, to a fresh ChangeSignatureProcessor
     * only to read back the parameter list; its status is not examined.
     */
    private void initializeParameterInfos(JavaRefactoringDescriptor changeDescriptor) throws CoreException {
        JavaRefactoringArguments javaRefactoringArguments = new JavaRefactoringArguments(changeDescriptor.getProject(),
                getArguments(changeDescriptor));
        ChangeSignatureProcessor processor = new ChangeSignatureProcessor(javaRefactoringArguments, new RefactoringStatus());
        this.parameterInfos = processor.getParameterInfos();
    }

    private IJavaElement createElement(RefactoringDescriptor changeDescriptor) {
        String project = changeDescriptor.getProject();
        Map<String, String> arguments = getArguments(changeDescriptor);
        // The refactored method's handle is stored under the "input" argument.
        String handle = arguments.get("input");
        return JavaRefactoringDescriptorUtil.handleToElement(project, handle);
    }

    private Map<String, String> getArguments(RefactoringDescriptor changeDescriptor) {
        // An anonymous JavaRefactoringContribution serves only to call retrieveArgumentMap. Its
        // two factory methods are not used here and return null.
        Map<String, String> arguments = new JavaRefactoringContribution() {

            @Override
            public Refactoring createRefactoring(JavaRefactoringDescriptor descriptor,
                                                 RefactoringStatus status) throws CoreException {
                return null;
            }

            @Override
            public RefactoringDescriptor createDescriptor(String id,
                                                          String project,
                                                          String description,
                                                          String comment,
                                                          Map arguments,
                                                          int flags) throws IllegalArgumentException {
                return null;
            }
        }.retrieveArgumentMap(changeDescriptor);
        return arguments;
    }

    private boolean isIntroduceParameter(RefactoringDescriptor refactoringDescriptor) {
        return refactoringDescriptor.getID().equals("org.eclipse.jdt.ui.introduce.parameter");
    }

    @Override
    protected RephrasedSentence newName(RephrasedSentence newPhrase) {
        // No phrase is set, so build a request from parameterInfos: a new parameter (old index -1)
        // contributes its default value, and an existing one contributes its new name. Example:
        // adding a parameter with default "10" before existing "name" gives ["10", "name"] with
        // old indices [-1, 0].
        if (newPhrase == null) {
            List<String> parameters = new ArrayList<String>();
            List<Integer> oldIndices = new ArrayList<Integer>();
            for (ParameterInfo parameter : this.parameterInfos) {
                String value = parameter.getOldIndex() == -1 ? parameter.getDefaultValue() : parameter.getNewName();
                parameters.add(value);
                oldIndices.add(parameter.getOldIndex());
            }
            return new ParametersForRephraseFromCode(element.getElementName(), parameters, oldIndices);
        } else {
            // A phrase set on the plug-in is used once and then cleared, so the next refactoring
            // does not reuse it.
            TwistCorePlugin.getDefault().setNewPhrase(null);
            return newPhrase;
        }
    }

    /**
     * Adds a listener that forwards only aboutToPerformChange to this participant. Each call adds
     * another listener, so repeated calls handle a change repeatedly.
     */
    public void addToRefactoringUndoManager() {
        RefactoringCore.getUndoManager().addListener(new IUndoManagerListener() {

            @Override
            public void undoStackChanged(IUndoManager manager) {
            }

            @Override
            public void redoStackChanged(IUndoManager manager) {
            }

            @Override
            public void changePerformed(IUndoManager manager, Change change) {
            }

            @Override
            public void aboutToPerformChange(IUndoManager manager, Change change) {
                TwistIntroduceParameterParticipant.this.aboutToPerformChange(manager, change);
            }
        });
    }
}
