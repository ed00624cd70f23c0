/*
 * Extends Table with one extra text value, the visible columns, which it adds to Table's toString
 * output.
 */
package com.prilevel.arsys.rest.domain;

/**
 * A table laid out in cells; it shows only its visible columns.
 */
public class CellBasedTable extends Table {

	private String visibleColumns;

	public CellBasedTable(int id, String type, String name, String label) {
		super(id, type, name, label);
	}

	public String getVisibleColumns() {
		return visibleColumns;
	}

	public void setVisibleColumns(String visibleColumns) {
		this.visibleColumns = visibleColumns;
	}

	@Override
	public String toString() {
		// Table's own text comes first, so the output reads as the base values followed by this
		// bracket.
		return super.toString() + "CellBasedTable [visibleColumns=" + visibleColumns + "]";
	}
}
