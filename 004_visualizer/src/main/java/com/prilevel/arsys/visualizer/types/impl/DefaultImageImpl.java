/*
 * Holds one image's id, MIME type, bytes and last-modified value, set once in the constructor.
 */
package com.prilevel.arsys.visualizer.types.impl;

import com.prilevel.arsys.visualizer.types.IImage;

public class DefaultImageImpl implements IImage {
    private String mID;
    private byte[] mData;
    private String mMimeType;
    private long mLastModified;
    
    public DefaultImageImpl(String id, String mimeType, byte[] data, long lastModified) {
        mID = id;
        mMimeType = mimeType;
        mData = data;
        mLastModified = lastModified;
    }
    
    /**
     * Returns the array given to the constructor, not a copy.
     */
    public byte[] getImage() {
        return mData;
    }
    
    public String getID() {
        return mID;
    }
    
    public String getMimeType() {
        return mMimeType;
    }
    
    public long getLastModified() {
        return mLastModified;
    }
}
