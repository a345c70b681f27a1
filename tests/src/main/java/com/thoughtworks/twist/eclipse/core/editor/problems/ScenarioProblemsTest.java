package com.thoughtworks.twist.eclipse.core.editor.problems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.tests.Workbench;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.Test;

public class ScenarioProblemsTest {

	// P6: an unimplemented step gets a problem marker with its offsets, shown as an annotation and reached from the marker
	@Test
	public void anUnimplementedStepIsMarkedAnnotatedAndReachedFromItsMarker() throws Exception {
		IProject project = Workbench.twistProject("scenario-problems");
		try {
			// The step begins at offset 27, at "#", while "press nothing" is 13 long: the marker's
			// start includes "# ", its length does not.
			String text = "h1. Login\n\nLogin Workflow:\n# press nothing\n";
			IFile file = Workbench.write(project, "scenarios/login.scn", text);
			Workbench.build(project);
			// The step's marker: its start is of the file's text, its length of the text shown.
			IMarker marker = null;
			for (IMarker each : file.findMarkers(UnImplementedAnnotation.MARKER_TYPE, true, IResource.DEPTH_ZERO))
				if (each.getAttribute("startOffset", -1) == text.indexOf("# press nothing"))
					marker = each;
			assertNotNull(marker);
			assertEquals(IMarker.SEVERITY_ERROR, marker.getAttribute(IMarker.SEVERITY, -1));
			// -1 is also the default, so this holds whether the attribute is absent or -1: the
			// step is not in a table row.
			assertEquals(-1, marker.getAttribute("rowIndex", -1));
			assertEquals("press nothing".length(), marker.getAttribute("problemLength", 0));

			ITextEditor editor = (ITextEditor) IDE.openEditor(Workbench.page(), marker);
			// The editor sets its selection later, so this waits up to 3 s for it.
			assertTrue(Workbench.waitUntil(3000, () -> "press nothing".equals(((ITextSelection) editor.getSelectionProvider().getSelection()).getText())));
			boolean annotated = false;
			for (Iterator<Annotation> i = editor.getDocumentProvider().getAnnotationModel(editor.getEditorInput()).getAnnotationIterator(); i.hasNext();)
				annotated |= UnImplementedAnnotation.TYPE.equals(i.next().getType());
			assertTrue(annotated);
		} finally {
			Workbench.delete(project);
		}
	}
}
