/*
 * Renames the pre and post methods of a context's implementing class to setUp and tearDown through
 * Eclipse's Java change-signature refactoring. convert derives the class name from the
 * precondition with UpperCamelCaseOperation and then tries the pre rename and the post rename one
 * after the other. Each attempt checks that the class resolves, resolves the method from its name,
 * the class and the precondition's parameters, checks the refactoring's conditions, and then
 * creates and performs the change. An ElementResolutionException skips only that one rename, while
 * a fatal refactoring status or a CoreException propagates to the caller.
 */
package com.thoughtworks.twist.eclipse.migration.versions._4631;

import com.thoughtworks.twist.core.exception.ElementResolutionException;
import com.thoughtworks.twist.core.execution.MethodReference;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.execution.java.UpperCamelCaseOperation;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.fragments.StaticParameter;
import com.thoughtworks.twist.core.reference.ClassReference;
import com.thoughtworks.twist.core.reference.SimpleNameClassReference;
import com.thoughtworks.twist.eclipse.migration.utils.Logger;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.corext.refactoring.structure.ChangeSignatureProcessor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.ProcessorBasedRefactoring;

public class PreconditionMethodNameConverter {
    private final RuntimeLanguage runtime;
    private Logger LOG = Logger.LOG;

    public PreconditionMethodNameConverter(RuntimeLanguage runtime) {
        this.runtime = runtime;
    }

    /**
     * For a derived class name X, the methods looked up are preX and postX; the post rename is
     * still attempted when the pre rename was skipped because of a resolution failure.
     */
    public void convert(Precondition precondition) throws CoreException {
        LOG.debug("Migrating context '" + precondition + "'");
        String preconditionClassName = precondition.transform(new UpperCamelCaseOperation());

        List<Parameter> parameters = precondition.parameters();
        migratePreMethod(preconditionClassName, parameters);
        migratePostMethod(preconditionClassName, parameters);
    }

    private void migratePreMethod(String preconditionClassName, List<Parameter> parameters) throws JavaModelException,
            CoreException {
        // The ElementResolutionException thrown by the class-existence check is swallowed, so a
        // context with no implementing class is skipped rather than treated as an error.
        try {
            String preMethodName = "pre" + preconditionClassName;
            String newPreMethodName = "setUp";
            changeMethodSignature(preconditionClassName, preMethodName, newPreMethodName, parameters);
        } catch (ElementResolutionException e) {
        }
    }

    private void migratePostMethod(String preconditionClassName, List<Parameter> parameters) throws JavaModelException,
            CoreException {
        try {
            String postMethodName = "post" + preconditionClassName;
            String newPostMethodName = "tearDown";
            changeMethodSignature(preconditionClassName, postMethodName, newPostMethodName, parameters);
        } catch (ElementResolutionException e) {
        }
    }

    private void changeMethodSignature(String preconditionClassName, String preMethodName, String newPreMethodName,
            List<Parameter> parameters) throws JavaModelException, CoreException {
        // Runs first, so that a missing class produces the exception the callers swallow before
        // any method resolution is attempted.
        checkPreconditionClassExists(preconditionClassName);
        ChangeSignatureProcessor methodProcessor = constructChangeSignatureProcessor(preconditionClassName, preMethodName,
                parameters);
        methodProcessor.setNewMethodName(newPreMethodName);
        performProcessorBasedRefactoring(preconditionClassName, methodProcessor);
    }

    private void checkPreconditionClassExists(String preconditionClassName) {
        IType preConditionClass = getPreConditionClass(preconditionClassName);
        // The warning is logged before throwing because the callers discard the exception; it is
        // the only trace that the context was skipped.
        if (!preConditionClass.exists()) {
            LOG.warn("Could not find an implementation of context " + preconditionClassName);
            throw new ElementResolutionException("class", preconditionClassName);
        }
    }

    private ChangeSignatureProcessor constructChangeSignatureProcessor(String preconditionClassName, String preMethodName,
            List<Parameter> parameters) throws JavaModelException {
        SimpleNameClassReference classReference = new SimpleNameClassReference(preconditionClassName);
        // Every parameter must be a StaticParameter at runtime, because storing any other type
        // into this array throws ArrayStoreException.
        StaticParameter[] paramterArray = parameters.toArray(new StaticParameter[0]);
        MethodReference methodReference = new MethodReference(preMethodName, classReference, paramterArray);
        // The result is cast to IMethod, so the runtime must return a JDT method handle for a
        // MethodReference.
        IMethod method = (IMethod) runtime.resolveReference(methodReference);
        // Only the method name is changed afterwards; the parameters stay as the processor read
        // them from the method.
        ChangeSignatureProcessor methodProcessor = new ChangeSignatureProcessor(method);
        return methodProcessor;
    }

    private void performProcessorBasedRefactoring(String preconditionClassName, ChangeSignatureProcessor methodProcessor)
            throws CoreException {
        ProcessorBasedRefactoring refactoring = new ProcessorBasedRefactoring(methodProcessor);
        // Every condition is checked before the change is built; only a fatal status stops the
        // rename, so warnings and non-fatal errors let it go ahead.
        checkForErrorsBeforeRefactoring(preconditionClassName, refactoring, new NullProgressMonitor());
        Change change = refactoring.createChange(new NullProgressMonitor());
        // Follows the LTK order for a change: create it, initialize its validation data, then
        // perform it; each NullProgressMonitor discards progress and never requests cancellation.
        change.initializeValidationData(new NullProgressMonitor());
        change.perform(new NullProgressMonitor());
    }

    private void checkForErrorsBeforeRefactoring(String preconditionClassName, ProcessorBasedRefactoring refactoring,
            NullProgressMonitor nullProgressMonitor) throws CoreException {
        RefactoringStatus refactoringStatus = refactoring.checkAllConditions(nullProgressMonitor);
        if (refactoringStatus.hasFatalError()) {
            // The message carries the text of a status entry at the status's highest severity.
            throw new RuntimeException("Error refactoring pre" + preconditionClassName + ": "
                    + refactoringStatus.getMessageMatchingSeverity(refactoringStatus.getSeverity()));
        }
    }

    private IType getPreConditionClass(String preconditionClassName) {
        ClassReference preconditionClassReference = new ClassReference(preconditionClassName);
        IType preConditionClass = (IType) runtime.resolveReference(preconditionClassReference);
        return preConditionClass;
    }

}
