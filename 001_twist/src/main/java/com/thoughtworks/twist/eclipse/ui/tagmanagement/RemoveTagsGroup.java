/*
 * Shows a multi-select table of tags for removal and reports the selected ones to listeners. Its
 * list starts as the unique tags found in the selected scenarios and changes through addTags and
 * removeTags, each of which rebuilds the table. Rows show tag texts sorted alphabetically, and the
 * Remove button turns the selected rows back into Tag objects.
 */
package com.thoughtworks.twist.eclipse.ui.tagmanagement;

import com.thoughtworks.twist.core.fragments.Tag;
import com.thoughtworks.twist.core.tag.Tags;
import com.thoughtworks.twist.eclipse.core.tagmanagement.AddRemoveTagOptionSelection;
import com.thoughtworks.twist.eclipse.core.views.TagSource;
import com.thoughtworks.twist.eclipse.utils.TagComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Bag;
import org.apache.commons.collections.bag.TreeBag;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

class RemoveTagsGroup implements AddRemoveTagOptionSelection {
    private final Composite toolBarPanel;
    private Button button;
    private Table table;
    /**
     * The constructor replaces this with a source over newlyAddedTags, so it reflects the group's
     * current list rather than the scenarios' original tags.
     */
    private final TagSource tagsInScenarios;
    private ArrayList<Tag> newlyAddedTags;

    public RemoveTagsGroup(Composite toolBarPanel, final TagSource tagsInScenarios) {
        this.toolBarPanel = toolBarPanel;
        // Only the unique set is copied, so a tag shared by many scenarios starts as a single
        // entry.
        List<Tag> uniqueTags = new ArrayList<Tag>(tagsInScenarios.tags().uniqueSet());
        newlyAddedTags = new ArrayList<Tag>(uniqueTags);
        // The parameter has the same name, so this. is needed to assign the field instead of the
        // argument.
        this.tagsInScenarios = new TagSource() {
            public Bag tags() {
                TreeBag tags = new TreeBag(new TagComparator());
                tags.addAll(newlyAddedTags);
                return tags;
            }
        };
        // initialize creates the table, so it must run before initializeTable fills it.
        initialize();
        initializeTable();
    }

    private void initializeTable() {

        // Cleared first, so each rebuild replaces the rows instead of appending to them.
        table.removeAll();

        ArrayList<String> tags = sortedTags();
        for (String tag : tags) {
            TableItem item = new TableItem(table, 0);
            item.setText(tag);
        }
    }

    private ArrayList<String> sortedTags() {
        ArrayList<String> tags = new ArrayList<String>();
        // uniqueSet drops duplicates. Collections.sort then orders the texts by character code, so
        // "Zeta" sorts before "alpha".
        for (Iterator iterator = new Tags(new ArrayList(tagsInScenarios.tags().uniqueSet())).iterator(); iterator.hasNext();) {
            Tag tag = (Tag) iterator.next();
            tags.add(tag.tagText());
        }
        Collections.sort(tags);
        return tags;
    }

    private void initialize() {
        Group group_1 = new Group(toolBarPanel, SWT.NONE);
        group_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        group_1.setLayout(new GridLayout(1, false));
        group_1.setText("Remove Tags:");

        table = new Table(group_1, SWT.MULTI | SWT.FULL_SELECTION);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        final TableColumn tableColumn = new TableColumn(table, SWT.NONE);
        // Keeps the single column as wide as the table whenever it is resized or moved, so the tag
        // text fills each row.
        table.addControlListener(new ControlListener() {

            public void controlMoved(ControlEvent e) {
                controlResized(e);
            }

            public void controlResized(ControlEvent e) {
                tableColumn.setWidth(table.getSize().x);
            }
        });

        button = new Button(group_1, SWT.PUSH);
        button.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        button.setText("&Remove Selected Tags");
    }

    public void addSelectionListener(final AddRemoveTagOptionSelection listener) {
        button.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                widgetDefaultSelected(e);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                // Selected rows are read back as text and wrapped in new Tag objects. With nothing
                // selected, an empty Tags is still passed to the listener.
                int[] selection = table.getSelectionIndices();
                ArrayList<Tag> tagsToBeRemoved = new ArrayList<Tag>();
                for (int i : selection) {
                    TableItem item = table.getItem(i);
                    tagsToBeRemoved.add(new Tag(item.getText()));
                }
                listener.removeTags(new Tags(tagsToBeRemoved));
            }
        });
    }

    public void addTags(Tags tags) {
        for (Tag tag : tags) {
            newlyAddedTags.add(tag);
        }
        initializeTable();
    }

    public void removeTags(Tags tags) {
        for (Tag tag : tags) {
            newlyAddedTags.remove(tag);
        }
        initializeTable();
    }

}
