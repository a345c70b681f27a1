/*
 * Callback that refreshes a presentation; NONE is a shared instance that does nothing.
 */
package com.thoughtworks.twist.eclipse.core;

public interface Presentation {

	void refreshPresentation();

	Presentation NONE = new Presentation() {
		public void refreshPresentation() {
			// do NOTHING
		}
	}; 
}
