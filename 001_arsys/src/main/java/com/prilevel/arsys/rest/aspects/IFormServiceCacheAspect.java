/*
 * Serves form metadata JSON from a map registered with the shared Cache, running the wrapped call
 * only on a miss and storing its result.
 */
package com.prilevel.arsys.rest.aspects;

import com.prilevel.arsys.goat.Form;
import com.prilevel.arsys.rest.domain.RestGlobule;
import com.prilevel.arsys.rest.domain.ViewMode;
import com.prilevel.arsys.rest.service.FormService;
import com.prilevel.arsys.share.Cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Caches the form metadata JSON that FormService.getFormJSON makes, compressed, per server, form,
 * view, mode and criteria and the cache id of the user's permissions on that form view. The call
 * the woven FormResource makes is a plain method here.
 */
public class IFormServiceCacheAspect {

	private static final IFormServiceCacheAspect INSTANCE = new IFormServiceCacheAspect();

	private final Map<String, RestGlobule> formJson = Cache.register(new ConcurrentHashMap<String, RestGlobule>());

	public static IFormServiceCacheAspect aspectOf() {
		return INSTANCE;
	}

	/**
	 * The cached JSON, or the JSON the closure makes (then cached); GoatException when the form is
	 * not on the server.
	 */
	public String aroundGetFormJSON(String server,
			String form, String view, ViewMode mode, FormService.MetadataCriteria criteria, AroundClosure closure)
			throws Exception {
		// The result is unused; the call runs before the lookup so a missing form fails even when
		// its JSON is cached.
		Form.get(server, form);
		// The server is lowercased but form and view keep their case, so AR1 and ar1 share
		// entries; a new permission cache id gives a new key.
		String key = server.toLowerCase() + "/" + form + "/" + view + "/" + mode + "/" + criteria + "/"
				+ FormService.getCacheId(server, form, view);
		RestGlobule cached = formJson.get(key);
		if (cached != null) {
			return cached.getString();
		}
		String json;
		try {
			json = (String) closure.run(new Object[] { server, form, view, mode, criteria });
		} catch (Exception | Error e) {
			throw e;
		} catch (Throwable t) {
			throw new Exception(t);
		}
		formJson.put(key, new RestGlobule(json, "application/json", System.currentTimeMillis(), 0));
		return json;
	}
}
