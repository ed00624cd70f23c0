/*
 * Looks up texts in per-language property catalogs, which are loaded on first use from the
 * configuration folder and kept for the life of the class. It also asks a server for the texts it
 * stores, through a new login built from the mid-tier's own credentials. A catalog that fails to
 * load is kept empty, so a missing or broken file is read only once.
 */
package com.prilevel.arsys.share;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.LocalizedRequestInfo;
import com.zaldetra.arsys.api.LocalizedValueInfo;
import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.stubs.ServerLogin;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 * Texts in the user's language: the mid-tier's own message catalog, the files
 * LocalizedMessages[_language].properties of the configuration folder (text = translation, UTF-8),
 * and the texts a server keeps for its forms.
 */
public class MessageTranslation {

	private static Log mLog = Log.get(11);

	/**
	 * Keyed by language, with "" for the catalog without a language. Nothing ever empties it, so a
	 * changed file is not read again.
	 */
	private static final Map<String, Properties> mCatalogs = new ConcurrentHashMap<String, Properties>();

	/**
	 * The text in the language of the locale (e.g. "fr_FR"), else in the catalog without a
	 * language, else the text itself.
	 */
	public static String getLocalizedText(String locale, String text) {
		// Only the part before the first "_" or "-" counts, so "fr_FR" and "fr-CA" both give "fr".
		// A null locale gives "" and goes straight to the catalog without a language.
		String language = locale == null ? "" : locale.split("[_-]")[0];
		String translation = catalog(language).getProperty(text);
		if (translation == null) {
			translation = catalog("").getProperty(text);
		}
		return translation == null ? text : translation;
	}

	/**
	 * The server's texts for the requests in the locale, read in one call with the mid-tier's own
	 * login, under the requests' keys; a text the server does not have is left out. Empty when the
	 * server is not configured or cannot be read.
	 */
	public static Map<String, LocalizedValueInfo> getServerMultipleLocalizedValues(String server, String locale,
			Map<String, LocalizedRequestInfo> requests) {
		Map<String, LocalizedValueInfo> values = new HashMap<String, LocalizedValueInfo>();
		ServerLogin admin = ServerLogin.getAdmin(server);
		if (admin == null) {
			return values;
		}
		// Makes a new login for each call, in the requested locale, so the texts come back in that
		// language while the cached admin login keeps its own.
		ServerLogin login = new ServerLogin(admin.getUser(), admin.getPassword(), null, locale, server,
				ServerLogin.getServerInformation(server).getPort());
		List<String> keys = new ArrayList<String>(requests.keySet());
		try {
			List<LocalizedValueInfo> found = login.getMultipleLocalizedValues(new ArrayList<LocalizedRequestInfo>(requests.values()));
			// Matches the answers to the keys by position: keySet and values of the same unchanged
			// map iterate in the same order.
			for (int i = 0; i < keys.size(); i++) {
				if (found.get(i).getValue() != null) {
					values.put(keys.get(i), found.get(i));
				}
			}
		} catch (ARException e) {
			mLog.log(Level.WARNING, "Cannot read the localized texts of server " + server, e);
		}
		return values;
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
