package com.thoughtworks.twist.core.execution;

import com.thoughtworks.twist.core.AfterEachStep;
import com.thoughtworks.twist.core.BeforeEachStep;
import com.thoughtworks.twist.core.CollectionExecutionInfo;
import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.elements.Element;
import com.thoughtworks.twist.core.elements.List;
import com.thoughtworks.twist.core.elements.PreconditionElement;
import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.core.elements.TableHeader;
import com.thoughtworks.twist.core.exception.ElementResolutionException;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.line.Line;
import com.thoughtworks.twist.core.line.LineContent;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.line.Sentence;
import com.thoughtworks.twist.core.line.WorkflowTitle;
import com.thoughtworks.twist.core.parser.WorkflowTitleLineParser;
import com.thoughtworks.twist.core.reference.ClassReference;
import com.thoughtworks.twist.core.reference.FieldReference;
import com.thoughtworks.twist.core.reference.JavaReflectionElementResolver;
import com.thoughtworks.twist.core.utils.DefaultPackageFilter;
import com.thoughtworks.twist.core.utils.FileUtils;
import com.thoughtworks.twist.messaging.event.ScenarioExecutionInfo;

import java.io.File;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigUtils;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Runs the scenarios of a collection in this JVM and tells the listener of each event in order.
 * Fixture classes, the project's Spring contexts (applicationContext-suite.xml once per run, or
 * the file that -DsuiteContext names, and applicationContext-scenario.xml once per scenario) come
 * from the thread's context class loader. The project is the folder above the scenario that holds
 * twist-conf/: its twist.settings names the Language class, and twist-exclude-classes.properties
 * the classes that steps never bind to. After the first step, context or business-rules table that
 * does not pass, the rest of the scenario is skipped. Given ManualSteps, the steps and contexts they
 * take are carried out by hand.
 */
public class ScenarioExecutor {
	static final String SUITE_CONTEXT = "applicationContext-suite.xml";
	static final String SCENARIO_CONTEXT = "applicationContext-scenario.xml";
	static final String HOOKS_BEAN = "twistScenarioHooks";

	private final TestListener listener;
	private final ScenarioCollection scenarios;
	private final ManualSteps manualSteps;
	private final Map<File, Project> projects = new HashMap<File, Project>();

	public ScenarioExecutor(TestListener listener, ScenarioCollection scenarios) {
		this(listener, scenarios, null);
	}

	public ScenarioExecutor(TestListener listener, ScenarioCollection scenarios, ManualSteps manualSteps) {
		this.listener = listener;
		this.scenarios = scenarios;
		this.manualSteps = manualSteps;
	}

	public void execute() {
		java.util.List<Scenario> toRun = scenarios.scenarios();
		Set<String> names = new LinkedHashSet<String>();
		for (Scenario scenario : toRun) {
			names.add(scenario.getFilePath());
		}
		listener.executionStart(new CollectionExecutionInfo(new ArrayList<String>(names)));
		try {
			for (Scenario scenario : toRun) {
				execute(scenario);
			}
		} finally {
			for (Project project : projects.values()) {
				project.suiteContext.close();
			}
			listener.executionEnd(System.currentTimeMillis());
		}
	}

	private void execute(Scenario scenario) {
		listener.scenarioStart(new ScenarioExecutionInfo(scenario.getFilePath(), scenario.getSelectedIndex()), System.currentTimeMillis());
		ConfigurableApplicationContext scenarioContext = null;
		try {
			Project project = projectOf(scenario);
			scenarioContext = project.scenarioContext();
			new ScenarioRun(project, scenarioContext).run(scenario);
		} catch (Throwable e) {
			listener.errorInExecution(scenario.getFilePath(), new ErrorInfo("Could not execute " + scenario.getFilePath(), e));
		} finally {
			if (scenarioContext != null) {
				scenarioContext.close();
			}
			listener.scenarioEnd(scenario.getFilePath(), System.currentTimeMillis());
		}
	}

