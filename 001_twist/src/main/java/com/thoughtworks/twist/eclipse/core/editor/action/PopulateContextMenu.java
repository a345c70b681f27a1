/*
 * Fills an editor context menu for the current selection. It lays out named separators and adds
 * the default and editor groups. It then has the scenario walk the line under the caret and
 * answers its callbacks by adding the comment, list and refactoring groups and updating every
 * group's actions. The anywhere group is added last. The menu, selection and scenario are kept in
 * fields because those callbacks read them, so populate must run before any callback.
 */
package com.thoughtworks.twist.eclipse.core.editor.action;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.elements.Comment;
import com.thoughtworks.twist.core.elements.DefaultElementProcessor;
import com.thoughtworks.twist.core.elements.List;
import com.thoughtworks.twist.core.fragments.Attribute;
import com.thoughtworks.twist.eclipse.core.editor.Editor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.TextSelection;

public class PopulateContextMenu extends DefaultElementProcessor {

    public static final String REFACTORING_GROUP = "refactoring";
    public static final String TABLE_GROUP       = "table";
    public static final String LIST_GROUP        = "list";
    private static final String DEFAULT           = "default";
    private static final String EDITOR            = "editor";
    public static final String COMMENT_GROUP     = "comment";
    public static final String ANYWHERE          = "anywhere";

    /**
     * Keys are section names and only these six are filled, so each group passed to fillMenuWith
     * must be one of them.
     */
    private Map<String, TwistActionGroup> groups = new HashMap<String, TwistActionGroup>();
    private IMenuManager menu;
    /**
     * Actual start offset of the most recently started attribute, compared in endAttribute.
     */
    private int offset;
    private TextSelection selection;
    private Scenario scenario;

    public PopulateContextMenu(Editor editor) {
        groups.put(REFACTORING_GROUP, new RefactoringActionGroup(editor));
        groups.put(DEFAULT, new DefaultActionGroup(editor));
        groups.put(EDITOR, new EditorActionGroup(editor));
        groups.put(COMMENT_GROUP, new CommentActionGroup(editor));
        groups.put(ANYWHERE, new AnywhereActionGroup(editor));
        groups.put(LIST_GROUP, new ListActionGroup(editor));
    }

    public void populate(IMenuManager menu, TextSelection selection, Scenario scenario) {
        this.menu = menu;
        this.selection = selection;
        this.scenario = scenario;
        // Separators come first because the action groups append into them by ID.
        createDefaultSeparators(menu);
        fillMenuWith(menu, DEFAULT);
        fillMenuWith(menu, EDITOR);
        // Maps the caret's document offset to the start of its visual line, so processLine handles
        // the whole line containing the caret.
        int selOffset = selection.getOffset();
        int visualOffset = scenario.toVisualOffset(selOffset);
        int visualLineAtVisualOffset = scenario.visualLineAtVisualOffset(visualOffset);
        int visualOffsetAtVisualLine = scenario.visualOffsetAtVisualLine(visualLineAtVisualOffset);
        scenario.processLine(visualOffsetAtVisualLine, this);
        fillMenuWith(menu, ANYWHERE);
    }

    private void fillMenuWith(IMenuManager menu, String group) {
        groups.get(group).fillContextMenu(menu, selection);
    }

    private void createDefaultSeparators(IMenuManager menu) {
        menu.add(new Separator("additions"));
        menu.add(new Separator(PopulateContextMenu.COMMENT_GROUP));
        menu.add(new Separator(PopulateContextMenu.TABLE_GROUP));
        menu.add(new Separator(PopulateContextMenu.LIST_GROUP));
        menu.add(new Separator(PopulateContextMenu.REFACTORING_GROUP));
        menu.add(new Separator(PopulateContextMenu.ANYWHERE));
        menu.add(new Separator("group.rest"));
        menu.add(new Separator("group.undo"));
        menu.add(new Separator("group.save"));
        menu.add(new Separator("group.copy"));
    }

    public void comment(int absoluteLineNumber, Comment comment) {
        fillMenuWith(menu, COMMENT_GROUP);
    }

    @Override
    public void startAttribute(int offset, Attribute start) {
        this.offset = scenario.toActualOffset(offset);
    }

    @Override
    public void endAttribute(int offset, Attribute stop) {
        // Both ends are inclusive: for an attribute spanning actual offsets 10 to 20, a selection
        // offset of 10, 15 or 20 updates the actions, while 21 does not.
        if (selection.getOffset() >= this.offset) {
            if (selection.getOffset() <= scenario.toActualOffset(offset))
                updateActions(stop);
        }
    }

    private void updateActions(Attribute attribute) {
        // Every group is told, in unspecified HashMap order; groups that do not override
        // updateActions ignore the call.
        for (TwistActionGroup group : groups.values())
            group.updateActions(attribute);
    }

    /**
     * Refactoring actions are added only here in this class, so they appear only when the
     * processed line contains a list.
     */
    public void list(int absoluteLineNumber, List list) {
        fillMenuWith(menu, LIST_GROUP);
        fillMenuWith(menu, REFACTORING_GROUP);
    }
}
