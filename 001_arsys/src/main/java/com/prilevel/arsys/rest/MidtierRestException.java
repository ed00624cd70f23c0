/*
 * Carries a server ARException together with the HTTP status a REST resource should answer with.
 */
package com.prilevel.arsys.rest;

import com.zaldetra.arsys.api.ARException;

/**
 * A server error of a REST call, with the HTTP status to answer it with.
 */
public class MidtierRestException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int mStatus;

	public MidtierRestException(ARException cause, int status) {
		// The cause must not be null.
		super(cause.getMessage(), cause);
		mStatus = status;
	}

	public int getStatus() {
		return mStatus;
	}
}
