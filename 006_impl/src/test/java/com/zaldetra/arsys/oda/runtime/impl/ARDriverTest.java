/*
 * Drives ARDriver, ARConnection, the query, the parameter and result metadata and the result set
 * through the ODA interfaces, against a server that MemServers builds from DATA before each test.
 * open logs in through server, user and password properties. prepare opens a new connection for
 * the first user and prepares query text made of key=value lines: form, fields, sortInfo,
 * qualification, resultList. column reads one column of every row as strings. Results are compared
 * as ordered lists, so the sort lines decide what passes.
 */
package com.zaldetra.arsys.oda.runtime.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDataSetMetaData;
import org.eclipse.datatools.connectivity.oda.IParameterMetaData;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.CurrencyValue;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.Value;
import com.zaldetra.arsys.api.memserver.MemServers;

/**
 * Plays the ODA host: driver, connection, query, result set, against a stand-in server built here.
 */
class ARDriverTest {

	/**
	 * DATA is JSON written with single quotes. All four Ticket entries carry Status, Summary and
	 * Priority, but only the first fills the other typed fields, which gives the tests their
	 * empty-value cases.
	 */
	static final String DATA = "{ 'servers': [ { 'name': 'odatest', 'info': { '4': '9.1.10.002' },"
			+ " 'users': [ { 'name': 'Ann', 'password': 'pw' }, { 'name': 'Bob', 'password': 'pw2' } ],"
			+ " 'forms': [ { 'name': 'Ticket', 'views': [ { 'id': 10, 'name': 'Default', 'locale': '', 'default': true } ],"
			+ " 'fields': [ { 'id': 7, 'name': 'Status', 'type': 'ENUM', 'values': [ 'New', 'Assigned', 'Closed' ],"
			+ "   'display': { '10': { '230': '3\\\\0\\\\Neu\\\\1\\\\Zugewiesen\\\\2\\\\Zu' } } },"
			+ "  { 'id': 8, 'name': 'Summary', 'type': 'CHAR' }, { 'id': 20, 'name': 'Priority', 'type': 'INTEGER' },"
			+ "  { 'id': 21, 'name': 'Cost', 'type': 'REAL' }, { 'id': 22, 'name': 'Estimate', 'type': 'DECIMAL' },"
			+ "  { 'id': 23, 'name': 'Target', 'type': 'TIME' }, { 'id': 24, 'name': 'Due', 'type': 'DATE' },"
			+ "  { 'id': 25, 'name': 'Call', 'type': 'TIME_OF_DAY' }, { 'id': 26, 'name': 'Budget', 'type': 'CURRENCY' },"
			+ "  { 'id': 27, 'name': 'Log', 'type': 'DIARY' }, { 'id': 28, 'name': 'File', 'type': 'ATTACHMENT' } ],"
			+ " 'entries': [ { '7': 0, '8': 'Printer down', '20': 1, '21': 12.5, '22': '100.25',"
			+ "   '23': '2024-06-05 17:00:00', '24': '2024-06-03', '25': '09:30:00', '26': '250.00 USD',"
			+ "   '27': [ { 'ts': 1717405200, 'user': 'Ann', 'text': 'Paper jam.' } ], '28': { 'name': 'note.txt', 'base64': 'aGk=' } },"
			+ "  { '7': 1, '8': 'Laptop slow', '20': 2 }, { '7': 2, '8': 'Password reset', '20': 1 },"
			+ "  { '7': 1, '8': 'VPN drops', '20': 1 } ] } ] } ] }";

	@BeforeEach
	void loadServer() {
		// reset comes before load, so an entry one test creates, as readsNonAsciiQueryText does,
		// never reaches another test.
		MemServers.reset();
		// Every single quote becomes a double quote, so no text in DATA may contain a single quote
		// of its own.
		MemServers.load(DATA.replace('\'', '"'));
	}

	static IConnection open(String user, String password) throws OdaException {
		IConnection connection = new ARDriver().getConnection(null);
		Properties props = new Properties();
		props.setProperty("server", "odatest");
		props.setProperty("user", user);
		props.setProperty("password", password);
		// The port is given as an empty string.
		props.setProperty("port", "");
		connection.open(props);
		return connection;
	}

	static IQuery prepare(String text) throws OdaException {
		IQuery query = open("Ann", "pw").newQuery(null);
		query.prepare(text);
		return query;
	}

	static List<String> column(IResultSet rows, int index) throws OdaException {
		List<String> values = new ArrayList<>();
		// next must be called before each get, and the loop ends when next returns false.
		while (rows.next()) {
			values.add(rows.getString(index));
		}
		return values;
	}

