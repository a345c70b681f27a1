/*
 * Renames a table's class through the JDT rename-type refactoring: doChange renames old to new,
 * and undoChange renames new back to old. Before each rename it records the target table name in
 * the plugin. The runtime language turns table names into class names, and the type is resolved by
 * its simple name. Two changes are equal when both names match.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.common;

import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.reference.SimpleNameClassReference;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.table.wizards.IChange;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.corext.refactoring.rename.JavaRenameProcessor;
import org.eclipse.jdt.internal.corext.refactoring.rename.RenameTypeProcessor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.RenameRefactoring;

public class TableNameChange implements IChange {


    /**
     * Both names are table names; they are turned into class names only when a rename runs.
     */
    final String newName;
    final String oldName;

    public TableNameChange(String oldName, String newName) {
        this.oldName = oldName;
        this.newName = newName;
    }

    public void doChange(RuntimeLanguage runtime) {
        TwistCorePlugin.getDefault().setNewRenameName(newName);
        rename(runtime,runtime.language().toClassName(oldName),runtime.language().toClassName(newName));
    }

    public void undoChange(RuntimeLanguage runtime) {
        TwistCorePlugin.getDefault().setNewRenameName(oldName);
        rename(runtime,runtime.language().toClassName(newName),runtime.language().toClassName(oldName));
    }

    /**
     * All conditions are checked before createChange, and any fatal error aborts with the field
     * names oldName and newName in that order. initializeValidationData runs before perform so the
     * change can validate itself. CoreException is rethrown unchecked.
     */
    private void rename(RuntimeLanguage runtime, String from, String to) {
        IType type = (IType) runtime.resolveReference(new SimpleNameClassReference(from));
        JavaRenameProcessor processor = new RenameTypeProcessor(type);
        processor.setNewElementName(to);
        RenameRefactoring refactoring = new RenameRefactoring(processor);

        NullProgressMonitor pm = new NullProgressMonitor();
        try {
            RefactoringStatus conditionStatus = refactoring.checkAllConditions(pm);
            if (conditionStatus.hasFatalError()) {
                throw new RuntimeException("Could not rename " + oldName + " to " + newName);
            }
            Change change = refactoring.createChange(null);
            change.initializeValidationData(pm);
            change.perform(pm);
        } catch (CoreException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Combines both names the same way equals compares them, so equal changes hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((newName == null) ? 0 : newName.hashCode());
        result = prime * result + ((oldName == null) ? 0 : oldName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(obj == null || !(obj instanceof TableNameChange))
            return false;
        TableNameChange other = (TableNameChange) obj;
        if(other.newName.equals(newName) && other.oldName.equals(oldName)){
            return true;
        }
        else{
            return false;
        }
    }

    @Override
    public String toString() {
        // E.g. "Login -> SignIn".
        return oldName+" -> "+newName;
    }
}
