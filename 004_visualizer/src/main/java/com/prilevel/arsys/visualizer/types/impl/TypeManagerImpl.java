/*
 * Keeps type descriptions in a HashMap keyed by the name passed to setType. That name does not
 * have to match the type's own name.
 */
package com.prilevel.arsys.visualizer.types.impl;

import com.prilevel.arsys.visualizer.types.ITypeInfo;
import com.prilevel.arsys.visualizer.types.ITypeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypeManagerImpl implements ITypeManager
{
    private String mModuleName = null;
    
    private Map<String, ITypeInfo > mTypeMap = new HashMap<String, ITypeInfo>();
    
    public TypeManagerImpl(String moduleName)
    {
    	mModuleName = moduleName;
    }

    public String getModuleName()
    {
    	return mModuleName;
    }
    
    public ITypeInfo getType(String name)
    {
    	return mTypeMap.get(name);
    }
    
    public List getAllTypes()
    {
    	// Returns a new list built from the map's values, in HashMap order, which is unspecified.
    	return new ArrayList(mTypeMap.values());
    }
    
    public void setType(String name, ITypeInfo typeInfo)
    {
    	// Calling setType again with the same name replaces the earlier entry.
    	mTypeMap.put(name, typeInfo);
    }
    
    public int size()
    {
    	return mTypeMap.size();
    }
    
    public void clean()
    {
    	mTypeMap.clear();
    }
}
