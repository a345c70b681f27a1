/*
 * Reads a properties file from an Eclipse workspace file into an in-memory Properties table,
 * serves and updates its values, and writes them back while keeping the file's other lines. The
 * constructor loads the table once, and setValue changes only memory. save() rereads the file's
 * current text, rewrites each line whose key matches a property, puts properties with no matching
 * line ahead of all old lines, and creates or replaces the file in UTF-8.
 */
package com.thoughtworks.twist.eclipse.ui.configurationeditor.properties.support;

import com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions.TwistConfigurationModel;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * 
 * Interprets the contents of a Twist properties file.
 * 
 * 
 */
public class ProjectConfigurationModel implements TwistConfigurationModel {
	private static final String CONFIG_SAVE_ERROR = "Could not save configuration properties.";

	private static final String CONFIG_LOAD_ERROR = "Could not load configuration properties.";

	public static final String DEFAULT_PROPERTIES_FILE_NAME = "twist.properties";

	private Properties properties = null;

	private IFile twistPropertiesFile = null;

	public IFile getTwistPropertiesFile() {
		return twistPropertiesFile;
	}

	public ProjectConfigurationModel(IFile resource) {
		this.loadProperties(resource);
	}

	private void loadProperties(IFile resource) {
		this.twistPropertiesFile = resource;
		this.properties = new LinkedProperties();
		try {
			// Decoded as UTF-8 to match writeProperties. I/O and workspace failures are both
			// rethrown unchecked with CONFIG_LOAD_ERROR, so construction fails instead of yielding
			// an empty model.
			this.properties.load(new InputStreamReader(this.twistPropertiesFile.getContents(), "UTF-8"));
		} catch (IOException e) {
			throw new RuntimeException(CONFIG_LOAD_ERROR, e);
		} catch (CoreException e) {
			throw new RuntimeException(CONFIG_LOAD_ERROR, e);
		}
	}

	public String getPropertyValue(String propertyName) {
		return this.properties.getProperty(propertyName);
	}

	public String[] getPropertyNames() {
		// The array is sized by size() and filled in propertyNames() order, one name per slot.
		String[] values = new String[this.properties.size()];
		Enumeration propertyNames = this.properties.propertyNames();
		int idx = 0;
		while (propertyNames.hasMoreElements()) {
			values[idx] = (String) propertyNames.nextElement();
			idx++;
		}

		return values;
	}

	/*
	 * ( non-Javadoc )
	 * 
	 * @see com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions.TwistConfigurationModel#setValue(java.lang.String,
	 * java.lang.Object)
	 */
	public void setValue(String propertyName, Object propertyValue) {
		// propertyValue must be non-null because its toString() is what gets stored. Nothing
		// reaches disk until save().
		this.properties.setProperty(propertyName, propertyValue.toString());
	}

	/*
	 * ( non-Javadoc )
	 * 
	 * @see com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions.TwistConfigurationModel#save()
	 */
	public void save() {
		Enumeration propertyNames = this.properties.propertyNames();
		// The file is reread rather than cached, so lines written since loading survive unless
		// their key is in the table.
		String lines[] = readLines();
		List<String> newProperties = new ArrayList<String>();
		while (propertyNames.hasMoreElements()) {
			String propertyName = (String) propertyNames.nextElement();
			int idx = findPropertyIndex(lines, propertyName);
			// Written as plain name=value with none of the escaping Properties.store applies, so
			// callers must escape values such as paths beforehand.
			String propertyString = String.format("%s=%s", propertyName, this.properties.get(propertyName).toString());

			if (idx < 0)
				newProperties.add(propertyString);
			else
				lines[idx] = propertyString;
		}

		List<String> finalList = Arrays.asList(lines);
		newProperties.addAll(finalList);

		this.writeProperties(newProperties);
	}

	private void writeProperties(List<String> finalList) {
		StringBuffer stringBuffer = new StringBuffer();
		for (String line : finalList) {
			stringBuffer.append(String.format("%s\n", line));
		}

		try {
			InputStream fileContents;
			fileContents = new ByteArrayInputStream(stringBuffer.toString().getBytes("UTF-8"));
			createFile(fileContents);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(CONFIG_SAVE_ERROR, e);
		}
	}

	private int findPropertyIndex(String lines[], String propertyName) {
		for (int i = 0; i < lines.length; i++) {
			// A line matches when its text before the first '=' equals the name, both trimmed.
			// Only the first matching line is returned, and blank lines match no ordinary key.
			String fragments[] = lines[i].split("=");
			if (fragments[0].trim().equals(propertyName.trim()))
				return i;
		}

		return -1;
	}

	private String[] readLines() {
		List<String> lines = new ArrayList<String>();
		try {
			InputStream contents = this.twistPropertiesFile.getContents();
			BufferedReader reader = new BufferedReader(new InputStreamReader(contents, "UTF-8"));
			String strLine;
			// Read File Line By Line
			while ((strLine = reader.readLine()) != null) {
				// Trimming here means leading indentation is lost once save() writes the lines
				// back.
				lines.add(strLine.trim());
			}
			// Close the input stream
			contents.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return lines.toArray(new String[0]);
	}

	private void createFile(InputStream in) {
		try { // Create the file or replace its contents
			// Both branches pass force=true, and setContents also keeps local history. The finally
			// block closes the stream whether or not the write succeeds.
			if (!this.twistPropertiesFile.exists()) {
				this.twistPropertiesFile.create(in, true, null);
			} else {
				this.twistPropertiesFile.setContents(in, true, true, null);
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			close(in);
		}

	}

	private static void close(InputStream in) {
		try {
			if (in != null)
				in.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
