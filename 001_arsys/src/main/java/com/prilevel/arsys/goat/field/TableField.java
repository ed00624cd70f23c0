/*
 * Reads a table field's view properties. These are the form it lists and on which server, how many
 * rows it fetches and how it selects and refreshes them, and its button and status labels.
 * getMQualifier parses the stored qualification on every call against both forms' cached fields.
 * The labels come from one backslash-separated property read by position.
 */
package com.prilevel.arsys.goat.field;

import static com.zaldetra.arsys.api.DisplayPropertyMap.*;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.DisplayPropertyMap;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.QualifierInfo;
import com.prilevel.arsys.goat.Form;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.goat.Qualifier;
import com.prilevel.arsys.stubs.ServerLogin;

import java.util.ArrayList;

/**
 * A table: the form it lists (on its server, "@" the form's own), the qualification of its rows,
 * how rows are selected and its labels.
 */
public class TableField extends GoatField {

	TableField(Field field, DisplayPropertyMap props, FieldGraph graph) {
		super(field, props, graph);
	}

	/**
	 * 5 for a cell-based table.
	 */
	public int getDisplayType() {
		return number(DISPLAY_TYPE, 0);
	}

	/**
	 * Same value as getDisplayType.
	 */
	public int getMDisplayType() {
		return getDisplayType();
	}

	public String getMServer() {
		String server = text(SERVER);
		// "@" stands for this form's server; server() resolves it when the qualifier is built.
		return server == null ? "@" : server;
	}

	public String getMSchema() {
		String schema = text(SCHEMA);
		// With no schema set, the table lists its own form.
		return schema == null ? mGraph.getForm().getName() : schema;
	}

	public int getMMaxRows() {
		return number(MAX_ROWS, 0);
	}

	/**
	 * The qualification of the rows, read against the listed form ('field') and this form
	 * ($field$); an empty one when there is none or it cannot be read.
	 */
	public Qualifier getMQualifier() {
		// Either the named server or, for "@", this form's own server.
		String server = server(getMServer());
		QualifierInfo qual = new QualifierInfo();
		try {
			// The property is read again for the parse; nothing is kept between calls.
			if (text(QUALIFIER) != null) {
				// The first field list resolves field references against the listed form and the
				// second against this form, both taken from the form cache.
				qual = ServerLogin.getAdmin(server).parseQualification(text(QUALIFIER),
						new ArrayList<Field>(Form.get(server, getMSchema()).getCachedFieldMap().values()),
						new ArrayList<Field>(mGraph.getForm().getCachedFieldMap().values()), 0);
			}
		} catch (GoatException | ARException e) {
			// A form that cannot be read, or a qualification that fails to parse, gives an empty
			// QualifierInfo instead of an exception.
			qual = new QualifierInfo();
		}
		// The qualifier carries the resolved server, never "@".
		return new Qualifier(qual, server);
	}

	public int getMSelInit() {
		return number(SEL_INIT, 0);
	}

	public int getMSelRefresh() {
		return number(SEL_REFRESH, 0);
	}

	public int getMAccess() {
		return number(ACCESS, 2);
	}

	public boolean isMFixedTableHeaders() {
		return flag(FIXED_HEADERS, false);
	}

	public int getMSelrowsDisable() {
		return number(SELROWS_DISABLE, 0);
	}

	public boolean getMColCheck() {
		return flag(COL_CHECK, false);
	}

	public boolean isMDrillDown() {
		return flag(DRILL_DOWN, false);
	}

	public int getMChunkSize() {
		return number(CHUNK_SIZE, 0);
	}

	public int getMRowHeaderColumn() {
		return number(ROW_HEADER_COLUMN, 0);
	}

	private String label(int index) {
		String labels = text(TABLE_LABELS);
		// The limit of -1 keeps empty parts so that positions stay fixed. Select, two backslashes,
		// Refresh gives Select, an empty string and Refresh, so index 1 is empty, index 2 is
		// Refresh and index 3 is null.
		String[] parts = labels == null ? new String[0] : labels.split("\\\\", -1);
		return index < parts.length ? parts[index] : null;
	}

	public String getMSelectLabel() {
		return label(0);
	}

	public String getMEntriesReturnedStr() {
		return label(1);
	}

	public String getMRefreshStr() {
		return label(2);
	}

	public String getMReportStr() {
		return label(3);
	}

	public String getMSelectAllStr() {
		return label(4);
	}

	public String getMDeselectAllStr() {
		return label(5);
	}

	public String getMPreferences() {
		return label(6);
	}

	public String getMNotRefreshedStr() {
		return label(7);
	}

	public String getMVisibleColumns() {
		return text(VISIBLE_COLUMNS);
	}
}
