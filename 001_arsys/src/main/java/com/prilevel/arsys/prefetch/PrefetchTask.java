package com.prilevel.arsys.prefetch;

/**
 * The preload of the caches at start-up.
 */
public class PrefetchTask {

	/**
	 * True while the preload runs. This web application has no preload, so it stays false.
	 */
	public static volatile boolean mIsPreloadRunning = false;
}
