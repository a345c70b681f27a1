/*
 * Defines the template context type for scenario files. It registers the standard Eclipse global
 * template variables plus a "file" variable. FileResolver resolves that variable by reading the
 * file name held by the context type of a ScenarioFileContext, and any other context yields null.
 * Each instance carries one file name that is fixed at construction.
 */
package com.thoughtworks.twist.eclipse.ui;

import com.thoughtworks.twist.eclipse.ui.wizards.ScenarioFileContext;

import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateVariableResolver;

public class ScenarioFileContextType extends TemplateContextType {
    public static final String SCENARIO_FILE_CONTEXT_TYPE =
        "com.thoughtworks.twist.ui.templateContextType.scenarioFile";
    private final String fileName;

    /**
     * Resolves the "file" template variable from the owning context type rather than from the
     * context itself.
     */
    protected static class FileResolver extends TemplateVariableResolver {
        public FileResolver() {
            super("file", "Filename of the current file");
        }

        /**
         * The cast assumes a ScenarioFileContext always carries a ScenarioFileContextType; any
         * other type would throw ClassCastException.
         */
        protected String resolve(TemplateContext context) {
            if (context instanceof ScenarioFileContext) {
                ScenarioFileContext scenarioFile = (ScenarioFileContext) context;
                return ((ScenarioFileContextType) scenarioFile.getContextType())
                    .getFileName();
            } else {
                return null;
            }
        }

        /**
         * A value counts as unambiguous exactly when resolve returns non-null, so only
         * ScenarioFileContext instances qualify.
         */
        protected boolean isUnambiguous(TemplateContext context) {
            if (resolve(context) != null) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Used where no file is known; the resolver then returns the empty name, not null.
     */
    public ScenarioFileContextType() {
        this("");
    }

    public ScenarioFileContextType(String fileName) {
        this.fileName = fileName;
        // The fixed id lets registry lookups by SCENARIO_FILE_CONTEXT_TYPE find this type.
        setId(SCENARIO_FILE_CONTEXT_TYPE);
        addGlobalResolvers();
    }

    private void addGlobalResolvers() {
        addResolver(new GlobalTemplateVariables.Cursor());
        addResolver(new GlobalTemplateVariables.WordSelection());
        addResolver(new GlobalTemplateVariables.LineSelection());
        addResolver(new GlobalTemplateVariables.Date());
        addResolver(new GlobalTemplateVariables.Year());
        addResolver(new GlobalTemplateVariables.Time());
        addResolver(new GlobalTemplateVariables.User());
        // Added last, alongside the global variables, so templates in this context can use the
        // file variable.
        addResolver(new FileResolver());
    }

    public String getFileName() {
        return fileName;
    }
}
