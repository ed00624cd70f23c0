/*
 * Holds one attribute map per HTTP session in a single process-wide instance, keyed by session id.
 * getAttribute, setAttribute and removeAttribute look up the session's id and act on its inner
 * map, which the first setAttribute creates. changeSessionId must be called when a session's id
 * changes, or its attributes stay under the old id. removeSessionMap is the only step that frees a
 * session's map.
 */
package com.prilevel.arsys.support;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

/**
 * Keeps the mid-tier's session attributes in a map per HTTP session, held here rather than in the
 * session itself. The map of a session is dropped by removeSessionMap when the session ends.
 */
public class SessionWrapper
{
	private static final SessionWrapper mInstance = new SessionWrapper();

	/**
	 * Both levels are ConcurrentHashMaps, so parallel requests of one session can read and write
	 * attributes at once.
	 */
	private final Map<String, Map<String, Object>> mSessionMaps = new ConcurrentHashMap<String, Map<String, Object>>();

	public static SessionWrapper getInstance()
	{
		return mInstance;
	}

	/**
	 * The attribute, or null for a missing one or a null session.
	 */
	public Object getAttribute(HttpSession session, String name)
	{
		if (session == null)
			return null;
		Map<String, Object> map = mSessionMaps.get(session.getId());
		return map == null ? null : map.get(name);
	}

	/**
	 * Sets an attribute; a null value removes it. A null session is ignored.
	 */
	public void setAttribute(HttpSession session, String name, Object value)
	{
		if (session == null)
			return;
		// A null value cannot be stored, because ConcurrentHashMap rejects null values, so it
		// becomes a removal.
		if (value == null)
		{
			removeAttribute(session, name);
			return;
		}
		// computeIfAbsent creates the inner map atomically, so two first writes for one session
		// land in the same map.
		mSessionMaps.computeIfAbsent(session.getId(), k -> new ConcurrentHashMap<String, Object>()).put(name, value);
	}

	public void removeAttribute(HttpSession session, String name)
	{
		if (session == null)
			return;
		Map<String, Object> map = mSessionMaps.get(session.getId());
		if (map != null)
			map.remove(name);
	}

	/**
	 * Keeps the attributes of a session whose id changed from oldId.
	 */
	public void changeSessionId(String oldId, HttpSession session)
	{
		// If oldId has no map, nothing is created under the new id.
		Map<String, Object> map = mSessionMaps.remove(oldId);
		if (map != null)
			mSessionMaps.put(session.getId(), map);
	}

	public void removeSessionMap(HttpSession session)
	{
		if (session != null)
			mSessionMaps.remove(session.getId());
	}
}
