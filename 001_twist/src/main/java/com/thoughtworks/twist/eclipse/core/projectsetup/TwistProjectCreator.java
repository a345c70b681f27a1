/*
 * Creates and fills an Eclipse workspace project for Twist, driven by createTwistProject. It first
 * makes the project, either through the driver or directly plus a language project, and adds the
 * Twist core classpath container. It then writes twist-conf settings, the Spring suite and
 * scenario XML and twist.properties under src, copies bundled templates and creates the scenario
 * hooks class. The files written here pass through createFile, which replaces existing files and
 * creates a missing parent folder. Any failure deletes the project and rethrows wrapped; the
 * static helpers turn a bundle's classpath URLs into paths.
 */
package com.thoughtworks.twist.eclipse.core.projectsetup;

import com.thoughtworks.twist.core.NewLine;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.execution.report.ReportUtils;
import com.thoughtworks.twist.core.utils.FileUtils;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.code.generation.ClassCreationModel;
import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;
import com.thoughtworks.twist.eclipse.core.language.TwistLanguageRegistry;
import com.thoughtworks.twist.eclipse.core.project.TwistCoreContainerInitializer;
import com.thoughtworks.twist.language.core.LanguageContainerInitializer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.JavaModelException;
import org.osgi.framework.Bundle;

public class TwistProjectCreator {
    private static final String CURRENT_DIR = ".";

    /**
     * Written with this value into twist.properties by commonProperties, so new projects start
     * with local report generation off.
     */
    public static final String GENERATE_LOCAL_REPORT_DEFAULT_VALUE = "false";
    public static final String GENERATE_LOCAL_REPORT = "twist.generate_local_report";
    /**
     * Paths of resources inside the plugin bundle; copyFile looks them up at the bundle root and
     * then under bin/.
     */
    public static final String TWIST_EXCLUDE_CLASSES_PROPERTIES = "com/thoughtworks/twist/eclipse/core/projectsetup/twist-exclude-classes.properties";
    public static final String TWIST_LOG4J_PROPERTIES = "com/thoughtworks/twist/eclipse/core/projectsetup/log4j-template.properties";
    /**
     * Created in the project's src folder by saveBeanConfig, replacing any file already there.
     */
    public static final String SCENARIO_XML = "applicationContext-scenario.xml";

    public static final String SUITE_XML = "applicationContext-suite.xml";

    /**
     * Written under src and also named in the suite XML as classpath:twist.properties, so both
     * sides come from this one constant.
     */
    public static final String TWIST_PROPERTIES = "twist.properties";
    public static final String DATASTORE_BEAN_ID="twistDataStoreFactory";
    /**
     * The DATASTORE values build the factory bean XML: the suite and scenario store beans call
     * getSuiteStore or getScenarioStore on the bean with id twistDataStoreFactory.
     */
    public static final String DATASTORE_CLASS = "com.thoughtworks.twist.core.execution.TwistDataStoreFactory";
    public static final String DATASTORE_SUITE_ID = "twistSuiteStore";
    public static final String DATASTORE_SCENARIO_ID = "twistScenarioStore";
    public static final String DATASTORE_FACTORY = "twistDataStoreFactory";
    public static final String DATASTORE_SUITE_METHOD = "getSuiteStore";
    public static final String DATASTORE_SCENARIO_METHOD = "getScenarioStore";

    public static final String SCENARIO_EXECUTION_HOOKS_BEAN_ID = "twistScenarioHooks";
    /**
     * Used as the bean class in the scenario XML and as the class name passed to
     * ClassCreationModel in addScenarioHooks.
     */
    public static final String SCENARIO_EXECUTION_HOOKS_CLASS_NAME = "ScenarioExecutionHooks";
    private final String projectName;
    private final TwistProjectProperties projectProperties;
    private final String projectLanguage;

    /**
     * Defaults to the "java" language and to properties built from four nulls.
     */
    @Deprecated
    public TwistProjectCreator(String projectName) {
        this(projectName, "java", new TwistProjectProperties(null, null, null, null));
    }

    public TwistProjectCreator(String projectName, String projectLanguage, TwistProjectProperties projectProperties) {
        this.projectName = projectName;
        this.projectLanguage = projectLanguage;
        this.projectProperties = projectProperties;
    }

