/*
 * Collects tag add and remove requests and, on ok, rewrites the tag markup of each chosen scenario
 * file in the workspace. The constructor keeps only the given files that the workspace maps to a
 * scenario. addTags and removeTags only queue operations, and nothing is edited until ok. ok
 * visits each file's tag elements and replays the queued operations on that element's current
 * tags. It records a text replacement for each element and applies all of them as one composite
 * change. cancel does nothing, so the queued operations go unused.
 */
package com.thoughtworks.twist.eclipse.core.tagmanagement;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.fragments.Tag;
import com.thoughtworks.twist.core.tag.Tags;
import com.thoughtworks.twist.core.tags.TagElementVisitor;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.project.TwistWorkspace;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.text.edits.ReplaceEdit;

public class ScenarioTagsModifier implements AddRemoveTagOptionSelection, OkCancelListener {

	/**
	 * Workspace files matching the paths given to the constructor, with duplicate input paths
	 * removed first by the HashSet.
	 */
	private final List<IFile> files;
	private Tags tags = new Tags();
	/**
	 * Pending operations in the order addTags and removeTags were called. They are shared with
	 * every TagOffsetCollector and replayed for each tag element.
	 */
	private ArrayList<Operation> operations;

	public ScenarioTagsModifier(List<File> files) {
		this.files = toIFiles(new HashSet<File>(files));
		operations = new ArrayList<Operation>();
	}

	public void cancel() {
	}

	/**
	 * Adds one TextFileChange per tag element found, across all files, and performs them together.
	 * A CoreException from perform is rethrown unchecked as a RuntimeException.
	 */
	public void ok() {
		final CompositeChange compositeChange = new CompositeChange("Add tags: " + tags.asString());
		TwistWorkspace project = TwistCorePlugin.getDefault().getTwistWorkspace();
		for (IFile file : files) {
			Scenario scenario = project.getScenario(file);
			// The visitor only adds edits to compositeChange, so no file changes until perform
			// below.
			scenario.getTagElementOffsets(new TagOffsetCollector(compositeChange, file, operations));
		}
		try {
			compositeChange.perform(new NullProgressMonitor());
		} catch (CoreException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Matching uses java.io.File equality against each mapped file's location, which compares path
	 * names. A path given in another form, such as relative rather than absolute, therefore does
	 * not match, and files with no scenario are dropped.
	 */
	private List<IFile> toIFiles(HashSet<File> files) {
		ArrayList<IFile> matchingIFiles = new ArrayList<IFile>();
		TwistWorkspace project = TwistCorePlugin.getDefault().getTwistWorkspace();
		Map<IFile, Scenario> map = project.getImmutableFileToScenarioMap();
		for (Map.Entry<IFile, Scenario> entry : map.entrySet()) {
			IFile iFile = entry.getKey();
			File file = iFile.getLocation().toFile();
			if (files.contains(file)) {
				matchingIFiles.add(entry.getKey());
			}
		}
		return matchingIFiles;
	}

	public void addTags(Tags tags) {
		operations.add(new AddTagsOperation(tags));
	}

	public void removeTags(Tags tags) {
		operations.add(new RemoveTagsOperation(tags));
	}


	private static interface Operation {
		public void perform(Tags performOn);
	}

	private static class AddTagsOperation implements Operation {
		private final Tags toAdd;
		public AddTagsOperation(Tags toAdd) {
			this.toAdd = toAdd;
		}
		public void perform(Tags performOn) {
			performOn.add(toAdd);
		}
	}

	private static class RemoveTagsOperation implements Operation {
		private final Tags toRemove;
		public RemoveTagsOperation(Tags toRemove) {
			this.toRemove = toRemove;
		}
		public void perform(Tags performOn) {
			performOn.removeAll(toRemove);
		}
	}

	private final class TagOffsetCollector implements TagElementVisitor {
		private final CompositeChange compositeChange;
		private final IFile file;
		private final ArrayList<Operation> operations;

		private TagOffsetCollector(CompositeChange compositeChange, IFile file, ArrayList<Operation> operations) {
			this.compositeChange = compositeChange;
			this.file = file;
			this.operations = operations;
		}

		public void visit(int actualStartOffset, int elementMarkupLength, List<Tag> tags) {
			// The element's whole markup, elementMarkupLength characters from actualStartOffset,
			// is replaced with "Tags:" followed by the recomputed tag list.
			ReplaceEdit replaceEdit = new ReplaceEdit(actualStartOffset, elementMarkupLength, "Tags:" + newTags(new Tags(tags)));
			TextFileChange textFileChange = new TextFileChange("Adding tags", file);
			textFileChange.setEdit(replaceEdit);
			textFileChange.setEnabled(true);
			compositeChange.add(textFileChange);
		}

		private String newTags(Tags tagsInScenario) {
			// Operations run in queue order, so each one sees the result of the ones before it.
			for(Operation op : operations){
				op.perform(tagsInScenario);
			}
			return tagsInScenario.add(tags).asString();
		}
	}

}