	@Test
	void opensFromPropertiesOrTheAppContext() throws Exception {
		IConnection connection = open("Ann", "pw");
		assertTrue(connection.isOpen());
		IDataSetMetaData meta = connection.getMetaData(null);
		assertEquals("9.1.10.002", meta.getDataSourceProductVersion());
		assertEquals(9, meta.getDataSourceMajorVersion());
		assertEquals(1, meta.getDataSourceMinorVersion());
		connection.close();
		assertFalse(connection.isOpen());

		// A wrong password fails at open with an OdaException whose cause is the server's
		// ARException.
		OdaException denied = assertThrows(OdaException.class, () -> open("Ann", "wrong"));
		assertTrue(denied.getCause() instanceof ARException);

		// a session from the app context wins over the properties given to open
		ARConnection fromContext = (ARConnection) new ARDriver().getConnection(null);
		HashMap<String, Object> context = new HashMap<>();
		// The session settings go in a map under AR_SYSTEM_APP_CONTEXT. open uses them and ignores
		// the wrong user and password in its properties.
		context.put("AR_SYSTEM_APP_CONTEXT", new HashMap<>(Map.of("user", "Bob", "password", "pw2", "server", "odatest")));
		fromContext.setAppContext(context);
		Properties wrong = new Properties();
		wrong.setProperty("user", "Ann");
		wrong.setProperty("password", "wrong");
		fromContext.open(wrong);
		assertTrue(fromContext.isOpen());
		// The context reports the second user, the one from the app context.
		assertEquals("Bob", fromContext.getContext().getUser());
	}

	@Test
	void runsAPreparedQueryWithParametersSortAndMetadata() throws Exception {
		// The two [param:...] markers get indexes in order of appearance: prio is 1 and st is 2.
		IQuery query = prepare("form=Ticket\nfields=1,8,7,20\nsortInfo=8,2\n"
				+ "qualification='Priority' = [param:prio] AND 'Status' < [param:st]");
		IParameterMetaData params = query.getParameterMetaData();
		assertEquals(2, params.getParameterCount());
		assertEquals("prio", params.getParameterName(1));
		// Before any value is set the type name is Character; after setInt it is Integer, so the
		// type follows the value set.
		assertEquals("Character", params.getParameterTypeName(2));
		query.setInt("prio", 1);
		query.setInt(2, 2);
		assertEquals("Integer", params.getParameterTypeName(2));

		IResultSetMetaData columns = query.getMetaData();
		// Four fields give four columns; column 3 is Status, reported as type 6 named Selection.
		assertEquals(4, columns.getColumnCount());
		assertEquals("Summary", columns.getColumnName(2));
		assertEquals(6, columns.getColumnType(3));
		assertEquals("Selection", columns.getColumnTypeName(3));

		// Priority 1 and Status below 2 keep Printer down (status 0) and VPN drops (status 1).
		// Laptop slow fails on priority and Password reset on status 2. The descending Summary
		// sort puts VPN drops first.
		IResultSet rows = query.executeQuery();
		List<String> found = new ArrayList<>();
		while (rows.next()) {
			found.add(rows.getString(2) + "/" + rows.getString("Status") + "/" + rows.getInt(4));
		}
		// Summary descending; Status labels are those of the form's view 10
		assertEquals(List.of("VPN drops/Zugewiesen/1", "Printer down/Neu/1"), found);
	}

	@Test
	void findsAndClearsParametersByOdaIndex() throws Exception {
		IQuery query = prepare("form=Ticket\nfields=8\nsortInfo=8,1\n"
				+ "qualification='Summary' = [param:a] OR 'Summary' = [param:b]");
		// b is the second marker, so its index is 2.
		assertEquals(2, query.findInParameter("b"));
		query.setString(query.findInParameter("b"), "VPN drops");
		query.setString(query.findInParameter("a"), "Laptop slow");
		// Each marker takes one summary, and the ascending sort on field 8 orders the two matches.
		assertEquals(List.of("Laptop slow", "VPN drops"), column(query.executeQuery(), 1));

		// Clearing removes the values but keeps both markers, so the count stays 2.
		query.clearInParameters();
		assertEquals(2, query.getParameterMetaData().getParameterCount());
		// Only the first marker gets a value, and the query returns just that entry.
		query.setString(1, "Printer down");
		assertEquals(List.of("Printer down"), column(query.executeQuery(), 1));
	}

