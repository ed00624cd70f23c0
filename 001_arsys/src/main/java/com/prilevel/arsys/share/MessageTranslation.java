package com.prilevel.arsys.share;

import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.log.Log;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 * Texts in the user's language: the mid-tier's own message catalog, the files
 * LocalizedMessages[_language].properties of the configuration folder (text = translation, UTF-8).
 */
public class MessageTranslation {

	private static Log mLog = Log.get(11);

	private static final Map<String, Properties> mCatalogs = new ConcurrentHashMap<String, Properties>();

	/**
	 * The text in the language of the locale (e.g. "fr_FR"), else in the catalog without a
	 * language, else the text itself.
	 */
	public static String getLocalizedText(String locale, String text) {
		String language = locale == null ? "" : locale.split("[_-]")[0];
		String translation = catalog(language).getProperty(text);
		if (translation == null) {
			translation = catalog("").getProperty(text);
		}
		return translation == null ? text : translation;
	}

	private static Properties catalog(String language) {
		return mCatalogs.computeIfAbsent(language, l -> {
			Properties catalog = new Properties();
			String path = Configuration.getInstance()
					.getFilePath("LocalizedMessages" + (l.isEmpty() ? "" : "_" + l) + ".properties");
			if (path != null) {
				try (Reader in = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
					catalog.load(in);
				} catch (IOException e) {
					mLog.log(Level.WARNING, "Cannot read the message catalog " + path, e);
				}
			}
			return catalog;
		});
	}
}
