/*
 * Supplies tags for completion as a bag counting each tag's occurrences.
 */
package com.thoughtworks.twist.eclipse.core.views;

import org.apache.commons.collections.Bag;

public interface TagSource {
    Bag tags();
}
