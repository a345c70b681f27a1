/*
 * Works out typed parameters for a workflow step extracted into a new method, and builds the
 * method body. The constructor collects the step's parameter values, then resolves each one. It
 * takes the type from the first method reference with a matching parameter, or guesses the type
 * from the value when none matches. Names are then rewritten as the lowercased simple type name
 * plus a 1-based position. methodBody emits one call per reference, with parameters replaced by
 * these declarations.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.MethodReference;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.line.SimpleListItem;
import com.thoughtworks.twist.core.reference.ClassReference;
import com.thoughtworks.twist.core.reference.ElementResolver;
import com.thoughtworks.twist.core.resolver.ParameterDeclaration;
import com.thoughtworks.twist.core.resolver.ParameterGuessor;
import com.thoughtworks.twist.core.utils.CollectionsUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.core.IJavaElement;

class ParameterRefactoringHelper {
    private final MethodReference[] references;
    private final List<String> parametersInExtractedWorkflowStep;
    private ParameterDeclaration[] resolvedParams;
    private final Language language;
    private final ElementResolver resolver;


    public ParameterRefactoringHelper(String workflowStep, Language language, Collection<MethodReference> methodReferences, ElementResolver<IJavaElement> resolver) {
        this.language = language;
        // Holds the parameter values, not their names; resolvedParams uses the same indexes.
        this.parametersInExtractedWorkflowStep = Arrays.asList(deriveMethodParameters(workflowStep));
        references = methodReferences.toArray(new MethodReference[0]);
        resolvedParams = new ParameterDeclaration[parametersInExtractedWorkflowStep.size()];
        this.resolver = resolver;

        resolveNewWorkflowStepParameters();
    }

    final void resolveNewWorkflowStepParameters() {
        for (int i = 0; i < parametersInExtractedWorkflowStep.size(); i++) {
            String parameterValue = parametersInExtractedWorkflowStep.get(i);

            for (MethodReference reference : references) {
                // References are checked in order, and the first match decides the type.
                if (reference.hasMatchingParameter(parameterValue)) {
                    resolvedParams[i] = reference.getParameterType(parameterValue, language, resolver);
                    break;
                }
            }

            if (resolvedParams[i] == null) {
                // Java type guessing is used for every language when no reference supplies the
                // type. Only the first guessed declaration is kept.
                List<ParameterDeclaration> guessedParams = ParameterGuessor.java().resolveParameterTypes(Collections.singletonList(parameterValue));
                resolvedParams[i] = guessedParams.get(0);
            }
        }

        // Runs after every slot is filled, because it reads fieldType from each one.
        fixParameterNameSuffixes();
    }

    private void fixParameterNameSuffixes() {
        for (int i = 0; i < resolvedParams.length; i++) {
            String resolvedParam = resolvedParams[i].fieldType();
            String simpleTypeName = simpleName(resolvedParam);
            // Drops the resolved name, so names depend only on type and position. With a simple
            // type name of String at index 1, this gives String string2.
            resolvedParams[i] = new ParameterDeclaration(simpleTypeName, simpleTypeName.toLowerCase() + (i + 1));
        }
    }

    private String simpleName(String resolvedParam) {
        return new ClassReference(resolvedParam).toSimpleName();
    }

    List<ParameterDeclaration> getParameters() {
        return Arrays.asList(resolvedParams);
    }

    String methodBody() {

        StringBuilder methodBody = new StringBuilder();

        // Returns the empty string when there are no references, which also avoids the substring
        // below on an empty builder.
        if (references == null || references.length == 0) return methodBody.toString();

        for (MethodReference reference : references) {
            String methodCallLine = reference.asACallReplacingParameters(parametersInExtractedWorkflowStep, resolvedParams, resolver, language);
            methodBody.append(methodCallLine);
            methodBody.append(PushToImplementationRefactoring.NEW_LINE);
        }
        String toReturn = methodBody.toString();
        // Removes the separator added after the last call, so lines are joined without a trailing
        // NEW_LINE.
        return toReturn.substring(0, toReturn.length() - PushToImplementationRefactoring.NEW_LINE.length());
    }

    private String[] deriveMethodParameters(String workflowStep) {
        List<Parameter> parametersInWorkflowStep = new SimpleListItem(workflowStep).parameters();
        return CollectionsUtils.map(parametersInWorkflowStep, new CollectionsUtils.Transformer<Parameter, String>() {
            public String transform(Parameter t) {
                return t.value();
            }
        }).toArray(new String[0]);
    }
}
