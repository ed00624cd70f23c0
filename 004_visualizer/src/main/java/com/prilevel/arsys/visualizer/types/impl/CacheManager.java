/*
 * Keeps one process-wide map from module name to ModuleCache behind a singleton. setModuleCache
 * replaces any entry for the name, and getModuleCache returns null for unknown names.
 * cleanModuleCache calls cleanup on the cache before removing it, and all three methods lock the
 * map while they work.
 */
package com.prilevel.arsys.visualizer.types.impl;

import com.prilevel.arsys.visualizer.types.IVisualizerModule;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Manager of the cached module objects.
 */
public class CacheManager
{
    private static final CacheManager mInstance = new CacheManager();

    /**
     * Map of module names to their module caches
     */
    private static Map<String, ModuleCache> MModuleCache = Collections.synchronizedMap(new HashMap<String, ModuleCache>());

    /* A private Constructor prevents any other
     * class from instantiating.
     */
    private CacheManager()
    {
    }

    static public CacheManager getInstance()
    {
        return mInstance;
    }

    ModuleCache getModuleCache(String moduleName)
    {
        ModuleCache pCache = null;
        // The synchronized map already locks single calls; the explicit block here is needed in
        // cleanModuleCache so that get, cleanup and remove happen as one step.
        synchronized (MModuleCache)
        {
              pCache = MModuleCache.get(moduleName);
        }
        return pCache;
    }

    void setModuleCache(String moduleName, IVisualizerModule module, String baseURL)
    {
        synchronized (MModuleCache)
        {
            // Each call builds a new ModuleCache; an earlier cache for the same name is replaced
            // without cleanup being called on it.
            MModuleCache.put(moduleName, new ModuleCache(moduleName, module, baseURL));
        }
    }

    void cleanModuleCache(String moduleName)
    {
          ModuleCache pCache = null;
          synchronized(MModuleCache)
        {
            pCache = MModuleCache.get(moduleName);
            if ( pCache != null )
            {
                  pCache.cleanup();
            }
            MModuleCache.remove(moduleName);
        }
    }
}
