/*
 * Declares a flow graph whose vertices are created with an id, an object and a start-node flag and
 * are looked up by id, whose edges join two node ids, and whose orientation is read back as an
 * int.
 */
package com.prilevel.arsys.visualizer.types;

public abstract interface IFlow
{
  public abstract IVertex createVertex(String id, IObject object, boolean isStartNode);

  public abstract IEdge createEdge(String firstNode, String secondNode);

  public abstract IVertex getVertex(String id);

  public abstract IVertex[] getAllVertices();

  public abstract IEdge[] getAllEdges();

  public abstract void removeVertex(String id);

  public abstract void clearVertices();

  public abstract void clearEdges();

  public abstract void setOrientationTopToBottom();

  public abstract void setOrientationLeftToRight();

  public abstract int getOrientation();
}
