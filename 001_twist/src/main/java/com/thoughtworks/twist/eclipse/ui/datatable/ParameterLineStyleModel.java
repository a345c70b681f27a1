/*
 * Highlights in the editor the parameters currently selected in the table view, colouring their
 * text with PARAMETER_FOREGROUND. The view pushes selections through parameterSelected, which
 * stores them and refreshes the text area. The styling pass then calls lineStyle for each line,
 * which walks that line's parameters with a new ParameterProcessor and adds a StyleRange for each
 * one whose line number and position match a selected parameter.
 */
package com.thoughtworks.twist.eclipse.ui.datatable;

import com.thoughtworks.twist.core.VisualOffset;
import com.thoughtworks.twist.core.elements.DefaultElementProcessor;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.styling.ScenarioStyleModel;
import com.thoughtworks.twist.eclipse.ui.views.ClickedParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class ParameterLineStyleModel implements ScenarioStyleModel , DataTableViewListener {

    public static final Color PARAMETER_FOREGROUND = new Color(Display.getDefault(), 100, 0, 0);
    private final List<StyleRange> ranges = new ArrayList<StyleRange>();

    private static final int SKIP_THE_OPEN_QUOTE = 1;
    /**
     * This empty list is what parameterTableViewHidden restores, so that no parameter matches
     * after the view is hidden.
     */
    private static final List<ClickedParameter> NULL = Collections.emptyList();
    private final Editor editor;
    private List<ClickedParameter> selectedParameter = Collections.emptyList();

    public ParameterLineStyleModel(Editor editor) {
        this.editor = editor;
    }

    public List<StyleRange> lineStyle(int lineOffset, int currentVisualLine) {
        ranges.clear();
        editor.getScenario().processLine(lineOffset, new ParameterProcessor());
        // Ranges are added to one shared list, which is cleared at the start of each call.
        return ranges;
    }

    public void parameterTableViewHidden() {
        selectedParameter = NULL;
    }

    public void handleError(String message) {
    }

    public void parameterSelected(List<ClickedParameter> parameters) {
        this.selectedParameter = parameters;
        editor.refreshTextArea();
    }

    private class ParameterProcessor extends DefaultElementProcessor {

        /**
         * A new processor is made for each lineStyle call, so the position counts parameters
         * within the current line, starting at 0, and is compared with getParameterPosition.
         */
        int paramPosition;

        public void parameter(int offset, Parameter parameter) {
            if (isSelectedParameter(offset)) {
                // The range skips the opening quote and covers only the value. For example, a
                // parameter at offset 10 with the value abc is styled from 11 for 3 characters.
                ranges.add(new StyleRange(offset + SKIP_THE_OPEN_QUOTE, parameter.value().length(), PARAMETER_FOREGROUND, null, 0));
            }
            // The counter advances for every parameter, selected or not, so positions match the
            // parameter's index in its line.
            paramPosition++;
        }

        private boolean isSelectedParameter(int offset) {
            for (ClickedParameter param : selectedParameter) {
                if (isOnSelectedParameterLine(offset, param)) {
                    if (paramPosition == param.getParameterPosition())
                        return true;
                }
            }
            return false;
        }

        private boolean isOnSelectedParameterLine(int offset, ClickedParameter param) {
            // A match needs the same visual line number and the same position within that line.
            VisualOffset visualOffset = editor.getScenario().visualOffsetFor(offset);
            if (visualOffset.toLineNumber() == param.getLineNumber())
                return true;
            return false;
        }

    }

    public void createDataTable(ParameterTableModel parameterTableModel) {
    }
}
