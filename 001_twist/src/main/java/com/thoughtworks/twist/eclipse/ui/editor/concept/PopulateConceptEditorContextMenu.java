/*
 * Builds the right-click menu for the concept editor and adjusts its actions to what lies under
 * the caret. populate stores the menu, selection and scenario in fields, lays down the named
 * separators, and fills the editor and list action groups. It then has the scenario process the
 * visual line holding the caret, with this object as the element processor. During that pass,
 * startAttribute and endAttribute bracket each attribute, and every group is told about the
 * attribute containing the caret; a list on the line adds the refactoring entries. These callbacks
 * rely on populate having set the fields first.
 */
package com.thoughtworks.twist.eclipse.ui.editor.concept;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.elements.Comment;
import com.thoughtworks.twist.core.elements.DefaultElementProcessor;
import com.thoughtworks.twist.core.elements.List;
import com.thoughtworks.twist.core.fragments.Attribute;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.action.EditorActionGroup;
import com.thoughtworks.twist.eclipse.core.editor.action.ListActionGroup;
import com.thoughtworks.twist.eclipse.core.editor.action.RefactoringActionGroup;
import com.thoughtworks.twist.eclipse.core.editor.action.TwistActionGroup;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.TextSelection;

public class PopulateConceptEditorContextMenu extends DefaultElementProcessor {
	public static final String REFACTORING_GROUP = "refactoring";
	public static final String TABLE_GROUP = "table";
	public static final String LIST_GROUP = "list";
	private static final String EDITOR = "editor";
    /**
     * Action groups keyed by menu section; the constructor registers the refactoring, editor and
     * list groups.
     */
    private Map<String, TwistActionGroup> groups = new HashMap<String, TwistActionGroup>();
    private IMenuManager menu;
    /**
     * Actual start offset of the attribute being processed, set by startAttribute and read by the
     * matching endAttribute, so each start must precede its end.
     */
    private int offset;
    private TextSelection selection;
	private Scenario scenario;

	public PopulateConceptEditorContextMenu(Editor editor) {
        groups.put(REFACTORING_GROUP, new RefactoringActionGroup(editor));
        groups.put(EDITOR, new EditorActionGroup(editor));
        groups.put(LIST_GROUP, new ListActionGroup(editor));
    }

	public void populate(IMenuManager menu, TextSelection selection, Scenario scenario) {
		this.menu = menu;
	    this.selection = selection;
		this.scenario = scenario;
	    // Separators go in first, so every named section is already in the menu before any group
	    // adds items.
	    createDefaultSeparators(menu);
	    fillMenuWith(menu, EDITOR);
	    fillMenuWith(menu, LIST_GROUP);
	    int selOffset = selection.getOffset();
	    // The selection offset is converted to visual coordinates and moved back to the start of
	    // its visual line, and that line start is what processLine is given.
	    int visualOffset = scenario.toVisualOffset(selOffset);
	    
	    int visualLineAtVisualOffset = scenario.visualLineAtVisualOffset(visualOffset);
	    int visualOffsetAtVisualLine = scenario.visualOffsetAtVisualLine(visualLineAtVisualOffset);
	    scenario.processLine(visualOffsetAtVisualLine, this);
	}

	private void fillMenuWith(IMenuManager menu, String group) {
		groups.get(group).fillContextMenu(menu, selection);
	}

	private void createDefaultSeparators(IMenuManager menu) {
		menu.add(new Separator("additions"));
        menu.add(new Separator(TABLE_GROUP));
        menu.add(new Separator(LIST_GROUP));
        menu.add(new Separator(REFACTORING_GROUP));
        menu.add(new Separator("group.rest"));
        menu.add(new Separator("group.undo"));
        menu.add(new Separator("group.save"));
        menu.add(new Separator("group.copy"));
	}

	/**
	 * Comments on the processed line contribute no menu entries.
	 */
	public void comment(int absoluteLineNumber, Comment comment) {
	}

	public void startAttribute(int offset, Attribute start) {
		this.offset = scenario.toActualOffset(offset);
	}

	public void endAttribute(int offset, Attribute stop) {
		// Both ends are inclusive in actual offsets. For an attribute spanning offsets 20 to 27, a
		// caret at 20 or 27 updates the actions, and one at 28 does not.
		if (selection.getOffset() >= this.offset && selection.getOffset() <= scenario.toActualOffset(offset))
			updateActions(stop);
	}

	private void updateActions(Attribute attribute) {
		for (TwistActionGroup group : groups.values())
			group.updateActions(attribute);
	}

	/**
	 * Refactoring entries are added only here, so that section stays empty unless the processed
	 * line yields a list element.
	 */
	public void list(int absoluteLineNumber, List list) {
		fillMenuWith(menu, REFACTORING_GROUP);
	}

}
