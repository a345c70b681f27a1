/*
 * Renames the Java method behind one table column of a fixture, using the JDT rename refactoring.
 * doChange renames from the old column name to the new one, and undoChange does the reverse. A
 * column name ending in "?" maps to a method with no parameters; any other name maps to a setter
 * with one String parameter. The new name is recorded in the plugin before each refactoring runs.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.common;

import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.MethodReference;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.fragments.StaticParameter;
import com.thoughtworks.twist.core.reference.SimpleNameClassReference;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.table.wizards.IChange;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.internal.corext.refactoring.rename.JavaRenameProcessor;
import org.eclipse.jdt.internal.corext.refactoring.rename.RenameVirtualMethodProcessor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.RenameRefactoring;

public class ColumnChange implements IChange
{

	final String newName;
	final String oldName;
	/**
	 * Stays null after the two-argument constructor until setFixtureName is called; rename reads
	 * it to find the class.
	 */
	private String fixtureName;

	public ColumnChange(String fixtureName, String oldName, String newName)
	{
		this.oldName = oldName;
		this.newName = newName;
		this.fixtureName = fixtureName;
	}
	public ColumnChange(String oldName, String newName)
	{
		this.oldName = oldName;
		this.newName = newName;
	}
	
	@Override
	public void doChange(RuntimeLanguage runtime)
	{
		// The target name is stored in the plugin before the refactoring runs.
		TwistCorePlugin.getDefault().setNewRenameName(newName);
		rename(runtime, fixtureName, oldName, newName);
	}


	@Override
	public void undoChange(RuntimeLanguage runtime)
	{
		TwistCorePlugin.getDefault().setNewRenameName(oldName);
		rename(runtime, fixtureName, newName, oldName);
	}

	
	private void rename(RuntimeLanguage runtime,String fixtureName,String from, String to)
	{
		// The fixture name gives the class name. The old column name gives both the method name
		// and its parameter list, which are then resolved to a JDT method.
		String className = runtime.language().toClassName(fixtureName);
		IMethod method = (IMethod)runtime.resolveReference(new MethodReference(toMethodName(runtime.language(),from), new SimpleNameClassReference(className, new String[0]), parameters(from)));
		JavaRenameProcessor processor = new RenameVirtualMethodProcessor(method);
		processor.setNewElementName(toMethodName(runtime.language(),to));
		RenameRefactoring refactoring = new RenameRefactoring(processor);
		NullProgressMonitor pm = new NullProgressMonitor();
		try
		{
			// A fatal status stops the rename before any change is created or performed.
			RefactoringStatus checkAllConditions = refactoring.checkAllConditions(pm);
			if (checkAllConditions.hasFatalError())
			{
				throw new RuntimeException("Could not rename " + oldName + " to " + newName);
			}
			Change change = refactoring.createChange(null);
			// Validation data is set up before perform.
			change.initializeValidationData(pm);
			change.perform(pm);
		} catch (CoreException e)
		{
			throw new RuntimeException(e);
		}
		
	}

	/**
	 * For example, "done?" gives no parameters and "amount" gives one String parameter, matching
	 * the method shape chosen in toMethodName.
	 */
	private StaticParameter[] parameters(String from)
	{
		if (from.endsWith("?"))
		{
			return new StaticParameter[0];
		}
		return new StaticParameter[]{new StaticParameter("String")};
	}

	/**
	 * For example, "done?" becomes language.toMethodName("done") and "amount" becomes
	 * language.setterName("amount"). replace removes every "?", not only the last one.
	 */
	private String toMethodName(Language language, String columnName)
	{
		if (columnName.endsWith("?"))
		{
			return language.toMethodName(columnName.replace("?", ""));
		}
		return language.setterName(columnName);
	}

	/**
	 * Uses only the two names, not fixtureName, which keeps it consistent with equals.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((newName == null) ? 0 : newName.hashCode());
		result = prime * result + ((oldName == null) ? 0 : oldName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || !(obj instanceof ColumnChange))
			return false;
		ColumnChange other = (ColumnChange) obj;
		// Two changes are equal when both names match, whatever fixture each one targets.
		if (!(other.newName.equals(newName)) || !(other.oldName.equals(oldName)))
			return false;
		return true;
	}

	@Override
	public String toString()
	{
		return oldName + " -> " + newName + " (" + fixtureName + ")";

	}
	public void setFixtureName(String fixtureName) {
		this.fixtureName = fixtureName;		
	}
}
