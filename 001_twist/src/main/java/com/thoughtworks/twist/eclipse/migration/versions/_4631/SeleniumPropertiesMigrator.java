/*
 * Rewrites the Selenium entries in a project's twist.properties into the newer key set. The
 * project-level migrate reads the file as text, passes it to the string-level migrate and writes
 * the result back over the same file. The string-level migrate picks its path from the keys
 * present: selenium.port selects the beta migration, otherwise a non-empty selenium.server.options
 * selects the 4535 migration, and with neither key no Selenium keys are edited. Both paths edit
 * one PropertiesUtil built from the text and return its content.
 */
package com.thoughtworks.twist.eclipse.migration.versions._4631;

import com.thoughtworks.twist.core.utils.FileUtils;
import com.thoughtworks.twist.core.utils.StringUtils;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.migration.Migrator;
import com.thoughtworks.twist.eclipse.migration.utils.PropertiesUtil;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Migrates Selenium specific properties in twist.properties to the new
 * format
 * 
 */

public class SeleniumPropertiesMigrator {
    private static final String COMMENT_TWIST_SELENIUM_ENABLE_IMPLICIT_WAIT = "Whether selenium should operate with implicit waits enabled. Setting this false will make selenium work in default mode.";

    private static final String TWIST_SELENIUM_ENABLE_IMPLICIT_WAIT = "twist.selenium.enableImplicitWait";

    private static final String COMMENT_TWIST_SELENIUM_DRIVER_OPTIONS = "#Twist specific selenium driver options. Setting 'twist.selenium.enableImplicitWait' to true is relevent when proxyInjectionMode is set in selenium.server.options";

    private static final String COMMMENT_SELENIUM_DRIVER_OPTIONS = "\n#selenium driver options";

    /**
     * Read once, when the class is initialized, from a classpath resource in this package and
     * decoded as UTF-8; it becomes the comment above selenium.server.options on the beta path.
     */
    private static final String COMMENT_SELENIUM_SERVER_OPTIONS = FileUtils.readText(SeleniumPropertiesMigrator.class
            .getClassLoader().getResourceAsStream(
                    "com/thoughtworks/twist/eclipse/migration/versions/_4631/selenium.comment"), "UTF-8");

    private static final String TWIST_SELENIUM_HIGHLIGHT = "twist.selenium.highlight";

    private static final String SELENIUM_BROWSER_URL = "selenium.browserURL";

    private static final String SELENIUM_BROWSER_LAUNCHER = "selenium.browserLauncher";

    private static final String SELENIUM_PORT = "selenium.port";

    private static final String SELENIUM_SERVER_OPTIONS = "selenium.server.options";

    private static final String SELENIUM_PROXY_INJECTION_MODE = "selenium.proxyInjectionMode";

    private static final String SELENIUM_HIGHLIGHT = "selenium.highlight";

    public String migrate(String twistProperties, Migrator.ProgressMonitor monitor) {
        PropertiesUtil migrator = new PropertiesUtil(twistProperties);
        // port is non-null only when selenium.port is present, and that alone selects the beta
        // path over the 4535 path.
        String port = null;
        if (migrator.containsProperty(SELENIUM_PORT)) {
            port = migrator.getPropertyValue(SELENIUM_PORT);
        }
        boolean isSelenium = port != null;
        if (isSelenium) {
            monitor.debug("Found property 'selenium.port'" + "with value '" + port + "'. Handling Beta migration.");
            handleBetaMigration(migrator, port);
        } else {
            String seleniumServerOptions = migrator.getPropertyValue(SELENIUM_SERVER_OPTIONS);
            monitor.warn("Did not find selenium.port property in twist.properties file. Checking for migration to 4535...");
            // handleAutoTradeMigration is reached only after this check has found a non-empty
            // value, which its substring test depends on.
            if (!StringUtils.isEmpty(seleniumServerOptions)) {
                monitor.warn("Found selenium.server.options property. Handling 4535 migration");
                handleAutoTradeMigration(migrator, monitor);
            } else {
                monitor.warn("Did not find selenium.port property in twist.properties file. Not performing any selenium specific migration");
            }
        }
        // The content is returned in every branch, including the one where nothing was migrated.
        return migrator.content();
    }

    /**
     * Unlike the application-context migration, a missing twist.properties, or a CoreException
     * while locating it, only produces a warning, and the method returns normally.
     */
    public void migrate(IProject project, Migrator.ProgressMonitor monitor) throws Exception {
        IFile twistProperties = null;
        try {
            twistProperties = TwistCorePlugin.getDefault().getTwistWorkspace().findInSource(project, "twist.properties");
        } catch (CoreException e) {
        }
        if (twistProperties == null || !twistProperties.exists()) {
            monitor.warn("twist.properties not found. Not migrating selenium specific properties (if any).");
            return;
        }
        try {
            File twistPropertiesFile = twistProperties.getRawLocation().toFile();
            String lines = FileUtils.readText(twistPropertiesFile);
            String migratedLines = migrate(lines, monitor);
            // The file is overwritten in place with the migrated text; a failure in reading,
            // migrating or writing is logged and rethrown.
            FileUtils.writeFile(migratedLines, twistPropertiesFile);
        } catch (Exception e) {
            monitor.error("Unable to migrate twist.properties", e);
            throw e;
        }
    }

