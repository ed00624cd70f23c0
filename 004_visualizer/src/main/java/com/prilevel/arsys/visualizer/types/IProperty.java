/*
 * Declares a property as an int id, a name and a string value.
 */
package com.prilevel.arsys.visualizer.types;

public abstract interface IProperty
{
  public abstract int getID();

  public abstract String getName();

  public abstract String getValue();
}
