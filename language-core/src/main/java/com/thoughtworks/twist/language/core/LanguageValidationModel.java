package com.thoughtworks.twist.language.core;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.ValidationListener;
import com.thoughtworks.twist.core.binding.CamelingUtility;
import com.thoughtworks.twist.core.exception.ElementResolutionException;
import com.thoughtworks.twist.core.execution.DefaultFixtures;
import com.thoughtworks.twist.core.execution.Fixtures;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.LanguageValidationCallback;
import com.thoughtworks.twist.core.execution.MethodReference;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.line.Sentence;
import com.thoughtworks.twist.core.line.SimpleListItem;
import com.thoughtworks.twist.core.reference.PreconditionClassReference;
import com.thoughtworks.twist.core.validation.ValidationModel;

import java.util.Collections;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.TypeNameRequestor;

/**
 * Validates a project's scenarios against its code, by the binding rules of the project's runtime
 * language: a workflow title must name a class, a step must be a method of one of the workflow's
 * fixtures and a context must name a class with its setUp or tearDown method. Created for a project
 * by the language extension and set up with init.
 */
public class LanguageValidationModel implements ValidationModel {

	/**
	 * The model of a project that does not exist: it reports no problem and knows no fixture.
	 */
	public static final LanguageValidationModel NONE = new LanguageValidationModel() {
		// Every step counts as implemented, so NONE finds no step missing.
		@Override
		public boolean isValid(ListItem listItem, Fixture fixture, RuntimeLanguage runtime) {
			return true;
		}

		@Override
		public void validateListItem(RuntimeLanguage runtime, Fixtures fixtures, SimpleListItem listItem, ValidationListener listener,
				int rowIndex, int startCharOffset) {
		}

		@Override
		public void validatePrecondition(Precondition precondition, RuntimeLanguage runtime, Fixture fixture, ValidationListener listener,
				int rowIndex, int startCharOffset) {
		}

		@Override
		public void validateWorkflowTitle(RuntimeLanguage runtime, Fixture fixture, ValidationListener listener, int rowIndex,
				int startCharOffset) {
		}

		@Override
		public boolean fixtureExists(String className) {
			// Overridden so that NONE, whose project is never set, never searches.
			return false;
		}

		@Override
		public boolean isValidTableColumn(String column) {
			// Every column is invalid under NONE.
			return false;
		}
	};

	/**
	 * Null until init; fixtureExists needs it to be set first.
	 */
	private IProject project;

	/**
	 * Both modes affect only fixtureExists; the choice lasts until the other mode is set.
	 */
	private int waitingPolicy = IJavaSearchConstants.WAIT_UNTIL_READY_TO_SEARCH;

	public void init(IProject project) {
		this.project = project;
	}

	/**
	 * Searches answer at once from what is indexed so far, e.g. while a new project is still being
	 * indexed and its first scenario opens.
	 */
	public void useImmediateSearch() {
		waitingPolicy = IJavaSearchConstants.FORCE_IMMEDIATE_SEARCH;
	}

	/**
	 * Searches wait until the index is up to date.
	 */
	public void useDefaultSearch() {
		waitingPolicy = IJavaSearchConstants.WAIT_UNTIL_READY_TO_SEARCH;
	}

	public boolean isValid(ListItem listItem, Fixture fixture, RuntimeLanguage runtime) {
		// A one-element list checks the step against this fixture alone.
		return new DefaultFixtures(Collections.singletonList(fixture)).isListItemImplemented(listItem, runtime);
	}

	/**
	 * A step whose words make no method name is invalid; one that no fixture of its workflow
	 * implements is not found.
	 */
	public void validateListItem(RuntimeLanguage runtime, Fixtures fixtures, SimpleListItem listItem, ValidationListener listener,
			int rowIndex, int startCharOffset) {
		// Checked first, so a step is reported either as invalid or as not found, never as both.
		if (!runtime.language().isValidMethodName(listItem.sentence(), LanguageValidationCallback.NONE)) {
			listener.invalidListItem(rowIndex, startCharOffset, listItem);
		} else if (!fixtures.isListItemImplemented(listItem, runtime)) {
			listener.listItemNotFound(rowIndex, startCharOffset, listItem);
		}
	}

