package com.thoughtworks.twist.eclipse.ui.configurationeditor.properties.support;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Properties that list their names in the order they were first put (for a loaded file, the file's
 * order), so the configuration editor shows and writes them as the file has them.
 */
public class LinkedProperties extends Properties {

	private static final long serialVersionUID = 1L;

	/**
	 * Mirrors the hashtable's keys in order. put, remove and clear each update it so the two stay
	 * in step.
	 */
	private final Set<Object> names = new LinkedHashSet<Object>();

	public synchronized Object put(Object key, Object value) {
		// Putting an existing name again keeps its place, since LinkedHashSet.add leaves a present
		// element where it is.
		names.add(key);
		return super.put(key, value);
	}

	public synchronized Object remove(Object key) {
		names.remove(key);
		return super.remove(key);
	}

	public synchronized void clear() {
		names.clear();
		super.clear();
	}

	public synchronized Enumeration<Object> keys() {
		return Collections.enumeration(names);
	}

	public Enumeration<?> propertyNames() {
		return keys();
	}
}
