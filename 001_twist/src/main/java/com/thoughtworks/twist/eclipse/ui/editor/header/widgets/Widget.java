/*
 * Builds one editable header field for a fragment: a TextViewer-backed StyledText beside a
 * dropdown ImageWidget, wired with input validation, key handling, content assist and
 * focus-dependent styling. initializeUI must run before any method that touches styledText or
 * textViewer, since both are created there. Each text change re-lays out the control, passes the
 * new text to the subclass through updateFragment and stores the fragment as the control's data.
 * Subclasses supply the focused and unfocused styles, and setStyle picks between them by current
 * keyboard focus. Disposing the styled text notifies every registered WidgetDisposedListener.
 */
package com.thoughtworks.twist.eclipse.ui.editor.header.widgets;

import com.thoughtworks.twist.core.fragments.Fragment;
import com.thoughtworks.twist.eclipse.core.TwistFontRegistry;
import com.thoughtworks.twist.eclipse.core.editor.contentassist.DefaultContentAssistant;
import com.thoughtworks.twist.eclipse.core.widgets.KeyFilterManager;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.tags.ActionProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class Widget<T extends Fragment> implements ActionProvider {

    public void initializeUI(Composite composite, IContentAssistProcessor processor) {
        Composite widgetComposite = createWidgetComposite(composite);
        // The viewer must exist first: createStyledText takes its widget from it, and the key,
        // assist and validation listeners that follow need both.
        textViewer = createTextViewer(widgetComposite);
        createStyledText(widgetComposite, textViewer);
        new ImageWidget(widgetComposite, dropDownImage, this);
        addKeyListeners();
        addContentAssistHandler(textViewer, processor);
        addValidationListener(textViewer);
    }

    private void addValidationListener(TextViewer textViewer) {
        textViewer.getTextWidget().addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent event) {
                // An edit goes through only if the validator accepts its inserted text and that
                // text is not exactly a line break; text that merely contains a line break is left
                // to the validator.
                event.doit = validator.isValid(event.text) && !isNewLine(event);
            }

            private boolean isNewLine(VerifyEvent event) {
                if (event.text.equals("\n") || event.text.equals("\r\n")) {
                    return true;
                }
                return false;
            }
        });
    }

    protected TextViewer createTextViewer(Composite widgetComposite) {
        TextViewer textViewer = new TextViewer(widgetComposite, 1048576);
        // An empty Document gives the viewer something to edit before createStyledText fills in
        // the fragment's text.
        textViewer.setDocument(new Document());
        textViewer.activatePlugins();
        return textViewer;
    }

    private Composite createWidgetComposite(Composite composite) {
        Composite widgetComposite = new Composite(composite, SWT.NONE);
        widgetComposite.setLayoutData(new RowData());
        // Two columns so the text control and the image widget created in initializeUI sit side by
        // side, with 2-pixel margins.
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 2;
        layout.marginHeight = 2;
        widgetComposite.setLayout(layout);
        return widgetComposite;
    }

    private void createStyledText(Composite composite, TextViewer textViewer) {
        styledText = textViewer.getTextWidget();
        // The fragment is stored as the control's data before the text is set.
        updateStyledText();
        // The text is set before addTextListener runs, so this initial fill does not call
        // updateFragment; surrounding whitespace of the visible text is dropped.
        styledText.setText(fragment.visibleText().trim());
        addTextListener(textViewer);
        styling(composite, styledText);
        styledText.addFocusListener(focusListener);
        // Disposal of the styled text is the signal passed on to this widget's own dispose
        // listeners.
        styledText.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                notifyDisploseListeners();
            }
        });
    }

    protected void notifyDisploseListeners() {
        // Listeners run in the order they were added; one added twice is called twice.
        for (WidgetDisposedListener listener : disposeListeners) {
            listener.widgetDisposed(this);
        }
    }

    private void updateStyledText() {
        styledText.setData(fragment);
    }

    public List<DropdownAction> actions() {
        // Actions are rebuilt from the current fragment on every call, and ShortcutKeyListener
        // calls this on each key press.
        return dropdownActionFactory.createDropdownActions(fragment);
    }

    private void addContentAssistHandler(TextViewer textViewer, IContentAssistProcessor processor) {
        new KeyFilterManager(textViewer.getControl());
        DefaultContentAssistant contentAssistant = new DefaultContentAssistant(textViewer, processor);
        // The same object that handles focus also hears content-assist sessions, so it can detach
        // itself from focus events while the proposal popup is open.
        contentAssistant.addCompletionListener(focusListener);
    }

    private void addKeyListeners() {
        styledText.addVerifyKeyListener(new NavigationListener());
        styledText.addVerifyKeyListener(new SelectAllListener());
        styledText.addVerifyKeyListener(new ShortcutKeyListener(this));
        styledText.addVerifyKeyListener(new KeyBindingListener());
    }

    private void addTextListener(TextViewer textViewer) {
        textViewer.addTextListener(new ITextListener() {
            public void textChanged(TextEvent event) {
                // Re-layout first so the control resizes to the new text, then let the subclass
                // update the fragment, then store the fragment field on the control again in case
                // updateFragment replaced it.
                layout(styledText);
                updateFragment(styledText.getText());
                updateStyledText();
            }
        });
    }

    private void layout(StyledText styledText) {
        // Only the parent is laid out, and passing the changed control makes its cached size be
        // recomputed.
        styledText.getParent().layout(new Control[] { styledText });
    }

    private void styling(Composite composite, StyledText styledText) {
        // A new field starts in the unfocused style; the composite argument is not used.
        setDeFocusStyle(styledText);
    }

    void applyChanges() {
        // Leaving the field only restyles it as unfocused; the fragment itself is already kept
        // current by the text listener.
        setDeFocusStyle(styledText);
    }

    protected abstract void updateFragment(String text);

    /**
     * The old colors are disposed after they are replaced, except the control's default colors on
     * the first call. Callers must pass colors that this widget may own and dispose later; shared
     * or system colors would break the next call.
     */
    protected void setStyledTextColors(StyledText styledText, Color back, Color front) {
        Color background = styledText.getBackground();
        Color foreground = styledText.getForeground();
        styledText.setBackground(back);
        styledText.setForeground(front);
        if (ownsColors) {
            background.dispose();
            foreground.dispose();
        }
        ownsColors = true;
    }

    protected void setStyledTextFont(StyledText styledText, String font) {
        // The font is looked up by name in the registry on every call.
        styledText.setFont(fontRegistry.get(font));
    }

    public void setFocus() {
        styledText.setFocus();
    }

    protected abstract void setFocusStyle(StyledText styledText);

    protected abstract void setDeFocusStyle(StyledText styledText);

    private void editMode() {
        // Entering edit mode applies the focused style and selects all text so typing replaces it.
        setFocusStyle(styledText);
        styledText.selectAll();
    }

    public void markAsProblem() {
        hasProblem = true;
        // setStyle reapplies the current style so a subclass can show the problem state it reads
        // through hasProblem().
        setStyle();
    }

    public void refreshStyle() {
        // The flag is cleared even for a disposed control, but restyling is skipped there.
        hasProblem = false;
        if (styledText.isDisposed())
            return;
        setStyle();
    }

    private void setStyle() {
        if (styledText.isFocusControl()) {
            setFocusStyle(styledText);
        } else {
            setDeFocusStyle(styledText);
        }
    }

    /**
     * Protected so subclasses can replace it in updateFragment.
     */
    protected T fragment;

    private final Image dropDownImage;

    private final ActionFactory<T> dropdownActionFactory;

    private final TwistFontRegistry fontRegistry;

    private StyledText styledText;

    /**
     * One instance serves as both the SWT focus listener and the content-assist completion
     * listener.
     */
    private Widget<T>.FocusListener focusListener = new FocusListener();

    private List<WidgetDisposedListener> disposeListeners = new ArrayList<WidgetDisposedListener>();

    private boolean hasProblem;

    /**
     * Stays false until the first setStyledTextColors call, so the control's default colors are
     * never disposed.
     */
    private boolean ownsColors;

    private final WidgetContentValidator validator;

    private TextViewer textViewer;

    public Widget(T fragment, ActionFactory<T> dropdownActionFactory, Image dropdownImage,
            TwistFontRegistry fontRegistry, WidgetContentValidator validator) {
        this.fragment = fragment;
        this.dropdownActionFactory = dropdownActionFactory;
        this.dropDownImage = dropdownImage;
        this.fontRegistry = fontRegistry;
        this.validator = validator;
    }

    private final class KeyBindingListener implements VerifyKeyListener {
        public KeyBindingListener() {
        }

        public void verifyKey(VerifyEvent e) {
            // The key event is turned into a KeyStroke ignoring modifiers, and only a successful
            // conversion is handed to the action factory.
            KeyStroke filteredKeyStroke = toKeystroke(e);
            if (filteredKeyStroke != null) {
                dropdownActionFactory.performEditorAction(toKeystroke(e));
            }

        }

        private KeyStroke toKeystroke(VerifyEvent e) {
            int accelerator = SWTKeySupport.convertEventToUnmodifiedAccelerator(e);
            KeyStroke actualKeystroke = SWTKeySupport.convertAcceleratorToKeyStroke(accelerator);
            return actualKeystroke;
        }
    }

    private final class ShortcutKeyListener implements VerifyKeyListener {

        private final Widget widget;

        public ShortcutKeyListener(Widget widget) {
            this.widget = widget;
        }

        public void verifyKey(VerifyEvent e) {
            List<DropdownAction> actions = widget.actions();
            for (DropdownAction action : actions) {
                // A match needs the action's accelerator to equal the modifier mask OR'ed with the
                // key code, e.g. SWT.MOD1 | 's' for the command key plus s; every matching enabled
                // action runs and the key is not consumed.
                if (action.accelerator() == (e.stateMask | e.keyCode)) {
                    if (action.isEnabled())
                        action.execute();
                }
            }
        }
    }

    private final class NavigationListener implements VerifyKeyListener {
        public void verifyKey(VerifyEvent e) {
            // Tab and Shift+Tab move focus instead of inserting a tab; the exact mask check leaves
            // other modifier combinations untouched.
            if (e.character == '\t' && e.stateMask == SWT.SHIFT) {
                styledText.traverse(SWT.TRAVERSE_TAB_PREVIOUS);
                e.doit = false;
            }

            else if (e.character == '\t' && e.stateMask == SWT.NONE) {
                styledText.traverse(SWT.TRAVERSE_TAB_NEXT);
                e.doit = false;
            }
        }
    }

    private final class SelectAllListener implements VerifyKeyListener {
        public void verifyKey(VerifyEvent e) {
            // Needs exactly MOD1 with a lowercase 'a' key code; selecting goes through the
            // viewer's operation target and the key is consumed either way.
            if (e.stateMask == SWT.MOD1 && e.keyCode == 'a') {
                maybePerformOperation(ITextOperationTarget.SELECT_ALL);
                e.doit = false;
            }
        }
    }

    public interface WidgetDisposedListener {
        /**
         * Receives the widget whose styled text was disposed.
         */
        public <T extends Fragment> void widgetDisposed(Widget<T> widget);
    }

    private final class FocusListener implements org.eclipse.swt.events.FocusListener, ICompletionListener {
        public void focusGained(FocusEvent e) {
            editMode();
        }

        public void focusLost(FocusEvent e) {
            // Focus can be lost while the control is being disposed, so styling is skipped then;
            // otherwise the selection collapses to the start before the unfocused style is
            // applied.
            if (!styledText.isDisposed()) {
                styledText.setSelection(0);
                applyChanges();
            }
        }

        public void assistSessionEnded(ContentAssistEvent event) {
            // Focus is restored before the listener is re-added, so this refocus does not trigger
            // editMode and select the just-inserted text.
            styledText.setFocus();
            styledText.addFocusListener(this);
            layout(styledText);
        }

        public void assistSessionStarted(ContentAssistEvent event) {
            // Focus moves to the proposal popup during assist; detaching here keeps focusLost from
            // restyling and collapsing the selection meanwhile.
            styledText.removeFocusListener(this);
        }

        public void selectionChanged(ICompletionProposal proposal, boolean smartToggle) {
        }
    }

    public void addDisposeListener(WidgetDisposedListener disposeListener) {
        // No duplicate check is made.
        disposeListeners.add(disposeListener);
    }

    protected boolean hasProblem() {
        return hasProblem;
    }

    public StyledText getStyledText() {
        return styledText;
    }

    private void maybePerformOperation(int operation) {
        // The operation runs only if the viewer reports it can do it now.
        if (textViewer().canDoOperation(operation)) {
            textViewer().doOperation(operation);
        }
    }

    private ITextOperationTarget textViewer() {
        return textViewer;
    }
}
