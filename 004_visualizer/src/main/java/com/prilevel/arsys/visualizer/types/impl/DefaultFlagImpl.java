/*
 * Holds a flag's position and image id exactly as given to the constructor.
 */
package com.prilevel.arsys.visualizer.types.impl;

import com.prilevel.arsys.visualizer.types.IFlag;

public class DefaultFlagImpl implements IFlag {

    private int mPos;
    private String mImageID;

    public DefaultFlagImpl(int pos, String imageID) {
        mPos = pos;
        mImageID = imageID;
    }

    public int getPosition() {
        return mPos;
    }

    public String getImageID() {
        return mImageID;
    }
}
