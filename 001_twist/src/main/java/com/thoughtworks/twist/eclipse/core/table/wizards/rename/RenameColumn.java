/*
 * Wraps an IColumn for renaming: the original is kept as given and edits go to a copy of it. Name
 * queries read the copy, while the assertion, existing and user-added flags and the default value
 * come from the original. Whether a column was renamed, or matches another, is decided by
 * comparing method names derived through the Language. Changing the assertion type throws
 * UnsupportedOperationException, and asChange records the original name against the current one.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.rename;

import com.thoughtworks.twist.core.elements.TableHeader;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.eclipse.core.editor.table.IColumn;
import com.thoughtworks.twist.eclipse.core.table.wizards.IChange;
import com.thoughtworks.twist.eclipse.core.table.wizards.common.ColumnChange;

public class RenameColumn implements IColumn {

    private final IColumn editableColumn;
    private final IColumn originalColumn;
    private final Language language;

    public RenameColumn(IColumn column, Language language) {
        this.language = language;
        originalColumn = column;
        // Edits go only to this copy, so originalName and isRenamed can still compare against the
        // untouched original.
        editableColumn = column.copy();
    }

    public String getFieldName() {
        return editableColumn.getFieldName();
    }

    public String getName() {
        return editableColumn.getName();
    }

    public boolean isAssertion() {
        return originalColumn.isAssertion();
    }

    public boolean isExisting() {
        return originalColumn.isExisting();
    }

    public boolean isUserAdded() {
        return originalColumn.isUserAdded();
    }

    public void markAsAssertion() {
        throw new UnsupportedOperationException("Cant change assertion type while renmaing");
    }

    public void removeAssertion() {
        throw new UnsupportedOperationException("Cant change assertion type while renmaing");
    }

    public void reName(String name) {
        editableColumn.reName(name);
        // The assertion mark is reapplied after each rename, so a verification column keeps that
        // status under its new name.
        if (originalColumn.isAssertion()) {
            editableColumn.markAsAssertion();
        }
    }

    /**
     * The comparison uses setter or assertion method names, not raw text, so a new name that
     * yields the same setter does not count as renamed.
     */
    public boolean isRenamed() {
        String originalFieldSetter = setterForColumn(originalColumn);
        return !originalFieldSetter.equals(setterForColumn(this));
    }

    public String originalName() {
        return originalColumn.getName();
    }

    public void setDefaultValue(String value) {
    }

    public String defaultValue() {
        return originalColumn.defaultValue();
    }

    public boolean isSame(IColumn other) {
        return setterForColumn(this).equals(setterForColumn(other));
    }

    /**
     * Verification columns, recognised from the column name by TableHeader, map through
     * toMethodName; all others map through setterName.
     */
    private String setterForColumn(IColumn column) {
        if (TableHeader.isVerificationColumn(column.getName())) {
            return asAssertionMethod(column.getFieldName());
        }
        return language.setterName(column.getFieldName());
    }

    private String asAssertionMethod(String assertionColumn) {
        return language.toMethodName(assertionColumn);
    }

    /**
     * The copy is built from originalColumn, so a rename pending on this instance is not carried
     * into it.
     */
    public IColumn copy() {
        return new RenameColumn(originalColumn, language);
    }

    public IChange asChange(String originalFixtureName) {
        return new ColumnChange(originalFixtureName, originalName(), getName());
    }

}
