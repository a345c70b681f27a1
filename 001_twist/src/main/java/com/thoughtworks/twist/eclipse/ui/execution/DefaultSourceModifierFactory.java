/*
 * Keeps the driver field name, driver class name, project and language given at construction. Each
 * create call builds a new SourceModifier from these values, so modifiers are never shared between
 * calls.
 */
package com.thoughtworks.twist.eclipse.ui.execution;

import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.eclipse.core.code.generation.RecordingSourceModifier;
import com.thoughtworks.twist.eclipse.core.code.generation.SourceModifier;

import org.eclipse.core.resources.IProject;

public class DefaultSourceModifierFactory implements RecordingSourceModifierFactory {

    private final String driverFieldName;
    private final String driverClassName;
    private final IProject project;
    private final Language language;
    
    public DefaultSourceModifierFactory(String driverFieldName, String driverClassName, IProject project, Language language) {
	this.driverFieldName = driverFieldName;
	this.driverClassName = driverClassName;
	this.project = project;
	this.language = language;
    }

    public RecordingSourceModifier create() {
	// SourceModifier takes the class name before the field name, which is the reverse of the order
	// this constructor uses.
	return new SourceModifier(project, language, driverClassName, driverFieldName);
    }

}
