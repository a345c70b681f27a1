package com.thoughtworks.twist.eclipse.ui.editor.datatable;

import java.util.ArrayList;
import java.util.List;

/**
 * One data-table row: its cell values plus an execute flag that doubles as the selection state.
 */
class TableRow {

	private Boolean executed = Boolean.FALSE;
	private List<String> values;

	public TableRow(List<String> values) {
		this.values = values;
	}

	public boolean isSelected() {
		return this.executed;
	}

	public void setExecute(boolean shouldExecute) {
		this.executed = shouldExecute;
	}

	/**
	 * Takes a one-based column index, so get(1) returns the first value, unlike update and
	 * hasValue, which are zero-based. A row with fewer values than columns gives "" for the
	 * columns it lacks.
	 */
	public String get(int columnIndex) {
		return columnIndex - 1 < this.values.size() ? this.values.get(columnIndex-1) : "";
	}

	public String[] values() {
		return this.values.toArray(new String[0]);
	}

	public void update(int columnIndex, String value) {
		this.values.set(columnIndex, value);
	}

	/**
	 * Returns true when the stored value equals the given one.
	 */
	public boolean hasValue(int columnIndex, String value) {
		return this.values.get(columnIndex).equals(value);
	}

	/**
	 * Builds a new list without the value at this zero-based index; an index out of range leaves
	 * every value in place.
	 */
	public void removeValue(int index) {
		List<String> temp = new ArrayList<String>();
		for(int i=0;i<this.values.size();i++){
			if(i!=index){
				temp.add(this.values.get(i));
			}
		}
		this.values = temp;
	}

	public void addValueForNewColumn(String paramValue) {
		this.values.add(paramValue);
	}

}
