/*
 * Declares style settings as string name-value pairs, read singly or all at once as a Properties
 * object.
 */
package com.prilevel.arsys.visualizer.types;

import java.util.Properties;

public abstract interface IStyleInfo
{
  public abstract String getStyleProperty(String name);

  public abstract void setStyleProperty(String name, String value);

  public abstract Properties getAllStyleProperties();

  public abstract int getCount();

  public abstract void clean();
}
