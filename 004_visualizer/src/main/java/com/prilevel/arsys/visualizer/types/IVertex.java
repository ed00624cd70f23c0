/*
 * Declares a flow vertex with a settable id, the object it shows, a start-node flag and a link
 * back to its flow.
 */
package com.prilevel.arsys.visualizer.types;

public abstract interface IVertex
{
  public abstract String getID();

  public abstract void setID(String id);

  public abstract IObject getObject();

  public abstract void setObject(IObject object);

  public abstract boolean isStartNode();

  public abstract void setAsStartNode(boolean startNode);

  public abstract IFlow getFlow();

  public abstract void setFlow(IFlow flow);
}
