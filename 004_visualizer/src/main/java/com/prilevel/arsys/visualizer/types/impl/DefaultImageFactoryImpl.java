/*
 * Caches one image map per locale for a module, together with the time in seconds when it was last
 * loaded or set. On the first request for a locale, it builds the map through
 * ARModuleImageFactory. On later requests, it asks that factory to update the existing map,
 * passing the last time, and then stamps the current time. All access is synchronized on the map
 * so that each lookup and put happen as one step.
 */
package com.prilevel.arsys.visualizer.types.impl;

import com.prilevel.arsys.plugincontainer.PluginContext;
import com.prilevel.arsys.visualizer.types.IImageFactory;
import com.prilevel.arsys.visualizer.types.IImageMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Default Implementation of the ImageFactory that can be set or get the
 * ImageMap
 *
 */
public class DefaultImageFactoryImpl implements IImageFactory {
    
    private String mModuleName;
    
    private Map<String, IMP> mLocaleImageMap = Collections.synchronizedMap(new HashMap<String, IMP>());
    
    public DefaultImageFactoryImpl(String moduleName) {
        mModuleName = moduleName;
    }
    
    public String getModuleName() {
        return mModuleName;
    }
    
    /**
     * A null locale is used as an ordinary key here, unlike setImageMap, which ignores it.
     */
    public IImageMap getImageMap(String locale, PluginContext pc) {
        synchronized(mLocaleImageMap) {
            IImageMap imageMap = null;
            
            IMP imp = mLocaleImageMap.get(locale);
            if(imp == null) {
                imageMap = ARModuleImageFactory.createImageMap(mModuleName, locale, pc);
                imp = new IMP(imageMap);
                mLocaleImageMap.put(locale, imp);
            } else {
                imageMap = imp.getImageMap();
                //Try to fill the image map
                ARModuleImageFactory.updateImageMap(imageMap, mModuleName, locale, pc, imp.getLastModified());
            }
            
            //Mark lastModifieddate
            imp.setLastModified(System.currentTimeMillis()/1000);
            
            return imageMap;
        }//sync ends here
    }
    
    /**
     * This method sets the image map for a locale.
     *
     * @param locale locale to use
     * @param imageMap set this image map
     */
    public void setImageMap(String locale, IImageMap imageMap) {
        // A null locale is ignored. Otherwise the given map replaces any existing one and the
        // timestamp is reset, so the next getImageMap updates from that time.
        if(locale == null) {
            return;
        }
        
        synchronized(mLocaleImageMap) {
            IMP imp = mLocaleImageMap.get(locale);
            if(imp == null) {
                imp = new IMP(imageMap);
                mLocaleImageMap.put(locale, imp);
            } else {
                imp.setImageMap(imageMap);
            }
            
            //Mark lastModifieddate
            imp.setLastModified(System.currentTimeMillis()/1000);
        }
    }
    
    /**
     * Pairs an image map with its last-modified time in seconds since the epoch; the time is set
     * right after every creation.
     */
    private static class IMP {
        //seconds
        private long mLastModified;
        
        private IImageMap mImageMap;
        
        IMP(IImageMap imageMap) {
            mImageMap = imageMap;
        }
        
        public long getLastModified() {
            return mLastModified;
        }
        
        public void setLastModified(long lastModified) {
            mLastModified = lastModified;
        }
        
        public IImageMap getImageMap() {
            return mImageMap;
        }
        
        public void setImageMap(IImageMap imageMap) {
            mImageMap = imageMap;
        }
    }
}
