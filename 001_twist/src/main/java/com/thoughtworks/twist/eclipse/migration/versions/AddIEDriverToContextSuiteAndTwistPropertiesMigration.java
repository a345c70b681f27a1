/*
 * Adds an `iEServer` property to the `webDriverFactory` bean of applicationContext-suite.xml and,
 * if that step reports success, appends a `webdriver.ie.driver` entry to twist.properties. The
 * project overload resolves both files from the Twist source path. The file overload stores the
 * monitor in a field so the private helpers can log through `inform`, then runs the XML step and
 * gates the properties step on its boolean result. The XML step parses the file with DOM, finds
 * the bean by id, checks the bean's direct children for an existing property, and rewrites the
 * file through `MigrationUtils.printToFile` only when it adds one.
 */
package com.thoughtworks.twist.eclipse.migration.versions;

import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.migration.MigrationException;
import com.thoughtworks.twist.eclipse.migration.MigrationRunnable;
import com.thoughtworks.twist.eclipse.migration.Migrator;
import com.thoughtworks.twist.eclipse.migration.utils.MigrationUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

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

public class AddIEDriverToContextSuiteAndTwistPropertiesMigration implements MigrationRunnable {
	private static final String IE_SERVER = "iEServer";
	/**
	 * Set at the start of each file-level `migrate` call and read by `inform`; it may be null, in
	 * which case messages are dropped.
	 */
	private Migrator.ProgressMonitor monitor;

	public String getName() {
		return "Adding IE driver property to webdriver factory bean in application context suite and twist.properties";
	}

	public void migrate(IProject project, Migrator.ProgressMonitor monitor) throws Exception {
		IFile applicationContextSuite = TwistCorePlugin.getDefault().getTwistWorkspace().findInSource(project, "applicationContext-suite.xml");
		// A missing suite file aborts with a MigrationException before twist.properties is even
		// looked up.
		if (applicationContextSuite == null || !applicationContextSuite.exists()) {
			throw new MigrationException("applicationContext-suite.xml not found in source path. Unable to continue...");
		} else {
			try {
				IFile propertiesFile = TwistCorePlugin.getDefault().getTwistWorkspace().findInSource(project, "twist.properties");
				migrate(applicationContextSuite.getRawLocation().toFile(), new File(propertiesFile.getRawLocation().toOSString()), monitor);
			} catch (Exception e) {
				monitor.error("Unable to migrate applicationContext-suite.xml xml file (" + applicationContextSuite.getRawLocationURI() + ")", e);
				throw e;
			}
		}
	}

	public void migrate(File applicationContextSuite, File propertiesFile, Migrator.ProgressMonitor monitor) throws TransformerException, ParserConfigurationException, SAXException, IOException {
		this.monitor = monitor;

		inform("Migrating [" + applicationContextSuite.getAbsolutePath() + "]");
		// The XML step returns false when there is no `beans` element or no `webDriverFactory`
		// bean. It returns true both when it adds the property and when the property is already
		// there; only true leads to twist.properties being appended.
		boolean migrated = migrateApplicationContextSuite(applicationContextSuite, monitor);
		if (migrated) {
			migrateTwistPropertiesFile(propertiesFile, monitor);
		}

	}

	private void migrateTwistPropertiesFile(File propertiesFile, Migrator.ProgressMonitor monitor) throws IOException {
		if (propertiesFile.exists()) {
			inform("Migrating [" + propertiesFile.getAbsolutePath() + "]");
			// Opened in append mode, so existing entries are kept and the new key goes at the end
			// of the file.
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(propertiesFile.getAbsolutePath(), true)));
			out.println();
			out.println("# This is an optional field to launch the custom IE server. If not given, Twist uses the bundled IE server.");
			out.println("webdriver.ie.driver=");
			out.close();
			inform("Migrated [" + propertiesFile.getAbsolutePath() + "]");
		} else {
			if (monitor != null)
				monitor.error("twist.properties file is not available", null);
		}
	}

	private boolean migrateApplicationContextSuite(File file, Migrator.ProgressMonitor monitor) throws TransformerException, ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities from the parsed file
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document dom = db.parse(file);
		if (dom.getElementsByTagName("beans").getLength() > 0) {
			Node webDriverFactoryBean = getElementWithId(dom, "webDriverFactory");
			if (webDriverFactoryBean == null) {
				inform("WebDriverFactoryBean not found on [" + file.getAbsolutePath() + "]");
				return false;
			}

			// The new element reads `<property name="iEServer" value="${webdriver.ie.driver}"/>`,
			// so its value refers to the twist.properties key written in the next step.
			if (!isIEServerPropertyExists(webDriverFactoryBean)) {
				Element propertyElement = dom.createElement("property");
				propertyElement.setAttribute("name", IE_SERVER);
				propertyElement.setAttribute("value", "${webdriver.ie.driver}");
				webDriverFactoryBean.appendChild(propertyElement);
				// The file is rewritten only when the DOM changed; an existing property leaves it
				// untouched on disk.
				MigrationUtils.printToFile(file, dom);
			} else {
				inform("Property with name '" + IE_SERVER + "' already exists");
			}
		} else {
			inform("Element named 'beans' not found on [" + file.getAbsolutePath() + "]");
			return false;
		}
		return true;
	}

	private void inform(String message) {
		if (monitor != null)
			monitor.info(message);
	}

	/**
	 * Only direct children of the bean are inspected, so a property nested deeper does not count.
	 * For example, a child `<property name="iEServer" value="x"/>` returns true whatever its
	 * value.
	 */
	private boolean isIEServerPropertyExists(Node parent) {
		NodeList childNodes = parent.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node item = childNodes.item(i);
			if (item.getNodeName().equals("property")) {
				NamedNodeMap attributes = item.getAttributes();
				for (int j = 0; j < attributes.getLength(); j++) {
					Node attribute = attributes.item(j);
					if (attribute.getNodeName().equals("name") && attribute.getNodeValue().equals(IE_SERVER))
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * `getElementsByTagName` searches the whole document in order, so this returns the first
	 * `bean` at any depth whose `id` attribute matches, or null when none does.
	 */
	private Node getElementWithId(Document dom, String id) {
		NodeList allBeans = dom.getElementsByTagName("bean");
		for (int i = 0; i < allBeans.getLength(); i++) {
			Node item = allBeans.item(i);
			NamedNodeMap attributes = item.getAttributes();
			if (attributes != null) {
				for (int j = 0; j < attributes.getLength(); j++) {
					Node attribute = attributes.item(j);
					if (attribute.getNodeName().equals("id")) {
						if (attribute.getNodeValue().equals(id))
							return item;
					}
				}
			}
		}
		return null;
	}
}
