/*
 * Declares a flag as an int position and an image id.
 */
package com.prilevel.arsys.visualizer.types;

public abstract interface IFlag
{
  public abstract int getPosition();

  public abstract String getImageID();
}
