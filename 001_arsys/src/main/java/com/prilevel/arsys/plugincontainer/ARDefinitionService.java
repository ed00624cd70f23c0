/*
 * Looks up a plugin's definitions and localized strings as entries on the request's server, using
 * the user's own login. entries finds the first form that has the required fields and lists the
 * plugin's entries for one key. getDefinition asks the server for the entry on every call and
 * reuses a kept Definition only when the entry's modified date matches. getLocalizedStrings
 * fetches the strings of each key once per call and prefers the exact locale over the language.
 */
package com.prilevel.arsys.plugincontainer;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.FormType;
import com.zaldetra.arsys.api.OperandType;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.RelationalOperationInfo;
import com.zaldetra.arsys.api.Value;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A plugin's definitions on the server of the request, read with the user's login. A definition
 * is an entry of the form that has the fields 41001 Plugin (the plugin's name), 41002 Type (e.g.
 * FLASHBOARD), 41003 Name and 41004 Definition (its text, e.g. XML); the plugin's
 * DefinitionFactory builds it from the text. A CacheableDefinition is kept and handed out again
 * while the entry's Modified Date (6) is unchanged.
 * <p>
 * A definition's localized strings are entries of the form that has the fields 41001-41003, 41011
 * Locale (e.g. fr_FR, or fr for the language), 41012 String ID (integer) and 41013 Text.
 */
class ARDefinitionService implements DefinitionService {

	/**
	 * These ids both find the form, since it must have them all, and build the qualifications.
	 */
	static final int PLUGIN = 41001;
	static final int TYPE = 41002;
	static final int NAME = 41003;
	static final int DEFINITION = 41004;
	static final int LOCALE = 41011;
	static final int STRING_ID = 41012;
	static final int TEXT = 41013;
	private static final int MODIFIED = 6;

	/**
	 * The kept definitions of every plugin, by server, plugin, type and name.
	 */
	static class Cache extends ConcurrentHashMap<String, Cache.Kept> {

		private static final long serialVersionUID = 1L;

		/**
		 * Pairs a parsed definition with the modified date of the entry it came from.
		 */
		record Kept(Definition definition, Value modified) {
		}
	}

	private final ARPluginContextImpl mPC;
	private final DefinitionFactory mFactory;
	private final Cache mCache;

	ARDefinitionService(ARPluginContextImpl pc, DefinitionFactory factory, Cache cache) {
		mPC = pc;
		mFactory = factory;
		mCache = cache;
	}

	public Definition getDefinition(DefinitionKey key) throws IOException, NoPermissionException {
		// A plugin without a factory cannot build definitions, so the server is not queried.
		if (mFactory == null) {
			throw new IOException("The plugin " + mPC.getPluginName() + " has no definitions");
		}
		ARServerUser user;
		try {
			user = (ARServerUser) mPC.getServerUserObject();
		} catch (AuthenticationException e) {
			// A login failure is reported as missing permission.
			throw new NoPermissionException(e);
		}
		int[] fields = { PLUGIN, TYPE, NAME, DEFINITION };
		// Only the definition text and the modified date are read.
		List<Entry> found = entries(user, fields, key, null, new int[] { DEFINITION, MODIFIED });
		if (found == null || found.isEmpty()) {
			throw new IOException("The " + key.getType() + " definition " + key.getName() + " is not on the server "
					+ user.getServer());
		}
		// When several entries match the key, only the first one the server returns is used.
		Entry entry = found.get(0);
		String cacheKey = user.getServer() + "\n" + mPC.getPluginName() + "\n" + key.getType() + "\n" + key.getName();
		Cache.Kept kept = mCache.get(cacheKey);
		// The entry is fetched on every call, so the cache saves only the parse; a changed
		// modified date rebuilds the definition.
		if (kept != null && kept.modified().equals(entry.get(MODIFIED))) {
			return kept.definition();
		}
		Definition definition = mFactory.createFromString(mPC, key, entry.get(DEFINITION).toString());
		// A definition that is not a CacheableDefinition is rebuilt on every call.
		if (definition instanceof CacheableDefinition) {
			mCache.put(cacheKey, new Cache.Kept(definition, entry.get(MODIFIED)));
		}
		return definition;
	}

