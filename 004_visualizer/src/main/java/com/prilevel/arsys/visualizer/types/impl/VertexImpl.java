/*
 * A graph node that pairs an id with a visualizer object, a start-node flag and a flow. Every
 * field can be changed through setters after construction.
 */
package com.prilevel.arsys.visualizer.types.impl;

import com.prilevel.arsys.visualizer.types.IFlow;
import com.prilevel.arsys.visualizer.types.IObject;
import com.prilevel.arsys.visualizer.types.IVertex;

public class VertexImpl implements IVertex
{
	private String mID;

	private IObject mObject;
	
	private boolean mStartNode = false;
	
	private IFlow mFlow;

	public VertexImpl(String id, IObject obj, boolean isStartNode)
	{
		mID = id;
		mObject = obj;
		mStartNode = isStartNode;
		// No flow is given at construction. It stays null until setFlow is called.
		this.mFlow = null;
	}
	
	public String getID()
	{
		return mID;
	}

	public void setID(String id)
	{
		mID = id;		
	}

	public IObject getObject()
	{
		return mObject;
	}

	public void setObject(IObject obj)
	{
		mObject = obj;
	}

	public boolean isStartNode()
	{
		return mStartNode;
	}

	public void setAsStartNode(boolean flag)
	{
		mStartNode = flag;
	}

	public IFlow getFlow()
	{
		return mFlow;
	}
	
	public void setFlow(IFlow flow)
	{
		mFlow = flow;
	}
}
