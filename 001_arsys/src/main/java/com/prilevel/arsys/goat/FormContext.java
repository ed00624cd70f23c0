package com.prilevel.arsys.goat;

import java.util.zip.CRC32;

/**
 * The context of the request the current thread serves: where the application sits, relative to
 * the request and as a URL, and on disk. A new FormContext binds itself to the thread.
 */
public class FormContext {

	private static final ThreadLocal<FormContext> CURRENT = new ThreadLocal<FormContext>();

	private String mApplication;
	private final String mRelativeContextURL;
	private final String mContextURL;
	private final String mRealPath;

	public FormContext(String application, String relativeContextURL, String contextURL, String realPath) {
		mApplication = application;
		mRelativeContextURL = relativeContextURL;
		mContextURL = contextURL;
		mRealPath = realPath;
		CURRENT.set(this);
	}

	public static FormContext get() {
		return CURRENT.get();
	}

	public String getRelativeContextURL() {
		return mRelativeContextURL;
	}

	public String getContextURL() {
		return mContextURL;
	}

	public String getRealPath() {
		return mRealPath;
	}

	public String getApplication() {
		return mApplication;
	}

	public void setApplication(String application) {
		mApplication = application;
	}

	public static int computeCRC32(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		return (int) crc.getValue();
	}
}
