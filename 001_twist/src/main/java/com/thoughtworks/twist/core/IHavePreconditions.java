package com.thoughtworks.twist.core;

import com.thoughtworks.twist.core.elements.PreconditionChangeListener;
import com.thoughtworks.twist.core.fragments.Precondition;

import java.util.Collections;
import java.util.List;

/**
 * Something with contexts that the context widgets show and edit, such as a scenario.
 */
public interface IHavePreconditions {
	/**
	 * No contexts and nothing to edit: the context widgets before a scenario is shown.
	 */
	IHavePreconditions NONE = new IHavePreconditions() {
		// An empty list that cannot be changed; callers must not add to it.
		public List<Precondition> preconditions() {
			return Collections.emptyList();
		}

		// Changes are dropped and no listener is kept, so nothing is ever notified.
		public void addPrecondition(Precondition precondition) {
		}

		public void removePrecondition(Precondition precondition) {
		}

		public void updatePrecondition(Precondition from, Precondition to) {
		}

		public void addPreconditionChangeListener(PreconditionChangeListener listener) {
		}

		public void removePreconditionChangeListener(PreconditionChangeListener listener) {
		}

		public int preconditionElementStartLineNumber() {
			// No contexts line, as the -1 rule of preconditionElementStartLineNumber says.
			return -1;
		}

		public boolean shouldMarkProblems() {
			// There are no contexts to mark problems on.
			return false;
		}
	};

	List<Precondition> preconditions();

	void addPrecondition(Precondition precondition);

	void removePrecondition(Precondition precondition);

	void updatePrecondition(Precondition from, Precondition to);

	void addPreconditionChangeListener(PreconditionChangeListener listener);

	void removePreconditionChangeListener(PreconditionChangeListener listener);

	/**
	 * The actual line of the contexts, or -1 when there are none.
	 */
	int preconditionElementStartLineNumber();

	/**
	 * Whether problems with the contexts are shown; they are not for manual scenarios.
	 */
	boolean shouldMarkProblems();
}
