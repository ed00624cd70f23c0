/*
 * Declares a map from image id to image, with key and value arrays, a size and clear.
 */
package com.prilevel.arsys.visualizer.types;

public abstract interface IImageMap
{
  public abstract IImage getImage(String id);

  public abstract void setImage(String id, IImage image);

  public abstract String[] keys();

  public abstract IImage[] values();

  public abstract int size();

  public abstract void clear();
}
