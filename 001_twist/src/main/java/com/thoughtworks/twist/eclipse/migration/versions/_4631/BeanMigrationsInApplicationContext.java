/*
 * Rewrites the Selenium-related bean definitions in a project's applicationContext-suite.xml in
 * place. The project-level migrate finds the file in the source path and passes its raw file
 * location to the file-level migrate. That method parses the file into a DOM, runs
 * replaceSeleniumBean over the bean elements and writes the whole document back to the same file.
 * Each matching bean is routed by its class or factory-method attribute to a helper that either
 * clears its children and appends new elements, or removes the bean.
 */
package com.thoughtworks.twist.eclipse.migration.versions._4631;

import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.migration.MigrationException;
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * Migrates Selenium specific beans in applicationContext-suite.xml to the new
 * bean definitions.
 * 
 */
public class BeanMigrationsInApplicationContext extends DefaultHandler {

    /**
     * A missing file fails the migration with MigrationException instead of being skipped, unlike
     * the twist.properties migration; any failure during the rewrite is reported to the monitor
     * and rethrown.
     */
    public void migrate(IProject project, Migrator.ProgressMonitor monitor) throws Exception {
        monitor.debug("Migrating applicationContext-suite.xml");
        IFile applicationContext = TwistCorePlugin.getDefault().getTwistWorkspace().findInSource(project,
                "applicationContext-suite.xml");
        if (applicationContext == null || !applicationContext.exists()) {
            throw new MigrationException("applicationContext-suite.xml not found in source path. Unable to continue...");
        }
        try {
            monitor.info("Migrating Selenium specific beans in applicationContext-suite.xml found at ["
                    + applicationContext.getRawLocation() + "]");
            migrate(applicationContext.getRawLocation().toFile(), monitor);
        } catch (Exception e) {
            monitor.error("Unable to migrate applicationContext-suite.xml xml file (" + applicationContext.getRawLocationURI()
                    + ")", e);
            throw e;
        }
    }

    public void migrate(File file, Migrator.ProgressMonitor monitor) throws TransformerException, ParserConfigurationException,
            SAXException, IOException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Both external-entity features are switched off before the builder is created, so the
        // parser does not load external general or parameter entities named in the file.
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document dom = db.parse(file);
        replaceSeleniumBean(dom, monitor);
        // The document is serialized back over the source file even when no bean matched, and only
        // after parsing has succeeded.
        MigrationUtils.printToFile(file, dom);
    }

    private void replaceSeleniumBean(Document dom, Migrator.ProgressMonitor monitor) {
        Element docEle = dom.getDocumentElement();
        boolean foundSeleniumBeans = false;
        // Matches bean elements at any depth, in document order.
        NodeList nl = docEle.getElementsByTagName("bean");
        if (nl != null && nl.getLength() > 0) {
            for (int i = 0; i < nl.getLength(); i++) {
                Element el = (Element) nl.item(i);
                // The branches are tested in this order, so a SeleniumRCDriver bean is treated as
                // the driver factory even if it also has a factory-method; a bean matching no
                // branch is left unchanged.
                if (el.getAttribute("class").equals("com.thoughtworks.twist.driver.selenium.SeleniumRCDriver")) {
                    migrateSeleniumDriverFactoryBean(dom, el, monitor);
                    foundSeleniumBeans = true;
                } else if (el.getAttribute("factory-method").equals("getTwistSelenium")) {
                    migrateSeleniumBean(dom, el, monitor);
                    foundSeleniumBeans = true;
                } else if (el.getAttribute("factory-method").equals("getDefaultTwistSelenium")) {
                    removeDefaultTwistSeleniumBean(dom, el, monitor);
                    foundSeleniumBeans = true;
                    // the node list is live, so the next bean now sits at the same index
                    i--;
                }
            }
        }
        if (!foundSeleniumBeans) {
            monitor.info("Did not find any Selenium specific beans in applicationContext-suite.xml file. No migrations...");
        }
    }

    /**
     * Expects the bean to be a direct child of the root element, because removeChild accepts only
     * a child of the node it is called on.
     */
    private void removeDefaultTwistSeleniumBean(Document dom, Element el, Migrator.ProgressMonitor monitor) {
        monitor.debug("Found 'defaultTwistSelenium' bean. Removing the bean");
        Element docEle = dom.getDocumentElement();
        docEle.removeChild(el);
    }

    /**
     * After its old children are cleared, the bean holds one constructor-arg bound to
     * twist.selenium.enableImplicitWait, followed by a highlight property; both placeholders name
     * keys that the properties migration writes.
     */
    private void migrateSeleniumBean(Document dom, Element el, Migrator.ProgressMonitor monitor) {
        monitor.debug("Found 'selenium' bean. Replacing factory-method initialization with constructor-arg initialization");
        removeProperties(el);
        Element constructorNode = dom.createElement("constructor-arg");
        constructorNode.setAttribute("value", "${twist.selenium.enableImplicitWait}");
        el.appendChild(constructorNode);
        addProperty(dom, el, "highlight", "${twist.selenium.highlight}");
    }

    /**
     * The driver factory ends up with three properties whose placeholders name
     * selenium.server.options, selenium.browserLauncher and selenium.browserURL.
     */
    private void migrateSeleniumDriverFactoryBean(Document dom, Element el, Migrator.ProgressMonitor monitor) {
        monitor.debug("Found seleniumDriverFactory bean. Replacing old properties with new set of properties");
        removeProperties(el);
        addProperty(dom, el, "serverOptions", "${selenium.server.options}");
        addProperty(dom, el, "browserLauncher", "${selenium.browserLauncher}");
        addProperty(dom, el, "browserURL", "${selenium.browserURL}");
    }

    private void addProperty(Document dom, Element el, String name, String value) {
        Element serverOptionsNode = createPropertyElement(dom, name, value);
        el.appendChild(serverOptionsNode);
    }

    /**
     * Deletes every child node, not only property elements, so text, comments and constructor-arg
     * children are removed too; the next sibling is saved before each removal because a detached
     * node has no sibling.
     */
    private void removeProperties(Element el) {
        Node child = el.getFirstChild();
        while (child != null) {
            Node sibling = child.getNextSibling();
            el.removeChild(child);
            child = sibling;
        }
    }

    private Element createPropertyElement(Document dom, String name, String value) {
        String tagName = "property";
        Element propertyNode = dom.createElement(tagName);
        propertyNode.setAttribute("name", name);
        propertyNode.setAttribute("value", value);
        return propertyNode;
    }

}
