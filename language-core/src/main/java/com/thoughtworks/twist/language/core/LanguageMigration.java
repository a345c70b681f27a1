package com.thoughtworks.twist.language.core;

import org.eclipse.core.resources.IProject;

/**
 * What a language changes in a project made by an older version, e.g. adding its classpath
 * container. Registered as a language's languageMigration.
 */
public interface LanguageMigration {

	void migrate(IProject project);
}
