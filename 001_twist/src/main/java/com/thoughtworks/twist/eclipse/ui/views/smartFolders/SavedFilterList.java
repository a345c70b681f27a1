/*
 * Holds a copy of the saved filter names and the name currently selected. initialize picks the
 * selection: the default folder when it is non-empty, otherwise the first name, otherwise null.
 * refresh replaces the names and always reselects, while refreshAndPreserveSelection keeps the
 * current selection when the new names still contain it.
 */
package com.thoughtworks.twist.eclipse.ui.views.smartFolders;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringUtils;

public class SavedFilterList {

	private List<String> smartFolderList = new ArrayList<String>();
	private String currentSmartFolder;
	private String defaultFolder;

	public SavedFilterList(List<String> smartFolderList, String defaultFolder) {
		this.defaultFolder = defaultFolder;
		refresh(smartFolderList);
	}

	/**
	 * Copies into the owned list, so later changes to the caller's list are not seen here.
	 */
	private void setSmartFoldersList(List<String> smartFolderList) {
		this.smartFolderList.clear();
		this.smartFolderList.addAll(smartFolderList);
	}

	public void initialize() {
		// For example, a default of "" with names [view, smoke] selects view, while a default of
		// smoke selects smoke even if the list lacks it.
		if (StringUtils.isEmpty(defaultFolder)) {
			if (!smartFolderList.isEmpty()) {
				currentSmartFolder = smartFolderList.get(0);
			} else {
				resetCurrentSmartFolder();
			}
		} else {
			currentSmartFolder = defaultFolder;
		}
	}

	private void resetCurrentSmartFolder() {
		currentSmartFolder = null;
	}

	public void selectSmartFolder(String smartFolderName) {
		currentSmartFolder = smartFolderName;
	}

	public String selectedSmartFolder() {
		return currentSmartFolder;
	}

	public void refresh(List<String> smartFolderList) {
		setSmartFoldersList(smartFolderList);
		initialize();
	}

	public void refreshAndPreserveSelection(List<String> newSmartFolderList) {
		setSmartFoldersList(newSmartFolderList);
		// For example, a selection of smoke survives a refresh to [smoke, view], but a refresh to
		// [view], or a null selection, reinitializes it.
		if (!smartFolderList.contains(currentSmartFolder)) {
			initialize();// Reset selection
		}
	}

	public List<String> allFolders() {
		// Returns the internal list itself, so callers see later refreshes, and any change they
		// make alters this list.
		return smartFolderList;
	}

	public boolean contains(String newFolderName) {
		Object find = CollectionUtils.find(smartFolderList, new Predicate() {

			public boolean evaluate(Object object) {
				// Both sides are trimmed, so ' smoke ' matches a stored 'smoke'.
				String newName = newFolderName.trim();
				return newName.equals(((String) object).trim());
			}
		});
		if (find != null) {
			return true;
		}
		return false;
	}

}
