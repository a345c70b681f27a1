/*
 * Highlights in a styled text widget every line that the language judges the same as a selected
 * list item. applyStyle walks the widget line by line, wraps each line as a list item, and
 * traverses matching lines with this processor. The listItem and parameter callbacks set
 * background style ranges, and parameters also get bold parameter-coloured text.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.core.elements.DefaultElementProcessor;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.line.SimpleListItem;
import com.thoughtworks.twist.eclipse.core.editor.styling.ScenarioElementLineStyleModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;

public class HighlightStyleModel extends DefaultElementProcessor {

    private final StyledText styledText;
    private final ListItem selectedListItem;
    private Color background;
    private Language language;

    public HighlightStyleModel(StyledText styledText, ListItem selectedListItem, Language language, Color bgColor) {
        this.styledText = styledText;
        this.selectedListItem = selectedListItem;
        this.language = language;
        this.background = bgColor;
    }

    public void parameter(int offset, Parameter parameter) {
        // The start is moved past one quote character, so a parameter reported at offset 10 is
        // styled from 11 for its visible length.
        StyleRange style = new StyleRange(offset + "\"".length(), parameter.visibleLength(), ScenarioElementLineStyleModel.PARAMETER_FOREGROUND, background, SWT.BOLD);
        styledText.setStyleRange(style);
    }

    @Override
    public void listItem(int offset, ListItem item) {
        // A null foreground leaves the text colour unchanged and only sets the background over the
        // item's length.
        StyleRange style = new StyleRange(offset, item.length(), null, background);
        styledText.setStyleRange(style);
    }

    public void applyStyle() {
        // Running offset of the current line's start within the widget's text.
        int characterCount = 0;
        for (int i = 0; i < styledText.getLineCount(); i++) {
            String line = styledText.getLine(i);
            SimpleListItem listItem = new SimpleListItem(line);
            if (listItem.sameAs(selectedListItem, language)) {
                listItem.traverse(characterCount, this);
            }
            // Each line adds its length plus the widget's delimiter length; a line "abc" with a
            // two-character delimiter moves the offset by 5.
            characterCount += line.length() + styledText.getLineDelimiter().length();
        }
    }
}
