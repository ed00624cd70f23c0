/*
 * Declares a typed collection of objects that are looked up and deleted by a pair of type id and
 * object id, with size, clean and XML output.
 */
package com.prilevel.arsys.visualizer.types;

public abstract interface IObjectMap
{
  public abstract String getType();

  public abstract void addObject(IObject object);

  public abstract IObject getObject(String typeId, String objectId);

  public abstract void deleteObject(String typeId, String objectId);

  public abstract IObject[] getAllObjects();

  public abstract void clean();

  public abstract int size();

  public abstract String convertToXML();
}
