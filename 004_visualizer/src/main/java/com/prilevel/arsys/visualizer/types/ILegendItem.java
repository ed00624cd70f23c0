/*
 * Declares a legend entry as a label and an image id.
 */
package com.prilevel.arsys.visualizer.types;

public abstract interface ILegendItem
{
  public abstract String getLabel();

  public abstract String getImageID();
}
