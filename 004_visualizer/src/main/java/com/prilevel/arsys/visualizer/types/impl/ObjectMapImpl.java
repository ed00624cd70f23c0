package com.prilevel.arsys.visualizer.types.impl;

import com.prilevel.arsys.visualizer.types.IObject;
import com.prilevel.arsys.visualizer.types.IObjectMap;
import com.prilevel.arsys.visualizer.util.XMLWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the objects of one type plus XML built incrementally. Added objects are appended, and
 * replaced or deleted objects are cut out, only when convertToXML runs.
 */
public class ObjectMapImpl implements IObjectMap
{
	/**  Visualizer object type */
	String mType = null;
	
	/** Map of visualizer objects with Type, key is object Id or name.  */
	Map<String, IObject> mObjectMap = java.util.Collections.synchronizedMap(new HashMap<String, IObject>());
	
	/** List of added IObjects not yet converted to the cached XML string */
	List<IObject> addList = new ArrayList<IObject>();
	
	/** Map of replaced or deleted IObjects to be removed from the cached XML string*/
	Map<String, IObject> deleteMap = new HashMap<String, IObject>();

	/** Cached XML string of the objects converted so far */
	String mXML = "";
	
	String mStart = null;
	
	String mEnd = null;

	public ObjectMapImpl(String type)
	{
		mType = type;
		mStart = "<list type=\"" + mType + "\">";
		mEnd = "</list>";
	}

	public String getType() 
	{	
		return mType;
	}

	
	/**
	 * The id wins over the name; an object with neither is not stored.
	 */
	private String getKey(IObject object)
	{
		String key = object.getID();
		if (key == null)
		{
			key = object.getName();
		}
		return key;
	}

	private String getKey(String name, String id)
	{
		String key = id;
		if (key == null)
		{
			key = name;
		}
		return key;
	}
	
	public void addObject(IObject object) 
	{
		String key = getKey(object);
		if (key == null)
		{
			return;
		}
		
		synchronized(key)
		{
			IObject oldObject = mObjectMap.get( key );
			// same object if exists this should be added to the delete map which is used to remove if available in the 
			// mXML string.
			if (oldObject != null)
			{
				// A replaced object that was already converted is recorded so its old fragment is
				// cut from mXML before the new one is appended.
				if (!addList.remove(oldObject))
				{
					deleteMap.put(key, oldObject);
				}
			}
			this.mObjectMap.put( key, object );
			this.addList.add(object);
		}
	}

	public IObject getObject(String name, String id)
	{
		String key = getKey(name, id);
		if (key == null)
		{
			return null;
		}
		
		IObject object;
		synchronized(key)
		{
			object = mObjectMap.get(key);
		}
		return object;
	}

	public void deleteObject(String name, String id) 
	{
		String key = getKey(name, id);
		if (key == null)
		{
			return;
		}
		
		synchronized(key)
		{
			IObject oldObject = mObjectMap.get( key );
			// same object exists this should be added to the delete map which is used to remove if available in the 
			// mXML string.
			if (oldObject != null && !addList.remove(oldObject))
			{
				deleteMap.put(key, oldObject);
			}
			mObjectMap.remove(key);
		}
	}

	public IObject[] getAllObjects()
	{
		return mObjectMap.values().toArray(new IObject[0]);		
	}	
	
	/**
	 * Drops the converted XML together with the objects, so the next conversion starts from the
	 * start and end tags only.
	 */
	public void clean() 
	{
		this.mXML = "";
		this.mObjectMap.clear();
		this.addList.clear();
		this.deleteMap.clear();
	}
	
	public int size()
	{
		return this.mObjectMap.size();
	}

    public String convertToXML()
    {
    	// Deletions run before additions. An old and a new fragment share the same opening tag,
    	// and removal cuts the first match; that is the old one, because new XML goes at the end.
    	this.removeDeleteObjects();
    	this.addNewObjects();
    	
    	StringBuilder sb = new StringBuilder();
    	sb.append(mStart);
        sb.append(mXML);
        sb.append(mEnd);
        return sb.toString();
    }
    
   /**
    * newly added objects are converted to XML and they are appended to mXML 
    */
    private void addNewObjects()
    {
    	synchronized(addList)
    	{
	    	if (addList.size() == 0)
	    	{
	    		return;
	    	}
	    	
	    	XMLWriter writer = new XMLWriter();
	    	for (int i = 0; i < addList.size(); i++)
	    	{
	    		IObject object = addList.get(i);
	    		if (object != null)
	    		{
	    			writer.append(XMLHelper.convertObjectToXML(object, false));
	    		}
	    	}
	    	mXML = mXML + writer.toString();
	    	
	    	addList.clear();
    	}
    }

    /**
     * Removes the XML string stored for the given object
     */
    private void removeObjectFromXML(IObject object)
    {
    	String name = object.getName();
    	
    	if (name == null)
    	{
    		name = "";
    	}
    	String id = object.getID();
    	
    	if (id == null)
    	{
    		id = "";
    	}
        
        // Removal only finds fragments whose opening tag has exactly this form. A missing name or
        // id becomes an empty attribute.
        String xmlString = "<object type=\""+mType+"\" name=\"" + name +"\" id=\""+id+"\">";
        int startindex = -1;
        int endindex = -1;
        startindex = this.mXML.indexOf(xmlString);
        
        if (startindex != -1)
        {
            // Cuts through the first closing object tag after the match. For example, "<a/><object
            // ...>x</object><b/>" becomes "<a/><b/>".
            endindex = this.mXML.indexOf("</object>", startindex);
            if (endindex!= -1)
            {
				endindex = endindex + "</object>".length();

				String temp = mXML.substring(0, startindex);
				String temp1 = mXML.substring(endindex);
				
				mXML = temp + temp1;
            }
        }
    }

    /**
     * Removes the objects in the delete map from mXML
     */
    private void removeDeleteObjects()
    {
    	synchronized(deleteMap)
    	{
	    	// With no converted XML there is nothing to cut, so pending deletions are dropped.
	    	if (mXML.length() == 0)
	    	{
	    		deleteMap.clear();
	    		return;
	    	}
	    	
	    	if (deleteMap.size() == 0)
	    	{
	    		return;
	    	}
	    	
	    	Iterator<String> itr = deleteMap.keySet().iterator();
	    	while ( itr.hasNext() )
	    	{
                String key = itr.next();
                if (key != null && key.length() != 0)
                {
                    IObject object = deleteMap.get(key);
                    if (object != null)
                    {
                    	removeObjectFromXML(object);
                    }
                }
	    	}
	    	deleteMap.clear();
    	}
    }
}
