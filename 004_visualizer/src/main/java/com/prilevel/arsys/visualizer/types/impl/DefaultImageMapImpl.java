/*
 * Stores images by id in a synchronized map.
 */
package com.prilevel.arsys.visualizer.types.impl;

import com.prilevel.arsys.visualizer.types.IImage;
import com.prilevel.arsys.visualizer.types.IImageMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DefaultImageMapImpl implements IImageMap {

    private Map<String, IImage> mImageMap = Collections.synchronizedMap(new HashMap<String, IImage>());

    public IImage getImage(String id) {
        synchronized(mImageMap) {
            return mImageMap.get(id);
        }
    }

    public void setImage(String id, IImage image) {
        synchronized(mImageMap) {
            mImageMap.put(id, image);
        }
    }

    public int size() {
        return mImageMap.size();
    }

    public void clear() {
        mImageMap.clear();
    }

    public String[] keys() {
        return mImageMap.keySet().toArray(new String[0]);
    }

    /**
     * The result is built as a DefaultImageImpl array, so every stored image must be a
     * DefaultImageImpl; any other IImage makes toArray throw ArrayStoreException.
     */
    public IImage[] values() {
        return mImageMap.values().toArray(new DefaultImageImpl[0]);
    }
}
