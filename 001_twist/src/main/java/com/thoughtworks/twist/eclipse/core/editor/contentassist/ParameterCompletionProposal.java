/*
 * Proposal that replaces a fixed document range with a parameter's replacement text and selects
 * the inserted part. Its label comes from getStyledDisplayString, which colours the parameter's
 * visible text and, for dynamic parameters, its markup name; the plain getters return null.
 * Equality depends on the parameter alone, so proposals for the same parameter at different
 * offsets collapse in hash-based collections.
 */
package com.thoughtworks.twist.eclipse.core.editor.contentassist;

import com.thoughtworks.twist.core.fragments.DynamicParameter;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.eclipse.core.TwistColorRegistry;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.TextStyle;

public class ParameterCompletionProposal implements ICompletionProposal, ICompletionProposalExtension6 {

    private final int replacementOffset;
    private final int replacementLength;
    private final Parameter parameter;

    public ParameterCompletionProposal(int replacementOffset, int replacementLength, Parameter parameter) {
        this.replacementOffset = replacementOffset;
        this.replacementLength = replacementLength;
        this.parameter = parameter;
    }

    public void apply(IDocument document) {
        try {
            document.replace(replacementOffset, replacementLength, parameter.replacementText());
        } catch (BadLocationException e) {
            throw new RuntimeException("Error in autocompleting parameters", e);
        }
    }

    public Point getSelection(IDocument document) {
        // Selects replacementVisualLength characters from the start of the replaced range, leaving
        // the new parameter highlighted after apply.
        return new Point(replacementOffset, parameter.replacementVisualLength());
    }

    public String getAdditionalProposalInfo() {
        return null;
    }

    public String getDisplayString() {
        return null;
    }

    public Image getImage() {
        return null;
    }

    public IContextInformation getContextInformation() {
        return null;
    }

    public boolean equals(Object obj) {
        // Also covers null, which fails instanceof.
        if (!(obj instanceof ParameterCompletionProposal)) {
            return false;
        }
        ParameterCompletionProposal that = (ParameterCompletionProposal) obj;
        // Offsets are ignored: two proposals match when their parameters have the same concrete
        // class and markup text.
        if (this.parameter.getClass().equals(that.parameter.getClass())
                && this.parameter.markupText().equals(that.parameter.markupText())) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        // Built from the same two values that equals compares, so equal proposals share a hash
        // code.
        return 31 * this.parameter.getClass().hashCode() * this.parameter.markupText().hashCode();
    }

    public StyledString getStyledDisplayString() {
        StyledString styledString;
        if (parameter instanceof DynamicParameter) {
            // For visible text "user" and markup "name" this shows "user:name".
            styledString = new StyledString(new StringBuilder().append(parameter.visibleText()).append(":").append(parameter.markupText())
                            .toString());
            // The name style runs from visibleLength for markupLength + 1 characters, which is
            // ":name" in the example, so both lengths must match the strings shown or the ranges
            // fall outside the text.
            paramNameStyle(styledString, colorRegistry());
            paramValueStyle(styledString, colorRegistry(), "DYNAMIC_PARAMETER_FOREGROUND");
        } else {
            styledString = new StyledString(parameter.visibleText());
            // Only the visible text is shown, in bold with the plain parameter colour.
            paramValueStyle(styledString, colorRegistry(), "PARAMETER_FOREGROUND");
        }
        return styledString;
    }

    private TwistColorRegistry colorRegistry() {
        return TwistCorePlugin.getDefault().getColorRegistry();
    }

    private void paramValueStyle(StyledString styledString, final TwistColorRegistry colorRegistry, final String parameterForeground) {
        // The styler is invoked when style ranges are read from the string, so the colour and font
        // are resolved then rather than when setStyle is called.
        styledString.setStyle(0, parameter.visibleLength(), new StyledString.Styler() {
            @Override
            public void applyStyles(TextStyle textStyle) {
                textStyle.foreground = colorRegistry.getColor(parameterForeground);
                textStyle.font = PluginRegistry.getFont("DEFAULT_BOLD");
            }
        });
    }

    private void paramNameStyle(StyledString styledString, final TwistColorRegistry colorRegistry) {
        styledString.setStyle(parameter.visibleLength(), (parameter.markupLength() + 1), new StyledString.Styler() {
            @Override
            public void applyStyles(TextStyle textStyle) {
                textStyle.foreground = colorRegistry.getColor("PARAMETER_COMMENTS");
            }
        });
    }
}
