/*
 * Declares the working context of a module. It holds the module name, a parent object, a flow, a
 * behavior and a query, and collects messages, errors and warnings that come back as string
 * arrays. It also creates events, actions, behaviors, legend items, flags and flow objects, and
 * renders itself through convertToXML.
 */
package com.prilevel.arsys.visualizer.types;

public abstract interface IContext
{
  public abstract String getModuleName();

  public abstract IObject getParentObject();

  public abstract void setParentObject(IObject parentObject);

  public abstract IFlow getFlow();

  public abstract IBehavior getBehavior();

  public abstract void setFlow(IFlow flow);

  public abstract void addMessage(String message);

  public abstract void addError(String error);

  public abstract void addWarning(String warning);

  public abstract IEvent createClickEvent();

  public abstract IEvent createDoubleClickEvent();

  /**
   * Builds an action that opens a form, given its server, form name, view and mode.
   */
  public abstract IAction createOpenFormAction(String server, String form, String view, String mode);

  public abstract IAction createShowPropsAction(IProperty[] properties);

  public abstract IAction createParentFormEventAction(String eventName, String eventData);

  public abstract IAction createSaveAction();

  public abstract IAction createDeleteAction();

  public abstract IBehavior createNewBehavior();

  public abstract ILegendItem createLegendItem(String label, String imageId);

  public abstract IFlag createNewFlag(int position, String imageId);

  public abstract String[] getErrors();

  public abstract String[] getWarnings();

  public abstract String[] getMessages();

  public abstract String getQuery();
 
  public abstract void setQuery(String query); 
  /**
   * Converts the context to XML
   * 
   * @return the context in XML format
   */
  public abstract String convertToXML();
  
  public abstract IFlow createNewFlowObject();

}
