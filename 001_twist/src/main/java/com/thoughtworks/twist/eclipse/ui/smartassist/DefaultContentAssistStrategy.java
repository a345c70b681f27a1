/*
 * Plain strategy that passes every request unchanged to the scenario's ordinary contentAssist, so
 * proposals go straight into the caller's action.
 */
package com.thoughtworks.twist.eclipse.ui.smartassist;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.Scenarios;
import com.thoughtworks.twist.core.assist.ContentAssistAction;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.language.core.LanguageValidationModel;

public class DefaultContentAssistStrategy implements ContentAssistStrategy {

    public void assist(Scenario fromScenario, Scenarios scenarios, int visualOffset, ContentAssistAction assistAction, LanguageValidationModel languageValidationModel, Language language) {
        // Arguments pass through in the same order, with no dictionary and no wrapping of the
        // action.
        fromScenario.contentAssist(scenarios, visualOffset, assistAction, languageValidationModel, language);
    }

}
