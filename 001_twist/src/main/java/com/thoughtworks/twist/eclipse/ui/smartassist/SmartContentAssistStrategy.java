/*
 * Smart strategy that wraps the caller's assist action together with a dictionary and asks the
 * scenario for smart assist instead of ordinary content assist. The dictionary is fixed at
 * construction and reused for every request.
 */
package com.thoughtworks.twist.eclipse.ui.smartassist;

import com.thoughtworks.twist.core.ISmartAssistDictionary;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.Scenarios;
import com.thoughtworks.twist.core.actions.SmartAssistAction;
import com.thoughtworks.twist.core.assist.ContentAssistAction;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.language.core.LanguageValidationModel;

public class SmartContentAssistStrategy implements ContentAssistStrategy {

    private final ISmartAssistDictionary dictionary;

    public SmartContentAssistStrategy(ISmartAssistDictionary dictionary) {
        // The dictionary may be null when the creator found none, and it is stored as given.
        this.dictionary = dictionary;

    }

    public void assist(Scenario fromScenario, Scenarios scenarios, int visualOffset, ContentAssistAction assistAction, LanguageValidationModel languageValidationModel, Language language) {
        // A new wrapper is made on each call around the caller's action, while all wrappers share
        // the one dictionary.
        SmartAssistAction delegate = new SmartAssistAction(assistAction, dictionary);
        fromScenario.smartAssist(scenarios, visualOffset, delegate, languageValidationModel, language);
    }

}
