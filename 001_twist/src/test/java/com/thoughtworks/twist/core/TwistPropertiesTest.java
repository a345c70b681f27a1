package com.thoughtworks.twist.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.thoughtworks.twist.core.utils.FileUtils;

public class TwistPropertiesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsTheKeysTheProjectWizardWrites() throws IOException {
		File file = folder.newFile("twist.properties");
		// This is written as the project wizard writes it, with a blank line and a comment line
		// that must not become keys.
		FileUtils.writeFile("use_product=true\n\ntwist.generate_local_report=true\n"
				+ "# Relative paths such as \"reports\" would cause the folder to be created within your project\n"
				+ "twist.local_report_location=build/reports\ntwist.class_load_warnings=false\n"
				+ "twist.jvm_args_for_scenarios=-Xmx512m -Dbrowser=firefox\n", file);

		TwistProperties properties = TwistProperties.initialize(file.getPath());

		// initialize also makes the new instance the current one.
		assertSame(properties, TwistProperties.getCurrent());
		assertTrue(properties.shouldGenerateLocalReport());
		assertEquals("build/reports", properties.getLocalReportsDirectory());
		// Everything after the first "=" is kept, spaces included.
		assertEquals("-Xmx512m -Dbrowser=firefox", properties.getJVMArgumentsForScenarios());
		assertEquals("true", properties.value("use_product"));
		// Keys match whole: "use_product" does not answer for "product".
		assertFalse(properties.containsKey("product"));
	}

	@Test
	public void missingKeysGiveNoReportAndNoArguments() throws IOException {
		File file = folder.newFile("twist.properties");
		FileUtils.writeFile("selenium.port=4444\n", file);

		TwistProperties properties = TwistProperties.initialize(file.getPath());

		// Missing keys fall back to no report, "reports" and an empty argument string.
		assertFalse(properties.shouldGenerateLocalReport());
		assertEquals("reports", properties.getLocalReportsDirectory());
		assertEquals("", properties.getJVMArgumentsForScenarios());
	}

}
