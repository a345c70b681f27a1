/*
 * Parses .properties-style text into an ordered list of TwistProperty entries, each holding its
 * name, its value and the comment lines that came before it, so the text can be edited and rebuilt
 * with content(). Lookups filter the list by exact name and use the first match. updateProperty
 * removes an entry and inserts the new one at the same index, which keeps the file order.
 * setPropertyComment reuses updateProperty to change only the comment.
 */
package com.thoughtworks.twist.eclipse.migration.utils;

import com.thoughtworks.twist.core.utils.StringUtils;
import com.thoughtworks.twist.eclipse.migration.MigrationException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

/**
 * Utility to help with manipulation of .properties files.
 * 
 *
 */
public class PropertiesUtil {

    private static final String KEY_VALUE_SEPARATOR = "=";
    private static final int VALUE = 1;
    private static final int NAME = 0;
    /**
     * Null means no comment has been collected yet; updateComment compares against it with ==.
     */
    private static final String RESET = null;
    private static final String COMMENT_INDICATOR = "#";
    private static final String NEW_LINE = "\n";

    /**
     * Keeps file order; parsing or addProperty can store duplicate names, but lookups see only the
     * first.
     */
    private List<TwistProperty> twistProperties = new ArrayList<TwistProperty>();

    public PropertiesUtil(String fileContent) {
        parseLines(fileContent);
    }

    /**
     * Non-property lines (blank lines, # comments and lines without "=") pile up as the comment of
     * the next property, and the comment is reset after it. For example, "# a", "" and then "k=v"
     * give k the comment "# a" followed by a newline and an empty line.
     */
    private void parseLines(String fileContent) {
        String comment = RESET;
        BufferedReader reader = new BufferedReader(new StringReader(fileContent));
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                if (isProperty(line)) {
                    // Splits on the first "=" only, so a value may itself contain "=".
                    String[] keyValue = line.split(KEY_VALUE_SEPARATOR, 2);
                    String value =  (keyValue.length == 2 ? keyValue[VALUE] : "");
                    // Name and value are trimmed, so "a = b " stores name "a" and value "b".
                    addProperty(keyValue[NAME].trim(), value.trim(), comment);
                    comment = RESET;
                } else {
                    comment = updateComment(comment, line);
                }
            }
        } catch (IOException e) {
            // Rethrown unchecked so the constructor declares no exception.
            throw new RuntimeException(e);
        }
    }

    private String updateComment(String comment, String line) {
        if (comment == RESET) {
            comment = line;
        } else {
            comment += NEW_LINE + line;
        }
        return comment;
    }
    
    /**
     * Selects which field of a found property getPropertyField returns; PROPERTY_VALUE is the only
     * selector defined here.
     */
    private abstract static class PropertyField {
        abstract String value(TwistProperty twistProperty);
    }

    private static final PropertyField PROPERTY_VALUE = new PropertyField() {
        @Override
        public String value(TwistProperty twistProperty) {
            return twistProperty.getPropertyValue();
        }
    };

    /**
     * The comment test uses the trimmed line, so an indented "#x=1" is still a comment; any other
     * non-empty line that contains "=" counts as a property.
     */
    public boolean isProperty(String line) {
        if (line == null ||"".equals(line)) {
            return false;
        }
        if (line.trim().startsWith(COMMENT_INDICATOR)) {
            return false;
        }
        return line.contains(KEY_VALUE_SEPARATOR);
    }

    public String getPropertyValue(String propertyName) {
        return getPropertyField(propertyName, PROPERTY_VALUE);
    }

    /**
     * Returns null for an absent name; otherwise returns the field of the first match in list
     * order.
     */
    private String getPropertyField(String propertyName, PropertyField field) {
        if (!containsProperty(propertyName)) {
            return null;
        }
        Collection<TwistProperty> selectedComment = filterProperty(propertyName);
        return field.value(selectedComment.iterator().next());
    }

    private Collection<TwistProperty> filterProperty(final String propertyName) {
        Collection<TwistProperty> selectedComment =  CollectionUtils.select(twistProperties, new Predicate() {
            public boolean evaluate(Object object) {
                return ((TwistProperty)object).getPropertyName().equals(propertyName);
            }
        });
        return selectedComment;
    }

    public void addProperty(String propertyName, String propertyValue, String comment) {
        // Appends without checking for an existing name, unlike addPropertyAt.
        if (!twistProperties.add(new TwistProperty(propertyName, propertyValue, comment, "\n"))) {
            throw new MigrationException("Property with name '" + propertyName + "' not added.");
        }
    }
    
    /**
     * Throws MigrationException if the name is absent. The replacement goes where the old entry
     * stood; for example, removing index 2 of [a, b, c, d] puts the new entry back at index 2.
     */
    public void updateProperty(String propertyName, String propertyValue, String propertyComment) {
        int index = removeProperty(propertyName);
        addPropertyAt(propertyName, propertyValue, propertyComment, index);
    }

    /**
     * Refuses a name that is already present; the index must lie within 0 to size, or the list
     * throws IndexOutOfBoundsException.
     */
    public void addPropertyAt(String propertyName, String propertyValue, String propertyComment, int index) {
        if (containsProperty(propertyName)) {
            throw new MigrationException("Property with name '" + propertyName + "' not added.");
        }
        twistProperties.add(index, new TwistProperty(propertyName, propertyValue, propertyComment, "\n"));
    }

    /**
     * Removes only the first entry with that name and returns the index where it stood, so the
     * caller can insert at the same place.
     */
    public int removeProperty(String propertyName) {
        if (!containsProperty(propertyName)) {
            throw new MigrationException("Property with name '" + propertyName + "' does NOT exist");
        }
        TwistProperty propertyToRemove = filterProperty(propertyName).iterator().next();
        int removedIndex = twistProperties.indexOf(propertyToRemove);
        twistProperties.remove(propertyToRemove);
        return removedIndex;
    }

    public boolean containsProperty(String propertyName) {
        return !(filterProperty(propertyName).isEmpty());
    }

    /**
     * Keeps the current value and replaces the entry in place with the new comment.
     */
    public void setPropertyComment(String propertyName, String comment) {
        if (!containsProperty(propertyName)) {
            throw new MigrationException("Property with name '" + propertyName + "' does NOT exist");
        }
        String propertyValue = getPropertyValue(propertyName);
        updateProperty(propertyName, propertyValue, comment);
    }

    /**
     * Joins the entries in list order with newlines through StringUtils.join.
     */
    public String content() {
        return StringUtils.join(twistProperties, NEW_LINE);
    }

}
