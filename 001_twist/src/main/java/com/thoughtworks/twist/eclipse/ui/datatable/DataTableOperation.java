/*
 * Writes a scenario's data table to a data file beside it and rewrites the scenario text to match,
 * or deletes that file and swaps the table's parameters back to their first-row values. The data
 * file path comes from the editor's file, with DataTable.EXTENSION appended to its
 * project-relative path. Both scenario rewrites record the markup length before changing anything
 * and pass it to persist. Each path blocks undo on the editor document only after its change
 * succeeds.
 */
package com.thoughtworks.twist.eclipse.ui.datatable;

import com.thoughtworks.twist.core.datatable.DataTable;
import com.thoughtworks.twist.core.datatable.DataTableFactory;
import com.thoughtworks.twist.core.datatable.DefaultParameterLookup;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.eclipse.core.editor.DataTableEditor;
import com.thoughtworks.twist.eclipse.core.utils.Resources;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;

public class DataTableOperation {

    private final DataTableEditor editor;

    public DataTableOperation(DataTableEditor editor) {
        this.editor = editor;
    }

    /**
     * The scenario is changed only when the write succeeded, so a failed write leaves the scenario
     * text as it was and skips the undo block.
     */
    public void updateScenario(ParameterTableModel model) {
        if (!write(model.toDataTable(), getDataFile()))
            return;
        modifyScenario(model);
        Resources.blockUndo(editor.getDocument());
    }

    public void persistDataTable(DataTable dataTable) {
        IFile scenarioDataFile = getDataFile();
        persist(dataTable, scenarioDataFile);
    }

    /**
     * The boolean from write is dropped here, so callers of persist and persistDataTable learn of
     * a failure only through the printed stack trace.
     */
    public void persist(DataTable dataTable, IFile scenarioDataFile) {
        write(dataTable, scenarioDataFile);
    }

    /**
     * An existing file is overwritten through setContents with force on and no local history kept;
     * a missing file is created.
     */
    private boolean write(DataTable dataTable, IFile scenarioDataFile) {
        try {
            if(scenarioDataFile.exists())
                scenarioDataFile.setContents(dataTable.asInputStream(), true, false, new NullProgressMonitor());
            else
                scenarioDataFile.create(dataTable.asInputStream(), true, new NullProgressMonitor());
        } catch (CoreException e) {
            // Failures are printed and reported as false, so the scenario text is left as it is.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    void modifyScenario(ParameterTableModel model) {
        // The length is taken before the row selection and replacement change the markup, because
        // persist needs the length of the old text.
        int oldMarkupLength = editor.getScenario().markedupText().length();
        // Row 0 of the model supplies the lookup, so the scenario shows the first row's values
        // once the selected parameters are replaced.
        editor.getScenario().selectDataTableRow(0, model.asDataTableLookup(0));
        model.replaceSelectedParameters();
        editor.getScenario().persist(oldMarkupLength);
    }

    public void deleteDataTable() {
        // The table is loaded before the data file is deleted, so changeToNormalScenario still has
        // its parameter names and first-row values.
        final DataTable dataTable = DataTableFactory.getDataTable(editor.scenarioPath());
        try {
            deleteDataFile();
            changeToNormalScenario(dataTable);
            editor.disposeDataTable();
            Resources.blockUndo(editor.getDocument());
        } catch (CoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs each parameter name at index i with value i of row 0 and swaps it back in every
     * precondition and list item. For example, names [user, pwd] with row 0 [bob, secret] turn
     * user into bob and pwd into secret.
     */
    void changeToNormalScenario(final DataTable dataTable) {
        int oldMarkupLength = editor.getScenario().markedupText().length();
        List<String> dataTableParameters = dataTable.parameterNames();
        // Row 0 needs at least as many values as there are names, or get throws
        // IndexOutOfBoundsException part way through the swap.
        final List<String> defaultValues = dataTable.parameterValues(0);
        int index = 0;
        for(String dynamicParameter : dataTableParameters) {
            for (Precondition precondition : editor.getScenario().preconditions()) {
                precondition.swapBackWithStaticParameters(dynamicParameter, defaultValues.get(index));
            }
            for (final ListItem line : editor.getScenario().collectLines(ListItem.class)) {
                line.swapBackWithStaticParameters(dynamicParameter, defaultValues.get(index));
            }
            index++;
        }
        editor.getScenario().selectDataTableRow(-1, new DefaultParameterLookup());
        editor.getScenario().persist(oldMarkupLength);
    }

    public void deleteDataFile() throws CoreException {
        IFile scenarioDataFile = getDataFile();
        scenarioDataFile.delete(true, new NullProgressMonitor());
    }

    public IFile getDataFile() {
        IFile scenarioFile = editor.getFile();
        IProject project = scenarioFile.getProject();
        // addFileExtension appends a dot and the extension, so a file at dir/login.scn maps to
        // dir/login.scn followed by a dot and DataTable.EXTENSION, in the same project.
        IPath dataFileName = scenarioFile.getProjectRelativePath().addFileExtension(DataTable.EXTENSION);
        return project.getFile(dataFileName);
    }
}