    /**
     * For each classpath URL of the bundle, file-protocol directories are added as they are. Other
     * URLs are resolved with FileLocator first, and a resolved URL ending in .jar is dropped
     * unless extractJars is true. For example, "file:/x/bin/" yields the path /x/bin/. An entry
     * that resolves to "file:/x/lib/a.jar" is skipped when extractJars is false. Resolve failures
     * become RuntimeException, stopping the whole list.
     */
    public static List<IPath> createPathEntries(IProject twistProject, String fromPlugin, Bundle fromBundle, boolean extractJars) throws Exception {
        List<IPath> entries = new ArrayList<IPath>();
        URL[] classPathURLs = getClassPathURLs(fromBundle);
        for (URL coreUrl : classPathURLs) {
            if (isFileSystemDirectory(coreUrl)) {
                entries.add(new Path(coreUrl.getPath()));
            } else {
                InputStream in = null;
                try {
                    coreUrl = FileLocator.resolve(coreUrl);
                    if( isJar(coreUrl) && !extractJars){
                        continue;
                    }
                    entries.add(new Path(coreUrl.getPath()));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally{
                    close(in);
                }
            }
        }
        return entries;
    }

    /**
     * Checks the suffix of the full URL string and is case-sensitive, so "a.JAR" does not count as
     * a jar.
     */
    private static boolean isJar(URL coreUrl) {
        return coreUrl.toString().endsWith(".jar");
    }

    /**
     * A null stream is ignored; an IOException on close is rethrown unchecked.
     */
    private static void close(InputStream in){
        try{
            if(in != null)in.close();
        }
        catch(IOException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Decides by protocol and trailing slash only, without touching the disk: "file:/a/b/" is
     * true, while "file:/a/b" and "jar:file:/a.jar!/" are false.
     */
    public static boolean isFileSystemDirectory(URL url) {
        if (url.getProtocol().equals("file") && url.getPath().endsWith("/")) {
            return true;
        }
        return false;
    }

    /**
     * Any failure from TwistCorePlugin.getClassPath is wrapped unchecked, so callers see no
     * checked exception.
     */
    private static URL[] getClassPathURLs(Bundle bundle) {
        try {
            return TwistCorePlugin.getClassPath(bundle).toArray(new URL[0]);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Steps run in a fixed order: project creation, nature, core container, configuration files,
     * language libraries, common files, then the UTF-8 charset. Later steps write into folders of
     * a project that must already exist and be open.
     */
    public IProject createTwistProject() {
        IWorkspaceRoot root = root();
        try {
            // With a driver, the properties get the absolute project path and are persisted before
            // any project exists.
            if (projectProperties.hasDriverDescriptor()) {
                String projectPath = getProjectPath(root, projectName);
                projectProperties.setProjectName(projectPath);
                projectProperties.persistCustomProperties();
            }
            // A driver that can create projects builds it itself; otherwise a plain project is
            // created and opened here, and the language registry turns it into a language project
            // after the nature is added.
            if (driverCanCreateProject()) {
                askDriverToCreateProject();
                ProjectCreationUtils.addNature("com.thoughtworks.twist.eclipse.core.twistNatureID", getProject());
            } else {
                createProject();
                ProjectCreationUtils.addNature("com.thoughtworks.twist.eclipse.core.twistNatureID", getProject());
                createLanguageProject();
            }

            addTwistCoreClassPathContainer();

            // The driver path writes driver settings, bean config and extra classpath; the other
            // path writes an empty twist.settings and config without driver content.
            if (projectProperties.hasDriverDescriptor()) {
                initializeProjectWithDriverSpecficOptions(getLanguageContainerInitializer()); // Create twist-conf
            } else {
                initializeProjectWithoutDriverSpecificOptions(); // Create minimal twist-conf
            }

            initializeLanguageSpecificLibraries(getProject());
            initializeProjectWithCommonFiles();
            IProject project = root.getProject(projectName);
            project.setDefaultCharset("UTF-8", new NullProgressMonitor());
            return project;
        } catch (Exception e) {
            deleteProject();
            throw new RuntimeException(e);
        }
    }

    /**
     * Joins the workspace root's raw location with the project's full path, in portable form with
     * '/' separators. For example, root /home/ws and project Demo give "/home/ws/Demo".
     */
    public static String getProjectPath(IWorkspaceRoot root, String project) {
        IPath rootPath = root.getRawLocation();
        String projectPath = rootPath.append( root.getProject(project).getFullPath() ).toPortableString();
        return projectPath;
    }

    /**
     * Looks up the runtime language registered for the project and asks ClassCreationModel to
     * generate the ScenarioExecutionHooks class that the scenario XML names.
     */
    private void addScenarioHooks(IProject project) {
        RuntimeLanguage runtimeLanguage = PluginRegistry.getWorkspace()
                .runtimeLanguageFor(project);
        ClassCreationModel model = new ClassCreationModel(project,
                runtimeLanguage,
                TwistProjectCreator.SCENARIO_EXECUTION_HOOKS_CLASS_NAME,
                "");
        model.createScenarioHookClass();
    }

    /**
     * The language initializer is found from the project itself, unlike
     * getLanguageContainerInitializer, which goes by the language name.
     */
    private void addTwistCoreClassPathContainer() throws CoreException {
        LanguageContainerInitializer languageContainerInitializer = new TwistLanguageRegistry()
                .languageContainerInitializer(getProject());
        TwistCoreContainerInitializer coreContainerInitializer = new TwistCoreContainerInitializer();
        languageContainerInitializer.addContainerToClasspath(
                coreContainerInitializer, getProject());
    }

    /**
     * Chosen by the language name given to the constructor; used when the driver sets up the extra
     * classpath.
     */
    private LanguageContainerInitializer getLanguageContainerInitializer() {
        TwistLanguageRegistry registry = new TwistLanguageRegistry();
        return registry.languageContainerInitializer(projectLanguage);
    }

    private void createLanguageProject() {
        TwistLanguageRegistry registry = new TwistLanguageRegistry();
        registry.createProjectForLanguage(projectLanguage, getProject());
    }

    /**
     * Initializes the language libraries and then applies the language's project settings, in that
     * order.
     */
    private void initializeLanguageSpecificLibraries(IProject project) {
        TwistCorePlugin.getDefault().initializeLanguageSpecificLibraries(project);
        configureProjectSettingsWithLanguageImplementation(project);
    }

    private void configureProjectSettingsWithLanguageImplementation(IProject project) {
        TwistCorePlugin.getDefault().configureProjectSettingsForLanguage(project);
    }

    /**
     * Writes the exclude list, the version file, log4j.properties and the report templates, then
     * the hooks class; each overwrites any file already there.
     */
    private void initializeProjectWithCommonFiles() throws IOException {
        createExcludePackageFile();
        createTwistVersionPropertyFile();
        createLog4jProperties();
        copyReportTemplates();
        addScenarioHooks(getProject());
    }

    private void copyReportTemplates() throws IOException {
        copyDir("src/report-templates/", ".");
    }

    /**
     * Copies every file named in ReportUtils.REPORT_TEMPLATES_FILES from srcDir in the Twist core
     * bundle into destDir/report-templates/ in the project. A missing entry causes a
     * NullPointerException, which makes createTwistProject delete the project.
     */
    public void copyDir(String srcDir, String destDir) throws IOException {
        Bundle bundle = TwistCorePlugin.getTwistCore();

        for (String fileName : ReportUtils.REPORT_TEMPLATES_FILES) {
            URL entry = bundle.getEntry(srcDir + fileName);
            InputStream stream = entry.openStream();
            // createFile closes the stream in its finally block, so the closeQuietly call that
            // follows closes it a second time.
            createFile(getProject(), destDir + "/report-templates/" + fileName, stream);
            FileUtils.closeQuietly(stream);
        }
    }

    private void createLog4jProperties() throws IOException {
        copyFile(TWIST_LOG4J_PROPERTIES, "src/log4j.properties");
    }

    /**
     * The source is looked up at the bundle root and, if missing, again under "bin/". If both are
     * missing, openStream fails on null.
     */
    private void copyFile(String sourceFile, String destFile) throws IOException {
        Bundle bundle = TwistCorePlugin.getDefault().getBundle();
        URL entry = bundle.getEntry(sourceFile);
        if(entry == null) entry = bundle.getEntry("bin/" + sourceFile);
        InputStream stream = entry.openStream();
        createFile(getProject(), destFile, stream);
        FileUtils.closeQuietly(stream);
    }

    /**
     * Writes a comment line, a platform newline and "twist.version = " followed by the
     * Bundle-Version header of the plugin. The bytes use the platform default charset.
     */
    private void createTwistVersionPropertyFile() {
        String version = (String) TwistCorePlugin.getDefault().getBundle().getHeaders().get("Bundle-Version");
        createFile(getProject(), "twist-conf/twist.version", new ByteArrayInputStream(new StringBuilder("# Please do not delete or modify this file")
                .append(nl()).append("twist.version = ").append(version).toString().getBytes()));
    }

    private String nl() {
        return NewLine.platformDelimiter();
    }

    /**
     * Repeats the platform delimiter; nl(2) gives two, and zero or a negative count gives "".
     */
    private String nl(int times) {
        String nl = "";
        for (int i = 0; i < times; i++) {
            nl += nl();
        }
        return nl;
    }

    private void createExcludePackageFile() throws IOException {
        copyFile(TWIST_EXCLUDE_CLASSES_PROPERTIES, "twist-conf/twist-exclude-classes.properties");
    }

    /**
     * The anonymous stream returns -1 on its first read, so twist.settings is created empty. The
     * XML and properties are then written with empty driver content.
     */
    private void initializeProjectWithoutDriverSpecificOptions() {
        createFile(getProject(), "twist-conf/twist.settings", new InputStream() {
            @Override
            public int read() throws IOException {
                return -1;
            }
        });
        saveBeanConfig("");
        saveBeanParameters("");
    }

    /**
     * Null monitors make create and open run without progress reporting; the project must not
     * exist yet for create to succeed.
     */
    private void createProject() throws CoreException, JavaModelException {
        IProject project = getProject();
        project.create(null);
        project.open(null);
    }

    private void askDriverToCreateProject() {
        projectProperties.createProject(getProject(), new TwistLanguageRegistry().languageFor(projectLanguage));
    }

    /**
     * Both conditions are needed: a project with no driver descriptor is never handed to the
     * driver.
     */
    private boolean driverCanCreateProject() {
        if (projectProperties.hasDriverDescriptor() && projectProperties.canCreateProject()) {
            return true;
        }
        return false;
    }

    private void initializeProjectWithDriverSpecficOptions(LanguageContainerInitializer languageContainer) {
        // This sets the workspace-based path of the project again, as in createTwistProject, before
        // the settings are written.
        projectProperties.setProjectName(getProjectPath(root(), projectName));
        saveProperties();
        saveBeanConfig(projectProperties.beanConfiguration());
        saveBeanParameters(projectProperties.twistProperties());
        // Runs after the settings and XML are written, and lets the driver add its entries through
        // the language container initializer.
        initializeAdditionalClasspath(languageContainer);
    }

    private void initializeAdditionalClasspath(LanguageContainerInitializer languageContainer) {
        projectProperties.initializeLanguageContainer(getProject(), languageContainer);
    }

    /**
     * twist.properties holds the driver parameters, then a newline, then the common properties.
     * With no driver it starts with the newlines alone.
     */
    private void saveBeanParameters(String beanParameters) {
        InputStream fileContents = fileContents(beanParameters + nl() + commonProperties());
        createFile(getProject().getFolder("src"), TWIST_PROPERTIES, fileContents);
    }

    /**
     * Starts with a blank line so the common block is set apart from driver parameters. Each
     * property has a comment line above it, and the JVM args key is left without a value.
     */
    private String commonProperties() {
        String properties = nl();
        properties += GENERATE_LOCAL_REPORT + "=" + GENERATE_LOCAL_REPORT_DEFAULT_VALUE + nl();
        properties += "# Modify the property below to write HTML reports to a custom folder. "+ nl();
        properties += "# Relative paths such as \"reports\" would cause the folder to be created within your project" + nl();
        properties += "# You may use absolute paths such as \"/reports\" or \"\\\\\\\\machinename/folder1/folder2\" (in Windows) too" + nl();
        properties += "twist.local_report_location=reports" + nl();
        properties += "# Modify the property below to enable warnings related to class loading. "+ nl();
        properties += "twist.class_load_warnings=false" + nl();
        properties += "# Modify the property below to pass additional JVM arguments for scenario execution. "+ nl();
        properties += "twist.jvm_args_for_scenarios=" + nl();
        return properties;
    }

    /**
     * The suite file is the fixed head, then the driver's config inserted as raw text inside
     * beans, then the suite store beans and the closing tag. The driver config must therefore be
     * well-formed bean XML. The scenario file holds the store factory, the scenario store and the
     * hooks bean.
     */
    private void saveBeanConfig(String driverSpecificConfig) {
        String suiteConfigHead = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>") + nl() +
                "<!--"+ nl() +
                "  applicationContext-suite.xml configures all beans with suite scope, for example drivers or the System Under Test itself." + nl() +
                "  The default name and classpath location of this file can be overridden by -DsuiteContext=" + nl() +
                "  This can be used to run the same test suite against different configurations." + nl() +
                "-->" + nl(2) +
                "<beans xmlns=\"http://www.springframework.org/schema/beans\"" + nl() +
                "       xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" + nl() +
                "       xmlns:lang=\"http://www.springframework.org/schema/lang\"" + nl() +
                "       xmlns:context=\"http://www.springframework.org/schema/context\"" + nl() +
                "       xsi:schemaLocation=\"http://www.springframework.org/schema/beans " +
                "http://www.springframework.org/schema/beans/spring-beans-3.0.xsd" + nl() +
                "   \t   http://www.springframework.org/schema/lang " +
                "http://www.springframework.org/schema/lang/spring-lang-3.0.xsd" + nl() +
                "        http://www.springframework.org/schema/context " +
                "http://www.springframework.org/schema/context/spring-context-3.0.xsd\">" + nl(2) +
                "  <context:annotation-config/> " + nl(2) +
                "  <!-- You can leverage annotation based configuration by scanning for stereotype annotations like @Component." + nl() +
                "       You can autowire such components into Fixtures using @Autowired annotations. " + nl() +
                "    <context:component-scan base-package=\"org.example\"/>" + nl() +
                "  -->" + nl(2) +
                "  <!--" + nl() +
                "    The PropertyPlaceholderConfigurer loads properties from a file to be used in this configuration file." + nl() +
                "    The SYSTEM_PROPERTIES_MODE_OVERRIDE enables overriding property values from the command line." + nl() +
                "  -->" + nl() +
                "  <bean class=\"org.springframework.beans.factory.config.PropertyPlaceholderConfigurer\">" + nl() +
                "    <property name=\"systemPropertiesModeName\" value=\"SYSTEM_PROPERTIES_MODE_OVERRIDE\"/>" + nl() +
                "    <property name=\"locations\">" + nl() +
                "      <value>classpath:" + TWIST_PROPERTIES + "</value>" + nl() +
                "    </property>" + nl() +
                "  </bean>" + nl(3) +
                "  <!-- Uncomment the following bean definition to set system properties. You may delete the example entries -->" + nl() +
                "  <!--" + nl() +
                "  <bean id=\"systemproperty\" class=\"com.thoughtworks.twist.core.SystemPropertyInitializingBean\">" + nl() +
                "    <property name=\"systemProperties\">" + nl() +
                "       <map>" + nl() +
                "        <entry key=\"http.proxyHost\" value=\"hostName\"/>" + nl() +
                "        <entry key=\"http.proxyPort\" value=\"port\"/>" + nl() +
                "        <entry key=\"http.proxyUser\" value=\"proxyUser\"/>" + nl() +
                "        <entry key=\"http.proxyPassword\" value=\"proxyPassword\"/>" + nl() +
                "      </map>" + nl() +
                "    </property>" + nl() +
                "  </bean>" + nl() +
                "  -->" + nl(3);

        // Closes the beans element opened in the head; driverSpecificConfig and the store beans go
        // between them.
        String suiteConfigFoot = "</beans>" + nl();

        String beanConfiguration = suiteConfigHead + driverSpecificConfig + suiteDataStoreXML() + suiteConfigFoot;
        createFile(getProject().getFolder("src"), SUITE_XML, fileContents(beanConfiguration));
        createFile(getProject().getFolder("src"), SCENARIO_XML, fileContents("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + nl() +
                "<beans xmlns=\"http://www.springframework.org/schema/beans\"" + nl() +
                "       xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" + nl() +
                "       xmlns:lang=\"http://www.springframework.org/schema/lang\"" + nl() +
                "       xmlns:context=\"http://www.springframework.org/schema/context\"" + nl() +
                "       xsi:schemaLocation=\"http://www.springframework.org/schema/beans " +
                "http://www.springframework.org/schema/beans/spring-beans-3.0.xsd" + nl() +
                "   \t    http://www.springframework.org/schema/lang " +
                "http://www.springframework.org/schema/lang/spring-lang-3.0.xsd" + nl() +
                "         http://www.springframework.org/schema/context " +
                "http://www.springframework.org/schema/context/spring-context-3.0.xsd\">" + nl(2) +
                "  <context:annotation-config/> " + scenarioStoreBeanXml() + twistScenarioExecutionHooksBeanXml() + nl(3) +
                "</beans>"));
    }

    /**
     * Declares the factory bean and a singleton suite store produced by its getSuiteStore method.
     * The factory-method and scope attributes are joined with tabs and no newlines, so they stay
     * on the bean's tag line.
     */
    private String suiteDataStoreXML() {
        return nl() +
                "\t\t<bean id=\"" + DATASTORE_FACTORY + "\" class=\"" + DATASTORE_CLASS + "\">" + nl() +
                "\t\t</bean>" + nl() +
                "\t\t<bean id=\"" + DATASTORE_SUITE_ID + "\" factory-bean=\"" + DATASTORE_FACTORY + "\" " +
                "\t\t\tfactory-method=\"" + DATASTORE_SUITE_METHOD + "\"" +
                "\t\t\tscope=\"singleton\">" + nl() +
                "\t\t</bean>" + nl();
    }

    /**
     * The same factory bean id is declared here for the scenario context, and its getScenarioStore
     * method produces the scenario store.
     */
    private String scenarioStoreBeanXml() {
        return nl() + nl() +
                "\t\t<bean id=\"" + DATASTORE_FACTORY + "\" class=\"" + DATASTORE_CLASS + "\">" + nl() +
                "\t\t</bean>" + nl() +
                "\t\t<bean id=\"" + DATASTORE_SCENARIO_ID + "\" factory-bean=\"" + DATASTORE_FACTORY + "\" " +
                "\t\t\tfactory-method=\"" + DATASTORE_SCENARIO_METHOD + "\"" +
                "\t\t\tscope=\"singleton\">" +  nl() +
                "\t\t</bean>";
    }

    /**
     * With a driver, the hooks bean gets a constructor argument that refers to the driver's bean
     * id taken from the driver options. Without one, the bean has no constructor arguments.
     */
    private String twistScenarioExecutionHooksBeanXml() {
        String bean = nl() +
                nl() + "\t\t<bean id=\"" + SCENARIO_EXECUTION_HOOKS_BEAN_ID + "\" class=\"" + SCENARIO_EXECUTION_HOOKS_CLASS_NAME + "\">";
        if(projectProperties.hasDriverDescriptor()) {
            bean += nl() + "\t\t    <constructor-arg><ref bean=\"" +
                    projectProperties.driver().options().driverBeanId() + "\"/></constructor-arg>";
        }
        bean += nl() + "\t\t</bean>";
        return bean;
    }

    /**
     * Turns the string into a stream, which createFile reads and closes.
     */
    private ByteArrayInputStream fileContents(String fileContents) {
        return FileUtils.asInputStream(fileContents);
    }


    /**
     * Contents come from projectProperties.twistSettings and replace the file at
     * twist-conf/twist.settings.
     */
    private void saveProperties() {
        InputStream fileContents = FileUtils.asInputStream(projectProperties.twistSettings());
        createFile(getProject(), "twist-conf/twist.settings", fileContents);
    }


    private IWorkspaceRoot root() {
        return ResourcesPlugin.getWorkspace().getRoot();
    }

    /**
     * The true flag forces the delete even when resources are out of sync; any failure is rethrown
     * unchecked.
     */
    private void deleteProject() {
        try {
            getProject().delete(true, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Compares names ignoring case, so "demo" counts as existing when the workspace has "Demo".
     */
    public boolean exists() {
        for (IProject project : root().getProjects()) {
            if (projectName.equalsIgnoreCase(project.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only '/', ':' and '\' are rejected, so an empty name passes this check.
     */
    public boolean isValidName() {
        for (char c : projectName.toCharArray()) {
            if (c == '/' || c == ':' || c == '\\') {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a handle that may point to a project not yet created.
     */
    public IProject getProject() {
        return root().getProject(projectName);
    }

    /**
     * Names ending in '/' make a folder; any other name makes a file, replacing an existing one.
     * All errors become RuntimeException, and the stream is closed in every case.
     */
    private void createFile(IContainer destFolder, String fileName, InputStream in) {
        try {
            // The stream is not read for a folder, but the finally block still closes it.
            if (fileName.endsWith("/")) {
                destFolder.getFolder(new Path(fileName)).create(true, true, null);
                return;
            }
            IFile file = destFolder.getFile(new Path(fileName));
            IContainer parent = file.getParent();
            // Only the immediate parent is created, so "twist-conf/twist.version" works while the
            // project root exists. A path two missing folders deep would fail here.
            if (!parent.exists() && parent instanceof IFolder) {
                ((IFolder) parent).create(true, true, null);
            }
            // An existing file is deleted and created again, because create does not overwrite.
            if (file.exists()) {
                file.delete(true, null);
            }
            file.create(in, true, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            close(in);
        }
    }
}
