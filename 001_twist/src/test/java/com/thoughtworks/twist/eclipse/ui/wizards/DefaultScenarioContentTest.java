package com.thoughtworks.twist.eclipse.ui.wizards;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateReaderWriter;
import org.junit.Test;

public class DefaultScenarioContentTest {

	@Test
	public void bundledTemplatesBecomeScenariosHeadedByTheReadableFileName() throws Exception {
		Map<String, Template> templates = new HashMap<String, Template>();
		try (InputStream in = getClass().getResourceAsStream("/templates/scenarios.xml")) {
			// Templates are keyed by the part of their id after the last dot, so the test can ask
			// for "workflow" and "blank".
			for (TemplatePersistenceData data : new TemplateReaderWriter().read(in, null))
				templates.put(data.getId().substring(data.getId().lastIndexOf('.') + 1), data.getTemplate());
		}

		// The heading is the file name without its extension, first letter upper-cased and camel
		// case split into words: "loginPage.scn" gives "Login page".
		assertEquals("h1. Customer login\n\nNew Workflow:\n#\n",
				content("customer login.scn", templates.get("workflow")));
		assertEquals("h1. Login page\n", content("loginPage.scn", templates.get("blank")));
		// A one-letter name is only upper-cased.
		assertEquals("h1. X\n", content("x.scn", templates.get("blank")));
	}

	private String content(String fileName, Template template) throws Exception {
		return new String(new DefaultScenarioContent(fileName, "scn", template).generateContentFromTemplate().readAllBytes());
	}
}
