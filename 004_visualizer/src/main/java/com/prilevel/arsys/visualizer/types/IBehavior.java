/*
 * Declares a behavior with header and footer control areas, a read-only flag, left-panel show and
 * hide calls, a diagram and XML output.
 */
package com.prilevel.arsys.visualizer.types;

public abstract interface IBehavior
{
  public abstract IControlArea getHeader();

  public abstract IControlArea getFooter();

  public abstract boolean getReadOnly();

  public abstract void setReadOnly(boolean readOnly);

  public abstract String convertToXML();

  public abstract void showLeftPanel();

  public abstract void hideLeftPanel();

  public abstract IDiagram getDiagram();
}
