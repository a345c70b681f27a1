package com.thoughtworks.twist.eclipse.ui.configurationeditor.properties.support;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Collections;

import org.junit.Test;

public class LinkedPropertiesTest {

	@Test
	public void listsNamesInFileOrderAndPutsNewOnesLast() throws Exception {
		LinkedProperties properties = new LinkedProperties();
		properties.load(new StringReader("zeta=1\nalpha=2\nmid=3\n"));
		properties.setProperty("alpha", "changed");
		// Removing and putting again moves zeta to the end, while changing alpha's value keeps its
		// place.
		properties.remove("zeta");
		properties.setProperty("zeta", "again");
		assertEquals("[alpha, mid, zeta]", Collections.list(properties.propertyNames()).toString());
		assertEquals("changed", properties.getProperty("alpha"));
	}
}
