package com.thoughtworks.twist.core.elements;

import com.thoughtworks.twist.core.fragments.Precondition;

/**
 * Told when the contexts of a scenario change; the markup length is that of the context line
 * before the change.
 */
public interface PreconditionChangeListener {
	void addedPrecondition(Precondition precondition, int oldMarkupLength);

	void updatedPrecondition(Precondition from, Precondition to, int oldMarkupLength);

	void removedPrecondition(Precondition toRemove, int oldMarkupLength);

	/**
	 * Given the element as it was, where the other calls give the old line's markup length.
	 */
	void allPreconditionsChanged(PreconditionElement oldPreconditionElement);
}
