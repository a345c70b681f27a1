/*
 * Decides whether a parameter mismatch found during validation is reported: CONCEPT_STRATEGY drops
 * it, while SCENARIO_STRATEGY passes it unchanged to the listener. WrappedEclipseValidationModel
 * is given one of these to filter its invalidParameter callbacks.
 */
package com.thoughtworks.twist.eclipse.core.editor.problems;

import com.thoughtworks.twist.core.ValidationListener;
import com.thoughtworks.twist.core.fragments.Parameter;

public class ParameterMatchingStrategy {

    public interface NonMatchingParametersStrategy {

        void invalidParameter(ValidationListener listener, int rowIndex, int startCharOffset, Parameter parameer);

    }

    public final static NonMatchingParametersStrategy CONCEPT_STRATEGY = new NonMatchingParametersStrategy() {
        public void invalidParameter(ValidationListener listener, int rowIndex, int startCharOffset, Parameter parameer) {
            // Ignore if parameters don't match
        }
    };

    public final static NonMatchingParametersStrategy SCENARIO_STRATEGY = new NonMatchingParametersStrategy() {
        public void invalidParameter(ValidationListener listener, int rowIndex, int startCharOffset, Parameter parameer) {
            listener.invalidParameter(rowIndex, startCharOffset, parameer);
        }
    };
}
