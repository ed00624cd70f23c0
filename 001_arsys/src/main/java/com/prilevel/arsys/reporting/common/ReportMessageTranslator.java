/*
 * Gives reporting pages translated text by delegating to the mid-tier's shared MessageTranslation.
 */
package com.prilevel.arsys.reporting.common;

import com.prilevel.arsys.share.MessageTranslation;

/**
 * Texts of the reporting pages in the user's language.
 */
public class ReportMessageTranslator {

	/**
	 * The text in the locale's language from the mid-tier's message catalog, or the text itself.
	 */
	public static String getLocalizedText(String locale, String text) {
		// Static, so callers need no instance.
		return MessageTranslation.getLocalizedText(locale, text);
	}
}
