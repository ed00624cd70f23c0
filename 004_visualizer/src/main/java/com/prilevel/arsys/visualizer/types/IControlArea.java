/*
 * Declares an area of controls that are added and removed by id, with events attached per control
 * id and XML output.
 */
package com.prilevel.arsys.visualizer.types;

public abstract interface IControlArea
{
  public abstract void addControl(String id, String type, String label);

  public abstract void removeControl(String id);

  public abstract void addEvent(String controlId, IEvent event);

  public abstract void removeAll();

  public abstract String convertToXML();
}
