/*
 * Defines the one hook through which a scenario is asked to fill a content assist action. Callers
 * can swap how proposals are produced without changing their own code.
 */
package com.thoughtworks.twist.eclipse.ui.smartassist;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.Scenarios;
import com.thoughtworks.twist.core.assist.ContentAssistAction;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.language.core.LanguageValidationModel;

public interface ContentAssistStrategy {

    void assist(Scenario fromScenario, Scenarios scenarios, int visualOffset, ContentAssistAction assistAction, LanguageValidationModel languageValidationModel, Language language);

}
