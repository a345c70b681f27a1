/*
 * An action group whose membership is a fixed map from action ID to menu group. It covers scenario
 * execution and scenario type under "additions", undo and revert under "group.undo", and save
 * under "group.save". getActions looks each mapped ID up in the editor, and getGroupID reads the
 * group back from the same map by the action's ID.
 */
package com.thoughtworks.twist.eclipse.core.editor.action;

import com.thoughtworks.twist.eclipse.core.editor.Editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

public class DefaultActionGroup extends TwistActionGroup {
	
    /**
     * The keys are the action IDs to fetch from the editor, and the values are the group each one
     * is placed in.
     */
    private Map<String, String> actionsToGroups = new HashMap<String, String>();

	public DefaultActionGroup(Editor editor) {
        super(editor);
        init();
    }
	
    private final void init() {
        actionsToGroups.put(ActionConstants.EXECUTE_SCENARIO, "additions");
        actionsToGroups.put(ActionConstants.SCENARIO_TYPE, "additions");
        actionsToGroups.put(ITextEditorActionConstants.UNDO, "group.undo");
        actionsToGroups.put(ITextEditorActionConstants.REVERT_TO_SAVED, "group.undo");
        actionsToGroups.put(ITextEditorActionConstants.SAVE, "group.save");
    }
	
	protected List<IAction> getActions() {
		List<IAction> actions = new ArrayList<IAction>();
		// HashMap key order is not defined, so the order of the returned actions can differ from
		// the order of the puts in init.
		for (Iterator iter = actionsToGroups.keySet().iterator(); iter.hasNext();) {
			String id = (String) iter.next();
			actions.add(editor.getAction(id));
		}
		return actions;
	}

	protected String getGroupID(IAction action) {
		// Returns null for an action whose ID is not a key of the map.
		return actionsToGroups.get(action.getId());
	}
}
