/*
 * Groups one or more ClickedParameter occurrences under a single parameter name for the data
 * table, and can rename every grouped occurrence at once. The constructor seeds the group with one
 * occurrence, merge adds more, and replaceLine pushes the current name into each occurrence.
 * selectAll walks a whole Scenario and returns one ClickedParameter per parameter found in
 * preconditions, list items and extracted concepts, each tagged with its visual line, its owning
 * line and its position within that line. Equality and hashing depend on the collected occurrences
 * alone, while COMPARATOR orders groups by name.
 */
package com.thoughtworks.twist.eclipse.ui.datatable;

import com.thoughtworks.twist.core.Metadata;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.TagElement;
import com.thoughtworks.twist.core.elements.Comment;
import com.thoughtworks.twist.core.elements.ElementProcessor;
import com.thoughtworks.twist.core.elements.PreconditionElement;
import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.core.fragments.Attribute;
import com.thoughtworks.twist.core.fragments.Heading;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.fragments.Whitespace;
import com.thoughtworks.twist.core.fragments.Word;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.line.WorkflowTitle;
import com.thoughtworks.twist.eclipse.ui.views.ClickedParameter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class SelectedParameter {
	String parameterName;
	/**
	 * Holds at least one entry from construction on, which value() relies on when it reads the
	 * first element.
	 */
	final List<ClickedParameter> parameters = new ArrayList<ClickedParameter>();

	public SelectedParameter(String name, ClickedParameter value) {
		this.parameterName = name;
		parameters.add(value);
	}

	public void changeParameterName(String paramName) {
		this.parameterName = paramName;
	}

	/**
	 * Takes the value of the first occurrence only; containsValue compares against this same first
	 * value.
	 */
	public String value() {
		return parameters.get(0).value();
	}

	public int paramSize() {
		return this.parameters.size();
	}

	private String parameterName() {
		return parameterName;
	}

	/**
	 * Appends every occurrence of the other group without the duplicate check that the
	 * single-occurrence overload performs.
	 */
	public void merge(SelectedParameter param) {
		this.parameters.addAll(param.parameters);
	}

	/**
	 * Skips an occurrence already in the group, judged by equals, so merging the same click twice
	 * does not grow the list.
	 */
	public void merge(ClickedParameter clickedParameter) {
		if (!contains(clickedParameter)) {
			this.parameters.add(clickedParameter);
		}

	}

	public boolean containsValue(ClickedParameter clickedParameter) {
		if (value().equals(clickedParameter.value())) {
			return true;
		}
		return false;
	}

	public boolean contains(ClickedParameter clickedParameter) {
		for (ClickedParameter parameter : parameters) {
			if (parameter.equals(clickedParameter)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Collects occurrences by letting the scenario drive an ElementProcessor; only the
	 * precondition, list-item and extracted-concept callbacks add anything, and the returned list
	 * follows the order in which the scenario reports them.
	 */
	public static List<ClickedParameter> selectAll(final Scenario scenario) {
		final List<ClickedParameter> parameters = new ArrayList<ClickedParameter>();
		scenario.process(new ElementProcessor() {
			@Override
			public void workflowTitle(int offset, WorkflowTitle title) {
			}

			@Override
			public void word(int offset, Word word) {
			}

			@Override
			public void whitespace(int offset, Whitespace whitespace) {
			}

			@Override
			public void tagElement(int offsetAtLine, TagElement tagElement) {
			}

			@Override
			public void table(int visualOffset, Table table) {
			}

			@Override
			public void startScenario(Scenario scenario) {
			}

			@Override
			public void startAttribute(int offset, Attribute start) {
			}

			@Override
			public void preconditions(int absoluteLineNumber, PreconditionElement preconditionElement) {
				for (Precondition precondition : preconditionElement.preconditions()) {
					// The position counter restarts for each precondition, so the first parameter
					// of every precondition gets index 0, the second 1, and so on.
					int counter = 0;
					// The double cast reinterprets the raw list as Parameter elements; each
					// iteration records only the parameter's position, not the parameter itself.
					for (Parameter parameter : (List<Parameter>) (List) precondition.parameters()) {
						// Preconditions arrive with an absolute line number, which is converted to
						// a visual line before it is stored.
						ClickedParameter clicked = new ClickedParameter(scenario
								.toVisualLineNumber(absoluteLineNumber), precondition, counter++);
						parameters.add(clicked);
					}
				}
			}

			@Override
			public void parameter(int offset, Parameter parameter) {
			}

			@Override
			public void nestedExtractConcept(int offsetAtLine, ExtractedListItem extractedListItem) {
			}

			@Override
			public void metadata(int absoluteLineNumber, List<Metadata> list) {
			}

			@Override
			public void listItemExtracted(int offsetAtLine, ListItem listItem) {

			}

			@Override
			public void listItem(int offset, ListItem item) {
				createSelectedParameter(offset, item);
			}

			// Shared by list items and extracted concepts; the line comes from the visual offset,
			// and a line with two parameters records indices 0 and 1 against the same item.
			private void createSelectedParameter(int offset, ListItem item) {
				int counter = 0;
				for (Parameter parameter : (List<Parameter>) (List) item.parameters()) {
					ClickedParameter clicked = new ClickedParameter(scenario.visualLineAtVisualOffset(offset), item,
							counter++);
					parameters.add(clicked);
				}
			}

			@Override
			public void list(int absoluteLineNumber, com.thoughtworks.twist.core.elements.List list) {
			}

			@Override
			public void headerLine(int offset, Heading heading) {
			}

			@Override
			public void extractedConcept(int offsetAtLine, ExtractedListItem extractedListItem) {
				createSelectedParameter(offsetAtLine, extractedListItem);
			}

			@Override
			public void endAttribute(int offset, Attribute stop) {
			}

			@Override
			public void comment(int absoluteLineNumber, Comment comment) {
			}
		});
		return parameters;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash comes only from the occurrence list, matching equals, so renaming a group
		// leaves its hash unchanged.
		result = prime * result + ((parameters == null) ? 0 : parameters.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		SelectedParameter other = (SelectedParameter) obj;
		if (parameters == null) {
			if (other.parameters != null) return false;
		} else if (!parameters.equals(other.parameters)) return false;
		return true;
	}

	/**
	 * Writes the current name into every occurrence; call changeParameterName first for a new name
	 * to take effect.
	 */
	public void replaceLine() {
		for (int i = 0; i < paramSize(); i++) {
			parameters.get(i).replaceLine(parameterName);
		}

	}

	/**
	 * Sorts groups by name with String.compareTo through the private accessor, so uppercase names
	 * sort before lowercase ones.
	 */
	public static final Comparator<? super SelectedParameter> COMPARATOR = new Comparator<SelectedParameter>() {
		public int compare(SelectedParameter o1, SelectedParameter o2) {
			return o1.parameterName().compareTo(o2.parameterName());
		}
	};
}
