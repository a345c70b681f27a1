package com.thoughtworks.twist.eclipse.utils;

import com.thoughtworks.twist.core.fragments.Tag;

import java.util.Comparator;

/**
 * Comparator for comparing two tags. Compares the tag texts
 */
public final class TagComparator implements Comparator<Tag> {

    /**
     * Ordering ignores case, so "Smoke" and "smoke" compare as equal. A sorted set using this
     * comparator keeps only one of them.
     */
    public int compare(Tag aTag, Tag anotherTag) {
        return aTag.tagText().compareToIgnoreCase(anotherTag.tagText());
    }
    
}
