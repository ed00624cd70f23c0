package com.prilevel.arsys.share;

/**
 * Writes HTML.
 */
public class HTMLWriter extends WebWriter {

	/**
	 * The text with &amp;, &lt;, &gt; and both quotes as character references, so it can stand in
	 * element text and attribute values; null gives "".
	 */
	public static String escape(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&#39;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}
}