	@Test
	void limitsRowsAndFetchesAResultList() throws Exception {
		IQuery query = prepare("form=Ticket\nfields=1,8\nsortInfo=1,1");
		// The ascending sort on field 1 follows the order of the entries in DATA, so a maximum of
		// 2 rows keeps the first two entries.
		query.setMaxRows(2);
		assertEquals(List.of("Printer down", "Laptop slow"), column(query.executeQuery(), 2));

		IQuery limited = open("Ann", "pw").newQuery(null);
		HashMap<String, Object> context = new HashMap<>();
		// maxonscreenentries 3 in the query's own app context caps the result. The four summaries
		// sorted descending lose only the last one, Laptop slow.
		context.put("AR_SYSTEM_APP_CONTEXT", new HashMap<>(Map.of("maxonscreenentries", 3)));
		limited.setAppContext(context);
		limited.prepare("form=Ticket\nfields=8\nsortInfo=8,2");
		assertEquals(List.of("VPN drops", "Printer down", "Password reset"), column(limited.executeQuery(), 1));

		// The rows follow the order of resultList: the fourth entry, then the second.
		IQuery list = prepare("form=Ticket\nfields=8\nresultList=000000000000004,000000000000002");
		assertEquals(List.of("VPN drops", "Laptop slow"), column(list.executeQuery(), 1));
	}

	@Test
	void readsEachDataTypeWithItsGetter() throws Exception {
		// Ten fields give twelve columns because the currency field expands to three. The
		// qualification picks two rows, ordered by field 1.
		IQuery query = prepare("form=Ticket\nfields=8,20,21,22,23,24,25,26,27,28\nsortInfo=1,1\n"
				+ "qualification='Summary' = \"Printer down\" OR 'Summary' = \"Laptop slow\"");
		IResultSet rows = query.executeQuery();
		assertTrue(rows.next());
		assertEquals("Printer down", rows.getString(1));
		assertEquals(1, rows.getInt(2));
		assertEquals(12.5, rows.getDouble(3));
		assertEquals(new BigDecimal("100.25"), rows.getBigDecimal(4));
		// TIME and DATE values are expected as UTC instants, so the result does not depend on the
		// machine's zone.
		assertEquals(LocalDateTime.of(2024, 6, 5, 17, 0).toInstant(ZoneOffset.UTC).toEpochMilli(),
				rows.getTimestamp(5).getTime());
		assertEquals(LocalDate.of(2024, 6, 3).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
				rows.getDate(6).getTime());
		// The time-of-day column reads back as hours, minutes and seconds.
		assertEquals("09:30:00", rows.getTime(7).toString());
		// the currency field gives three columns: amount, code and the value itself
		assertEquals("Budget.TYPE", rows.getMetaData().getColumnName(9));
		// Column 8 is the amount, compared with compareTo so that 250 and 250.00 are equal.
		assertEquals(0, new BigDecimal("250").compareTo(rows.getBigDecimal(8)));
		assertEquals("USD", rows.getString("Budget.TYPE"));
		assertTrue(rows.getObject(10) instanceof CurrencyValue);
		// Diary text joins the user and the text with the platform line separator.
		assertTrue(rows.getString(11).contains("Ann" + System.lineSeparator() + "Paper jam."));
		assertEquals("note.txt", rows.getString(12));

		assertTrue(rows.next());
		assertEquals("Laptop slow", rows.getString(1));
		// The second row has no Cost, so getDouble gives 0.0 and wasNull reports it.
		assertEquals(0.0, rows.getDouble(3));
		assertTrue(rows.wasNull());
		assertFalse(rows.next());
	}

	@Test
	void serverErrorsReachTheCallerAsOdaExceptions() throws Exception {
		// An unknown form passes prepare and fails only when metadata is asked for.
		assertThrows(OdaException.class, () -> prepare("form=Nowhere\nfields=8").getMetaData());
		IQuery query = prepare("form=Ticket\nfields=8\nqualification='No Such Field' = 1");
		// An unknown field in the qualification fails only at executeQuery, with the ARException
		// as cause.
		assertTrue(assertThrows(OdaException.class, query::executeQuery).getCause() instanceof ARException);
	}

	@Test
	void readsNonAsciiQueryText() throws Exception {
		// The non-ASCII entry is created through an open connection's context, and then the query
		// text must match it exactly.
		Entry entry = new Entry();
		entry.put(8, new Value("Drucker läuft"));
		((ARConnection) open("Ann", "pw")).getContext().createEntry("Ticket", entry);
		IQuery query = prepare("form=Ticket\nfields=8\nqualification='Summary' = \"Drucker läuft\"");
		assertEquals(List.of("Drucker läuft"), column(query.executeQuery(), 1));
	}

	@Test
	void findsColumnsByNameAfterAFallbackField() throws Exception {
		// Field 99 is not on the form, and the Field-99 line supplies its fallback, named Extra.
		// Column 2 is then found by that name, and Priority, in column 3, by its own name.
		IResultSet rows = prepare("form=Ticket\nfields=8,99,20\nsortInfo=1,1\nField-99=4::Extra").executeQuery();
		assertTrue(rows.next());
		assertEquals(2, rows.findColumn("Extra"));
		assertEquals(1, rows.getInt("Priority"));
	}
}
