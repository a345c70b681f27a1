package com.thoughtworks.twist.recorder.core;

import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.resolver.ParameterDeclaration;
import com.thoughtworks.twist.core.resolver.ParameterGuessor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns recorded items into the lines of a fixture method's body, one call on the driver field a
 * line. A string argument that equals one of the recorded step's parameters becomes a reference to
 * the method parameter the step's method gets for it ("string1", as ParameterGuessor names them).
 */
public class DefaultMultilineScriptGenerationStrategy {

	/**
	 * Lines are joined with the platform's separator, with none after the last line.
	 */
	private static final String EOL = System.getProperty("line.separator");

	/**
	 * Matches a double-quoted string literal; group 1 is its body. A backslash escapes the next
	 * character, so an escaped quote does not end the literal.
	 */
	private static final Pattern STRING_LITERAL = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");

	/**
	 * @param defaultFieldName the fixture's field that holds the driver
	 * @param existingConstants the fixture's string constants, by name
	 * @param listItem the recorded step, or null when none was named
	 */
	public String toScript(String defaultFieldName, Language language, List<RecordedItem> events, Map<String, String> existingConstants,
			ScriptLineModificationStrategy strategy, ListItem listItem) {
		Map<String, String> parameterNames = parameterNames(listItem);
		StringBuilder script = new StringBuilder();
		for (RecordedItem event : events) {
			if (script.length() > 0) {
				script.append(EOL);
			}
			// The driver's modification runs first; parameter replacement then works on the
			// modified line.
			script.append(defaultFieldName).append('.').append(replaceArguments(strategy.modify(event.scriptLine()), parameterNames, existingConstants));
		}
		return script.toString();
	}

	/**
	 * What a string argument that is not a step parameter becomes; here it stays as recorded.
	 */
	protected String argument(String literal, String value, Map<String, String> existingConstants) {
		return literal;
	}

	private String replaceArguments(String scriptLine, Map<String, String> parameterNames, Map<String, String> existingConstants) {
		Matcher matcher = STRING_LITERAL.matcher(scriptLine);
		StringBuffer line = new StringBuffer();
		while (matcher.find()) {
			// Only escaped quotes and backslashes are unescaped, so the value can be compared with
			// the step's parameter values.
			String value = matcher.group(1).replace("\\\"", "\"").replace("\\\\", "\\");
			String parameterName = parameterNames.get(value);
			// A match replaces the whole literal, quotes included, with the parameter's name.
			String replacement = parameterName != null ? parameterName : argument(matcher.group(), value, existingConstants);
			// quoteReplacement keeps a $ or a backslash in the replacement from being read as a
			// group reference or an escape.
			matcher.appendReplacement(line, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(line);
		return line.toString();
	}

	/**
	 * The String parameters of the step's method by the value the step gives them; the first of
	 * equal values wins.
	 */
	private Map<String, String> parameterNames(ListItem listItem) {
		Map<String, String> names = new HashMap<String, String>();
		if (listItem == null) {
			return names;
		}
		List<String> values = listItem.parametersAsString();
		// Read index by index alongside the values, so there must be one declaration per value, in
		// the same order.
		List<ParameterDeclaration> declarations = ParameterGuessor.java().resolveParameterTypes(values);
		for (int i = 0; i < values.size(); i++) {
			// Only String parameters are mapped, and a repeated value keeps the name of its first
			// parameter.
			if ("String".equals(declarations.get(i).fieldType()) && !names.containsKey(values.get(i))) {
				names.put(values.get(i), declarations.get(i).fieldName());
			}
		}
		return names;
	}
}
