/*
 * Loads one server, with a user and a form of three entries, into the in-memory server, runs the
 * example design against it and compares the whole CSV text.
 */
package com.zaldetra.arsys.oda.runtime.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.zaldetra.arsys.api.memserver.MemServers;

/**
 * Runs the example report design in BIRT's report engine, which loads this driver from its plugin.xml.
 */
class SampleReportTest {

	@Test
	void reportShowsTheRowsTheServerSelectsAndSorts() throws Exception {
		// Clears servers left by earlier tests, so only the server in this JSON exists.
		MemServers.reset();
		// The JSON is written with single quotes and made valid by replacing them with double
		// quotes, which avoids escaping. Entry values are keyed by field id, and a Status value is
		// an index into its values list, so C's 0 is New and A's 1 is Assigned.
		MemServers.load(("{ 'servers': [ { 'name': 'localhost', 'users': [ { 'name': 'Demo', 'password': 'demo' } ],"
				+ " 'forms': [ { 'name': 'Sample:Ticket', 'fields': [ { 'id': 8, 'name': 'Summary', 'type': 'CHAR' },"
				+ "  { 'id': 7, 'name': 'Status', 'type': 'ENUM', 'values': [ 'New', 'Assigned', 'Closed' ] },"
				+ "  { 'id': 536870913, 'name': 'Priority', 'type': 'INTEGER' }, { 'id': 536870914, 'name': 'Cost', 'type': 'REAL' } ],"
				+ " 'entries': [ { '8': 'A', '7': 1, '536870913': 2, '536870914': 1.5 }, { '8': 'B', '7': 2, '536870913': 1 },"
				+ "  { '8': 'C', '7': 0, '536870913': 1 } ] } ] } ] }").replace('\'', '"'));
		ByteArrayOutputStream csv = new ByteArrayOutputStream();
		// C has no Cost, so its last column is empty. Carriage returns are removed below so that
		// the comparison does not depend on the CSV line separator.
		SampleReport.run("example/sample.rptdesign", csv);
		// 'Status' < "Closed" drops B; Priority ascending, then Request ID descending
		assertEquals("Request ID,Summary,Status,Priority,Cost\n000000000000003,C,New,1,\n000000000000001,A,Assigned,2,1.5\n",
				csv.toString(StandardCharsets.UTF_8).replace("\r", ""));
	}
}
