/*
 * Routes a client data request, sent as XML event data, to an operation chosen by its request
 * type. CurrentRequestInfo.create parses the XML once and exposes the request type, the request
 * properties and the contexts. The type selects an operation from mOperationMap, and that
 * operation receives the properties, the visualizer context and the module taken from the internal
 * context.
 */
package com.prilevel.arsys.visualizer.handler.impl;

import com.prilevel.arsys.plugincontainer.NoPermissionException;
import com.prilevel.arsys.plugincontainer.PluginContext;
import com.prilevel.arsys.visualizer.handler.EventHandler;
import com.prilevel.arsys.visualizer.types.IVisualizerContext;
import com.prilevel.arsys.visualizer.types.impl.ContextImpl;
import com.prilevel.arsys.visualizer.types.impl.CurrentRequestInfo;
import com.prilevel.arsys.visualizer.types.impl.GetDataRequest;
import com.prilevel.arsys.visualizer.types.impl.IRequestOperation;
import com.prilevel.arsys.visualizer.types.impl.SaveDataRequest;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.InputSource;

/**
 * This class implements the EventHandler interface which processes 
 * client data requests.
 */
public class DocumentRequestHandler implements EventHandler {
    /**
     * Field initializers run before this body, so mOperationMap already exists even though it is
     * declared below.
     */
    public DocumentRequestHandler() {
    	mOperationMap.put("getdata", new GetDataRequest());
    	mOperationMap.put("save", new SaveDataRequest());
    }

	private Map mOperationMap = new HashMap();
    public String handleEvent(PluginContext pc, String type, String eventData) throws IOException, NoPermissionException {
    	// Null or empty event data returns null without parsing.
    	if (eventData != null && eventData.length() != 0) {
    	      InputSource iso = new InputSource(new StringReader(eventData));
    	      CurrentRequestInfo cri = CurrentRequestInfo.create(pc, iso);
    	      
              // the context from module internal, i.e. VisualModule
              ContextImpl modContext = cri.getContextInfo();
              Properties requestProps = cri.getRequestProperties();
              String reqType = cri.getRequestType();
              IVisualizerContext vContext = cri.getVisContext();
              // Only getdata and save are registered; any other type, including null, finds no
              // operation.
              IRequestOperation operation = (IRequestOperation) mOperationMap.get(reqType);
              // An unknown request type also returns null instead of an error.
              if (operation == null) {
            	  return null;
              }
              return operation.execute(requestProps, vContext, modContext.getModule());
    	} else {
    		return null;
    	}
    }
}
