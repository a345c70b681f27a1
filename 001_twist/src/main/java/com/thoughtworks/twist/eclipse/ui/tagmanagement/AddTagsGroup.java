/*
 * Shows the "Add Tags" box and button and reports typed tags to registered listeners. Suggestions
 * come from a tag source that merges project tags with tags added during this session, so earlier
 * additions are offered before they exist in the project. As a listener itself, the group records
 * added tags, clears its box and forgets removed tags.
 */
package com.thoughtworks.twist.eclipse.ui.tagmanagement;

import com.thoughtworks.twist.core.fragments.Tag;
import com.thoughtworks.twist.core.tag.Tags;
import com.thoughtworks.twist.eclipse.core.editor.tags.SearchBox;
import com.thoughtworks.twist.eclipse.core.tagmanagement.AddRemoveTagOptionSelection;
import com.thoughtworks.twist.eclipse.core.views.ContentAssistProcessorFactory;
import com.thoughtworks.twist.eclipse.core.views.TagSource;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.WidgetContentValidator;
import com.thoughtworks.twist.eclipse.utils.TagComparator;

import java.util.ArrayList;

import org.apache.commons.collections.Bag;
import org.apache.commons.collections.bag.TreeBag;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

class AddTagsGroup implements AddRemoveTagOptionSelection {

    private final Composite toolBarPanel;
    private SearchBox searchBox;
    private final TagSource allTags;
    private Button button;
    /**
     * Holds tags added in this session and may contain duplicates. Only addTags and removeTags
     * change it.
     */
    private ArrayList<Tag> newlyAddedTags;

    public AddTagsGroup(Composite toolBarPanel, final TagSource tagInProject) {
        this.toolBarPanel = toolBarPanel;
        newlyAddedTags = new ArrayList<Tag>();
        allTags = new TagSource() {
            // Builds a new sorted bag on every call, so suggestions follow later changes to
            // newlyAddedTags. A tag present in both sources is counted twice.
            public Bag tags() {
                TreeBag tags = new TreeBag(new TagComparator());
                tags.addAll(tagInProject.tags());
                tags.addAll(newlyAddedTags);
                return tags;
            }
        };
        initialize();
    }

    private void initialize() {
        Group group = new Group(toolBarPanel, SWT.NONE);
        group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        group.setLayout(new GridLayout(2, false));
        group.setText("Add Tags:");

        // The assist processor is built over allTags rather than the project source, so session
        // additions appear among the suggestions.
        searchBox = new SearchBox(group, "Type in Tags - Ctrl+Space for Suggestions", WidgetContentValidator.ONLY_COMMAS_ALLOWED, ContentAssistProcessorFactory.getContentAssistProcessor(allTags));

        button = new Button(group, SWT.PUSH);
        button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        button.setText("&Add");
    }

    /**
     * Needs initialize to have created the button. Each call adds a separate listener to it.
     */
    public void addSelectionListener(final AddRemoveTagOptionSelection listener) {
        button.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                widgetDefaultSelected(e);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                // The box text is read at click time and parsed by Tags.toTags, and the listener
                // is called even when the box is empty.
                String tagFilter = searchBox.getFilterExpression();
                listener.addTags(Tags.toTags(tagFilter));
            }

        });
    }

    public void addTags(Tags tags) {
        for (Tag tag : tags) {
            newlyAddedTags.add(tag);
        }
        // The box is cleared only after every tag is recorded.
        searchBox.clear();
    }

    public void removeTags(Tags tags) {
        for (Tag tag : tags) {
            // ArrayList.remove drops the first element equal to the tag, and a tag that is not
            // present is ignored.
            newlyAddedTags.remove(tag);
        }
    }

}
