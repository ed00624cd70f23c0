/*
 * Holds a shape name that starts as "activityshape" and only ever changes to one of three accepted
 * names.
 */
package com.prilevel.arsys.visualizer.types.impl;

import com.prilevel.arsys.visualizer.types.IShape;

public class ShapeImpl implements IShape
{
	/** shape name; only the names accepted by setShapeType are used */
	private String mShape = "activityshape";

	public ShapeImpl()
	{
		
	}
	
	public ShapeImpl(String shapeStr)
	{
		this.setShapeType(shapeStr);
	}
	
	public String getShapeType()
	{
		return mShape;
	}

	public void setShapeType(String shape)
	{
		// Any other value, including null, is ignored, so the current name stays.
		if ( "activityshape".equals(shape) || "compositeactivityshape".equals(shape) || "branchshape".equals(shape))
		{
			mShape = shape;
		}
	}
}
