package com.prilevel.arsys.visualizer.types.impl;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.GroupInfo;
import com.prilevel.arsys.visualizer.types.IObjectMap;
import com.prilevel.arsys.visualizer.types.ITypeInfo;
import com.prilevel.arsys.visualizer.types.ITypeManager;
import com.prilevel.arsys.visualizer.types.IVisualizerModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for caching different objects and messages
 * for a visualizer module.
 * 
 * All the objects cached here:
 * 1) IVisualizerModule - module instance.
 * 2) ITypeManager - different types those are defined in the module.
 * 3) ObjectMap - tied with type and key is built using user permissions, object search string and Locale.
 * 4) ITypeManager converted to XML string, per Locale.
 * 5) User permission keys.
 * 6) Message catalog as XML string.
 * 
 */
public class ModuleCache 
{
	/** key contains - Object type name, user permission key, query string and Locale, Value contains - Map of Cached objects for the key */
	private Map<String, IObjectMap > MTypeObjectCache = java.util.Collections.synchronizedMap(new HashMap< String, IObjectMap >());
	
	/** key contains - server, user and password & Value contains - user permission key */
    private Map<String, String> MUserKeyCache = java.util.Collections.synchronizedMap(new HashMap<String, String>());
    
    /** key contains - type name & locale, Value contains - List of object map keys cached for the key */
    private Map<String, List<String> > MTypeLocaleKeyMap = java.util.Collections.synchronizedMap(new HashMap<String, List<String> >());

    /** key contains - server &  Locale Value contains - Catalog XML string */
	private Map<String, String > MMessageXMLMap = java.util.Collections.synchronizedMap(new HashMap<String, String>());

	/** key contains - Locale, Value contains - Types and its related objects information XML string for the key */
	private Map<String, String > MLocaleXMLMap = java.util.Collections.synchronizedMap(new HashMap<String, String>());
	
    /** module name */
    private String mModuleName;

    /** module instance */
    private IVisualizerModule mModule;
    
    /** Visualizer type information corresponds to this module */
    private ITypeManager mTypeMgr = null;
    String mBaseURL = null;
    
    /** This Comparator compares GroupInfo in Group Id, this is used while sorting groups which are associated to a user */
    private static Comparator<GroupInfo> GROUP_ID_COMP = new Comparator<GroupInfo>()
    {
        public int compare(GroupInfo l, GroupInfo r) 
        {
            // Subtracting l from r puts higher group ids first.
            return r.getId() - l.getId();
        }
    };
    
    ModuleCache(String moduleName, IVisualizerModule module, String baseURL)
    {
    	mModuleName = moduleName;
    	mModule = module;
    	mBaseURL = baseURL;
    }

    String getModuleName()
    {
    	return mModuleName;
    }
    
    IVisualizerModule getModule()
    {
    	return mModule;
    }
    
    void setTypeManger(ITypeManager typeMgr)
    {
    	mTypeMgr = typeMgr;
    	// A new type manager makes the per-locale type XML stale, so it is dropped and rebuilt on
    	// the next request.
    	this.updateTypeMgr();
    }
    
    ITypeManager getTypeManager()
    {
    	return mTypeMgr;
    }
    
	/**
	 * Only the locale XML depends on the type manager; object maps, user keys and catalog XML are
	 * kept.
	 */
	void updateTypeMgr()
	{
		this.MLocaleXMLMap.clear();
	}
	
	/**
	 * Catalog XML is built and cached under one lock, so concurrent callers for the same server
	 * and locale convert it only once. If no catalog exists, nothing is cached and null is
	 * returned, so the lookup runs again on the next call.
	 */
	public String getMessageCatalogInXML(String server, String locale)
    {
		String xml = null;
		String key = "MSGXML:" + server + ":" + locale;
		synchronized(MMessageXMLMap)
		{
            xml = this.MMessageXMLMap.get(key);
            if (xml == null)
            {
                MessageCatalog mc = MessageCatalog.get(server, mModuleName);
                if (mc != null)
                {
                	xml = mc.convertToXML();
                    this.MMessageXMLMap.put(key, xml);
                }
            }
		}
		return xml;
    }	
	
	/**
	 * Empties, rather than removes, each object map cached for the type with this GUID and locale,
	 * so callers still holding a map see it empty. Only the first matching type is handled. This
	 * needs a type manager, so it cannot run after cleanup() until setTypeManger is called again.
	 */
	void clearObjectMaps(String typeGuid, String locale)
	{
		List typeList = mTypeMgr.getAllTypes();
		
		for (int i = 0; i < typeList.size(); i ++)
		{
			ITypeInfo typeInfo = (ITypeInfo)typeList.get(i);
			if (typeInfo != null && typeInfo.getID().equals(typeGuid) == true)
			{
				List<String> objMapKeyList = null;
				
				synchronized(MTypeLocaleKeyMap)
				{
					// Looks up by type name, not GUID, because getObjectList registers keys by
					// name.
					objMapKeyList = MTypeLocaleKeyMap.get(getTypeLocaleKey(typeInfo.getName(), locale));
				}
				
				if (objMapKeyList != null && objMapKeyList.size() > 0)
				{
					synchronized(MTypeObjectCache)
					{
						for (int j = 0; j < objMapKeyList.size(); j++)
						{
							String key = objMapKeyList.get(j);
							if (key != null)
							{
								IObjectMap objMap = MTypeObjectCache.get(key);
								if (objMap != null)
								{
									objMap.clean();
								}
							}
						}
					}
				}
				break;
			}
		}
	}
	
