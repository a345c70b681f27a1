/*
 * Adds data-store beans to both context files of a project. It puts a shared
 * `twistDataStoreFactory` bean and a `twistSuiteStore` bean in applicationContext-suite.xml, and a
 * `twistDataStoreFactory` bean and a `twistScenarioStore` bean in applicationContext-scenario.xml.
 * The project overload checks that both files exist before touching either; the file overload then
 * migrates the suite file, followed by the scenario file. Each file is parsed with DOM, and new
 * beans are appended to its first `beans` element only when no bean with the same id is already
 * declared in that file. The document is then written back through `MigrationUtils.printToFile`.
 */
package com.thoughtworks.twist.eclipse.migration.versions;

import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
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
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AddTwistDataStoreBeansMigration implements MigrationRunnable {

	public String getName() {
		return "Datastore migration";
	}

	public void migrate(IProject project, Migrator.ProgressMonitor monitor) throws Exception {
		IFile applicationContextSuite = TwistCorePlugin.getDefault().getTwistWorkspace().findInSource(project, "applicationContext-suite.xml");
		// Both files are checked before either is parsed, so a missing scenario file stops the
		// migration with no change to the suite file.
		if (applicationContextSuite == null || !applicationContextSuite.exists()) {
			throw new MigrationException("applicationContext-suite.xml not found in source path. Unable to continue...");
		} else {
			IFile applicationContextScenario = TwistCorePlugin.getDefault().getTwistWorkspace().findInSource(project, "applicationContext-scenario.xml");
			if (applicationContextScenario == null || !applicationContextScenario.exists()) {
				throw new MigrationException("applicationContext-scenario.xml not found in source path. Unable to continue...");
			}
			try {
				migrate(applicationContextSuite.getRawLocation().toFile(), applicationContextScenario.getRawLocation().toFile(), monitor);
			} catch (Exception e) {
				// The message names the suite file even when the failure came from the scenario
				// file.
				monitor.error("Unable to migrate applicationContext-suite.xml xml file (" + applicationContextSuite.getRawLocationURI() + ")", e);
				throw e;
			}
		}
	}

	public void migrate(File applicationContextSuite, File applicationContextScenario, Migrator.ProgressMonitor monitor) throws TransformerException, ParserConfigurationException, SAXException, IOException {
		if (monitor != null) {
			monitor.info("Migrating [" + applicationContextSuite.getAbsolutePath() + "]");
		}

		migrateApplicationContextSuite(applicationContextSuite, monitor);

		if (monitor != null) {
			monitor.info("Migrating [" + applicationContextScenario.getAbsolutePath() + "]");
		}
		migrateApplicationContextScenario(applicationContextScenario, monitor);
	}

	private void migrateApplicationContextSuite(File file, Migrator.ProgressMonitor monitor) throws TransformerException, ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities from the parsed file
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document dom = db.parse(file);
		if (dom.getElementsByTagName("beans").getLength() > 0) {
			Node beans = dom.getElementsByTagName("beans").item(0);
			boolean dataStoreBeanAdded = addDataStoreBean(dom, beans, monitor);
			// Each adder is called on its own line, so both always run. The file is rewritten only
			// if at least one of them added a bean, which leaves an already migrated suite file
			// unchanged.
			boolean factoryBeanAdded = addDataStoreFactoryBean(dom, beans, "twistSuiteStore", "getSuiteStore", monitor);

			if (dataStoreBeanAdded || factoryBeanAdded) {
				MigrationUtils.printToFile(file, dom);
			}
		} else {
			monitor.info("Element named 'beans' not found on [" + file.getAbsolutePath() + "]");
		}
	}

	private void migrateApplicationContextScenario(File file, Migrator.ProgressMonitor monitor) throws TransformerException, ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities from the parsed file
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document dom = db.parse(file);
		if (dom.getElementsByTagName("beans").getLength() > 0) {
			Node beans = dom.getElementsByTagName("beans").item(0);
			// The boolean results are not used here, so the scenario file is rewritten whenever it
			// has a `beans` element, even when both beans were already present.
			addDataStoreBean(dom, beans, monitor);
			addDataStoreFactoryBean(dom, beans, "twistScenarioStore", "getScenarioStore", monitor);

			MigrationUtils.printToFile(file, dom);
		} else {
			monitor.info("Element named 'beans' not found on [" + file.getAbsolutePath() + "]");
		}
	}

	private boolean addDataStoreBean(Document dom, Node parent, Migrator.ProgressMonitor monitor) {
		boolean dataStoreBeanAdded = false;
		// The id check covers every bean in this document, so the factory bean is added at most
		// once per file per run, and not at all if it is already declared.
		if (!elementWithIdExists(dom, "twistDataStoreFactory")) {
			Element bean = dom.createElement("bean");
			bean.setAttribute("class", "com.thoughtworks.twist.core.execution.TwistDataStoreFactory");
			bean.setAttribute("id", "twistDataStoreFactory");
			parent.appendChild(bean);
			dataStoreBeanAdded = true;
		} else if (monitor != null) {
			monitor.info("twistDataStoreFactory bean already exists");
		}
		return dataStoreBeanAdded;
	}

	/**
	 * Builds a bean whose instance comes from calling `method` on `twistDataStoreFactory`. For the
	 * suite call, id `twistSuiteStore` and method `getSuiteStore` give `<bean id="twistSuiteStore"
	 * factory-bean="twistDataStoreFactory" factory-method="getSuiteStore" scope="singleton"/>`.
	 */
	private boolean addDataStoreFactoryBean(Document dom, Node parent, String id, String method, Migrator.ProgressMonitor monitor) {
		boolean factoryBeanAdded = false;
		if (!elementWithIdExists(dom, id)) {
			Element factoryBean = dom.createElement("bean");
			factoryBean.setAttribute("id", id);
			factoryBean.setAttribute("factory-bean", "twistDataStoreFactory");
			factoryBean.setAttribute("factory-method", method);
			factoryBean.setAttribute("scope", "singleton");
			parent.appendChild(factoryBean);
			factoryBeanAdded = true;
		} else if (monitor != null) {
			monitor.info(id + " bean already exists");
		}
		return factoryBeanAdded;
	}

	/**
	 * Searches `bean` elements at any depth, in document order, for an `id` attribute equal to
	 * `id`. A null attribute map is skipped, and the first match returns true.
	 */
	private boolean elementWithIdExists(Document dom, String id) {
		NodeList allBeans = dom.getElementsByTagName("bean");
		for (int i = 0; i < allBeans.getLength(); i++) {
			NamedNodeMap attributes = allBeans.item(i).getAttributes();
			if (attributes != null) {
				for (int j = 0; j < attributes.getLength(); j++) {
					Node attribute = attributes.item(j);
					if (attribute.getNodeName().equals("id")) {
						if (attribute.getNodeValue().equals(id))
							return true;
					}
				}
			}
		}
		return false;
	}
}
