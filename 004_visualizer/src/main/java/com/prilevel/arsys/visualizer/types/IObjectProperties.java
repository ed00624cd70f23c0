/*
 * Declares a set of properties keyed by name, set and read one at a time or all as an array, with
 * a count.
 */
package com.prilevel.arsys.visualizer.types;

public abstract interface IObjectProperties
{
  public abstract IProperty getProp(String name);

  public abstract void setProp(String name, IProperty property);

  public abstract IProperty[] getAllProperties();

  public abstract int getCount();

  public abstract void clean();
}
