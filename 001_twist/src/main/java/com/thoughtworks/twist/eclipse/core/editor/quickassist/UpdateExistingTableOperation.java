/*
 * Adds newly introduced table columns to an existing fixture. It creates a setter for each new
 * column and a method for each new verification column, then optionally adds the description as
 * documentation. The constructor resolves the fixture once. createLanguageElement then hands an
 * inner action to the table header, and that action's callbacks act only on members derived from
 * the new column texts.
 */
package com.thoughtworks.twist.eclipse.core.editor.quickassist;

import com.thoughtworks.twist.core.TableQuickFixAction;
import com.thoughtworks.twist.core.elements.TableHeader;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.line.Sentence;
import com.thoughtworks.twist.core.parser.TextToFieldParser;
import com.thoughtworks.twist.core.resolver.ParameterDeclaration;
import com.thoughtworks.twist.core.utils.StringUtils;
import com.thoughtworks.twist.eclipse.core.Loggers;
import com.thoughtworks.twist.eclipse.core.Presentation;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistDriverFacade;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistProjectProperties;
import com.thoughtworks.twist.language.core.FixtureSourceModifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.text.IDocument;
import org.slf4j.Logger;

public class UpdateExistingTableOperation extends AbstractLanguageQuickAssistOperation {
	
	private static final Logger LOG = Loggers.EXECUTION_UI;

	private final TableHeader header;
	private final String description;
	private String [] newColumns;
	private FixtureSourceModifier<IJavaElement> fixtureModifier ;
	
	public UpdateExistingTableOperation(String label, IDocument document, RuntimeLanguage runtime, IProject project, String fixtureName, TableHeader header, String description, Presentation refreshPresentation, String[] newColumns) {
		super(label, document, runtime, project, refreshPresentation);
		
		this.header = header;
		this.description = description;
		// The array is copied, so later changes to the caller's array do not alter the columns
		// this operation adds.
		this.newColumns = newColumns.clone();
		// This uses sourceModifier, which is inherited, so it must already be usable once
		// super(...) has returned.
		fixtureModifier = sourceModifier.resolveFixture(fixtureName);	
	}
	
	@Override
	protected void createLanguageElement() {
		try {
			header.quickFix(new AddNewColumnsQuickFixAction(), runtime.language());
		} catch (RuntimeException e) {
			LOG.trace("Unable to add new columns while updating table", e);
			// The early return means a failed column update also skips adding the description.
			return;
		}
		
		if (description != null) {
			addDescription();
		}
	}

	private void addDescription() {
		fixtureModifier.addDocumentation("/** "+description+"*/");
	}

    @Override
    protected void undo(IProgressMonitor monitor) {
    }

	/**
	 * Inside this class, newColumns means the list of converted field names, which shadows the
	 * outer array of raw column texts.
	 */
	private class AddNewColumnsQuickFixAction implements TableQuickFixAction {

		private List<String> newColumns;
		private List<String> newVerifications;
		
		private AddNewColumnsQuickFixAction() {
			this.newColumns = newColumns();
			this.newVerifications = newVerifications();
		}

		public void setter(String methodName, String fieldName) {
			// Setters for columns the fixture already handles are ignored; only field names
			// converted from the new column texts pass.
			if (newColumns.contains(fieldName)) {
				TwistProjectProperties projectProperties = TwistProjectProperties.forProject(project);
				TwistDriverFacade driver = projectProperties.driver();
				if (driver != null) {
					// A project driver gives the fixture a constructor that takes the driver,
					// named by its default field name.
					fixtureModifier.addConstructor(Arrays.asList(new ParameterDeclaration(driver.className(), driver.defaultFieldName())));
				}
				fixtureModifier.setter(methodName, fieldName, String.class.getName());
			}
		}
		
		public void verify(String name) {
			// Each new verification gets a public, parameterless method with a String return type.
			if (newVerifications.contains(name)) fixtureModifier.createPublicMethod(String.class.getName(), name, runtime.language().returnSignature(), new String[0]);
		}
	}
	
	private List<String> newColumns() {
		String[] fields = new String[newColumns.length];
		// Each raw column text is mapped one to one to a field name by the runtime language,
		// keeping the column order.
		for (int i = 0; i < newColumns.length; i++) fields[i] = runtime.language().toFieldName(newColumns[i]);
		return Arrays.asList(fields);
	}
	
	public List<String> newVerifications() {
		List<String> verificationColumnSetters = new ArrayList<String>();
		for (int i = 0; i < newColumns.length; i++) {
			// Only verification columns are kept, so the list may be shorter than newColumns.
			if (TableHeader.isVerificationColumn(newColumns[i])) verificationColumnSetters.add(runtime.language().toMethodName(asSentence(i)));
		}
		return verificationColumnSetters;
	}

	private Sentence asSentence(int i) {
		// The column text has its "?" end trimmed before it is parsed into a Sentence.
		return new TextToFieldParser().parse(StringUtils.trimEnd(newColumns[i], "?"));
	}

	@Override
	public String actionString() {
		return "Update Existing Table Operation";
	}
}
