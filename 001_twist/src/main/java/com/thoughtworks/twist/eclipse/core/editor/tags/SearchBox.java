/*
 * Builds a single-line search field inside its own grid composite, with content assist, an
 * optional label, and input that a WidgetContentValidator can veto. While the field is empty and
 * unfocused it shows defaultText in gray as a placeholder, and the focus handlers, the document
 * listener and getFilterExpression all treat that exact text as empty. Every text change the class
 * makes itself is wrapped in the programmaticTextChange flag, so listeners added through
 * addListener hear user edits and resetText changes but not placeholder swaps or folderChanged.
 * When a Clear button exists, it restores whatever the current SearchBoxTextProvider returns.
 */
package com.thoughtworks.twist.eclipse.core.editor.tags;

import com.thoughtworks.twist.core.tag.Tags;
import com.thoughtworks.twist.core.utils.StringUtils;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.contentassist.DefaultContentAssistant;
import com.thoughtworks.twist.eclipse.core.tagmanagement.TagSearchListener;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.WidgetContentValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class SearchBox {
    private StyledText searchText;

    private  TextViewer textViewer;

    private Composite composite;
    
    private final String defaultText;

    private final String tooltip;

    private final IContentAssistProcessor contentAssistProcessor;

    /**
     * Decides what the Clear button restores. The default yields "", which setText turns into
     * clearing the field or showing the placeholder. changeToResetTextMode replaces it.
     */
    private SearchBoxTextProvider textProvider = SearchBoxTextProvider.CLEAR_TEXT;

    /**
     * True while the class sets the text itself, and the listeners from addListener skip their
     * notifications while it is set. Each place that raises it sets it back to false right after
     * its change.
     */
    private boolean programmaticTextChange = false;
    
    /**
     * columns sets the number of cells in the composite's grid; the text field takes one cell and
     * the Clear button, if one is made, takes another. createSearchBox must run before
     * makeCancelable, because makeCancelable reads searchText's style.
     */
    public SearchBox(Composite parent, String defaultText, String tooltip, final WidgetContentValidator validator, IContentAssistProcessor contentAssistProcessor, int columns) {
        this.defaultText = defaultText;
        this.tooltip = tooltip;
        this.contentAssistProcessor = contentAssistProcessor;
        composite = new Composite(parent,SWT.NONE);
        composite.setLayout(new GridLayout(columns,false));
        composite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
        textViewer = new TextViewer(composite,SWT.BORDER | SWT.SINGLE | SWT.SEARCH | SWT.ICON_CANCEL);
        createSearchBox(textViewer);
        makeCancelable();
        // Each insertion or replacement is checked against the validator, and a false result
        // discards that edit.
        textViewer.getTextWidget().addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent event) {
                event.doit = validator.isValid(event.text);
            }
        });
    }

    /**
     * Builds the same field as the other constructor, but with a leading label and a fixed
     * four-column grid.
     */
    public SearchBox(String labelText, Composite parent, String defaultText, String tooltip, final WidgetContentValidator validator, IContentAssistProcessor contentAssistProcessor) {
        this.defaultText = defaultText;
        this.tooltip = tooltip;
        this.contentAssistProcessor = contentAssistProcessor;
        composite = new Composite(parent,SWT.NONE);
        composite.setLayout(new GridLayout(4,false));
        GridData layoutData = new GridData(SWT.FILL,SWT.FILL,true,false);
        composite.setLayoutData(layoutData);
        Label label = new Label(composite,SWT.NONE);
        label.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false));
        label.setText(labelText);
        textViewer = new TextViewer(composite,SWT.BORDER | SWT.SINGLE | SWT.SEARCH | SWT.ICON_CANCEL);
        createSearchBox(textViewer);
        makeCancelable();
        textViewer.getTextWidget().addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent event) {
                event.doit = validator.isValid(event.text);
            }
        });
    }

    public Composite composite(){
        return composite;
    }
    
    /**
     * Uses defaultText as the tooltip as well and a two-column grid.
     */
    public SearchBox(Composite parent, String defaultText, final WidgetContentValidator validator, IContentAssistProcessor contentAssistProcessor) {
        this(parent,defaultText,defaultText,validator,contentAssistProcessor, 2);
    }

    /**
     * The document must be attached before addDocumentListener registers on it, and searchText
     * must be assigned before addTextListeners, which uses it right away.
     */
    private void createSearchBox(TextViewer textViewer) {
        this.textViewer = textViewer;
        textViewer.setDocument(new Document());
        addDocumentListener();
        searchText = textViewer.getTextWidget();
        searchText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        searchText.setToolTipText(tooltip);
        addContentAssistHandler();
        addTextListeners();
    }

    /**
     * Installed only for a non-blank placeholder. When an edit starts while the document holds
     * exactly defaultText, the change that follows is replaced by just the inserted text. For
     * example, with the placeholder "Filter" showing, typing "a" yields "Filter" plus "a";
     * clearText then empties the field in black and the field is set to "a". enabled is reset
     * first, so the nested changes made here do not trigger the replacement again.
     */
    private void addDocumentListener() {
        if(!defaultText.trim().equals("")) {
            textViewer.getDocument().addDocumentListener(new IDocumentListener() {
                boolean enabled=false;
                public void documentChanged(DocumentEvent event) {
                    if (enabled) {
                        enabled = false;
                        clearText();
                        programmaticTextChange = true;
                        searchText.setText(event.getText());
                        programmaticTextChange = false;
                    }
                }
                public void documentAboutToBeChanged(DocumentEvent event) {
                    if (event.getDocument().get().equals(defaultText)) {
                        enabled = true;
                    }
                }
            });
        }
    }

    /**
     * The field starts showing the placeholder. Gaining focus removes it only if the text still
     * equals defaultText, and losing focus restores it only if the field is empty, so typed text
     * survives both.
     */
    private void addTextListeners() {
        setToDefaultText();

        searchText.addKeyListener(new TagSearchGreedyBackspaceKeyListener());

        searchText.addKeyListener(new TextViewerCutCopyPasteListener());
        
        searchText.addFocusListener(new FocusListener() {
            public void focusLost(FocusEvent e) {
                if (StringUtils.isEmpty(searchText.getText())) {
                    setToDefaultText();
                }
            }
            public void focusGained(FocusEvent e) {
                if (searchText.getText().equals(defaultText)) {
                    clearText();
                }
            }
        });
    }

    private void addContentAssistHandler() {
        new DefaultContentAssistant(textViewer, contentAssistProcessor);
    }

    /**
     * Adds a Clear push button only when the text widget's style does not report SWT.ICON_CANCEL.
     */
    private void makeCancelable() {
        if ((searchText.getStyle() & SWT.ICON_CANCEL) == 0) {
            Button button = new Button(composite, SWT.PUSH);
            button.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
            button.setText("Clear");
            button.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // Goes through resetText without raising programmaticTextChange, so registered
                    // TagSearchListeners receive the restored filter.
                    resetText(textProvider.getText());
                }
            });
        }
    }

    private void setToDefaultText() {
        programmaticTextChange = true;
        populateTextMessage(defaultText, SWT.COLOR_GRAY);
        programmaticTextChange = false;
    }

    /**
     * Non-empty text is set without raising programmaticTextChange, so listeners are notified of
     * it. Empty input (as StringUtils.isEmpty judges it) goes to clearAction instead.
     */
    public void resetText(String originalexpression) {
        setText(originalexpression);
    }

    private void setText(String expressionFor) {
        if(StringUtils.isEmpty(expressionFor)) {
            clearAction();
        }
        else {
            searchText.setText(expressionFor);
        }
    }

    /**
     * A focused field is blanked so the user can type, and an unfocused one gets the gray
     * placeholder; both changes are flagged as programmatic.
     */
    private void clearAction() {
        if(isFocused()) {
            clearText();
        }
        else {
            setToDefaultText();
        }
    }

    private boolean isFocused() {
        return searchText.isFocusControl();
    }

    private void clearText() {
        programmaticTextChange = true;
        populateTextMessage("",SWT.COLOR_BLACK);
        programmaticTextChange = false;
    }

    private void populateTextMessage(String message, int fontColor) {
        searchText.setText(message);
        searchText.setForeground(Display.getDefault().getSystemColor(fontColor));
    }

    @SuppressWarnings("unused")
    private Image getResetImage() {
        return TwistCorePlugin.getDefault().getTwistImageRegistry().get("reset");
    }

    public void setFocus() {
        searchText.setFocus();
    }    

    /**
     * Each call registers one more ITextListener on the viewer. The listener reports
     * getFilterExpression, so the placeholder arrives as "" and user text arrives trimmed.
     */
    public void addListener(final TagSearchListener listener){
        textViewer.addTextListener(new ITextListener() {
            public void textChanged(TextEvent event) {
                if (!programmaticTextChange) {
                    listener.tagsFilterChanged(getFilterExpression());
                }
            }
        });
    }

    /**
     * MOD1+Backspace (other modifiers allowed, since only the MOD1 bit is tested) deletes from the
     * nearest tag delimiter before the caret up to the caret, delimiter included. For example,
     * with "," as a delimiter, text "a,bc" and the caret at 4, the comma at 1 is found, 1..4 is
     * removed, and the result is "a" with the caret at 1. With no delimiter, everything before the
     * caret goes.
     */
    private final  class TagSearchGreedyBackspaceKeyListener implements KeyListener {
        public void keyPressed(KeyEvent e) {
        }

        public void keyReleased(KeyEvent e) {
            if ((e.stateMask & SWT.MOD1) > 0 && e.character == SWT.BS) {
                e.doit = false;
                StringBuilder existingText = new StringBuilder(searchText.getText());
                int deletionStart = lastDelimIndex(existingText);
                if (deletionStart == -1) {
                    deletionStart = 0;
                }
                String newText = existingText.replace(deletionStart, searchText.getSelection().x, "").toString();
                searchText.setText(newText);
                searchText.setSelection(deletionStart);
            }
        }

        private int lastDelimIndex(StringBuilder existingText) {
            List<Integer> lastIndices = new ArrayList<Integer>();
            for(String delim : Tags.delimsAsString){
                lastIndices.add(lastIndexOf(existingText, delim));
            }
            // Largest of the last indices across all delimiters, i.e. the nearest one before the
            // caret; if every delimiter is absent this is -1, which the caller maps to 0.
            return Collections.max(lastIndices);
        }

        /**
         * Searching from caret-1 lets a delimiter directly before the caret count.
         * getSelection().x is the start of any selection, so that start is used as the caret.
         */
        private int lastIndexOf(StringBuilder existingText, String str){
            return existingText.lastIndexOf(str,searchText.getSelection().x - 1);
        }
    }
    
    
    /**
     * Routes MOD1 with exactly c, x or v to the viewer's copy, cut and paste operations. stateMask
     * is compared with ==, so any extra modifier skips them.
     */
    private final class TextViewerCutCopyPasteListener implements KeyListener {
        public void keyPressed(KeyEvent e) {
        }
        public void keyReleased(KeyEvent e) {
            if(e.stateMask == SWT.MOD1 && e.keyCode == 'c'){
                e.doit = false;
                textViewer.doOperation(ITextOperationTarget.COPY);
            }
            if(e.stateMask == SWT.MOD1 && e.keyCode == 'x'){
                e.doit = false;
                textViewer.doOperation(ITextOperationTarget.CUT);
            }
            if(e.stateMask == SWT.MOD1 && e.keyCode == 'v'){
                e.doit = false;
                textViewer.doOperation(ITextOperationTarget.PASTE);
            }
        }
    }

    /**
     * Returns "" while the placeholder is showing, which means user text equal to defaultText also
     * reads as no filter; otherwise returns the trimmed text.
     */
    public String getFilterExpression() {
        return searchText.getText().equals(defaultText) ? "" : searchText.getText().trim();
    }

    public void clear() {
        clearAction();
    }

    /**
     * Runs synchronously on the default Display's UI thread, so it may be called from another
     * thread and returns only after the text is set. The flag keeps filter listeners from being
     * notified.
     */
    public void folderChanged(final String expressionFor) {
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                programmaticTextChange = true;
                searchText.setText(expressionFor);
                programmaticTextChange = false;
            }
        });
    }

    /**
     * Affects only what the Clear button restores.
     */
    public void changeToResetTextMode(SearchBoxTextProvider resetTextProvider) {
        this.textProvider = resetTextProvider;
    }
}
