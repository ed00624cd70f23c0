/*
 * Lets cached objects be compared by hash and by the millisecond time of their last change.
 */
package com.prilevel.arsys.share;

/**
 * A cached object known by a hash, with the time it last changed.
 */
public interface ICacheObject {

	String getHash();

	long getLastUpdateTimeMs();
}
