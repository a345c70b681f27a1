/*
 * Keeps an ordered list of TestResults for one project, wrapped by Collections.synchronizedList so
 * each individual call locks the list. addTestResult replaces the entry with the same test name,
 * keeping its position, and appends only when no name matches.
 */
package com.thoughtworks.twist.eclipse.ui.views.execution;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;

public class SuiteResults {
    protected List<TestResult> results;

	private final IProject project;

    public SuiteResults(IProject project){
    	this.project = project;
    	results = Collections.synchronizedList(new ArrayList<TestResult>());
    }

	public int size() {
		return results.size();
	}

	public void add(TestResult testResult) {
		results.add(testResult);
	}

	public TestResult[] toArray() {
		return results.toArray(new TestResult[0]);
	}

	public int indexof(TestResult element) {
		return results.indexOf(element);
	}

	public IProject getProject() {
		return project;
	}

	public boolean contains(TestResult result) {
		return results.contains(result);
	}

	public void addTestResult(TestResult testResult) {
		// If placeholder "a" sits at index 2, the new result for "a" goes to index 2, so the row
		// order stays the same.
		TestResult result = getResultFor(testResult.getTestName());
		if(result!=TestResult.EMPTY)
			addAtIndex(indexof(result),testResult);
		else
			results.add(testResult);
	}

	private TestResult getResultFor(String testName) {
		// Only the first entry with an equal name is found, and the EMPTY sentinel is compared by
		// reference.
		for (TestResult testResult : results) {
			if(testResult.getTestName().equals(testName))
				return testResult;
		}
		return TestResult.EMPTY ;
	}

	private void addAtIndex(int index, TestResult testResult) {
		results.set(index, testResult);
	}
}
