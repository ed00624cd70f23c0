/*
 * Holds the state of one visualizer request: the plugin context, the module loaded by name, the
 * parent object, the current flow and behavior, the query text, and lists of errors, warnings and
 * messages. buildModule resolves the module through VisualizerFactory and, on success, gives the
 * context a fresh flow. Failures are recorded as errors instead of being thrown. The create
 * methods build event, action, flag, legend item and flow objects for a module to use, and
 * convertToXML writes the module name, the query and the parent object back out as a context
 * element.
 */
package com.prilevel.arsys.visualizer.types.impl;

import com.prilevel.arsys.plugincontainer.AuthenticationException;
import com.prilevel.arsys.plugincontainer.PluginContext;
import com.prilevel.arsys.visualizer.types.IAction;
import com.prilevel.arsys.visualizer.types.IBehavior;
import com.prilevel.arsys.visualizer.types.IContext;
import com.prilevel.arsys.visualizer.types.IEvent;
import com.prilevel.arsys.visualizer.types.IFlag;
import com.prilevel.arsys.visualizer.types.IFlow;
import com.prilevel.arsys.visualizer.types.ILegendItem;
import com.prilevel.arsys.visualizer.types.IObject;
import com.prilevel.arsys.visualizer.types.IProperty;
import com.prilevel.arsys.visualizer.types.IVisualizerModule;
import com.prilevel.arsys.visualizer.util.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the Context that is passed to the Visualizer module.
 * The plugin container uses this class only for communicating the
 * user request to the module.
 *
 * The plugin container can get data from the object as well using the
 * get methods.
 *
 * This class will create factory objects for the Modules to use.
 *
 *
 */