	void clearUserKeyCache()
	{
		synchronized(MUserKeyCache)
		{
			this.MUserKeyCache.clear();
		}
	}
	
	void clearMessageCache()
	{
		synchronized(MMessageXMLMap)
		{
			this.MMessageXMLMap.clear();
		}
	}
	
	/**
	 * The XML is cached per locale but built from the type manager alone. A null result is not
	 * cached.
	 */
	String getXMLForTypeManager(String locale)
	{
		String result = this.MLocaleXMLMap.get(locale);
		
		if (result == null)
		{
			result = XMLHelper.convertTypeManagerToXML(mTypeMgr);
			if (result != null)
			{
				this.MLocaleXMLMap.put(locale, result);
			}
		}
		return result;
	}	

	String getXMLForRelatedTypeInfo(ITypeInfo typeInfo)
	{
		return XMLHelper.convertRelatedTypeInfoToXML(mTypeMgr, typeInfo);
	}

	
	/**
	 * Both maps are cleared together so no type/locale list keeps keys of removed maps.
	 */
	void clearTypeObjectCache()
	{
		synchronized(MTypeObjectCache)
		{
			this.MTypeObjectCache.clear();
			this.MTypeLocaleKeyMap.clear();
		}
	}
	
    /**
     * The password is part of the key, so the same user with another password gets a separate
     * permission key.
     */
    private String getUserKey(ARServerUser context)
    {
        return context.getServer() + ":" + context.getUser() + ":" + context.getPassword();
    }	
    
    /**
     * Collects all the groups association to the ARServerUser and sorts the result in descending order
     * based the group Id.
     */
    private String getPermKey(ARServerUser context)
    {
    	String permKey = null; 
    	// Lookup and fill share one lock, so groups are fetched once per user key until
    	// clearUserKeyCache runs.
    	synchronized(MUserKeyCache)
    	{
            String userKey = getUserKey(context);
            permKey = this.MUserKeyCache.get(userKey);
            
            if (permKey == null)
            {
                GroupInfo[] groups = null;
                boolean lookupFailed = false;
                
                try 
                {
                    groups = context.getListGroup(context.getUser(), context.getPassword()).toArray(new GroupInfo[0]);
                }
                catch(ARException e)
                {
                    lookupFailed = true;
                }
                finally
                {
                    // A failed group lookup counts as no groups for this call, and the resulting
                    // permission key is not cached.
                    if (groups == null)
                    {
                        groups = new GroupInfo[0];
                    }
                }
                
                StringBuilder permset = new StringBuilder();
                
                // sort in descending order
                Arrays.sort(groups, GROUP_ID_COMP);                
                    
                // Only category 0 groups with a nonzero group type count. For example, such groups
                // with ids 3 and 7 give "7,3".
                for (int i = 0; i < groups.length; i++)
                {
                    // only groups of category 0
                    if (groups[i].getCategory() == 0)
                    {
                        // skip groups with group type 0
                        if (groups[i].getGroupType() != 0)
                        {
                            if (permset.length() > 0)
                            {
                                permset.append(",");
                            }
                            permset.append("" + groups[i].getId());
                        }
                    }
                }
                permKey = permset.toString();
                if (!lookupFailed)
                {
                    this.MUserKeyCache.put(userKey, permKey);
                }
            }
    	}
        return permKey;
    }
    
    private static String getTypeLocaleKey(String type, String locale)
    {
    	// Interned so that equal type/locale keys share one String instance.
    	return ("TYPELOCKEY:" + type + ":" + locale).intern();
    }
    
    /**
     * Use type name, user permission key, query string and Locale to create a unique key so that those objects can be retrieved
     * from the cached map directly.
     */
    IObjectMap getObjectList(ARServerUser context, String type, String queryString, String locale)
    {
    	IObjectMap objList = null;
    	// getPermKey takes the user-key lock while this lock is held, so locks are taken in the
    	// order object cache, then user keys.
    	synchronized(MTypeObjectCache)
    	{
	        // The permission key ends with ":", then the query string and locale are appended
	        // without separators. For example, type "T", permissions "7,3", query "q" and locale
	        // "en" give "T:7,3:qen".
	        String key = type + ":" + getPermKey(context) + ":";
	        if (queryString != null && queryString.length() > 0)
	        {
	            key = key + queryString;
	        }
	        if (locale != null)
	        {
	        	key = key + locale;
	        }
	        	        
	        objList = MTypeObjectCache.get(key);
	
            // The type/locale list is created even on a cache hit. A null locale gives a key
            // ending in ":null".
            String typeLocaleKey = getTypeLocaleKey(type, locale);
            List<String> list = MTypeLocaleKeyMap.get(typeLocaleKey);
            if (list == null)
            {
            	list = new ArrayList<String>();
            	MTypeLocaleKeyMap.put(typeLocaleKey, list); 
            }
	        
	        // A miss creates an empty map, and the same instance is returned for this key
	        // afterwards. The key is recorded so clearObjectMaps can find it.
	        if (objList == null)
	        {
	            objList = new ObjectMapImpl(type);
	            MTypeObjectCache.put(key, objList);

                list.add(key);
	        }
    	}
        return objList;
    }    
    
	/**
	 * cached information in the map are cleared and the references to ITypeManager is set to null.
	 */
	void cleanup()
	{
		// Leaves the type manager null; setTypeManger must be called before clearObjectMaps is
		// used again.
		clearTypeObjectCache();
		clearUserKeyCache();
		clearMessageCache();
		this.mTypeMgr = null;
	}

}
