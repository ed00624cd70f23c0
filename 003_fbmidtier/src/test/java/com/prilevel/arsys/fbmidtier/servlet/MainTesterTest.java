/*
 * Captures what MainTester.main writes to standard error and checks that it is exactly one log
 * line: a timestamp with milliseconds, SEVERE, the message, the class name and any line break
 * (\R).
 */
package com.prilevel.arsys.fbmidtier.servlet;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class MainTesterTest
{
	@Test
	void createsTheRendererAndSaysSo() throws Exception
	{
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush pushes each write into out, and UTF-8 matches the decoding in the assertion.
		System.setErr(new PrintStream(out, true, "UTF-8"));
		try
		{
			MainTester.main(new String[0]);
		}
		finally
		{
			// Restoring in finally keeps standard error redirected only while main runs, even when
			// main throws.
			System.setErr(err);
		}
		assertTrue(out.toString("UTF-8").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,\\d{3} SEVERE Created the renderer man!!!"
				+ " com.prilevel.arsys.fbmidtier.servlet.MainTester\\R"), out.toString("UTF-8"));
	}
}
