package com.thoughtworks.twist.core.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A version as written to twist-conf/twist.version, e.g. "1.0.0.4631-shiva": the major version
 * is "1.0", the minor version "0" and the build number 4631 (its qualifier "-shiva" dropped). A
 * version without a build part has build number 0.
 */
public final class TwistVersion {

	/**
	 * What parseVersion gives for text that is no version; callers compare with ==.
	 */
	public static final TwistVersion UNKNOWN_VERSION = new TwistVersion(-1, -1, -1, -1);

	/**
	 * Three dotted numbers are required. A fourth part may be empty or followed by any text:
	 * "1.0.0.4631-shiva" gives build 4631, and "1.0.0." gives build 0.
	 */
	private static final Pattern VERSION = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)(?:\\.(\\d*).*)?");

	private final int first;
	private final int second;
	private final int minor;
	private final int build;

	private TwistVersion(int first, int second, int minor, int build) {
		this.first = first;
		this.second = second;
		this.minor = minor;
		this.build = build;
	}

	public static TwistVersion parseVersion(String version) {
		if (version == null) {
			return UNKNOWN_VERSION;
		}
		Matcher matcher = VERSION.matcher(version.trim());
		if (!matcher.matches()) {
			return UNKNOWN_VERSION;
		}
		String build = matcher.group(4);
		// A number too large for an int makes parseInt throw NumberFormatException instead of
		// giving UNKNOWN_VERSION.
		return new TwistVersion(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
				Integer.parseInt(matcher.group(3)), build == null || build.length() == 0 ? 0 : Integer.parseInt(build));
	}

	public String getMajorVersion() {
		return first + "." + second;
	}

	public String getMinorVersion() {
		return String.valueOf(minor);
	}

	public int getBuildNoQualifier() {
		return build;
	}

	/**
	 * True when this version is at or below the given one, e.g. 2.0.0.8800 is within ("2.0",
	 * "0", 8826) and so is 1.1.0.7169, while 2.1.0.1 is not. Build number -1 stands below every
	 * build of that major and minor version.
	 */
	public boolean isWithin(String major, String minorVersion, int buildNumber) {
		// major must hold at least two dotted numbers, e.g. "2.0". Any further parts are ignored.
		String[] majorParts = major.split("\\.");
		int[] mine = { first, second, minor, build };
		int[] limit = { Integer.parseInt(majorParts[0]), Integer.parseInt(majorParts[1]),
				Integer.parseInt(minorVersion), buildNumber };
		// The parts are compared in order, and the first one that differs decides: 1.1.0.7169 is
		// within 2.0 because 1 < 2.
		for (int i = 0; i < mine.length; i++) {
			if (mine[i] != limit[i]) {
				return mine[i] < limit[i];
			}
		}
		return true;
	}

}
