package com.prilevel.arsys.goat;

import com.zaldetra.arsys.api.ARException;

import java.util.HashMap;
import java.util.Map;

/**
 * An error of the mid-tier: a message number with its inserts, a server error (ARException) or a
 * plain message. The text of a number is "ARERR [number] " followed by what is known of it and
 * the inserts.
 */
public class GoatException extends Exception {

	private static final long serialVersionUID = 1L;

	private static final Map<Integer, String> MESSAGES = new HashMap<Integer, String>();
	static {
		MESSAGES.put(9201, "The session is not valid or has ended");
		MESSAGES.put(9280, "The server is not accessible");
		MESSAGES.put(9430, "The reporting server refused the request");
		MESSAGES.put(9431, "Reporting needs server version 9.0 or later; the server's version is");
		MESSAGES.put(9432, "The reporting server URL is not configured");
		MESSAGES.put(9433, "No server is given for the report");
	}

	private final int mErrorCode;

	public GoatException(int code) {
		this(code, new Object[0]);
	}

	public GoatException(int code, Object... inserts) {
		super(text(code, inserts));
		mErrorCode = code;
	}

	public GoatException(int code, Throwable cause, String[] inserts) {
		super(text(code, inserts), cause);
		mErrorCode = code;
	}

	/**
	 * The server's error: its first status gives the number and the text.
	 */
	public GoatException(ARException e) {
		super(e.getMessage(), e);
		mErrorCode = e.getLastStatus().isEmpty() ? 0 : (int) e.getLastStatus().get(0).getMessageNum();
	}

	public GoatException(ARException e, boolean unused) {
		this(e);
	}

	public GoatException(String message) {
		super(message);
		mErrorCode = 0;
	}

	public GoatException(String message, Throwable cause) {
		super(message, cause);
		mErrorCode = 0;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	private static String text(int code, Object[] inserts) {
		StringBuilder text = new StringBuilder("ARERR [" + code + "]");
		if (MESSAGES.containsKey(code)) {
			text.append(' ').append(MESSAGES.get(code));
		}
		for (int i = 0; i < inserts.length; i++) {
			text.append(i == 0 ? ": " : ", ").append(inserts[i]);
		}
		return text.toString();
	}
}
