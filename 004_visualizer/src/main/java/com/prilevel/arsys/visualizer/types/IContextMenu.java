/*
 * Declares a context menu as an ordered list of item strings.
 */
package com.prilevel.arsys.visualizer.types;

import java.util.ArrayList;

public abstract interface IContextMenu
{
  public abstract ArrayList<String> getMenu();

  public abstract void addMenuItem(String menuItem);
   
}
