/*
 * Loads a Twist project's setup from three text sources (driver settings, class-exclusion patterns
 * and a version file) and writes driver settings back out as text. from() parses the streams in a
 * fixed order, and each helper closes its stream when done. getDriver picks the driver named in
 * the settings text and passes it the tab-indented lines that follow. forProject feeds from() with
 * files read from the project, using an empty stream for any file that is absent. Most instance
 * methods then delegate to the chosen driver, which is null when the settings named none;
 * hasDriverDescriptor reports which case holds.
 */
package com.thoughtworks.twist.eclipse.core.projectsetup;

import com.thoughtworks.twist.core.TwistProperties;
import com.thoughtworks.twist.core.utils.DefaultPackageFilter;
import com.thoughtworks.twist.core.utils.FileUtils;
import com.thoughtworks.twist.core.utils.TwistVersion;
import com.thoughtworks.twist.driver.core.ITwistDriverOptions;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.utils.TwistPropertiesFacade;
import com.thoughtworks.twist.language.core.LanguageContainerInitializer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class TwistProjectProperties
{
	/**
	 * Driver chosen while parsing the settings text; stays null if no driver header line was read
	 * before a "language" line or the end of input.
	 */
	private final TwistDriverFacade driver;

	public static final String TWIST_SETTINGS = "twist-conf/twist.settings";
	public static final String TWIST_VERSION_FILE = "twist-conf/twist.version";
	public static final String TWIST_EXCLUDE_CLASSES_FILE = "twist-conf/twist-exclude-classes.properties";
	public static final String LOG4J_PROPERTIES_FILE = "src/log4j.properties";

	/**
	 * Exclusion patterns from the exclude-classes file, one per non-blank line that is not a
	 * comment.
	 */
	private final String[] toFilter;
	/**
	 * Raw twist.version property value, null when the key is absent; it is parsed only when
	 * getVersion is called.
	 */
	private final String version;
	private final TwistPropertiesFacade twistProperties;
	/**
	 * Null until setProjectName runs; persistCustomProperties writes it as the project_path
	 * setting.
	 */
	private String projectName;
	
	public TwistProjectProperties(TwistDriverFacade driver, String[] toFilter, String version, TwistPropertiesFacade twistProperties)
	{
		this.driver = driver;
		this.toFilter = toFilter;
		this.version = version;
		this.twistProperties = twistProperties;
	}

	/**
	 * Builds the same shape getDriver reads back: a driver header, then tab-indented settings. For
	 * a driver named "web" with {browser: x}, the result is "web:\n\tbrowser: x\n".
	 */
	public String twistSettings()
	{
		StringBuilder settings = new StringBuilder();
		settings.append(driver.name()).append(":\n");
		settings.append(toProperties(driver.options().twistSettings()));
		return settings.toString();
	}

	/**
	 * Emits one "\tkey: value\n" line per entry, in the map's own iteration order.
	 */
	private StringBuilder toProperties(Map<String,String> map)
	{
		StringBuilder settings = new StringBuilder();
		Set<Entry<String, String>> entrySet = map.entrySet();
		for (Entry<String, String> entry: entrySet)
		{
			settings.append("\t").append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");			
		}
		return settings;
	}

	public String beanConfiguration()
	{
		StringBuilder settings = new StringBuilder();
		settings.append(driver.options().beanConfiguration()).append("\n");
		return settings.toString();
	}

	/**
	 * Writes each bean parameter on its own line, then adds one more newline, so the text always
	 * ends with a blank line.
	 */
	public String twistProperties()
	{
		StringBuilder settings = new StringBuilder();
		settings.append(beanParametersAsString(driver.options())).append("\n");
		return settings.toString();
	}
	
	private String beanParametersAsString(ITwistDriverOptions options)
	{
		StringBuilder parameters = new StringBuilder();
		List<String> twistProperties = options.beanParameters();
		for (String beanParameter : twistProperties)
		{
			parameters.append(beanParameter).append("\n");
		}
		return parameters.toString();
	}
	
	/**
	 * Reads the driver, then the filters, then the version. Any IOException becomes a
	 * RuntimeException, so callers get either a complete object or an exception. twistProperties
	 * is passed through without being read.
	 */
	public static TwistProjectProperties from(InputStream projectProperties,
			InputStream classFileFilter, InputStream versionNumber, TwistPropertiesFacade twistProperties, TwistDriverRegistry driverRegistry)
	{
		TwistDriverFacade currentDriver = null;
		String version = null;
		String[] toFilter;
		try
		{
			// currentDriver starts as null, so the result stays null when no header line appears.
			currentDriver = getDriver(projectProperties, driverRegistry,
					currentDriver);
			toFilter = getFilters(classFileFilter);
			version = getVersionNumber(versionNumber);
		}catch(IOException e)
		{
			throw new RuntimeException(e);
		}
		return new TwistProjectProperties(currentDriver, toFilter, version, twistProperties);
	}

	/**
	 * An empty stream loads no keys, so the result is then null.
	 */
	private static String getVersionNumber(InputStream versionNumberFile) throws IOException {
		Properties properties = new Properties();
		properties.load(versionNumberFile);
		FileUtils.closeQuietly(versionNumberFile);
		return properties.getProperty("twist.version");
	}

	/**
	 * Lines are trimmed before they are tested, so "  a.b.*  " becomes "a.b.*". Blank lines and
	 * lines starting with "#" are dropped.
	 */
	private static String[] getFilters(InputStream classFileFilter)
			throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
			classFileFilter));
		ArrayList<String> result = new ArrayList<String>();
		String line = null;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (!line.equals("") && !line.startsWith("#")) {
				result.add(line);
			}
		}
		FileUtils.closeQuietly(reader);
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Reads until a line starting with "language". A line beginning with a tab is a setting for
	 * the current driver. Any other line with a colon names a driver by the text before its first
	 * colon; lines without a colon are skipped.
	 * Returns the last driver named, or null if none was.
	 */
	private static TwistDriverFacade getDriver(
			InputStream projectProperties,
			TwistDriverRegistry driverRegistry, TwistDriverFacade currentDriver)
			throws IOException {
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(
			projectProperties));
		String line = null;
		while ((line = reader.readLine()) != null) {
			// Reading stops here, so no line after the first "language" line is examined.
			if (line.startsWith("language")) {
				break;
			}
	
			if (line.startsWith("\t")) {
				addProperty(currentDriver, line);
			} else if (line.indexOf(':') >= 0) {
				// Each header line replaces the current driver, and later tab-indented lines apply
				// to the new one.
				currentDriver = driverRegistry.driverByName(line.substring(0,
					line.indexOf(':')));
			}
		}
		FileUtils.closeQuietly(reader);
		return currentDriver;
	}

	/**
	 * Splits the trimmed line at its first colon and starts the value two characters after the
	 * colon, which skips the ": " separator. For "\tbrowser: x" the name is "browser" and the
	 * value is "x". A line ending in ":" gets an empty value.
	 */
	private static void addProperty(TwistDriverFacade currentDriver, String line) {
		line = line.trim();
		int split = line.indexOf(":");
		String value = "";
		if (!(StringUtils.isEmpty(line) || line.endsWith(":"))) {
			value = line.substring(split + 2).trim();
		}
		String name = line.substring(0, split);
		currentDriver.setTwistSetting(name, value);
	}

	public TwistDriverFacade driver()
	{
		return driver;
	}

	/**
	 * Uses a new driver registry on each call. Files that are missing read as empty, which gives
	 * no driver, no filters and a null version.
	 */
	public static TwistProjectProperties forProject(IProject project)
	{
		return from(twistSettingsFileContents(project), twistClassNameFilterFileContents(project),
				twistVersionNumber(project), twistProperties(project), new TwistDriverRegistry());
	}

	private static InputStream twistVersionNumber(IProject project)
	{
		return file(project, TWIST_VERSION_FILE);
	}

	/**
	 * Returns null for a closed project, so propertiesFile() has no facade in that case.
	 */
	private static TwistPropertiesFacade twistProperties(IProject project)
	{
		if (project.isOpen()){
			return TwistCorePlugin.getDefault().getTwistWorkspace().getTwistProject(project).getProperties();
		}
		return null;
	}

	private static InputStream twistClassNameFilterFileContents(IProject project)
	{
		return file(project, TWIST_EXCLUDE_CLASSES_FILE);
	}

	private static InputStream twistSettingsFileContents(IProject project)
	{
		return file(project, TWIST_SETTINGS);
	}

	/**
	 * Any exception from the lookup or the open, checked or not, is wrapped in a RuntimeException.
	 */
	private static InputStream file(IProject project, String fileName)
	{
		try
		{
			IFile file = project.getFile(fileName);
			return file.exists() ? fileContents(file) : new ByteArrayInputStream("".getBytes());
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Opens the file through its local file-system path, not through the workspace resource's
	 * contents.
	 */
	private static InputStream fileContents(IFile file) throws CoreException, FileNotFoundException
	{
		return new FileInputStream(com.thoughtworks.twist.eclipse.utils.FileUtils.asFile(file));
	}

	public void createProject(IProject project, IProjectLanguageCreator projectLanguageCreator)
	{
		driver.createProject(project, projectLanguageCreator);
	}

	public boolean canCreateProject()
	{
		return driver.canCreateProject();
	}

	/**
	 * The project_path setting is written again just before persisting, so the saved settings
	 * carry the latest project name.
	 */
	public void persistCustomProperties()
	{
		driver.setTwistSetting("project_path", projectName);
		driver.persistCustomProperties();
	}

	public void initializeLanguageContainer(IProject project, LanguageContainerInitializer languageContainer)
	{
		driver.initialize(project, languageContainer);
	}

	public boolean hasDriverDescriptor()
	{
		if (driver != null)
		{
			return true;
		}
		return false;
	}
	
	
	/**
	 * Returns a copy, so callers cannot change the stored patterns.
	 */
	public String[] getFilter(){
		if (toFilter != null){
			return toFilter.clone();
		}
		return null;
	}
	
	public TwistVersion getVersion(){
		return TwistVersion.parseVersion(version);
	}

	
	/**
	 * A class is excluded exactly when a package filter built from the stored patterns would not
	 * keep it.
	 */
	public boolean isInExcludedClasses(String fullyQualifiedClassName){
		String[] excludeClassFilters = toFilter;
		DefaultPackageFilter filter = new DefaultPackageFilter(excludeClassFilters);
		return !filter.shouldKeep(fullyQualifiedClassName);
	}

	public TwistProperties propertiesFile() {
		return twistProperties.getProperties();
	}

	/**
	 * Updates the driver's project_path setting right away as well as the field.
	 */
	public void setProjectName(String portableString)
	{
		this.projectName = portableString;
		driver.setTwistSetting("project_path", projectName);
	}

	

	/**
	 * The project name is set before the driver reads the composite, so project_path is already
	 * current during that step.
	 */
	public void configureProperties(String projectPath, ITwistDriverOptionsComposite driverComposite)
	{
		setProjectName(projectPath);
		driver.configurePropertiesUsingComposite(projectPath, driverComposite);
		

	}

	
}
