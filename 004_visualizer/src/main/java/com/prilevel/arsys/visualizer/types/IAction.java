/*
 * Declares an action that has a type and a list of properties, and can render itself as XML.
 */
package com.prilevel.arsys.visualizer.types;

import java.util.List;

public abstract interface IAction
{
  public abstract String getType();

  public abstract List getProperties();

  public abstract void addProperty(IProperty property);

  public abstract void removeProperty(IProperty property);

  public abstract String convertToXML();
}