	/**
	 * The context's words must make a class name, the class must exist and have its setUp or
	 * tearDown method, taking the context's parameters.
	 */
	public void validatePrecondition(Precondition precondition, RuntimeLanguage runtime, Fixture fixture, ValidationListener listener,
			int rowIndex, int startCharOffset) {
		Language language = runtime.language();
		// A context that makes no class name is reported once and not resolved.
		if (!language.isValidClassName(precondition.asMethodSentence(), LanguageValidationCallback.NONE)) {
			listener.invalidPrecondition(rowIndex, startCharOffset, precondition);
			return;
		}
		PreconditionClassReference preconditionClass = new PreconditionClassReference(precondition.asFixtureName(language), new String[0]);
		try {
			// Only whether the class resolves matters here; the element is not kept.
			runtime.resolveReference(preconditionClass);
		} catch (ElementResolutionException e) {
			listener.preconditionNotFound(rowIndex, startCharOffset, precondition);
			return;
		}
		// Either method suffices; the tearDown lookup runs only when setUp is missing.
		if (!hasMethod(runtime, preconditionClass, precondition, precondition.toSetupMethodName(language))
				&& !hasMethod(runtime, preconditionClass, precondition, precondition.toTearDownMethodName(language))) {
			listener.preconditionMethodsMissing(rowIndex, startCharOffset, precondition);
		}
	}

	private boolean hasMethod(RuntimeLanguage runtime, PreconditionClassReference preconditionClass, Precondition precondition, Sentence methodName) {
		Parameter[] parameters = precondition.parameters().toArray(new Parameter[0]);
		try {
			// A method that does not resolve with the context's parameters counts as absent, and
			// the exception goes no further.
			runtime.validate(new MethodReference(runtime.language().toMethodName(methodName), preconditionClass, parameters));
			return true;
		} catch (ElementResolutionException e) {
			return false;
		}
	}

	public void validateWorkflowTitle(RuntimeLanguage runtime, Fixture fixture, ValidationListener listener, int rowIndex,
			int startCharOffset) {
		// Only the title's class is checked here; its steps are validated by validateListItem.
		if (!DefaultFixtures.isImplemented(fixture, runtime)) {
			listener.unimplementedWorkflow(rowIndex, startCharOffset, fixture);
		}
	}

	/**
	 * Whether the project's sources have a class of this name, simple or fully qualified.
	 */
	public boolean fixtureExists(String className) {
		int lastDot = className.lastIndexOf('.');
		// "com.acme.LoginWorkflow" gives package "com.acme" and name "LoginWorkflow". A name
		// without a dot has lastDot -1, so the package is null and any package matches.
		char[] packageName = lastDot < 0 ? null : className.substring(0, lastDot).toCharArray();
		char[] simpleName = className.substring(lastDot + 1).toCharArray();
		IJavaSearchScope scope = SearchEngine.createJavaSearchScope(new IJavaElement[] { JavaCore.create(project) },
				IJavaSearchScope.SOURCES);
		// A one-element array so that the anonymous requestor can set it.
		final boolean[] found = { false };
		try {
			// Both package and name must match exactly, case included.
			new SearchEngine().searchAllTypeNames(packageName, SearchPattern.R_EXACT_MATCH | SearchPattern.R_CASE_SENSITIVE, simpleName,
					SearchPattern.R_EXACT_MATCH | SearchPattern.R_CASE_SENSITIVE, IJavaSearchConstants.CLASS, scope, new TypeNameRequestor() {
						@Override
						public void acceptType(int modifiers, char[] packageName, char[] simpleTypeName, char[][] enclosingTypeNames,
								String path) {
							found[0] = true;
						}
					}, waitingPolicy, null);
		} catch (JavaModelException e) {
			// Rethrown unchecked, so a failed search is not mistaken for a missing class.
			throw new RuntimeException(e);
		}
		return found[0];
	}

	/**
	 * Whether a table column can bind to code: its words, without the "?" of an assertion column,
	 * must make a member name, that is have a letter or digit and not start with a digit.
	 */
	public boolean isValidTableColumn(String column) {
		// Only one trailing "?" is removed; a column of just "?" leaves no words.
		String words = column.endsWith("?") ? column.substring(0, column.length() - 1) : column;
		String memberName = CamelingUtility.camelCase(words);
		// The empty check comes first, so charAt(0) is never called on an empty name.
		return memberName.length() > 0 && !Character.isDigit(memberName.charAt(0));
	}
}
