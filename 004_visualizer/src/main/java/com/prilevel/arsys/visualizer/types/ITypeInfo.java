/*
 * Declares the description of an object type: its name, id and labels, style and object
 * properties, image names for display and legend, a growing list of associated type strings, a
 * shape and a context menu. Name, id, shape and menu have only getters, and associated types can
 * only be added; the other parts have both a getter and a setter.
 */
package com.prilevel.arsys.visualizer.types;

public abstract interface ITypeInfo
{
  public abstract String getName();

  public abstract String getLabel();

  public abstract String getID();

  public abstract void setLabel(String label);

  public abstract String getLegendLabel();

  public abstract void setLegendLabel(String legendLabel);

  public abstract IStyleInfo getStyleInfo();

  public abstract void setStyleInfo(IStyleInfo styleInfo);

  public abstract IObjectProperties getObjectProperties();

  public abstract void setObjectProperties(IObjectProperties objectProperties);

  public abstract String getImageName();

  public abstract void setImageName(String imageName);

  public abstract String getLegendImageName();

  public abstract void setLegendImageName(String legendImageName);

  public abstract String[] getAssocTypes();

  public abstract void addAssocType(String assocType);

  public abstract IShape getShapeType();

  public abstract IContextMenu getMenuInfo();
}