	private Project projectOf(Scenario scenario) throws Exception {
		File folder = projectFolder(new File(scenario.getFilePath()).getAbsoluteFile());
		Project project = projects.get(folder);
		if (project == null) {
			project = new Project(folder);
			projects.put(folder, project);
		}
		return project;
	}

	/**
	 * The nearest folder above the scenario with a twist-conf folder; the working folder when there
	 * is none.
	 */
	private static File projectFolder(File scenarioFile) {
		for (File folder = scenarioFile.getParentFile(); folder != null; folder = folder.getParentFile()) {
			if (new File(folder, "twist-conf").isDirectory()) {
				return folder;
			}
		}
		return new File(System.getProperty("user.dir")).getAbsoluteFile();
	}

	/**
	 * What a run needs of a project: its language, the resolver of its classes and its suite
	 * context.
	 */
	private static class Project {
		final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		final Language language;
		final JavaReflectionElementResolver resolver;
		final ConfigurableApplicationContext suiteContext;

		Project(File folder) throws Exception {
			language = (Language) Class.forName(languageClass(new File(folder, "twist-conf/twist.settings")), true, classLoader)
					.getDeclaredConstructor().newInstance();
			resolver = new JavaReflectionElementResolver(classLoader, classFolders(classLoader),
					new DefaultPackageFilter(excludedClasses(new File(folder, "twist-conf/twist-exclude-classes.properties"))));
			suiteContext = context(System.getProperty("suiteContext", SUITE_CONTEXT), null);
		}

		ConfigurableApplicationContext scenarioContext() {
			return context(SCENARIO_CONTEXT, suiteContext);
		}

		/**
		 * The context of the file on the class path; an empty one that still autowires when the
		 * project has no such file.
		 */
		private ConfigurableApplicationContext context(String file, ConfigurableApplicationContext parent) {
			if (classLoader.getResource(file) != null) {
				ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(new String[] { file }, false, parent);
				context.setClassLoader(classLoader);
				context.refresh();
				return context;
			}
			GenericApplicationContext context = new GenericApplicationContext();
			context.setParent(parent);
			context.setClassLoader(classLoader);
			AnnotationConfigUtils.registerAnnotationConfigProcessors(context);
			context.refresh();
			return context;
		}

		/**
		 * The class named in the "language:" section of twist.settings ("\tclass: name").
		 */
		private static String languageClass(File settings) {
			if (!settings.isFile()) {
				throw new IllegalStateException("No language: " + settings + " is missing");
			}
			boolean inLanguage = false;
			for (String line : FileUtils.readText(settings).split("\r\n|\n|\r")) {
				if (!line.startsWith("\t") && !line.startsWith(" ")) {
					inLanguage = line.trim().startsWith("language");
				} else if (inLanguage && line.trim().startsWith("class:")) {
					return line.trim().substring("class:".length()).trim();
				}
			}
			throw new IllegalStateException("No language class in " + settings);
		}

		/**
		 * One entry a line; blank lines and lines starting with # do not count.
		 */
		private static String[] excludedClasses(File excludes) {
			java.util.List<String> entries = new ArrayList<String>();
			if (excludes.isFile()) {
				for (String line : FileUtils.readText(excludes).split("\r\n|\n|\r")) {
					if (line.trim().length() > 0 && !line.trim().startsWith("#")) {
						entries.add(line.trim());
					}
				}
			}
			return entries.toArray(new String[0]);
		}

