package com.thoughtworks.twist.core;

import java.io.File;

/**
 * Names scenarios as the views show them.
 */
public class ScenarioUtils {
	private static final String SCENARIO_EXTENSION = ".scn";

	/**
	 * The file's name without its folders and its ".scn" extension.
	 */
	public static String asScenarioName(File file) {
		return asScenarioName(file.getName());
	}

	/**
	 * The name of the scenario at the path, which may also be just a name already.
	 */
	public static String asScenarioName(String path) {
		// The later of '/' and '\\' counts as the separator; with neither, the whole path is kept.
		// "C:\\a/b.scn" gives "b".
		String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
		// Only a trailing ".scn" is removed: "a.txt" stays as it is.
		return name.endsWith(SCENARIO_EXTENSION) ? name.substring(0, name.length() - SCENARIO_EXTENSION.length()) : name;
	}
}
