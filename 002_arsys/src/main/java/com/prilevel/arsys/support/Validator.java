/*
 * Static helpers for request text. sanitizeCRandLF and escape return rewritten copies, and
 * URLParamHasXSSTag scans a parameter map with one precompiled case-insensitive pattern. None of
 * them keep state.
 */
package com.prilevel.arsys.support;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Checks and cleans text that comes from requests.
 */
public class Validator
{
	/**
	 * Script or markup in a request value: a tag (which starts right after the "<", so "a < b" is
	 * plain text), a script URL, an event handler attribute or a CSS expression.
	 */
	private static final Pattern XSS_PATTERN = Pattern.compile(
			"<[a-z/!?]|javascript\\s*:|vbscript\\s*:|\\bon[a-z]+\\s*=|expression\\s*\\(",
			Pattern.CASE_INSENSITIVE);

	/**
	 * The text without carriage returns and line feeds; null stays null.
	 */
	public static String sanitizeCRandLF(String text)
	{
		// For example "a\r\nb" becomes "ab"; both characters are removed wherever they appear, not
		// only at the end.
		return text == null ? null : text.replace("\r", "").replace("\n", "");
	}

	/**
	 * The text with the HTML special characters escaped; null stays null.
	 */
	public static String escape(String text)
	{
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray())
		{
			switch (c)
			{
				// The ampersand is escaped too, so text already holding "&lt;" comes out as
				// "&amp;lt;" and shows literally.
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * True if any value of any parameter holds script or markup.
	 */
	public static boolean URLParamHasXSSTag(Map<String, String[]> params)
	{
		if (params == null)
			return false;
		for (String[] values : params.values())
		{
			// Null arrays and null values are skipped rather than failing the scan.
			if (values == null)
				continue;
			for (String value : values)
			{
				// find() matches anywhere in the value, so "x onclick = y" matches the event
				// handler branch while "a < b" does not.
				if (value != null && XSS_PATTERN.matcher(value).find())
					return true;
			}
		}
		return false;
	}
}
