/*
 * Cache entry pairing a hash string with the millisecond time it was last updated; both fields can
 * be changed through setters, and the item reports no size and no server.
 */
package com.prilevel.arsys.share;

public class HashCacheItem implements Cache.Item {
    private static final long serialVersionUID = -3425830948830221775L;
    private String            mHash;
    private long              mLastUpdateTimeMs;
    
    public HashCacheItem(String hcode, long lastUpdateTimeMs) {
        this.mHash = hcode;
        this.mLastUpdateTimeMs = lastUpdateTimeMs;
    }

    public long getLastUpdateTimeMs() {
        return mLastUpdateTimeMs;
    }

    public void setLastUpdateTimeMs(long lastUpdateTimeMs) {
        this.mLastUpdateTimeMs = lastUpdateTimeMs;
    }

    public String getHash() {
        return mHash;
    }

    public void setHash(String hash) {
        mHash = hash;
    }

    /**
     * Always 0, whatever the length of the hash.
     */
    public int getSize() {
        return 0;
    }

    /**
     * No server is tied to this entry, so this is always null.
     */
    public String getServer() {
        return null;
    }
    
    @Override
    public String toString() {
        return "HashCacheItem [mLastUpdateTimeMs=" + mLastUpdateTimeMs + ", mHash=" + mHash + "]";
    }
}