	public Definition[] getDefinitions(DefinitionKey[] keys) throws IOException, NoPermissionException {
		// Keys are read in order; the first failure throws and the later keys are not read.
		Definition[] definitions = new Definition[keys.length];
		for (int i = 0; i < keys.length; i++) {
			definitions[i] = getDefinition(keys[i]);
		}
		return definitions;
	}

	/**
	 * The strings in the locale, else in its language; null when the server has no form for them.
	 */
	String[] getLocalizedStrings(LocalizedStringID[] ids, Locale locale) throws IOException {
		ARServerUser user;
		try {
			user = (ARServerUser) mPC.getServerUserObject();
		} catch (AuthenticationException e) {
			// Unlike getDefinition, a login failure here becomes an IOException.
			throw new IOException(e.getMessage(), e);
		}
		int[] fields = { PLUGIN, TYPE, NAME, LOCALE, STRING_ID, TEXT };
		// Matches entries in either the exact locale or its language. For fr_FR the conditions are
		// fr_FR and fr; for plain fr both are fr.
		QualifierInfo inLocale = new QualifierInfo(QualifierInfo.AR_COND_OP_OR, eq(LOCALE, locale.toString()),
				eq(LOCALE, locale.getLanguage()));
		// Strings are grouped by type and name, so each key's entries are fetched once per call.
		Map<String, Map<Integer, String>> byKey = new HashMap<String, Map<Integer, String>>();
		String[] texts = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			DefinitionKey key = ids[i].getKey();
			Map<Integer, String> strings = byKey.get(key.getType() + "\n" + key.getName());
			if (strings == null) {
				List<Entry> found = entries(user, fields, key, inLocale, new int[] { LOCALE, STRING_ID, TEXT });
				if (found == null) {
					// A server without the strings form makes the whole result null, even if
					// earlier keys were found.
					return null;
				}
				strings = new HashMap<Integer, String>();
				for (Entry e : found) {
					// An exact-locale text always replaces a stored one, while a language text
					// only fills a gap. With fr and fr_FR texts for the same id, fr_FR wins in
					// either order.
					if (!strings.containsKey(e.get(STRING_ID).getIntValue()) || locale.toString().equals(e.get(LOCALE).toString())) {
						strings.put(e.get(STRING_ID).getIntValue(), e.get(TEXT).toString());
					}
				}
				byKey.put(key.getType() + "\n" + key.getName(), strings);
			}
			// An id the entries lack leaves null at its position.
			texts[i] = strings.get(ids[i].getID());
		}
		return texts;
	}

	/**
	 * The entries of the plugin's definition with the key on the form that has the fields; null
	 * when the server has no such form.
	 */
	private List<Entry> entries(ARServerUser user, int[] formFields, DefinitionKey key, QualifierInfo more, int[] read)
			throws IOException {
		try {
			// Lists the forms that have all the given fields and uses the first one; none means
			// the caller gets null.
			List<String> forms = user.getListForm(0, FormType.ALL.toInt(), null, formFields);
			if (forms.isEmpty()) {
				return null;
			}
			// Matches entries whose plugin, type and name all equal this plugin and key.
			QualifierInfo q = new QualifierInfo(QualifierInfo.AR_COND_OP_AND, eq(PLUGIN, mPC.getPluginName()),
					new QualifierInfo(QualifierInfo.AR_COND_OP_AND, eq(TYPE, key.getType()), eq(NAME, key.getName())));
			if (more != null) {
				q = new QualifierInfo(QualifierInfo.AR_COND_OP_AND, q, more);
			}
			// The result covers only the fields listed in read.
			return user.getListEntryObjects(forms.get(0), q, 0, 0, null, read, false, null);
		} catch (ARException e) {
			throw new IOException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Builds a qualification that compares a field with a text value for equality.
	 */
	private static QualifierInfo eq(int fieldId, String value) {
		return new QualifierInfo(new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL,
				new ArithmeticOrRelationalOperand(OperandType.FIELDID, fieldId),
				new ArithmeticOrRelationalOperand(new Value(value))));
	}
}
