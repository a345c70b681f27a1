/*
 * Header strip that shows one editable TagWidget per tag of the current Taggable, normally the
 * open scenario. A single listener is attached to whichever taggable is current: initialize moves
 * it from the old taggable to the new one and refreshes, and scenarioChanged rebinds to a new
 * scenario the same way. Tags added through the add button go to the taggable, and the widgets
 * follow from its tag events rather than being changed directly, so UI and model are driven along
 * one path.
 */
package com.thoughtworks.twist.eclipse.ui.editor.header.widgets.tags;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.TagElement;
import com.thoughtworks.twist.core.fragments.Tag;
import com.thoughtworks.twist.core.tag.TagChangeListener;
import com.thoughtworks.twist.core.tag.Taggable;
import com.thoughtworks.twist.eclipse.core.TwistFontRegistry;
import com.thoughtworks.twist.eclipse.core.TwistImageRegistry;
import com.thoughtworks.twist.eclipse.core.views.ContentAssistProcessorFactory;
import com.thoughtworks.twist.eclipse.core.views.TagSource;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioChangedListener;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.AbstractEditorWidgetContainer;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.ActionFactory;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.Widget;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class TagsContainer extends AbstractEditorWidgetContainer implements ScenarioChangedListener {

    private Taggable taggable = Taggable.NULL;
    private final ScenarioTagChangeListener listener = new ScenarioTagChangeListener();
    private final ActionFactory<Tag> factory;
    private final IContentAssistProcessor contentAssistProcessor;

    public TagsContainer(Composite parent, ActionFactory<Tag> factory, TagSource tagSource) {
        // Starts bound to Taggable.NULL with null registries; a real taggable arrives later
        // through initialize or scenarioChanged.
        this(Taggable.NULL, parent, null, null, factory, ContentAssistProcessorFactory
                .getContentAssistProcessor(tagSource));
    }

    TagsContainer(Taggable taggable, Composite parent,
            TwistFontRegistry fontRegistry, TwistImageRegistry imageRegistry,
            ActionFactory<Tag> factory, IContentAssistProcessor iContentAssistProcessor) {
        super(fontRegistry, imageRegistry);
        // factory and contentAssistProcessor are set before initialize because createTagWidget
        // reads both.
        this.factory = factory;
        this.contentAssistProcessor = iContentAssistProcessor;
        createPartControl(parent);
        initialize(taggable);
    }


    public void initialize(Taggable newTaggable) {
        removeOldListener(newTaggable);
        this.taggable = newTaggable;
        newTaggable.addTagChangeListener(listener);
        refresh();
    }

    private void removeOldListener(Taggable newTaggable) {
        if (taggable != null) {
            taggable.removeTagChangeListener(listener);
        }
    }
    
    @Override
    protected void cleanupListeners() {
        // Detaches the listener from the current taggable when the composite is disposed, so
        // events no longer reach a disposed container.
        composite.addDisposeListener(new DisposeListener() {
            @SuppressWarnings("synthetic-access")
            public void widgetDisposed(DisposeEvent e) {
                removeOldListener(null);
            }
        });
    }

    @Override
    protected void render() {
        for (Tag tag : taggable.tags()) {
            createTagWidget(tag);
        }
        layout();
    }

    private Widget<Tag> createTagWidget(Tag tag) {
        // Each widget is given the current taggable, so its edits reach the same model this
        // container listens to.
        final Widget<Tag> tagWidget = new TagWidget(this.taggable, tag, dropdownImage(), fontRegistry, factory);
        tagWidget.initializeUI(this.composite, contentAssistProcessor);
        return tagWidget;
    }

    private Image dropdownImage() {
        return imageRegistry.get("tags_dropdown_icon");        
    }

    void addTag(Tag tag) {
        this.taggable.addTag(tag);
    }

    @Override
    protected void createNewElement() {
        // Only the model changes here; the resulting tagAdded event creates and focuses the
        // widget, letting the user type over the placeholder text.
        addTag(new Tag("New Item"));
    }

    @Override
    protected void addStyling() {
        // INHERIT_DEFAULT lets child widgets take the parent's background unless they set their
        // own.
        this.parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
    }
    
    @Override
    protected Image getAddImageIcon() {
        return imageRegistry.get("add_tag_icon");
    }
    
    @Override
    protected Color getForegroundLabelTextColor() {
        return new Color(Display.getDefault(), 0, 0, 0);
    }

    private final class ScenarioTagChangeListener implements TagChangeListener {
        public void tagAdded(Tag tag, int oldLength) {
            // Focus goes to the new widget so a tag just created can be typed over at once.
            createTagWidget(tag).setFocus();
            layout();
        }

        public void tagUpdated(Tag from, Tag to, int oldMarkupLength) {
            // Only layout is needed: the TagWidget that made the edit has already swapped in the
            // new tag.
            layout();
        }

        public void tagRemoved(Tag toRemove, int oldMarkupLength) {
            removeWidget(toRemove);
        }
        
        public void allTagsChanged(TagElement oldTagElement) {
            // asyncExec queues the full rebuild on the display's UI thread, so it runs after the
            // current notification returns instead of inside it.
            parent.getDisplay().asyncExec(new Runnable() {
                public void run() {
                    refresh();
                }
            });
        }
    }
    
    @Override
    protected String getTitleText() {
        return "Tags:";
    }

    public void scenarioChanged(Scenario scenario, String scenarioName) {
        initialize(scenario);
    }
}
