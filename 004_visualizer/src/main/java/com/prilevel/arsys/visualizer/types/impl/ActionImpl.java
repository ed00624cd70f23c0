/*
 * Holds an action type and an ordered list of properties, and serializes them as an action element
 * with a proplist of prop/value elements. The constructors and addProperty fill the list that
 * convertToXML walks in insertion order.
 */
package com.prilevel.arsys.visualizer.types.impl;

import com.prilevel.arsys.visualizer.types.IAction;
import com.prilevel.arsys.visualizer.types.IProperty;
import com.prilevel.arsys.visualizer.util.XMLWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *  Action with a type and a list of properties.
 */
public class ActionImpl implements IAction
{
    private String				 mType;
    /**
     * getProperties returns this list itself, so changes made by callers show up in later XML
     * output.
     */
    private List<IProperty> 	 mPropList;

    public ActionImpl(String type)
    {
        mPropList = new ArrayList<IProperty>();
        mType = type;
    }

    /**
     * A null array gives an empty list, and null elements in the array are dropped.
     */
    public ActionImpl(String type, IProperty[] props)
    {
    	mPropList = new ArrayList<IProperty>();
        mType = type;

        if (props != null)
        {
        	for (int i=0; i<props.length; i++)
        	{
        		if (props[i] != null)
        			mPropList.add(props[i]);
        	}

        }
    }

    public String getType()
    {
        return mType;
    }

    public List getProperties()
    {
        return mPropList;
    }

    public void addProperty(IProperty prop)
    {
        // Accepts null; convertToXML skips null entries.
        mPropList.add(prop);
    }

    public void removeProperty(IProperty prop)
    {
        // List.remove drops only the first element equal to prop.
        mPropList.remove(prop);
    }

    public String convertToXML()
    {
        XMLWriter writer = new XMLWriter();

        writer.openTag("action").attr( "type", mType ).endTag();

        writer.wholeTag("proplist");

        Iterator<IProperty> itr = mPropList.iterator();
        while(itr.hasNext())
        {
            IProperty prop = itr.next();
            // Null properties and properties with a null value are left out of the output; the
            // name assert only runs when assertions are enabled.
            if (prop == null)
                continue;

            // write property
            String propname = prop.getName();
            assert(propname != null && propname.length() > 0);

            // write out property value
            String propvalue = prop.getValue();
            if (propvalue == null)
                continue;

            // For a property named color with value red this writes a prop element with
            // name="color" wrapping a value element containing red.
            writer.openTag("prop").
                    attr( "name", propname ).
                    endTag().
                wholeTag("value").
                    text(propvalue).
                closeTag("value").
                closeTag("prop");
        }
        writer.closeTag("proplist");
        writer.closeTag("action");

        return writer.toString();

    }
}
