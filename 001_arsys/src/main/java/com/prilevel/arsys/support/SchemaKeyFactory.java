/*
 * Looks up and remembers the name of the one form on a server whose fields include every id in a
 * given set. getSchemaKey first checks a concurrent map shared by the singleton, keyed by server
 * plus ids. Only on a miss does it ask the server. Entries are never removed, so a form found once
 * is reused for the life of the process.
 */
package com.prilevel.arsys.support;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.FormType;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the form that holds a set of reserved field ids (e.g. 40164 for the flashboards form) on a
 * server, and keeps the name per server and set of ids.
 */
public class SchemaKeyFactory {

	/**
	 * The message number when no form, or more than one, holds the ids.
	 */
	public static final int NO_SCHEMA = 303;

	private static final SchemaKeyFactory INSTANCE = new SchemaKeyFactory();

	private final Map<String, String> mKeys = new ConcurrentHashMap<String, String>();

	public static SchemaKeyFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * The name of the one form on ctx's server that has every field id.
	 */
	public String getSchemaKey(ARServerUser ctx, int[] fieldIds) throws ARException {
		// The key joins the server name with the printed array, e.g. server ars1 and ids {40164}
		// give "ars1[40164]". The same ids in another order give a different key.
		String key = ctx.getServer() + Arrays.toString(fieldIds);
		String form = mKeys.get(key);
		if (form == null) {
			List<String> forms = ctx.getListForm(0, FormType.ALL.toInt(), null, fieldIds);
			// Zero or several matches throw NO_SCHEMA, and nothing is stored, so the next call
			// asks the server again. Two threads that miss at once both query the server, and the
			// later put overwrites the earlier one.
			if (forms.size() != 1) {
				throw new ARException(NO_SCHEMA, "No single form holds the fields", Arrays.toString(fieldIds));
			}
			form = forms.get(0);
			mKeys.put(key, form);
		}
		return form;
	}
}
