/*
 * Collects the items recorded during one recording session and, when the session completes, writes
 * them into a fixture class as a public void method. A session begins with recordingStarted, which
 * takes the method name and parameters from the scenario list item and drops earlier items. The
 * record methods then add items or replace the whole list. recordingCompleted turns the items into
 * script text through the project's language-specific ISourceModifier, replaces the method, and
 * adds a driver constructor, string constants and imports. It then imports fixtures and saves the
 * open editors. A fixture must be set, by the long constructor or by setFixture, before
 * recordingCompleted runs, because that method dereferences it at once.
 */
package com.thoughtworks.twist.eclipse.core.code.generation;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.execution.DefaultFixtures;
import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.resolver.ParameterDeclaration;
import com.thoughtworks.twist.core.utils.StringUtils;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;
import com.thoughtworks.twist.eclipse.core.utils.Resources;
import com.thoughtworks.twist.eclipse.ui.editor.quickassist.ImportFixturesForUnimplementedStepsOperation;
import com.thoughtworks.twist.language.core.FixtureSourceModifier;
import com.thoughtworks.twist.language.core.ISourceModifier;
import com.thoughtworks.twist.recorder.core.RecordedItem;
import com.thoughtworks.twist.recorder.core.RecordedItemCollection;
import com.thoughtworks.twist.recorder.core.ScriptLineModificationStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.JavaModelException;

public class SourceModifier implements RecordingSourceModifier {

	private static final long serialVersionUID = 1L;

	private final transient IProject project;
	
	private final transient Language language;

	/**
	 * Parameter names of the method being written. The same array is used to delete the old method
	 * and to create the new one, so only a method with that exact signature is replaced.
	 */
	private String[] parameters;

	/**
	 * Recorded items in the order they arrived. record(RecordedItemCollection) swaps this
	 * reference for whatever list the collection returns, so later clears act on that list.
	 */
	private List<RecordedItem> events = new ArrayList<RecordedItem>();

	/**
	 * String constants already declared in the fixture, or an empty map when the fixture is not
	 * implemented. They go to the script generator and are declared again in the fixture.
	 */
	private Map<String, String> existingConstants;

	/**
	 * Null until recordingStarted runs; getScriptLineModificationStrategy then falls back to NONE.
	 */
	private ScriptLineModificationStrategy scriptLineModificationStrategy;

	private String methodName;

	private final String defaultFieldName;

	private final String driverClassName;

	/**
	 * The scenario step being recorded. It is set by recordingStarted and passed both to the
	 * script generator and to the fixture import operation.
	 */
	private ListItem listItem;

	private RuntimeLanguage runtimeLanguage;

	private Fixture fixture;

	/**
	 * Constant extraction needs both the fixture and the runtime language, so it runs last, after
	 * both fields have been assigned.
	 */
	public SourceModifier(IProject project, String fixtureClassName, String methodName, Language language, String driverClassName, String driverFieldName, String... parameters) {
		this(project, language, driverClassName, driverFieldName);
		this.fixture = new Fixture(fixtureClassName);
		this.methodName = methodName;
		this.parameters = StringUtils.nullSafeCopy(parameters);
		this.runtimeLanguage = PluginRegistry.getWorkspace().runtimeLanguageFor(project);
		this.existingConstants = extractExistingConstants(fixture, runtimeLanguage);
	}
	
	/**
	 * Leaves fixture, methodName and parameters unset. A caller using only this constructor must
	 * call setFixture and recordingStarted before recordingCompleted.
	 */
	public SourceModifier(IProject project, Language language, String driverClassName, String driverFieldName) {
		this.project = project;
		this.language = language;
		this.driverClassName = driverClassName;
		this.defaultFieldName = driverFieldName;
		this.runtimeLanguage  = PluginRegistry.getWorkspace().runtimeLanguageFor(project);
	}

	/**
	 * Re-reads the constants each time the fixture changes, so the generator never sees constants
	 * from a previous fixture.
	 */
	public void setFixture(Fixture fixture) {
		this.fixture = fixture;
		this.existingConstants = extractExistingConstants(fixture, runtimeLanguage);
	}
	
