/*
 * Declares a diagram whose type is set and read as an int code, with int and string constants
 * paired by name, and the shapes it allows.
 */
package com.prilevel.arsys.visualizer.types;

public abstract interface IDiagram
{
  public static final String DTSEQUENTIAL = "sequential";
  public static final String DTACTIVITY = "activity";
  public static final int DTSEQUENTIALINT = 0;
  public static final int DTACTIVITYINT = 1;

  public abstract void setDiagramType(int diagramType);

  public abstract int getDiagramType();

  public abstract String getDiagramNameType();

  public abstract IShape[] getAllowableShapes();
}