		/**
		 * The folders of the class path (the project's compiled classes) and of the class
		 * loader's URLs.
		 */
		private static File[] classFolders(ClassLoader classLoader) throws URISyntaxException {
			Set<File> folders = new LinkedHashSet<File>();
			for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
				if (new File(entry).isDirectory()) {
					folders.add(new File(entry).getAbsoluteFile());
				}
			}
			for (ClassLoader loader = classLoader; loader != null; loader = loader.getParent()) {
				if (loader instanceof URLClassLoader) {
					for (URL url : ((URLClassLoader) loader).getURLs()) {
						if ("file".equals(url.getProtocol()) && new File(url.toURI()).isDirectory()) {
							folders.add(new File(url.toURI()).getAbsoluteFile());
						}
					}
				}
			}
			return folders.toArray(new File[0]);
		}
	}

	/**
	 * One run of a scenario, with the fixture objects it has made so far.
	 */
	private class ScenarioRun {
		private final Project project;
		private final ConfigurableApplicationContext context;
		private final Map<Class<?>, Object> fixtures = new HashMap<Class<?>, Object>();
		private final Object hooks;
		private final java.util.List<Integer> contextLines = new ArrayList<Integer>();
		private final Set<Integer> contextsByHand = new HashSet<Integer>();
		private boolean aborted;

		ScenarioRun(Project project, ConfigurableApplicationContext context) {
			this.project = project;
			this.context = context;
			this.hooks = context.containsBean(HOOKS_BEAN) ? context.getBean(HOOKS_BEAN) : null;
		}

		void run(Scenario scenario) {
			java.util.List<Precondition> preconditions = scenario.preconditions();
			for (PreconditionElement element : scenario.collect(PreconditionElement.class)) {
				for (int i = 0; i < element.preconditions().size(); i++) {
					contextLines.add(element.actualStartLineNumber());
				}
			}
			int setUp = 0;
			while (setUp < preconditions.size() && runContext(preconditions.get(setUp), setUp, ExecutedStage.SET_UP)) {
				setUp++;
			}
			int tables = 0;
			for (Element element : scenario.elements()) {
				if (element instanceof List && !aborted) {
					runWorkflow((List) element);
				} else if (element instanceof Table && !aborted) {
					runTable(tables++, (Table) element);
				}
			}
			for (int i = setUp - 1; i >= 0; i--) {
				runContext(preconditions.get(i), i, ExecutedStage.TEAR_DOWN);
			}
		}

		/**
		 * Whether the context's method ran and passed; the contexts set up are torn down in
		 * reverse order after the scenario.
		 */
		private boolean runContext(Precondition precondition, int position, ExecutedStage stage) {
			if (stage == ExecutedStage.TEAR_DOWN && contextsByHand.contains(position)) {
				return true;
			}
			Fixture fixture = new Fixture(precondition.asMethodSentence().text());
			Sentence methodSentence = stage == ExecutedStage.SET_UP ? precondition.toSetupMethodName(project.language)
					: precondition.toTearDownMethodName(project.language);
			String className = precondition.asFixtureName(project.language);
			Method method;
			try {
				method = project.resolver.resolveMethod(className, project.language.toMethodName(methodSentence), precondition.parameters().size());
			} catch (ElementResolutionException e) {
				method = null;
			}
			if (method == null && manualSteps != null && manualSteps.setsUpContexts()) {
				return setUpByHand(precondition, position);
			}
			if (method == null) {
				listener.preconditionFixtureNotImplemented(fixture);
				stop();
				return false;
			}
			ExecutionResult result = ExecutionResult.PASS;
			try {
				call(method, precondition.parameters());
			} catch (AssertionError e) {
				result = ExecutionResult.FAIL;
			} catch (Throwable e) {
				result = ExecutionResult.ERROR;
			}
			listener.preconditionExecuted(result, stage, position);
			if (result != ExecutionResult.PASS) {
				stop();
			}
			return result == ExecutionResult.PASS;
		}

		/**
		 * A context set up by hand passes or fails on its line, and is not torn down.
		 */
		private boolean setUpByHand(Precondition precondition, int position) {
			LineContent content = new LineContent(precondition.visibleText(), precondition.markupText(), true);
			int line = contextLines.get(position);
			listener.lineStart(line, content);
			boolean done = manualSteps.setUp(listener);
			listener.preconditionExecuted(done ? ExecutionResult.PASS : ExecutionResult.FAIL, ExecutedStage.SET_UP, position);
			listener.lineEnd(line, content);
			if (done) {
				contextsByHand.add(position);
			} else {
				stop();
			}
			return done;
		}

		private void runWorkflow(List workflow) {
			WorkflowTitle title = workflow.title();
			String className = title == null ? "" : project.language.toClassName(new WorkflowTitleLineParser().parse(title.text()));
			java.util.List<Line> lines = workflow.lines();
			for (int i = 0; i < lines.size() && !aborted; i++) {
				if (lines.get(i) instanceof ListItem && !((ListItem) lines.get(i)).cantExecute()) {
					runStep(workflow.actualStartLineNumber() + i, (ListItem) lines.get(i), className);
				}
			}
		}

		private void runStep(int line, ListItem step, String className) {
			LineContent content = new LineContent(step.text(), step.markupText(), false);
			String text = step.text();
			listener.lineStart(line, content);
			try {
				callHooks(BeforeEachStep.class);
				Method method;
				ElementResolutionException notFound = null;
				try {
					method = project.resolver.resolveMethod(className, step.toMethodNameIn(project.language), step.parameters().size());
					if (method == null) {
						throw new ElementResolutionException("class", className);
					}
				} catch (ElementResolutionException e) {
					method = null;
					notFound = e;
				}
				if (manualSteps != null && manualSteps.isManual(line, step, method)) {
					if (!manualSteps.execute(line, step, listener, context.getBeanFactory())) {
						stop();
					}
					return;
				}
				if (method == null) {
					listener.methodNotFound(null, errorAt(line, new ErrorInfo(className + "." + step.toMethodSignature(project.language), notFound)));
					stop();
					return;
				}
				call(method, step.parameters());
				listener.pass(text);
			} catch (AssertionError e) {
				listener.verificationFailed(text, errorAt(line, new ErrorInfo(text, e)));
				stop();
			} catch (Throwable e) {
				listener.error(text, errorAt(line, new ErrorInfo(text, e)));
				stop();
			} finally {
				try {
					callHooks(AfterEachStep.class);
				} catch (Throwable e) {
					listener.error(text, errorAt(line, new ErrorInfo(text, e)));
					stop();
				}
				listener.lineEnd(line, content);
			}
		}

		/**
		 * Runs each row of a business-rules table on the fixture its name binds to: setUp, each input
		 * cell through the setter or public field of its column, each "?" cell compared with what the
		 * column's method returns, then tearDown (setUp and tearDown when the class has them). Cells
		 * are told by the table's index among the scenario's tables and their row (without the
		 * header) and column, all from 0. An input cell that cannot be set ends its row; a failed or
		 * broken cell stops the scenario after the table.
		 */
		private void runTable(int index, Table table) {
			String className = project.language.toClassName(table.getTableName());
			java.util.List<String> columns = table.header();
			boolean passed = true;
			for (int row = 0; row < table.rowCount(); row++) {
				int line = table.actualStartLineNumber() + 2 + row;
				java.util.List<String> cells = table.getRows().get(row).cells();
				Object fixture;
				try {
					fixture = fixture(project.resolver.resolveClass(className));
					callIfPresent(className, "setUp", fixture);
				} catch (Throwable e) {
					for (int column = 0; column < columns.size(); column++) {
						listener.errorCell(index, row, column, errorAt(line, new ErrorInfo("Could not run row " + (row + 1) + " of " + className, e)));
					}
					passed = false;
					continue;
				}
				for (int column = 0; column < columns.size(); column++) {
					String cell = column < cells.size() ? cells.get(column).trim() : "";
					if (!runCell(index, row, column, line, className, fixture, columns.get(column).trim(), cell)) {
						passed = false;
						if (!TableHeader.isVerificationColumn(columns.get(column))) {
							break;
						}
					}
				}
				try {
					callIfPresent(className, "tearDown", fixture);
				} catch (Throwable e) {
					listener.errorCell(index, row, columns.size() - 1, errorAt(line, new ErrorInfo("tearDown of " + className, e)));
					passed = false;
				}
			}
			if (!passed) {
				stop();
			}
		}

		/**
		 * Sets an input cell or checks a "?" cell, and tells the result of a "?" cell or the error of
		 * either; whether the cell passed.
		 */
		private boolean runCell(int table, int row, int column, int line, String className, Object fixture, String name, String cell) {
			try {
				if (!TableHeader.isVerificationColumn(name)) {
					set(className, fixture, name, cell);
					return true;
				}
				Method method = project.resolver.resolveMethod(className, project.language.toMethodName(name.substring(0, name.length() - 1).trim()), 0);
				if (method == null) {
					throw new ElementResolutionException("class", className);
				}
				Object actual = new Instance(fixture).method(method, new Object[0]).invoke();
				if (matches(cell, actual, method.getReturnType())) {
					listener.passCell(table, row, column);
					return true;
				}
				listener.failCell(table, row, column, errorAt(line, new ErrorInfo(name + " expected \"" + cell + "\" but was \"" + actual + "\"")));
			} catch (AssertionError e) {
				listener.failCell(table, row, column, errorAt(line, new ErrorInfo(name, e)));
			} catch (Throwable e) {
				listener.errorCell(table, row, column, errorAt(line, new ErrorInfo(name, e)));
			}
			return false;
		}

		/**
		 * The member of an input column is its setter (Language.setterName of the column), else the
		 * public field of that name (Language.toFieldName), as FieldReference binds them.
		 */
		private void set(String className, Object fixture, String column, String value) throws Throwable {
			ClassReference type = new ClassReference(className);
			String member = project.language.toFieldName(column);
			AnnotatedElement element;
			try {
				element = new FieldReference(type, member, FieldReference.PropertyType.FIELD_OR_SETTER, project.language).resolve(project.resolver);
			} catch (ElementResolutionException e) {
				element = new FieldReference(type, member, FieldReference.PropertyType.FIELD, project.language).resolve(project.resolver);
			}
			if (element instanceof Method) {
				Method setter = (Method) element;
				new Instance(fixture).method(setter, new Object[] { ArgumentConverter.convert(value, setter.getParameterTypes()[0]) }).invoke();
			} else {
				Field field = (Field) element;
				field.set(fixture, ArgumentConverter.convert(value, field.getType()));
			}
		}

		/**
		 * The cell as text, or as a value of the method's return type when that is not text.
		 */
		private boolean matches(String cell, Object actual, Class<?> type) {
			if (actual == null || actual instanceof CharSequence) {
				return cell.equals(String.valueOf(actual));
			}
			try {
				return ArgumentConverter.convert(cell, type == Object.class ? actual.getClass() : type).equals(actual);
			} catch (IllegalArgumentException e) {
				return false;
			}
		}

		private void callIfPresent(String className, String name, Object fixture) throws Throwable {
			Method method;
			try {
				method = project.resolver.resolveMethod(className, name, 0);
			} catch (ElementResolutionException e) {
				return;
			}
			new Instance(fixture).method(method, new Object[0]).invoke();
		}

		private ErrorInfo errorAt(int line, ErrorInfo info) {
			info.setLineNo(line);
			return info;
		}

		private void stop() {
			if (!aborted) {
				aborted = true;
				listener.abortScenario();
			}
		}

		/**
		 * Calls the method on the fixture of its class with the parameters' values, converted to
		 * the method's parameter types; throws what the method throws.
		 */
		private void call(Method method, java.util.List<Parameter> parameters) throws Throwable {
			Class<?>[] types = method.getParameterTypes();
			Object[] arguments = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				arguments[i] = ArgumentConverter.convert(parameters.get(i).value(), types[i]);
			}
			new Instance(fixture(method.getDeclaringClass())).method(method, arguments).invoke();
		}

		/**
		 * One object of each fixture class a scenario, made by the scenario's context, so that
		 * constructor arguments and @Autowired fields are filled in.
		 */
		private Object fixture(Class<?> type) {
			Object fixture = fixtures.get(type);
			if (fixture == null) {
				fixture = context.getAutowireCapableBeanFactory().createBean(type);
				fixtures.put(type, fixture);
			}
			return fixture;
		}

		private void callHooks(Class<? extends java.lang.annotation.Annotation> annotation) throws Throwable {
			if (hooks == null) {
				return;
			}
			for (Method method : hooks.getClass().getMethods()) {
				if (method.isAnnotationPresent(annotation) && method.getParameterTypes().length == 0) {
					new Instance(hooks).method(method, new Object[0]).invoke();
				}
			}
		}
	}
}
