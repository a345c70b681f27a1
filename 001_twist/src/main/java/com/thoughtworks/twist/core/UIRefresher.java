package com.thoughtworks.twist.core;

/**
 * Callback through which the model asks the user interface to redraw after it changed the
 * scenarios.
 */
public interface UIRefresher {

	/**
	 * For changes made where no view shows them, e.g. files changed by a refactoring.
	 */
	UIRefresher NONE = new UIRefresher() {
		public void refresh() {
			// Nothing shows the change, so there is nothing to redraw.
		}
	};

	/**
	 * Called after the scenarios changed, so a view redraws the new state.
	 */
	void refresh();

}
