/*
 * Labels each row with its trimmed text, cut down to the scenario file and line when it holds a
 * backslash-separated path ending in .scn:N; no images are shown.
 */
package com.thoughtworks.twist.eclipse.ui.views.stacktrace;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class StackTraceLabelProvider implements ITableLabelProvider {

	/**
	 * The greedy prefix runs to the last backslash and the whole text must match, so
	 * "C:\p\a.scn:7" shows "a.scn:7" while "C:\p\a.scn:7 x" stays unchanged.
	 */
	private Pattern scenarioNamePattern = Pattern.compile(".*\\\\(.*?\\.scn:\\d+)");
	
	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		String elementContent = element.toString().trim();
		return extractStackTraceToDisplay(elementContent);
	}

	public String extractStackTraceToDisplay(String elementContent) {
		Matcher matcher = scenarioNamePattern.matcher(elementContent);
		if (matcher.matches())
			return matcher.group(1);
		return elementContent;
	}
}
