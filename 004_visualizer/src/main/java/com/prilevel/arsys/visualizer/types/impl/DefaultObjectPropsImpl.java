package com.prilevel.arsys.visualizer.types.impl;

import com.prilevel.arsys.visualizer.types.IObjectProperties;
import com.prilevel.arsys.visualizer.types.IProperty;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * This is a default implementation of the IObjectProperties interface. This
 * class internally aggregate a map to carry IProperties.
 */
public class DefaultObjectPropsImpl implements IObjectProperties {

	/**
	 * Properties by name, used for lookup and to find the entry a new value replaces.
	 */
	Map<String, IProperty> mPropsMap = new HashMap<String, IProperty>();
	/**
	 * The same properties keyed by their ID, so getAllProperties returns them sorted by ascending
	 * ID. Two properties with equal IDs share one entry here, so getCount counts distinct IDs.
	 */
	Map<IProperty, IProperty> mPropMap = new TreeMap<IProperty, IProperty>(
		new Comparator<IProperty>() {
			/**
			 * compare to objects.
			 * 
			 * @param pProp1
			 *            IProperty object
			 * @param pProp2
			 *            IProperty object
			 * @return the difference of two object's id. >0: pProp1 > pProp2,
			 *         =0: pProp1 = pProp2, <0 pProp1 < pProp2
			 */
			public int compare(IProperty pProp1, IProperty pProp2) {
				assert (pProp1 != null && pProp2 != null);
				return pProp1.getID() - pProp2.getID();
			}
		});

	@Override
	public IProperty getProp(String pname) {

		return mPropsMap.get(pname);

	}

	@Override
	public void setProp(String pname, IProperty prop) {

		// Drop the replaced property from the ID-ordered map first, or it would stay listed next
		// to the new one.
		if (mPropsMap.containsKey(pname)) // remove previous entry if existed
		{
			IProperty propOld = mPropsMap.get(pname);
			if (propOld != null) {
				mPropMap.remove(propOld);
			}
		}

		mPropsMap.put(pname, prop);
		mPropMap.put(prop, prop);

	}
	
	@Override
	public IProperty[] getAllProperties() {
	    // The array's runtime type is DefaultPropertyImpl[], so every stored property must be of
	    // that class.
	    return mPropMap.values().toArray(new DefaultPropertyImpl[0]);
	}

    /* (non-Javadoc)
     * @see com.prilevel.arsys.visualizer.types.IObjectProperties#getCount()
     */
    public int getCount() {
        return mPropMap.size();
    }

    /* (non-Javadoc)
     * @see com.prilevel.arsys.visualizer.types.IObjectProperties#clean()
     */
    public void clean() {
        mPropMap.clear();
        mPropsMap.clear();
        
    }
}
