package com.thoughtworks.twist.core.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections.Bag;
import org.apache.commons.collections.bag.TreeBag;

public final class CollectionsUtils {

	/**
	 * Turns one element into another, e.g. a parameter into its text.
	 */
	public interface Transformer<F, T> {
		T transform(F from);
	}

	private CollectionsUtils() {
	}

	/**
	 * A new list holding the transformed elements, in the iteration order of the collection.
	 */
	public static <F, T> List<T> map(Collection<? extends F> collection, Transformer<F, T> transformer) {
		// The list is sized up front because each element gives exactly one result.
		List<T> result = new ArrayList<T>(collection.size());
		for (F element : collection) {
			result.add(transformer.transform(element));
		}
		return result;
	}

	/**
	 * A new bag with the same elements and counts, iterated in the comparator's order. Elements
	 * the comparator finds equal are counted as one element.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Bag sort(Bag bag, Comparator comparator) {
		// TreeBag counts by the comparator. Of elements it ranks equal, only the first added is
		// kept, and it carries their summed count.
		Bag sorted = new TreeBag(comparator);
		sorted.addAll(bag);
		return sorted;
	}

}