public class ContextImpl
implements IContext {
    
    //the plugin context
    PluginContext mPC = null;
    
    /**
     * Set by buildModule before any check, so it holds the requested name even when loading the
     * module fails.
     */
    String mModuleName = null;
    
    //The base object
    IObject mParentObject = null;
    
    /**
     * Stays null until buildModule loads a module, so callers must check it before use.
     */
    IVisualizerModule mModule = null;
    
    /**
     * Filled by addError, including from buildModule, and read back through getErrors.
     */
    List<String> errorList = new ArrayList<>();
    List<String> warningList = new ArrayList<>();
    List<String> messageList = new ArrayList<>();
    
    /**
     * Created by buildModule only after the module loads, or replaced through setFlow.
     */
    IFlow mFlow;
    
    IBehavior mBehavior;
    
    String mQuery = null;
    
    /**
     * The constructor - sets the plugin context.
     * @param pc The plugin context
     */
    public ContextImpl(PluginContext pc) {
        mPC = pc;
    }
    
    public ContextImpl(PluginContext pc, String module) {
        this(pc);
        buildModule(module);
    }
    
    /**
     * A null or empty name is reported as an error and leaves the module and flow untouched.
     * Authentication and I/O failures from the factory are recorded with their messages rather
     * than rethrown, so callers learn of them only through getErrors or a null getModule.
     */
    public void buildModule(String module) {
        mModuleName = module;
        
        if(mModuleName == null || mModuleName.length() == 0) {
            addError("Current object does not belong to any application");
            return;
        }
        
        try {
            mModule = VisualizerFactory.getModule(mPC, mModuleName);
            
            //Now create the flow object.
            mFlow = new FlowImpl();
        }
        catch(AuthenticationException aex) {
            this.addError(aex.getMessage());
        }
        catch(IOException iex) {
            this.addError(iex.getMessage());
        }
        
    }
    
    public IVisualizerModule getModule() {
        return mModule;
    }
    
    public String getModuleName() {
        return mModuleName;
    }
    
    public IObject getParentObject() {
        return mParentObject;
    }
    
    public void setParentObject(IObject object) {
        mParentObject = object;
    }
    
    public IFlow getFlow() {
        return mFlow;
    }
    public void setFlow(IFlow flow) {
        mFlow = flow;
    }
    
    public IBehavior getBehavior() {
        return mBehavior;
    }
    
    public IEvent createClickEvent() {
        return new EventImpl("click");
    }
    
    public IEvent createDoubleClickEvent() {
        return new EventImpl("doubleClick");
    }
    
    /**
     * Builds an openForm action with four properties added in the order form, server, vui, qual,
     * each with 0 as its first argument; the values are not checked here.
     */
    public IAction createOpenFormAction(String server, String form, String vui, String qual) {
        IAction action = new ActionImpl("openForm");
        action.addProperty(new DefaultPropertyImpl(0, "form", form));
        action.addProperty(new DefaultPropertyImpl(0, "server", server));
        action.addProperty(new DefaultPropertyImpl(0, "vui", vui));
        action.addProperty(new DefaultPropertyImpl(0, "qual", qual));
        return action;
    }
    
    public IAction createSaveAction() {
        return new ActionImpl("save");
    }
    
    public IAction createDeleteAction() {
        return new ActionImpl("delete");
    }
    
    public IAction createShowPropsAction(IProperty[] props) {
        return new ActionImpl("showProps", props);
    }
    
    /**
     * Builds a formEvent action carrying eventType and then eventData as properties.
     */
    public IAction createParentFormEventAction(String eventType, String eventData) {
        IAction action = new ActionImpl("formEvent");
        action.addProperty(new DefaultPropertyImpl(0, "eventType", eventType));
        action.addProperty(new DefaultPropertyImpl(0, "eventData", eventData));
        
        return action;
    }
    
    /**
     * Each call replaces the behavior kept by this context, so getBehavior returns only the latest
     * one.
     */
    public IBehavior createNewBehavior() {
        mBehavior = new BehaviorImpl();
        return mBehavior;
    }
    
    public void addMessage(String message) {
        messageList.add(message);
    }
    
    public void addError(String error) {
        errorList.add(error);
    }
    
    public void addWarning(String warning) {
        warningList.add(warning);
    }
    
    /**
     * Returns null, not an empty array, when no error was added; getWarnings and getMessages
     * follow the same rule.
     */
    public String[] getErrors() {
        if(errorList.size() == 0)
            return null;
        
        return errorList.toArray(new String[0]);
    }
    
    public String[] getWarnings() {
        if(warningList.size() == 0)
            return null;
        
        return warningList.toArray(new String[0]);
    }
    
    public String[] getMessages() {
        if(messageList.size() == 0)
            return null;
        
        return messageList.toArray(new String[0]);
    }
    
    /**
     * The context element holds the plugin element with the module name, the query element and,
     * when a parent object is set, that object's XML from XMLHelper.
     */
    public String convertToXML() {
        XMLWriter writer = new XMLWriter();
        
        writer.wholeTag("context");
        
        //Write out the module name also
        writer.openTag("plugin")
        .attr("name", mModuleName)
        .closeOpenTag();
        
        // A null query is written as empty text, and every backslash is doubled, so the query a\b
        // is written as a\\b.
        writer.wholeTag("query").text(mQuery != null ? mQuery.replaceAll("\\\\", "\\\\\\\\") : "")
        .closeTag("query");
        
        if(mParentObject != null) {
            writer.append(XMLHelper.convertObjectToXML(mParentObject, true));
        }
        
        writer.closeTag("context");
        
        return writer.toString();
    }
    
    public IFlag createNewFlag(int pos, String imageID) {
        return new DefaultFlagImpl(pos, imageID);
    }
    
    public String getQuery() {
        return mQuery;
    }
    
    public void setQuery(String query) {
        this.mQuery = query;
    }
    
    public ILegendItem createLegendItem(String label, String imageID) {
        return new DefaultLegendItemImpl(label, imageID);
    }
    
    /**
     * Unlike createNewBehavior, the new flow is not kept in this context; setFlow must be called
     * to store it.
     */
    public IFlow createNewFlowObject() {
        return new FlowImpl();
    }
}
