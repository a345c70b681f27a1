/*
 * Searches a fixed set of scenario files for occurrences of a step that the fixtures of their own
 * list still do not implement. These are returned as candidates for resolving a fixture import.
 * The search is done by ScenarioFinder, and the filtering by a commons-collections predicate.
 */
package com.thoughtworks.twist.eclipse.ui.editor.quickassist;

import com.thoughtworks.twist.core.ScenarioSource;
import com.thoughtworks.twist.core.execution.Fixtures;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.resolver.ListItemReference;
import com.thoughtworks.twist.core.resolver.ScenarioFinder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.eclipse.core.resources.IFile;

public class UnimplementedWorkflowStepsForImportResolution {
	private final ScenarioSource<IFile>[] scenarios;

	public UnimplementedWorkflowStepsForImportResolution(ScenarioSource<IFile>[] scenarios) {
		this.scenarios = scenarios;
	}

	public List<ListItemReference<IFile>> findCandidatesForFixtureImport(ListItem listItem, String fixtureName, RuntimeLanguage runtime) {
		// CollectionUtils.filter removes rejected entries in place, so the finder's list must be
		// modifiable; the survivors are then copied into a new ArrayList.
		List<ListItemReference<IFile>> matchingListItems = new ScenarioFinder<IFile>(runtime.language(), scenarios).findReferences(listItem);
		CollectionUtils.filter(matchingListItems, new FixturePresentPredicate(fixtureName, runtime));
		return new ArrayList<ListItemReference<IFile>>(matchingListItems);
	}

	private final class FixturePresentPredicate implements Predicate {
		private final String fixture;
		private final RuntimeLanguage runtime;

		public FixturePresentPredicate(String fixtureName, RuntimeLanguage runtime) {
			this.fixture = fixtureName;
			this.runtime = runtime;
		}

		/**
		 * Whatever the predicate's name suggests, it keeps a reference only when that reference's
		 * step is not implemented by its list's fixtures; any object that is not a
		 * ListItemReference fails the cast.
		 */
		public boolean evaluate(Object object) {
			ListItemReference<IFile> reference = (ListItemReference<IFile>)object;
			return isListItemUnImplemented(reference);
		}

		private boolean isListItemUnImplemented(ListItemReference<IFile> reference) {
			Fixtures fixtures = reference.getList().fixtures();
			return !fixtures.isListItemImplemented(reference.getListItem(), runtime);
		}
	}
}
