/*
 * Reads and caches a form's definition. On the first request for a server and name, it uses the
 * admin login to load every field into a map by id, wrap each view in a ViewInfo and list the
 * active link names, then keeps the result in a map registered with Cache. Views are found by
 * label or id, falling back to the default view and then the first one. The definition is read as
 * admin, while getServerLogin returns the current session's login for user work.
 */
package com.prilevel.arsys.goat;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.View;
import com.prilevel.arsys.goat.service.FormFieldService;
import com.prilevel.arsys.share.Cache;
import com.prilevel.arsys.stubs.ServerLogin;
import com.prilevel.arsys.stubs.SessionData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cached definition of a form on a server: its fields, views and active link names, read once
 * with the mid-tier's own login and kept until a flush of its server (Cache.flush).
 */
public class Form {

	/**
	 * Keyed by the lower-cased server plus the form name as given.
	 */
	private static final Map<String, Form> FORMS = Cache.register(new ConcurrentHashMap<String, Form>());

	/**
	 * A view of the form.
	 */
	public static class ViewInfo {

		/** The singular alias of the form in this view. */
		public String mAliasSingular;

		private final Form mForm;
		private final int mID;
		private final String mName;
		private final boolean mDefault;

		ViewInfo(Form form, View view) {
			mForm = form;
			mID = view.getId();
			mName = view.getName();
			mDefault = view.isDefault();
			// The alias starts as the form name. It is a public field, so callers may change it
			// per view.
			mAliasSingular = form.getName();
		}

		public int getID() {
			return mID;
		}

		public String getName() {
			return mName;
		}

		public String getLabel() {
			return mName;
		}

		/**
		 * The detail pane of the view; views here have none.
		 */
		public ARBox getDetailBox() {
			return null;
		}

		/**
		 * The field holding the request id (1), or 0 if the form has none.
		 */
		public int getRequestIdField() {
			// Looks for field 1 in the field map read with the form.
			return mForm.mFields.containsKey(1) ? 1 : 0;
		}

		public Form getForm() {
			return mForm;
		}
	}

	private final String mServer;
	private final String mName;
	private final CachedFieldMap mFields = new CachedFieldMap();
	private final ArrayList<ViewInfo> mViews = new ArrayList<ViewInfo>();
	private final List<String> mActiveLinks;
	/**
	 * Set when the form is read, so it tells when this cached copy was built.
	 */
	private final long mLastUpdateTimeMs = System.currentTimeMillis();

	private Form(String server, String name) throws GoatException {
		mServer = server;
		mName = name;
		ServerLogin admin = ServerLogin.getAdmin(server);
		if (admin == null) {
			throw new GoatException(9280, server);
		}
		try {
			for (Field field : admin.getListFieldObjects(name, null, FormFieldService.FIELD_CRITERIA_DEFAULT)) {
				mFields.put(field.getFieldID(), field);
			}
			for (View view : admin.getListViewObjects(name)) {
				mViews.add(new ViewInfo(this, view));
			}
			mActiveLinks = admin.getListActiveLink(name, 0L);
		} catch (ARException e) {
			// Any server error while reading aborts the constructor, so no partial Form is ever
			// returned.
			throw new GoatException(e);
		}
	}

	/**
	 * The form, read from the server on first use; GoatException if the server does not know it.
	 */
	public static Form get(String server, String formName) throws GoatException {
		// Only the server name is lower-cased, so form names keep their case in the key.
		String key = server.toLowerCase(Locale.ROOT) + "/" + formName;
		Form form = FORMS.get(key);
		if (form == null) {
			form = new Form(server, formName);
			// Reached only after a full read, so a failed read caches nothing and the next call
			// contacts the server again.
			FORMS.put(key, form);
		}
		return form;
	}

	public String getServer() {
		return mServer;
	}

	public String getServerName() {
		return mServer;
	}

	public String getName() {
		return mName;
	}

	/**
	 * The view of that label, name or id; else the default view, else the first; null if the form
	 * has no views.
	 */
	public ViewInfo getViewInfoByInference(String view, boolean unused1, boolean unused2) {
		for (ViewInfo info : mViews) {
			// Labels match ignoring case, and ids match by their decimal text, so "3" selects the
			// view with id 3. A null view skips straight to the default.
			if (view != null && (info.getLabel().equalsIgnoreCase(view) || String.valueOf(info.getID()).equals(view))) {
				return info;
			}
		}
		for (ViewInfo info : mViews) {
			if (info.mDefault) {
				return info;
			}
		}
		// Views keep the order the server listed them in, so the last fallback is the server's
		// first view.
		return mViews.isEmpty() ? null : mViews.get(0);
	}

	public String getDefaultVUI() {
		// Passing null skips name matching and yields the default view or the first one.
		ViewInfo view = getViewInfoByInference(null, false, false);
		return view == null ? null : view.getLabel();
	}

	public ArrayList<ViewInfo> getViews() {
		return mViews;
	}

	public CachedFieldMap getCachedFieldMap() {
		return mFields;
	}

	public CachedFieldMap getCachedFieldMap(boolean unused) {
		return mFields;
	}

	public int[] getFieldIDsAsAdmin(boolean unused) {
		// Ids come out sorted ascending, so fields 8, 1 and 7 give [1, 7, 8].
		return mFields.keySet().stream().mapToInt(Integer::intValue).sorted().toArray();
	}

	/**
	 * The application of the form; forms here belong to none.
	 */
	public String getAppName() {
		return null;
	}

	/**
	 * The login of the user the current request serves.
	 */
	public ServerLogin getServerLogin() throws GoatException {
		// Needs a session bound to the current thread. The login serves that session's user, not
		// the admin that read the form.
		return SessionData.get().getServerLogin(mServer);
	}

	public long getLastUpdateTimeMs() {
		return mLastUpdateTimeMs;
	}

	/**
	 * The active links bound to the form when it was read.
	 */
	public String getCacheActionReference() {
		// Names are joined by commas with no spaces, and an empty list gives an empty string.
		return String.join(",", mActiveLinks);
	}
}
