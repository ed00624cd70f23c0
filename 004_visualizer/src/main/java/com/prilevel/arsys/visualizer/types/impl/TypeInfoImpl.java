package com.prilevel.arsys.visualizer.types.impl;

import com.prilevel.arsys.plugincontainer.PluginContext;
import com.prilevel.arsys.visualizer.plugin.SessionInfo;
import com.prilevel.arsys.visualizer.types.IContextMenu;
import com.prilevel.arsys.visualizer.types.IObjectProperties;
import com.prilevel.arsys.visualizer.types.IShape;
import com.prilevel.arsys.visualizer.types.IStyleInfo;
import com.prilevel.arsys.visualizer.types.ITypeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Type description. The name and GUID are fixed at construction; labels, images and style can
 * change later.
 */
public class TypeInfoImpl implements ITypeInfo
{
	/** type name which will used to associate instances of IObject */
	private final String mName;

    /** localized label of the type to be used in UI */
	private String mLabel;

    /** same as mLabel but used on legend page */
	private String mLegendLabel;

	/** style property details related to this type */
	private IStyleInfo mStyleInfo;

	/** image icon name corresponds to this type */
	private String mImageName;

	/** image icon name that corresponds to this type in legend page */	
	private String mLegendImageName;

    /** Type GUID string */
    private final String mID;

    /** other types associated with this type */
    List<String> mAssocTypes = new ArrayList<String>();
    
    /** Objects that provide the properties to be displayed in the Object properties pane, keyed by locale.
     */ 
	private final Map<String, IObjectProperties > mLocalePropMap = java.util.Collections.synchronizedMap(new HashMap<String, IObjectProperties>());
    
	/** The shape info of this type */
    private final IShape mShape = new ShapeImpl();
    
    /** Context menu information corresponds to the current type */
    private final IContextMenu mContextMenu = new ContextMenuImpl();
    
    /**
     * Constructs a type instance.
     * 
     * @param name type name.
     * @param id type GUID.
     * @param label label of the type.
     * @param lgdLabel label of the type on the legend page.
     */
	public TypeInfoImpl(String name, String id, String label, String lgdLabel)
	{
		mName = name;
		mID = id;
		mLabel = label;
		mLegendLabel = lgdLabel;
	}

    public String getName()
    {
    	return mName;
	}
	
	public String getID()
    {
    	return mID;
    }	
	
	public String getLabel()
	{
		return mLabel;
	}
	
	public String getLegendLabel()
	{
		return mLegendLabel;
	}

	public IStyleInfo getStyleInfo()
	{
		return mStyleInfo;
	}
	
	public void setStyleInfo(IStyleInfo styleInfo)
	{
		this.mStyleInfo = styleInfo;
	}

	public String getImageName()
	{
		return mImageName;
	}
	
	public String getLegendImageName()
	{
		return mLegendImageName;
	}
	
	/**
	 * Returns a new array, so changing it does not change the associated types.
	 */
	public String[] getAssocTypes()
	{
		return mAssocTypes.toArray(new String[0]);
	}
	
	/**
	 * Duplicates and null are kept as given.
	 */
	public void addAssocType(String type)
	{
		mAssocTypes.add(type);
	}

	public void setImageName(String name)
	{
		mImageName = name;
	}

	public void setLabel(String label)
	{
		mLabel = label;
	}

	public void setLegendImageName(String name)
	{
		mLegendImageName = name;
	}

	public void setLegendLabel(String label)
	{
		mLegendLabel = label;
	}
	
	/**
	 * Properties are cached per locale of the current session. A miss creates them from the type
	 * GUID and stores them under that locale.
	 */
	public IObjectProperties getObjectProperties()
	{
		IObjectProperties props = null;
    	
        // Needs a session context for the current caller. The locale key has the form "en_US".
        PluginContext pc = SessionInfo.get().getContext();
        String locale = pc.getLocaleService().getLocale().toString();

    	synchronized(mLocalePropMap)
    	{
    		props = mLocalePropMap.get(locale);
    	}
        
        // Check and create are not under one lock, so two callers may both create properties; the
        // last one stored is kept.
        if (props == null)
        {
        	props = ARObjectPropFactory.createARObjectProperties(this.mID);
        	this.setObjectProperties(props);
        }
		return props;
	}

	/**
	 * Stores under the current session's locale, not one supplied by the caller.
	 */
	public void setObjectProperties(IObjectProperties objProps)
	{
        PluginContext pc = SessionInfo.get().getContext();
        String locale = pc.getLocaleService().getLocale().toString();
        
   		synchronized(mLocalePropMap)
   		{
			this.mLocalePropMap.put(locale, objProps);
   		}
	}
	
	/**
	 * Shape and menu objects are fixed for the type; callers change them in place.
	 */
	public IShape getShapeType()
    {
    	return this.mShape;
    }

    public IContextMenu getMenuInfo()
    {
    	return mContextMenu;
    }
}
