/*
 * Declares a shape whose type is a string, with constants for the activity, composite activity and
 * branch shape types.
 */
package com.prilevel.arsys.visualizer.types;

public abstract interface IShape
{
  public static final String SHACTIVITY = "activityshape";
  public static final String SHCOMPOSITEACTIVITY = "compositeactivityshape";
  public static final String SHBRANCH = "branchshape";

  public abstract String getShapeType();

  public abstract void setShapeType(String shapeType);
}
