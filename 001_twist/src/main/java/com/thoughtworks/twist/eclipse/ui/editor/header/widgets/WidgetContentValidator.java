/*
 * Rules that decide whether text inserted into a header widget is accepted, plus four shared
 * instances. Widget's verify listener calls isValid with each edit's inserted text. Three
 * instances reject text containing any string from a given set and accept empty text; the
 * remaining one accepts everything.
 */
package com.thoughtworks.twist.eclipse.ui.editor.header.widgets;

import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.tag.Tags;
import com.thoughtworks.twist.core.utils.StringUtils;

public interface WidgetContentValidator {
    boolean isValid(String commaSeparatedTexts);

    public WidgetContentValidator ONLY_COMMAS_ALLOWED = new WidgetContentValidator() {
        public boolean isValid(String tagText) {
            // Empty inserted text, as in a deletion, is accepted without checks.
            if (StringUtils.isEmpty(tagText)) {
                return true;
            }
            // One delimiter from Tags.delimsAsString anywhere in the text is enough to reject it.
            for (String ch : Tags.delimsAsString) {
                if (tagText.contains(ch)) {
                    return false;
                }
            }
            return true;
        }

    };
    public WidgetContentValidator ALL_OPERATORS_ALLOWED = new WidgetContentValidator() {

        public boolean isValid(String tagText) {
            // No restriction, for fields where any operator may be typed.
            return true;
        }

    };

    public WidgetContentValidator TAG_SPECIAL_CHAR_VALIDATOR = new WidgetContentValidator() {

        public boolean isValid(String tagText) {
            if (StringUtils.isEmpty(tagText)) {
                return true;
            }
            // Rejects text containing any entry of Tags.SPECIAL_CHARACTERS.
            for (String ch : Tags.SPECIAL_CHARACTERS) {
                if (tagText.contains(ch)) {
                    return false;
                }
            }

            return true;
        }

    };
    public WidgetContentValidator PRECONDITIONS_SPECIAL_CHAR_VALIDATOR = new WidgetContentValidator() {

        public boolean isValid(String tagText) {
            if (StringUtils.isEmpty(tagText)) {
                return true;
            }
            // Same check, but against the precondition special characters.
            for (String ch : Precondition.SPECIAL_CHARACTERS) {
                if (tagText.contains(ch)) {
                    return false;
                }
            }

            return true;
        }

    };
}