	/**
	 * Any RuntimeException, JavaModelException or ExecutionException is logged and shown to the
	 * user and not rethrown. The caller returns normally even when nothing was written.
	 */
	public void recordingCompleted() {
		String fixtureClassName = fixture.toSimpleClassName(this.language);
		try {
			ISourceModifier languageSourceModifier = TwistCorePlugin.getDefault().sourceModifierFactoryForProject(project).sourceModifier();
			// The driver field name is passed to the generator so the generated lines refer to the
			// same field that the constructor added below assigns.
			String generatedCode = languageSourceModifier.recordingScriptGenerationStrategy().toScript(this.defaultFieldName, this.language, this.events, this.existingConstants,
					getScriptLineModificationStrategy(), listItem);
			FixtureSourceModifier fixtureModifier = languageSourceModifier.resolveFixture(fixtureClassName);
			// Adds a constructor with one parameter, typed as the driver class and named after the
			// driver field.
			fixtureModifier.addConstructor(Arrays.asList(new ParameterDeclaration[]{new ParameterDeclaration(driverClassName, defaultFieldName)}));
			fixtureModifier.addConstantDeclarationsForIdentifiers(existingConstants);
			saveRecordedMethod(fixtureModifier, generatedCode, fixtureClassName);
			// Runs after the fixture has been saved, so the import operation sees the new method.
			new ImportFixturesForUnimplementedStepsOperation("Import fixture", project, runtimeLanguage,  fixture.fixtureName(), listItem).execute(new NullProgressMonitor(), null);
			// Each recorded item's imports are added one at a time, after the fixture save; the
			// editors are saved and refreshed only at the end.
			for(RecordedItem recordedItem : events) {
				for(String classToImport : recordedItem.getImports()) {
					fixtureModifier.addImport(classToImport);
				}
			}
			Resources.saveAndRefreshEditors();
		} catch (RuntimeException e) {
			TwistCorePlugin.logError("Error while trying to inject recording script code", e);
			TwistCorePlugin.displayError("Recording", "Recording failed", "Unable to write recording script into fixture '" + fixtureClassName + "'");
		} catch (JavaModelException e) {
			TwistCorePlugin.logError("Error while trying to inject recording script code", e);
			TwistCorePlugin.displayError("Recording", "Recording failed", "Unable to write recording script into fixture '" + fixtureClassName + "'");
		} catch (ExecutionException e) {
			TwistCorePlugin.logError("Error while trying to import fixtures", e);
			TwistCorePlugin.displayError("Recording", "Recording failed", "Unable to import fixture '" + fixtureClassName + "'");
		}
	}

	/**
	 * Deleting before creating lets a step be recorded again without clashing with its earlier
	 * method. Assertion imports are worked out from the generated text before the fixture is
	 * saved.
	 */
	private void saveRecordedMethod(FixtureSourceModifier fixtureModifier, String generatedCode, String fixtureClassName) throws JavaModelException {
		fixtureModifier.deleteMethod(methodName, parameters);
		fixtureModifier.createPublicMethod(void.class.getName(), methodName, generatedCode, parameters);
		fixtureModifier.autoImportAssertions(generatedCode);
		fixtureModifier.saveFixture();
	}

	private ScriptLineModificationStrategy getScriptLineModificationStrategy() {
		return this.scriptLineModificationStrategy == null ? ScriptLineModificationStrategy.NONE : this.scriptLineModificationStrategy;
	}

	/**
	 * Abort, recording errors and bean registration are ignored, so recorded items stay until the
	 * next recordingStarted or clearRecordedSteps.
	 */
	public void abortRecording() {
	}

	public void record(RecordedItem toRecord) {
		events.add(toRecord);
	}
	
	public void record(RecordedItemCollection toRecord) {
		events = toRecord.getEvents();
	}

	/**
	 * Each session starts empty: clearRecordedSteps drops the items from the previous run after
	 * the new target method has been set.
	 */
	public void recordingStarted(ScriptLineModificationStrategy scriptLineModificationStrategy, ListItem listItem, int currentLineNumber) {
		this.scriptLineModificationStrategy = scriptLineModificationStrategy;
		this.listItem = listItem;
		methodName = listItem.toMethodNameIn(language);
		parameters = listItem.parametersAsString().toArray(new String[0]);
		clearRecordedSteps();
	}

	public void errorInRecording(ErrorInfo errorInfo) {
	}

	public void registerBean(Fixture newlyCreatedFixture) {
	}

	/**
	 * The null guard covers a null list returned by a RecordedItemCollection.
	 */
	public void clearRecordedSteps() {
		if(this.events != null) {
			this.events.clear();
		}
	}
	
	/**
	 * For an implemented fixture, resolves its source by simple class name through the project's
	 * source modifier and reads its string constant declarations. Otherwise it returns the raw
	 * empty map from commons-collections.
	 */
	private Map<String, String> extractExistingConstants(Fixture fixture, RuntimeLanguage runtime) {
		if (DefaultFixtures.isImplemented(fixture, runtime)) {
			return (TwistCorePlugin.getDefault().sourceModifierFactoryForProject(project).sourceModifier()).resolveFixture(fixture.toSimpleClassName(language))
					.getStringConstantDeclarations();
		}
		return MapUtils.EMPTY_MAP;
	}

	public Language language() {
		return language;
	}
	
}
