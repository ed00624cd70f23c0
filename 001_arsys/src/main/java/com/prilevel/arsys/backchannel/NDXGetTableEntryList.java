/*
 * Serves one page of a table field. It resolves the server holding the table's form, builds the
 * search qualification with the screen values filled in, and turns flat sort pairs into sort
 * entries. It then fetches the page through the session user's login. Each row keeps its entry id
 * and its values in the shared item format, and the match count is sent with the page's start and
 * size so the client can page.
 */
package com.prilevel.arsys.backchannel;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.OutputInteger;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.SortInfo;
import com.prilevel.arsys.goat.ARQualifier;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.goat.Qualifier;
import com.prilevel.arsys.goat.field.type.GoatTypeFactory;
import com.prilevel.arsys.rest.domain.BackChannelGrid;
import com.prilevel.arsys.rest.domain.BackChannelRequest;
import com.prilevel.arsys.rest.domain.TableResponseEmitter;
import com.prilevel.arsys.stubs.ServerLogin;

import java.util.ArrayList;
import java.util.List;

/**
 * GetTableEntryList: a page of the rows of a table field. The table's form (on its server, "@" or
 * none the request's), its encoded qualification with the values of the fields on screen it reads
 * (owFieldIds, owFieldValues, owFieldTypes), the columns' fields, the first row (0-based), the
 * number of rows (0 all) and the sort (field id and 1 ascending or 2 descending, in pairs).
 */
public class NDXGetTableEntryList extends NDXRequest {

	@Override
	protected void process(BackChannelRequest request) throws GoatException, ARException {
		BackChannelGrid grid = (BackChannelGrid) request;
		// A null or "@" table server means the table's form is on the request's own server.
		String server = grid.getTableServer() == null || grid.getTableServer().equals("@") ? grid.getServer()
				: grid.getTableServer();
		ServerLogin login = login(server);
		// An empty QualifierInfo stands for no qualification, so every entry qualifies when none
		// is sent.
		QualifierInfo qual = new QualifierInfo();
		if (grid.getQualification() != null && !grid.getQualification().isEmpty()) {
			Entry screen = new Entry();
			// Missing ids mean no substitution. When ids are given, the value and type arrays must
			// be non-null and at least as long.
			int[] ids = grid.getOwFieldIds() == null ? new int[0] : grid.getOwFieldIds();
			for (int i = 0; i < ids.length; i++) {
				screen.put(ids[i], GoatTypeFactory.create(grid.getOwFieldValues()[i], grid.getOwFieldTypes()[i], ids[i]).toValue());
			}
			// Only the encoded form is accepted here. Text that does not decode fails the request,
			// unlike CompileExternalQualificationAgent, which parses text instead.
			qual = new ARQualifier(Qualifier.ARDecodeARQualifierStruct(login, grid.getQualification()), screen).getQualInfo();
		}
		List<SortInfo> sort = new ArrayList<SortInfo>();
		long[] order = grid.getSortOrder() == null ? new long[0] : grid.getSortOrder();
		// Elements are read in pairs, and a trailing odd element is ignored. For example, [7, 1,
		// 3] gives one sort on field 7 with order 1.
		for (int i = 0; i + 1 < order.length; i += 2) {
			sort.add(new SortInfo((int) order[i], (int) order[i + 1]));
		}
		// The list call fills this counter, and its value is sent as the number of matches.
		OutputInteger matches = new OutputInteger(0);
		List<TableResponseEmitter.RowData> rows = new ArrayList<TableResponseEmitter.RowData>();
		// The start row and row count are narrowed from long to int before the call.
		for (Entry e : login.getListEntryObjects(grid.getTableSchema(), qual, (int) grid.getStartRow(),
				(int) grid.getNumRows(), sort, grid.getFieldIds(), false, matches)) {
			rows.add(new TableResponseEmitter.RowData(e.getEntryId(), values(e)));
		}
		TableResponseEmitter emitter = new TableResponseEmitter();
		emitter.setNumMatches(matches.intValue());
		emitter.setStart(grid.getStartRow());
		emitter.setChunkSize(grid.getNumRows());
		emitter.setRows(rows);
		mEmitter = emitter;
	}
}
