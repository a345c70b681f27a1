/*
 * Adds a scenario-level hook to a Twist project in two steps. First it generates a
 * ScenarioExecutionHooks class for the project's runtime language; then it registers that class as
 * a bean in applicationContext-scenario.xml. The class is created before the XML is edited, and an
 * exception from either step is reported to the monitor and rethrown. The XML step parses the file
 * with DOM, appends a new `bean` element to the first `beans` element and writes the document back
 * through `MigrationUtils.printToFile`.
 */
package com.thoughtworks.twist.eclipse.migration.versions;

import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.code.generation.ClassCreationModel;
import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistProjectProperties;
import com.thoughtworks.twist.eclipse.migration.MigrationException;
import com.thoughtworks.twist.eclipse.migration.MigrationRunnable;
import com.thoughtworks.twist.eclipse.migration.Migrator;
import com.thoughtworks.twist.eclipse.migration.utils.MigrationUtils;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.JavaModelException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class AddScenarioLevelHookClassMigration implements MigrationRunnable {

	public String getName() {
		return "Adding scenario execution hook class";
	}

	public void migrate(IProject project, Migrator.ProgressMonitor monitor) throws Exception {
		try {
			addScenarioExecutionHookClass(project, monitor);
			addBeanToApplicationContextScenario(project, monitor);
		}
		catch (Exception e) {
			monitor.error("Unable create ScenarioExecutionHooks", e);
			throw e;
		}
	}

	private void addScenarioExecutionHookClass(IProject project, Migrator.ProgressMonitor monitor) {
		// The runtime language is looked up per project, so the class is generated for that
		// project's language.
		RuntimeLanguage runtimeLanguage = PluginRegistry.getWorkspace().runtimeLanguageFor(project);
		ClassCreationModel model = new ClassCreationModel(project, runtimeLanguage, "ScenarioExecutionHooks", "");
		model.createScenarioHookClass();
	}

	private void addBeanToApplicationContextScenario(IProject project, Migrator.ProgressMonitor monitor) throws JavaModelException, CoreException, ParserConfigurationException, SAXException, IOException,
			TransformerException {
		IFile applicationContextScenario = TwistCorePlugin.getDefault().getTwistWorkspace().findInSource(project, "applicationContext-scenario.xml");
		// A missing scenario context throws MigrationException after the hook class has already
		// been generated by the first step; `migrate` logs and rethrows it.
		if (applicationContextScenario == null || !applicationContextScenario.exists()) {
			throw new MigrationException("applicationContext-scenario.xml not found in source path. Unable to continue...");
		} else {
			monitor.info("Migrating [" + applicationContextScenario.getRawLocation().toOSString() + "]");
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities from the parsed file
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			File file = applicationContextScenario.getRawLocation().toFile();
			Document dom = db.parse(file);
			if (dom.getElementsByTagName("beans").getLength() > 0) {
				// Only the first `beans` element in document order receives the new bean, which is
				// appended after that element's existing children.
				Node beans = dom.getElementsByTagName("beans").item(0);
				TwistProjectProperties projectProperties = TwistProjectProperties.forProject(project);
				Element bean = dom.createElement("bean");
				bean.setAttribute("class", "ScenarioExecutionHooks");
				bean.setAttribute("id", "twistScenarioHooks");
				// When the project has a driver descriptor, the bean gets a constructor argument
				// that refers to the driver's bean id, e.g. `<bean class="ScenarioExecutionHooks"
				// id="twistScenarioHooks"><constructor-arg><ref bean="(driver bean
				// id)"/></constructor-arg></bean>`. Without a descriptor the bean has no children.
				if (projectProperties.hasDriverDescriptor()) {
					Element constructorArg = dom.createElement("constructor-arg");
					Element beanRef = dom.createElement("ref");
					beanRef.setAttribute("bean", projectProperties.driver().options().driverBeanId());
					constructorArg.appendChild(beanRef);
					bean.appendChild(constructorArg);
				}
				beans.appendChild(bean);
				MigrationUtils.printToFile(file, dom);
			} else {
				// A file without a `beans` element is treated as a failure and is not rewritten.
				throw new MigrationException("Element named 'beans' not found in [" + file.getAbsolutePath() + "]");
			}
		}
	}
}
