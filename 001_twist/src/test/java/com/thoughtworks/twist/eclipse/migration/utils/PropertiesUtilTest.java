package com.thoughtworks.twist.eclipse.migration.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PropertiesUtilTest {

	@Test
	public void writesPropertiesBackWithTheirCommentsAndNewOnesCommented() {
		PropertiesUtil properties = new PropertiesUtil("# reports\n\ntwist.generate_local_report = true\nselenium.port=4444\nurl=http://h/?a=b\n");
		properties.updateProperty("selenium.port", "4445", null);
		properties.addProperty("twist.local_report_location", "reports", "Where reports go\n#relative to the project");
		// Spaces around '=' are dropped on write, while the blank line and existing comment stay.
		// Each line of a new property's comment gets its own '#' and goes above it.
		assertEquals("# reports\n\ntwist.generate_local_report=true\n"
				+ "selenium.port=4445\nurl=http://h/?a=b\n"
				+ "#Where reports go\n#relative to the project\ntwist.local_report_location=reports",
				properties.content());
	}
}
