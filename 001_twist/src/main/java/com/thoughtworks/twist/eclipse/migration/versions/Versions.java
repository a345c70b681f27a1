/*
 * Holds the ordered list of every migration step and picks which ones apply to a project. The
 * first step whose shouldMigrate accepts the project marks the starting point, and every step from
 * there to the end of the list is returned.
 */
package com.thoughtworks.twist.eclipse.migration.versions;

import com.thoughtworks.twist.eclipse.migration.Version;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;

public final class Versions {

	/**
	 * Steps are listed oldest first, and the index order is the order in which they will be run.
	 */
	private static final Version[] ALL_VERSIONS = new Version[] {
		new MigrationTo4631And4911(),
		new MigrationToGA(),
		new MigrationFromGA_to_2_dot_0(),
		new MigrationTo_2_dot_1(),
		new MigrationTo_2_dot_2(),
		new MigrationTo_2_dot_5(),
		new MigrationTo_2_dot_5_dot_1(),
		new MigrationTo_13_dot_1(),
		new CommonMigrations()
	};

	/**
	 * The steps after the first match are returned without asking their own shouldMigrate.
	 * Example: if MigrationTo_2_dot_2 at index 4 is the first to accept, indexes 4 to 8, five
	 * steps, are returned. If none accepts, the result is an empty array.
	 */
	public static Version[] getApplicableVersions(IProject project) {
		for (int i = 0; i < ALL_VERSIONS.length; i++) {
			Version version = ALL_VERSIONS[i];
			if (version.shouldMigrate(project)) {
				return Arrays.asList(ALL_VERSIONS).subList(i, ALL_VERSIONS.length).toArray(new Version[0]);
			}
		}
		return new Version[0];
	}
}
