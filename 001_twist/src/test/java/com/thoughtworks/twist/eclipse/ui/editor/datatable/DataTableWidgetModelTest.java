package com.thoughtworks.twist.eclipse.ui.editor.datatable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.core.TableRowSelection;

import java.util.Arrays;

import org.junit.Test;

public class DataTableWidgetModelTest {

	@Test
	public void checkedRowsAreTheSelectionWithTheirValues() {
		DataTableWidgetModel model = new DataTableWidgetModel();
		model.setColumns(new String[] { "product", "size" });
		model.addRow(new String[] { "tea", "small" });
		model.addRow(new String[] { "coffee", "large" });
		model.addRow(new String[] { "milk", "medium" });
		assertTrue(model.getSelectedRows().hasNoSelection());

		model.getRowAt(2).setExecute(true);
		model.getRowAt(0).setExecute(true);
		TableRowSelection selection = model.getSelectedRows();
		// Indices come in row order, not in the order the rows were checked.
		assertEquals(Arrays.asList(0, 2), Arrays.asList(selection.getSelectedRowIndices().toArray()));
		assertEquals("medium", selection.getRowWithIndex(2).lookup("size"));
		assertEquals("tea", selection.getRowWithIndex(0).lookup("product"));
		assertNull(selection.getRowWithIndex(1));
		// Counted over getAllRows, so every row counts, checked or not.
		assertEquals(3, model.getAllRows().numberOfSelectedRows());
		assertEquals("coffee", model.getLookUp(1).lookup("product"));
		// The lookup for index -1 gives each column name for itself.
		assertEquals("product", model.getLookUp(-1).lookup("product"));
	}
}
