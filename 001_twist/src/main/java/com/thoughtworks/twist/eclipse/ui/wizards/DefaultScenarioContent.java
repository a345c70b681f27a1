/*
 * Produces the initial content of a new scenario file by evaluating a template in a context whose
 * type carries a readable title derived from the file name. The result is returned as an in-memory
 * stream, and template failures become unchecked exceptions.
 */
package com.thoughtworks.twist.eclipse.ui.wizards;

import com.thoughtworks.twist.core.binding.CamelingUtility;
import com.thoughtworks.twist.eclipse.ui.ScenarioFileContextType;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateException;

class DefaultScenarioContent {
	private final String fileExtension;
	private final String fileName;
	private final Template template;
	
	public DefaultScenarioContent(String fileName, String fileExtension, Template template) {
		 this.fileName = fileName;
		 this.fileExtension = fileExtension;
		 this.template = template; 
	}
	
	/**
	 * String.getBytes uses the platform default charset, so non-ASCII template text depends on the
	 * running JVM's encoding.
	 */
	public InputStream generateContentFromTemplate() {
		ScenarioFileContextType contextType = new ScenarioFileContextType(humanReadableFileNameWithoutExtension());
		ScenarioFileContext context = new ScenarioFileContext(contextType);
		try {
			TemplateBuffer initialContent = context.evaluate(template);
			return new ByteArrayInputStream(initialContent.getString().getBytes());
		} catch (BadLocationException e) {
			throw new RuntimeException(e);
		} catch (TemplateException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * fileName must contain "." plus fileExtension with a non-blank part before it, or substring
	 * or charAt throws. For "a.scn" with extension "scn", the index is 1 and the name is "a",
	 * whose length is 1, so "A" is returned directly. Longer names are camel-cased, turned back
	 * into capitalised words, and get the original first letter, upper-cased, as their first
	 * character.
	 */
	private String humanReadableFileNameWithoutExtension() {
		int indexOf = fileName.indexOf("." + fileExtension); //$NON-NLS-1$
		String fileNameWithoutExt = fileName.substring(0, indexOf).trim();
		Character firstChar = fileNameWithoutExt.charAt(0);
		firstChar = Character.toUpperCase(firstChar);
		if (fileNameWithoutExt.length() == 1)
			return firstChar + ""; //$NON-NLS-1$
		String camelCase = CamelingUtility.camelCase(fileNameWithoutExt);
		String uncamel = CamelingUtility.uncamelAndCapitalize(camelCase);
		uncamel = firstChar + uncamel.substring(1);
		return uncamel;
	}
	
}
