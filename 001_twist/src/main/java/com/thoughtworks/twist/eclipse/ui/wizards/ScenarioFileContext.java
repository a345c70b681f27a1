package com.thoughtworks.twist.eclipse.ui.wizards;

import com.thoughtworks.twist.eclipse.ui.ScenarioFileContextType;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.templates.DocumentTemplateContext;

/**
 * Context in which a scenario template is evaluated into the text of a new file; it works on an
 * empty document of its own, so evaluate gives the whole template with its variables resolved.
 */
public class ScenarioFileContext extends DocumentTemplateContext {

    public ScenarioFileContext(ScenarioFileContextType contextType) {
        // Offset 0 and length 0 on a fresh empty document: the context covers nothing, so
        // evaluation depends on no editor's text.
        super(contextType, new Document(), 0, 0);
    }
}
