/*
 * Base of the back-channel handlers. The factory creates one instance per request, calls process
 * once, then reads the emitter it set. Handlers log in through the session's per-server login.
 * They convert entries with values, so every handler returns the same item shape of id, type and
 * value.
 */
package com.prilevel.arsys.backchannel;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.rest.domain.BackChannelRequest;
import com.prilevel.arsys.rest.domain.EntryResponceData;
import com.prilevel.arsys.rest.domain.ResponceEmitter;
import com.prilevel.arsys.stubs.ServerLogin;
import com.prilevel.arsys.stubs.SessionData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A back-channel request of one type: it runs against the server as the session's user and leaves
 * its result in its response emitter.
 */
public abstract class NDXRequest {

	/**
	 * Stays null until process runs. The factory serializes whatever process leaves here.
	 */
	protected ResponceEmitter mEmitter;

	/**
	 * Runs the request.
	 */
	protected abstract void process(BackChannelRequest request) throws GoatException, ARException;

	public ResponceEmitter getResponcEmitter() {
		return mEmitter;
	}

	protected static ServerLogin login(String server) throws GoatException {
		// Gives the login of the user the current session serves, not the admin login used by the
		// caches.
		return SessionData.get().getServerLogin(server);
	}

	/**
	 * The values of an entry, one item per field: "i" the field id, "t" its data type and "v" the
	 * value (a number as a number).
	 */
	protected static List<EntryResponceData> values(Entry entry) {
		List<EntryResponceData> data = new ArrayList<EntryResponceData>();
		for (Map.Entry<Integer, Value> v : entry.entrySet()) {
			EntryResponceData item = new EntryResponceData();
			item.intValuePut("i", v.getKey());
			item.intValuePut("t", v.getValue().getDataType().toInt());
			// Numbers keep their numeric type in the JSON, and other values are sent as their
			// string form. A NULL value gets no "v" key, so the client sees only "i" and "t".
			if (v.getValue().getValue() instanceof Number) {
				item.NumberValuePut("v", (Number) v.getValue().getValue());
			} else if (v.getValue().getDataType() != DataType.NULL) {
				item.stringValuePut("v", v.getValue().toString());
			}
			data.add(item);
		}
		return data;
	}
}
