/*
 * Extends a visualizer module with one extra call that builds its menu.
 */
package com.prilevel.arsys.visualizer.types;

public abstract interface IMenuVisualizerModule extends IVisualizerModule
{
  public abstract void buildMenu();
}
