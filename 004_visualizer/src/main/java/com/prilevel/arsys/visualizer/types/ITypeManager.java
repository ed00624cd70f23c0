/*
 * Declares a per-module registry of type descriptions, set and looked up by type id, with listing,
 * size and clean.
 */
package com.prilevel.arsys.visualizer.types;

import java.util.List;

public abstract interface ITypeManager
{
  public abstract String getModuleName();

  public abstract ITypeInfo getType(String typeId);

  public abstract List getAllTypes();

  public abstract void clean();

  public abstract int size();

  public abstract void setType(String typeId, ITypeInfo typeInfo);
}
