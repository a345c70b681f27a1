package com.thoughtworks.twist.core.parser;

import com.thoughtworks.twist.core.line.Sentence;

/**
 * Reads a workflow title line, such as "Login Workflow:", into the words of the name it gives,
 * without the closing ":".
 */
public class WorkflowTitleLineParser {

	public Sentence parse(String line) {
		String name = line.trim();
		// Only one closing ":" is removed. A line without one is kept whole. "  Login Workflow: "
		// gives "Login Workflow".
		if (name.endsWith(":")) {
			name = name.substring(0, name.length() - 1);
		}
		return new WorkflowNameParser().parse(name);
	}
}
