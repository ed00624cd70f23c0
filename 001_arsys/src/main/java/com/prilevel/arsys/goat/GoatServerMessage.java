/*
 * Copies one server status into a serializable type and text, so it can be kept after the call
 * returns.
 */
package com.prilevel.arsys.goat;

import com.zaldetra.arsys.api.StatusInfo;

import java.io.Serializable;

/**
 * One status message of the server (a note, warning or error it returned with a call).
 */
public class GoatServerMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int mMessageType;
	private final String mText;

	public GoatServerMessage(StatusInfo status) {
		mMessageType = status.getMessageType();
		// The text is taken once, from the status's toString.
		mText = status.toString();
	}

	/**
	 * The status type (0 note, 1 warning, 2 error ...).
	 */
	public int getMessageType() {
		return mMessageType;
	}

	@Override
	public String toString() {
		return mText;
	}
}
