package com.thoughtworks.twist.core.export;

import com.thoughtworks.twist.core.execution.report.ReportUtils;
import com.thoughtworks.twist.core.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Exports scenario files as HTML pages, one a file plus index.html linking them, to read or print
 * without the IDE. The pages are written with the report templates of the export templates folder;
 * the bundled ones stand in for any it lacks (the folder need not exist).
 */
public class HtmlExporter {
	/**
	 * The first template file is the stylesheet.
	 */
	private static final String STYLESHEET = ReportUtils.REPORT_TEMPLATES_FILES[0];

	private final File[] scenarioFiles;

	public HtmlExporter(File[] scenarioFiles) {
		this.scenarioFiles = scenarioFiles;
	}

	public void export(File exportTemplatesDir, File outputDir) {
		FileUtils.mkdirs(outputDir);
		// The stylesheet is written next to the pages.
		write(new File(outputDir, STYLESHEET), ReportUtils.readTemplate(exportTemplatesDir, STYLESHEET));
		String scenarioTemplate = ReportUtils.readTemplate(exportTemplatesDir, "scenario-template.html");
		Set<String> pages = new HashSet<String>();
		StringBuilder index = new StringBuilder("<ul>\n");
		for (File scenarioFile : scenarioFiles) {
			String name = scenarioFile.getName().replaceFirst("\\.scn$", "");
			String page = name.replaceAll("[^A-Za-z0-9_.-]+", "_") + ".html";
			// Names follow the report's rule: duplicates get "-2", "-3", and a scenario named
			// "index" gets "index-2.html" so the list page keeps its name.
			for (int i = 2; !pages.add(page) || page.equals("index.html"); i++)
				page = name.replaceAll("[^A-Za-z0-9_.-]+", "_") + "-" + i + ".html";
			Map<String, String> values = new HashMap<String, String>();
			values.put("title", escape(name));
			// Exported pages have no result, but the placeholder is still replaced with nothing.
			values.put("summary", "");
			// body escapes each line itself, since fillTemplate inserts values as they are.
			values.put("steps", body(FileUtils.readText(scenarioFile)));
			write(new File(outputDir, page), ReportUtils.fillTemplate(scenarioTemplate, values));
			index.append("<li><a href=\"").append(escape(page)).append("\">").append(escape(name)).append("</a></li>\n");
		}
		Map<String, String> values = new HashMap<String, String>();
		values.put("title", "Scenarios");
		values.put("summary", "");
		values.put("scenarios", index.append("</ul>").toString());
		write(new File(outputDir, "index.html"), ReportUtils.fillTemplate(ReportUtils.readTemplate(exportTemplatesDir, "summary-template.html"), values));
	}

	/**
	 * The scenario's lines: a step ("#") as an item of a list, the rows of a table ("|") as a
	 * table, a heading ("h1.") as a heading, any other line as a paragraph.
	 */
	static String body(String text) {
		StringBuilder html = new StringBuilder();
		String open = null;
		// This handles both "\n" and "\r\n" endings; split drops trailing empty lines.
		for (String line : text.split("\r?\n")) {
			String trimmed = line.trim();
			String block = trimmed.startsWith("#") ? "ul" : trimmed.startsWith("|") ? "table" : null;
			// An open list or table closes when a line of another kind, or a blank one, follows.
			if (open != null && !open.equals(block))
				html.append("</").append(open).append(">\n");
			if (block != null && !block.equals(open))
				html.append("<").append(block).append(">\n");
			open = block;
			if ("ul".equals(block)) {
				// For example, "# enter name" gives "<li>enter name</li>".
				html.append("<li>").append(escape(trimmed.substring(1).trim())).append("</li>\n");
			} else if ("table".equals(block)) {
				html.append("<tr>");
				// The outer pipes are stripped before splitting: "| a | b |" gives the cells "a"
				// and "b".
				for (String cell : trimmed.replaceAll("^\\||\\|$", "").split("\\|"))
					html.append("<td>").append(escape(cell.trim())).append("</td>");
				html.append("</tr>\n");
			} else if (trimmed.startsWith("h1.")) {
				// For example, "h1. Login" gives "<h2>Login</h2>".
				html.append("<h2>").append(escape(trimmed.substring(3).trim())).append("</h2>\n");
			} else if (trimmed.length() > 0) {
				html.append("<p>").append(escape(trimmed)).append("</p>\n");
			}
		}
		// This closes a list or table that runs to the end of the file.
		if (open != null)
			html.append("</").append(open).append(">\n");
		return html.toString();
	}

	private static String escape(String text) {
		return StringEscapeUtils.escapeHtml(text);
	}

	private static void write(File file, String content) {
		try {
			FileUtils.writeFile(content, file);
		} catch (IOException e) {
			throw new RuntimeException("Could not write " + file, e);
		}
	}
}
