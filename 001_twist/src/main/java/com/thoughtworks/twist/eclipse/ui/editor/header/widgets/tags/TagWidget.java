/*
 * Header widget for one editable tag, kept in step with the Taggable that owns it. When its text
 * is edited, updateFragment builds a new Tag and, only if it differs, asks the taggable to replace
 * the old one, then keeps the new tag as its fragment. The focus and defocus styles share a copied
 * system background and the same font, and differ only in foreground colour. The text viewer gets
 * hyperlink detection and presentation from the extension point reader.
 */
package com.thoughtworks.twist.eclipse.ui.editor.header.widgets.tags;

import com.thoughtworks.twist.core.fragments.Tag;
import com.thoughtworks.twist.core.tag.Taggable;
import com.thoughtworks.twist.eclipse.core.TwistFontRegistry;
import com.thoughtworks.twist.eclipse.ui.TwistExtensionPointReader;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.ActionFactory;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.Widget;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.WidgetContentValidator;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.MultipleHyperlinkPresenter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class TagWidget extends Widget<Tag> {

    private final Taggable taggable;

    public TagWidget(Taggable taggable, Tag tag, Image dropDownImage,
            TwistFontRegistry fontRegistry,
            ActionFactory<Tag> factory) {
        super(tag, factory, dropDownImage, fontRegistry, WidgetContentValidator.TAG_SPECIAL_CHAR_VALIDATOR);
        this.taggable = taggable;
    }
    
    @Override
    protected void updateFragment(String newText) {
        Tag newTag = new Tag(newText);            
        if (hasTagChanged(newTag)) {
            // The taggable must receive the old fragment before it is overwritten; swapping these
            // two lines would pass the new tag as both arguments. Editing 'a' to 'b' calls
            // updateTag(a, b) and fragment becomes b, so a later edit back to 'a' is compared
            // against b.
            taggable.updateTag(fragment, newTag);
            fragment = newTag;
        }
    }
    
    @Override
    protected void setFocusStyle(StyledText styledText) {
        // Focused text is drawn pure black, RGB 0,0,0.
        setStyledTextColors(styledText, defaultBackgroundColor(),
                new Color(styledText.getDisplay(), 0, 0, 0));
        setStyledTextFont(styledText, "ArialNormal12");
    }

    @Override
    protected void setDeFocusStyle(StyledText styledText) {
        setStyledTextColors(styledText, defaultBackgroundColor(),
                new Color(styledText.getDisplay(), 10, 10, 10));
        setStyledTextFont(styledText, "ArialNormal12");
    }

    /**
     * A copy of the system colour, so that the widget owns the Color it disposes on the next change.
     */
    private Color defaultBackgroundColor() {
        Color background = getStyledText().getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
        return new Color(background.getDevice(), background.getRGB());
    }

    private boolean hasTagChanged(Tag newTag) {
        return !fragment.equals(newTag);
    }
    
    @Override
    protected TextViewer createTextViewer(Composite widgetComposite) {
        TextViewer textViewer = super.createTextViewer(widgetComposite);
        addTextViewerConfiguration(textViewer);
        return textViewer;
    }

    private void addTextViewerConfiguration(TextViewer textViewer) {
        IHyperlinkDetector[] detectors = new IHyperlinkDetector[] {TwistExtensionPointReader.getDetector()};
        if (detectors != null && detectors.length > 0) {
            // SWT.MOD1 is the platform's primary modifier (Ctrl, or Command on Mac), so links are
            // detected only while it is held.
            textViewer.setHyperlinkDetectors(detectors, SWT.MOD1);
        }
        MultipleHyperlinkPresenter presenter = TwistExtensionPointReader.getPresenter();
        if (presenter != null) {
            // Skipped when the reader supplies no presenter; it is installed on the viewer before
            // being set as its hyperlink presenter.
            presenter.install(textViewer);
            textViewer.setHyperlinkPresenter(presenter);
        }
    }
}
