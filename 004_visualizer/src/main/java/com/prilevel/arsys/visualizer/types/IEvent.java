/*
 * Declares an event with a type, a list of actions that can be added or deleted, and XML output.
 */
package com.prilevel.arsys.visualizer.types;

import java.util.List;

public abstract interface IEvent
{
  public abstract String getType();

  public abstract List getActionList();

  public abstract void addAction(IAction action);

  public abstract void deleteAction(IAction action);

  public abstract String convertToXML();
}
