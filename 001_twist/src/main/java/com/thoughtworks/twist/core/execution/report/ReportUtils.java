package com.thoughtworks.twist.core.execution.report;

import com.thoughtworks.twist.core.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * The templates that HTML reports are written with: a stylesheet and the pages of the summary and
 * of a scenario, whose ${name} placeholders are filled in. They ship in this bundle under
 * src/report-templates/, and new projects get a copy in report-templates/ to adapt.
 */
public class ReportUtils {

	/**
	 * The order matters: HtmlExporter takes the first entry as the stylesheet.
	 */
	public static final String[] REPORT_TEMPLATES_FILES = { "report.css", "summary-template.html", "scenario-template.html" };

	static final String SUMMARY_TEMPLATE = "summary-template.html";
	static final String SCENARIO_TEMPLATE = "scenario-template.html";

	/**
	 * The leading slash makes the resource path start at the classpath root, not at this package.
	 */
	private static final String BUNDLED_TEMPLATES = "/src/report-templates/";

	/**
	 * Copies the templates into the report folder, which is created; a template missing from the
	 * project's folder is taken from the bundle.
	 */
	public void copyReportTemplates(File reportTemplatesDir, File outputDir) {
		FileUtils.mkdirs(outputDir);
		for (String fileName : REPORT_TEMPLATES_FILES) {
			File template = new File(reportTemplatesDir, fileName);
			// Each file is chosen on its own: a project template replaces only its bundled
			// counterpart.
			if (template.isFile()) {
				FileUtils.copy(template, new File(outputDir, fileName));
			} else {
				copyBundledTemplate(fileName, new File(outputDir, fileName));
			}
		}
	}

	/**
	 * Copies the templates of this bundle into the folder, which is created.
	 */
	public void copyReportTemplatesDirectoryContentFromBundleTo(File outputDir) {
		FileUtils.mkdirs(outputDir);
		for (String fileName : REPORT_TEMPLATES_FILES) {
			copyBundledTemplate(fileName, new File(outputDir, fileName));
		}
	}

	/**
	 * The template with each ${key} replaced by its value; values are inserted as they are.
	 */
	public static String fillTemplate(String template, Map<String, String> values) {
		String filled = template;
		for (Map.Entry<String, String> value : values.entrySet()) {
			// Keys are replaced one by one in map order, so a value holding another key's ${...}
			// may or may not be filled in; callers escape values themselves.
			filled = filled.replace("${" + value.getKey() + "}", value.getValue());
		}
		return filled;
	}

	/**
	 * The text of a template in the folder, or the bundled one when the folder lacks it.
	 */
	public static String readTemplate(File templatesDir, String fileName) {
		File template = new File(templatesDir, fileName);
		if (template.isFile()) {
			return FileUtils.readText(template);
		}
		// The bundled templates are read as UTF-8.
		return FileUtils.readText(bundledTemplate(fileName), "UTF-8");
	}

	private static void copyBundledTemplate(String fileName, File target) {
		InputStream in = bundledTemplate(fileName);
		OutputStream out = null;
		try {
			out = new FileOutputStream(target);
			in.transferTo(out);
		} catch (IOException e) {
			throw new RuntimeException("Could not write " + target, e);
		} finally {
			// Both streams are closed whatever happens; out is still null if it could not be
			// opened.
			FileUtils.closeQuietly(in);
			FileUtils.closeQuietly(out);
		}
	}

	private static InputStream bundledTemplate(String fileName) {
		InputStream stream = ReportUtils.class.getResourceAsStream(BUNDLED_TEMPLATES + fileName);
		if (stream == null) {
			// getResourceAsStream gives null for a missing resource; failing here names the file.
			throw new IllegalStateException("The report template " + fileName + " is missing from " + BUNDLED_TEMPLATES);
		}
		return stream;
	}
}
