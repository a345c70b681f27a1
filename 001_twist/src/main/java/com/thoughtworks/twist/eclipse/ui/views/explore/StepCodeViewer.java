/*
 * Gives a read-only, Java-highlighted preview of a step's code inside a titled group. The
 * constructor sets the viewer up once: a JDT source viewer configured from the combined Java
 * preference store, the Java editor text font, and a single Document it owns. After that, showFor
 * and clear only replace that document's text. The viewer asks for about 80 characters by 8 lines,
 * and the layout lets it grow to fill.
 */
package com.thoughtworks.twist.eclipse.ui.views.explore;

import com.thoughtworks.twist.core.ScenarioStep;

import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.javaeditor.JavaSourceViewer;
import org.eclipse.jdt.ui.text.JavaSourceViewerConfiguration;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

public class StepCodeViewer {
	private final JavaSourceViewer codeViewer;
	private final Document document;

    /**
     * This is a width counted in characters, not a conversion factor; the font metrics turn it
     * into the pixel width hint below.
     */
    private static final int WIDTH_IN_CHARS_TO_PIXEL = 80;

    public StepCodeViewer(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		group.setLayoutData(gridData);
		group.setLayout(new GridLayout(1, false));
		group.setText("Code: ");
		IPreferenceStore store = JavaPlugin.getDefault()
		        .getCombinedPreferenceStore();
		codeViewer = new JavaSourceViewer(group, null, null, false, SWT.V_SCROLL
		        | SWT.H_SCROLL | SWT.READ_ONLY, store);
		codeViewer.configure(new JavaSourceViewerConfiguration(JavaPlugin
		        .getDefault().getJavaTextTools().getColorManager(), store,
		        null, null));
		codeViewer.getTextWidget().setFont(
		        JFaceResources.getFont("org.eclipse.jdt.ui.editors.textfont"));
		// Taking the group's background makes the read-only code area match its frame instead of
		// looking like an editable field.
		codeViewer.getTextWidget().setBackground(
		        group.getBackground());
		document= new Document();
		codeViewer.setDocument(document);
		// The viewer is already created with READ_ONLY style, and this also turns off editing
		// through the viewer itself.
		codeViewer.setEditable(false);
		final Control signaturePreviewControl= codeViewer.getControl();
		final PixelConverter pixelConverter= new PixelConverter(signaturePreviewControl);
		final GridData gdata= new GridData(GridData.FILL_BOTH);
		// The width and height hints are converted from the control's font, so the preferred size
		// follows the font size. For example, 80 characters wide and 8 lines tall, while FILL_BOTH
		// still lets the control grow past them.
		gdata.widthHint= pixelConverter.convertWidthInCharsToPixels(WIDTH_IN_CHARS_TO_PIXEL);
		gdata.heightHint= pixelConverter.convertHeightInCharsToPixels(8);
		signaturePreviewControl.setLayoutData(gdata);
		signaturePreviewControl.redraw();
	}

	public void showFor(ScenarioStep step) {
		// The step's code replaces the whole document text, so nothing from the previous step
		// remains.
		document.set(step.getCode());
	}

	public void clear() {
		document.set("No preview available");
	}
}
