/*
 * Serves each form's guides from a cache filled on first use. A miss logs on as the server's
 * admin, lists the form's guides and stores them under a key that Cache.flush can match, so
 * flushing that server makes the next call read them again.
 */
package com.prilevel.arsys.rest.service;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.Guide;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.share.Cache;
import com.prilevel.arsys.stubs.ServerLogin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The active link guides of forms, read with the mid-tier's own login and kept per server and
 * form.
 */
public class GuideService {

	private static GuideService guideService = new GuideService();

	/**
	 * Registered with Cache, so flushing a server clears its entries here.
	 */
	private final Map<String, Map<String, List<String>>> guides = Cache.register(new ConcurrentHashMap<String, Map<String, List<String>>>());

	private GuideService() {
	}

	public static synchronized GuideService get() {
		return guideService;
	}

	/**
	 * The guides of a form: each guide's name with its active links in running order.
	 */
	public Map<String, List<String>> getGuidesFromCache(String serverName, String formName) throws GoatException {
		// Example: server "ARS1" and form "HPD" give the key "ars1/HPD"; only the server part is
		// lower-cased, as Cache.flush expects.
		String key = serverName.toLowerCase(Locale.ROOT) + "/" + formName;
		Map<String, List<String>> formGuides = guides.get(key);
		if (formGuides == null) {
			ServerLogin admin = ServerLogin.getAdmin(serverName);
			if (admin == null) {
				throw new GoatException(9280, serverName);
			}
			formGuides = new LinkedHashMap<String, List<String>>();
			try {
				for (Guide guide : admin.getListGuide(formName)) {
					formGuides.put(guide.getName(), guide.getActiveLinks());
				}
			} catch (ARException e) {
				throw new GoatException(e);
			}
			// Stored only after every guide was read; a failure caches nothing, so the next call
			// tries again. The returned map is this cached instance itself.
			guides.put(key, formGuides);
		}
		return formGuides;
	}
}
