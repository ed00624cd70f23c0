/*
 * Handles GetEntry by fetching one entry through the session user's login for that server and
 * turning its fields into the shared item list.
 */
package com.prilevel.arsys.backchannel;

import com.zaldetra.arsys.api.ARException;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.rest.domain.BackChannelRequest;
import com.prilevel.arsys.rest.domain.BackChannelResult;
import com.prilevel.arsys.rest.domain.ResponceEmitter;

/**
 * GetEntry: the values of one entry of the form (entryId; the fields asked for, else all).
 */
public class NDXGetEntry extends NDXRequest {

	@Override
	protected void process(BackChannelRequest request) throws GoatException, ARException {
		// The body is unmarshalled into the class the request names, so this cast holds only when
		// that class is a BackChannelResult.
		BackChannelResult result = (BackChannelResult) request;
		mEmitter = new ResponceEmitter();
		mEmitter.setEntryList(values(login(result.getServer()).getEntry(result.getSchema(), result.getEntryId(),
				result.getFields())));
	}
}
