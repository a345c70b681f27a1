/*
 * Chooses how a concept's file is written when the concept is renamed. It asks the project which
 * file each name maps to. If the old and new names map to the same file, that file is overwritten
 * in place. Otherwise a new file is added and the old concept is deleted. Callers must call
 * addConceptFile before deleteConcept so the concept always exists in some file.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.project.TwistProject;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ConceptFileHandlerFactory {

	public interface ConceptFileHandler {
		void addConceptFile(ExtractedListItem renamedConcept) throws CoreException;
		void deleteConcept(String workflowStep) throws CoreException;
	}

	public static ConceptFileHandler fileHandler(String workflowStep, String newSentence, Editor editor) {
		TwistProject twistProject = TwistCorePlugin.getDefault().getTwistWorkspace().getTwistProject(editor.getFile());
		IFile oldConceptFile = twistProject.extractedConceptFile(workflowStep);
		IFile newConceptFile = twistProject.extractedConceptFile(newSentence);
		// Different target files mean the rename moves the concept, so it must be recreated. The
		// same file can simply be overwritten.
		if (!oldConceptFile.equals(newConceptFile)) {
			return new RecreateConceptFile(twistProject);
		}
		return new OverwriteConceptFile(oldConceptFile);
	}

	private static final class OverwriteConceptFile implements ConceptFileHandler {
		private final IFile oldConceptFile;
		private OverwriteConceptFile(IFile oldConceptFile) {
			this.oldConceptFile = oldConceptFile;
		}
		public void addConceptFile(ExtractedListItem renamedConcept) throws CoreException {
			ByteArrayInputStream content;
			try {
				// Writes the renamed concept's text as UTF-8 bytes.
				content = new ByteArrayInputStream(renamedConcept.fileText().getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("Error writing to concept file", e);
			}
			// FORCE writes even if the workspace copy is out of sync with disk. KEEP_HISTORY keeps
			// the earlier contents in local history.
			oldConceptFile.setContents(content, IResource.FORCE|IResource.KEEP_HISTORY, new NullProgressMonitor());
		}
		/**
		 * Nothing to remove: the single file already holds the new content.
		 */
		public void deleteConcept(String oldConcept) throws CoreException {
		}
	}

	private static final class RecreateConceptFile implements ConceptFileHandler {
		private final TwistProject twistProject;
		private RecreateConceptFile(TwistProject twistProject) {
			this.twistProject = twistProject;
		}
		public void deleteConcept(String oldConcept) throws CoreException {
			twistProject.deleteConcept(oldConcept);
		}
		public void addConceptFile(ExtractedListItem newConcept) throws CoreException {
			// The new file is named after the concept's method name in the project's language, and
			// then filled with the concept's text.
			twistProject.addExtractedConceptFile(newConcept.toMethodNameIn(twistProject.runtimeLanguage().language()), newConcept.fileText());
		}
	}

}