    /**
     * Handles migration from the beta property set: selenium.port and
     * selenium.proxyInjectionMode are folded into selenium.server.options,
     * selenium.highlight becomes twist.selenium.highlight, and
     * selenium.browserURL and twist.selenium.enableImplicitWait are added.
     */
    private void handleBetaMigration(PropertiesUtil migrator, String port) {
        // All three values are read before any removal, because selenium.port and
        // selenium.proxyInjectionMode are deleted next and their values would otherwise be lost.
        String proxyModeProperty = migrator.getPropertyValue(SELENIUM_PROXY_INJECTION_MODE);
        String seleniumHighListline = migrator.getPropertyValue(SELENIUM_HIGHLIGHT);
        String browserLauncher = migrator.getPropertyValue(SELENIUM_BROWSER_LAUNCHER);

        migrator.removeProperty(SELENIUM_PORT);
        migrator.removeProperty(SELENIUM_PROXY_INJECTION_MODE);

        String proxyModeOption = extractProxyInjectionMode(migrator, proxyModeProperty);
        // With port 4444 and proxyInjectionMode true this gives ' -port 4444 -proxyInjectionMode';
        // with false or no mode it gives ' -port 4444 ', ending in a space. The new key is added
        // at position 0.
        migrator.addPropertyAt(SELENIUM_SERVER_OPTIONS, " -port " + port + " " + proxyModeOption,
                COMMENT_SELENIUM_SERVER_OPTIONS, 0);

        if (browserLauncher != null) {
            // The existing browserLauncher entry keeps its value and only gains the driver-options
            // heading comment.
            migrator.setPropertyComment(SELENIUM_BROWSER_LAUNCHER, COMMMENT_SELENIUM_DRIVER_OPTIONS);
        }
        // browserURL is added unconditionally with a fixed localhost value and an empty comment.
        migrator.addProperty(SELENIUM_BROWSER_URL, "http://localhost", "");

        if (seleniumHighListline != null) {
            migrator.removeProperty(SELENIUM_HIGHLIGHT);
            migrator.addProperty(TWIST_SELENIUM_HIGHLIGHT, seleniumHighListline,
                    COMMENT_TWIST_SELENIUM_DRIVER_OPTIONS);
        }

        // Implicit wait is true exactly when proxy injection was enabled: 'TRUE' gives true, while
        // 'false', 'yes' or a missing key give false.
        String implicitWaitValue = "".equals(proxyModeOption) ? "false" : "true";
        migrator.addProperty(TWIST_SELENIUM_ENABLE_IMPLICIT_WAIT, implicitWaitValue,
                COMMENT_TWIST_SELENIUM_ENABLE_IMPLICIT_WAIT);
    }

    /**
     * selenium.server.options is already present on this path, so only highlight is renamed and
     * the implicit-wait key is derived.
     */
    private void handleAutoTradeMigration(PropertiesUtil migrator, Migrator.ProgressMonitor monitor) {
        String seleniumHighLightline = migrator.getPropertyValue("selenium.highlight");
        if (seleniumHighLightline != null) {
            monitor.debug("Removing property selenium.highlight");
            migrator.removeProperty(SELENIUM_HIGHLIGHT);
            monitor.debug("Adding property twist.selenium.highlight with value '" + seleniumHighLightline + "' instead");
            migrator.addProperty(TWIST_SELENIUM_HIGHLIGHT, seleniumHighLightline,
                    COMMENT_TWIST_SELENIUM_DRIVER_OPTIONS);
        }
        String seleniumServerOptions = migrator.getPropertyValue("selenium.server.options");
        // This is a plain substring test, so '-port 4444 -proxyInjectionMode' gives true and
        // options without that flag give false.
        boolean piMode = seleniumServerOptions.contains("-proxyInjectionMode");
        String implicitWaitValue = piMode ? "true" : "false";
        monitor.debug("Adding property '" + TWIST_SELENIUM_ENABLE_IMPLICIT_WAIT + "' with implcit wait = '"
                + implicitWaitValue + "'");
        migrator.addProperty(TWIST_SELENIUM_ENABLE_IMPLICIT_WAIT, implicitWaitValue,
                COMMENT_TWIST_SELENIUM_ENABLE_IMPLICIT_WAIT);
    }

    private String extractProxyInjectionMode(PropertiesUtil migrator, String proxyModeProperty) {
        // The comparison ignores case and accepts null because it is called on the literal; any
        // value other than true maps to an empty option.
        if ("true".equalsIgnoreCase(proxyModeProperty)) {
            return "-proxyInjectionMode";
        }
        return "";
    }

}
