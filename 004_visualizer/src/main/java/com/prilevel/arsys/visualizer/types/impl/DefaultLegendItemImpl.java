/*
 * Holds a legend item's label and image ID as fixed values, replacing null arguments with empty
 * strings so neither getter returns null.
 */
package com.prilevel.arsys.visualizer.types.impl;

import com.prilevel.arsys.visualizer.types.ILegendItem;

public class DefaultLegendItemImpl implements ILegendItem {
    private String mLabel;
    private String mImageID;
        
    /**
     * DefaultLegendItemImpl
     */
    public DefaultLegendItemImpl(final String label, final String imageID) {
        mLabel = label;
        // A null label becomes empty, so callers can use it without checking for null.
        if (mLabel == null) {
            mLabel = "";
        }
        
        mImageID = imageID;
        if (mImageID == null) {
            mImageID = "";
        }
    }
    
    /**
     * @return String The Legend item's label.
     */
    public String getLabel() {
        return mLabel;
    }
    
    /**
     * @return String The Legend item's image ID. 
     */
    public String getImageID() {
        return mImageID;
    }
}
