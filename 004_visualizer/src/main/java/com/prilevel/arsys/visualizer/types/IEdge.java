/*
 * Declares an edge between two nodes named by string, with a position string set through one of
 * three setters; the constants name the values left, right and none.
 */
package com.prilevel.arsys.visualizer.types;

public abstract interface IEdge
{
  public static final String POSITION_LEFT = "left";
  public static final String POSITION_RIGHT = "right";
  public static final String POSITION_NONE = "none";

  public abstract String getFirstNode();

  public abstract void setFirstNode(String node);

  public abstract String getSecondNode();

  public abstract void setSecondNode(String node);

  public abstract String getPosition();

  public abstract void setPositionLeft();

  public abstract void setPositionRight();

  public abstract void setPositionNone();
}
