/*
 * Answers a data request by reading the request parameters and having the visualizer module load
 * the parent object and build its behavior, object lists, legend and flow into the shared context.
 * It then serializes the result as one XML document. execute gathers the pieces, and buildResponse
 * writes them in a fixed order inside document and response tags, ending with the messages the
 * context collected. A missing object and module failures are recorded as context errors instead
 * of being thrown, so the caller still gets XML. Each execute overwrites the fields and clears the
 * shared writer, so calls on one instance must not overlap.
 */
package com.prilevel.arsys.visualizer.types.impl;

import com.zaldetra.arsys.api.ARServerUser;
import com.prilevel.arsys.plugincontainer.ARPluginContextEX;
import com.prilevel.arsys.plugincontainer.AuthenticationException;
import com.prilevel.arsys.plugincontainer.PluginContext;
import com.prilevel.arsys.visualizer.types.IBehavior;
import com.prilevel.arsys.visualizer.types.IContext;
import com.prilevel.arsys.visualizer.types.IDiagram;
import com.prilevel.arsys.visualizer.types.IFlow;
import com.prilevel.arsys.visualizer.types.IImageFactory;
import com.prilevel.arsys.visualizer.types.IImageMap;
import com.prilevel.arsys.visualizer.types.IMenuVisualizerModule;
import com.prilevel.arsys.visualizer.types.IObject;
import com.prilevel.arsys.visualizer.types.IObjectMap;
import com.prilevel.arsys.visualizer.types.ITypeInfo;
import com.prilevel.arsys.visualizer.types.IVisualizerContext;
import com.prilevel.arsys.visualizer.types.IVisualizerModule;
import com.prilevel.arsys.visualizer.types.VisualizerException;
import com.prilevel.arsys.visualizer.util.XMLWriter;

import java.util.List;
import java.util.Properties;

/**
 * This class handles building the data and returning it to the browser
 * 
 */
public class GetDataRequest implements IRequestOperation {

    IVisualizerContext mVisContex = null;
    IContext mContext = null;
    PluginContext mPC = null;
    IVisualizerModule mModule = null;
    /**
     * This writer is reused across calls; buildResponse clears it before writing, so output from
     * an earlier request does not carry over.
     */
    XMLWriter mWriter = new XMLWriter();
    
    /**
     * Each parameter is looked up under its name as given, then in upper case, e.g. mode and then
     * MODE.
     */
    private static final String KEYWORD_MODE = "mode";
    private static final String KEYWORD_NAME = "name";
    private static final String KEYWORD_ID = "id";
    private static final String KEYWORD_TYPE = "type";
    private static final String KEYWORD_QUERY = "query";
    private static final String VALUE_READONLY = "readonly";
    
    /**
     * Executes the data request
     * 
     * @param reqProps
     *            The parameters passed
     * @param vContext
     *            The main visualizer context
     * @param module
     *            The loaded module object that handles the implementation
     *            specifics
     * @return The xml response string
     */
    public String execute(final Properties reqProps,
                          final IVisualizerContext vContext,
                          final IVisualizerModule module) {

        // These are kept in fields so buildResponse can reach the context, plugin context and
        // module without passing them in.
        mVisContex = vContext;
        mContext = vContext.getContext();
        mPC = vContext.getPluginContext();
        mModule = module;
        List legendList = null;
        IObject object = null;
        ModuleCache mCache = null;
        IObjectMap[] objectMaps = null;
        String serverName = null;
        
        // A module that did not load has put its errors in the context; they are the response.
        if (mModule == null) {
            // With every other argument null, the response skips the message catalog, image, type,
            // legend and object-list sections and keeps the title, context XML and message list.
            return buildResponse(serverName, mCache, object, objectMaps, legendList);
        }

        try {
            String type = reqProps.getProperty(KEYWORD_TYPE);
            type = (type != null) ? type : reqProps.getProperty(KEYWORD_TYPE.toUpperCase());

            String objectName = reqProps.getProperty(KEYWORD_NAME);
            objectName = (objectName != null) ? objectName : reqProps.getProperty(KEYWORD_NAME.toUpperCase());

            String objectID = reqProps.getProperty(KEYWORD_ID);
            objectID = (objectID != null) ? objectID : reqProps.getProperty(KEYWORD_ID.toUpperCase());

            String mode = reqProps.getProperty(KEYWORD_MODE);
            mode = (mode != null) ? mode : reqProps.getProperty(KEYWORD_MODE.toUpperCase());

            // Check for any query string
            String queryString = reqProps.getProperty(KEYWORD_QUERY);
            queryString = (queryString != null) ? queryString : reqProps.getProperty(KEYWORD_QUERY.toUpperCase());
            // Without a query parameter, the context's existing query is kept. The result is
            // written back into the context either way.
            if (queryString == null) {
                queryString = mContext.getQuery();
            }

            mContext.setQuery(queryString);

            // An empty mode lets equalsIgnoreCase run below without a null check; only readonly,
            // in any letter case, changes the behavior.
            if (mode == null) {
                mode = "";
            }
            
            // Get the parent Object
            object = mModule.getObject(type, objectName, objectID, queryString);
            // A missing object is raised as an AuthenticationException, so the catch below adds
            // its message to the context errors. The message names the object by name, or by ID
            // when the name is null.
            if (object == null) {
                throw new AuthenticationException("Could not find object - " 
                                                  + ((objectName != null) ? objectName : objectID));
            }
            
            // The parent object is stored in the context before the module builds behavior, legend
            // and flow for it.
            mContext.setParentObject(object);
            
            // Build the behavior doc
            mModule.buildBehavior(object);
            // The behavior is read back from the context after buildBehavior. A null behavior is
            // left alone here and later makes the response read-only.
            IBehavior behavior = mContext.getBehavior();

            if (behavior != null) {
                if (mode.equalsIgnoreCase(VALUE_READONLY)) {
                    behavior.setReadOnly(true);
                }
            }
            
            ITypeInfo typeInfo = object.getType();
            String[] typeInfos = typeInfo.getAssocTypes();
            
            // This cast needs the plugin context to be an ARPluginContextEX that holds an
            // ARServerUser. The server name feeds the message catalog lookup and the image base
            // URL.
            ARServerUser context =  (ARServerUser) ((ARPluginContextEX) mPC).getServerUserObject();
            serverName = context.getServer();
           
            // Now build the object list
            mCache = CacheManager.getInstance().getModuleCache(mContext.getModuleName());
            
            if (typeInfos != null) {

                String locale = mPC.getLocaleService().getLocale().toString();
                
                // The array is sized for every associated type, but num advances only for kept
                // entries, so unused slots stay null at the end. For types {"a", "", "b"}, slots 0
                // and 1 are filled and slot 2 is null. A null cache leaves every slot null.
                objectMaps = new IObjectMap[typeInfos.length];

                int num = 0;
                
                for (int i = 0; i < typeInfos.length; i++) {

                    String sType = typeInfos[i];

                    if ((sType == null) || (sType.length() == 0)) {
                        continue;
                    }

                    // First check the cache
                    if (mCache != null) {
                        // The cached list for this server user, type, query and locale is passed
                        // to buildObjects with the type and query, then stored in the next free
                        // slot.
                        IObjectMap objMap = mCache.getObjectList(context, sType, queryString, locale);

                        mModule.buildObjects(sType, queryString, objMap);

                        objectMaps[num++] = objMap;
                    }
                }
            }
            
            // Now build any legend items
            legendList = mModule.buildLegend(object);
            
            // Get the data and build the flow
            mModule.buildFlow(object, objectMaps);
            // regroup menu
            if (mModule instanceof IMenuVisualizerModule)
                ((IMenuVisualizerModule) mModule).buildMenu();

        } catch (AuthenticationException aex) {
            // Errors are collected instead of rethrown, and control falls through to buildResponse
            // with whatever was built before the failure. A missing object, for example, leaves
            // objectMaps and legendList null.
            mContext.addError(aex.getLocalizedMessage());
        } catch (VisualizerException vex) {
            mContext.addError(vex.getLocalizedMessage());
        }

        // Build and return the output xml
        return buildResponse(serverName, mCache, object, objectMaps, legendList);
    }
    
    // Clears and rebuilds the current xml doc
    private String buildResponse(final String serverName,
                                 final ModuleCache cache,
                                 final IObject object,
                                 final IObjectMap[] objectMaps,
                                 final List legendList) {
        
        // The locale string is used for the message catalog, image map and image XML; a null
        // becomes empty.
        String loc = mPC.getLocaleService().getLocale().toString();
        if (loc == null) {
            loc = "";
        }
        
        // Clearing first drops XML left over from a previous call; createXMLTag then starts the
        // new document.
        mWriter.clear();
        mWriter.createXMLTag();

        mWriter.wholeTag("document");

        mWriter.wholeTag("title").text(mContext.getModuleName()).closeTag("title");
        
        // Grab the message catalog and insert if present
        String messCatalog = (cache == null) ? null : cache.getMessageCatalogInXML(serverName, loc);
        if (messCatalog != null) {
            mWriter.append(messCatalog);
        }
        
        // The context's own XML comes after the catalog and before the response element.
        mWriter.append(mContext.convertToXML());
        
        mWriter.wholeTag("response");

        // Grab related TypeInfo xml if it exists
        String typesXML = "";
        String imageXML = "";
        // The image section needs both a module and an image map; otherwise imageXML stays empty.
        IImageFactory imgFactory = (mModule == null) ? null : mModule.getImageFactory();
        if (imgFactory != null) {
            IImageMap imageMap = imgFactory.getImageMap(loc, mPC);
            if (imageMap != null) {
            
                // Image URLs are relative to the page. For server sv and plugin path p, this gives
                // ../p/params?server=sv.
                String baseURL = "../" +
                                  mPC.getPageService().getPluginContextURL() +
                              "/params?" +
                             "server="+ serverName;

                imageXML = XMLHelper.convertImageListToXML(mContext.getModuleName(), imageMap, baseURL, loc);
            }
        }
        
        if (cache != null) {
            // object is non-null here, because execute only assigns the cache after the object
            // lookup has succeeded.
            typesXML = cache.getXMLForRelatedTypeInfo(object.getType());
        }
        
        mWriter.append(imageXML);
        mWriter.append(typesXML);
        
        
        if (legendList != null && legendList.size() > 0) {
            mWriter.append(XMLHelper.convertLegendSToXML(legendList));
        }
        
        // The object list is sent only for editable diagrams. No behavior, the read-only flag
        // (including mode=readonly) or an activity diagram each make the response read-only.
        boolean readOnly = false;
        IBehavior behavior = mContext.getBehavior();
        if (behavior == null) {
            readOnly = true;
        } else if (behavior.getReadOnly()) {
            readOnly = true;
        } else if (behavior.getDiagram().getDiagramType() == IDiagram.DTACTIVITYINT) {
            // Activity diagrams are always read only
            readOnly = true;
        }
        if (!readOnly) {
            String objectXML = "";
            if (objectMaps != null) {
                for (int i = 0; i < objectMaps.length; i++) {
                    // Skipped types leave unused slots at the end of the array
                    if (objectMaps[i] != null && objectMaps[i].size() > 0) {
                        // The XML of each non-empty map is concatenated in slot order.
                        objectXML = objectXML + objectMaps[i].convertToXML();
                    }
                }
            }
            
            // The objectlist wrapper is written only when at least one map produced text.
            if (objectXML != null && objectXML.length() > 0) {
                mWriter.wholeTag("objectlist");
                mWriter.append(objectXML);
                mWriter.closeTag("objectlist");
            }
        }
        
        // Grab and add the bahavior xml
        if (behavior != null) {
            mWriter.append(behavior.convertToXML());
        }
        
        // Grab and add the flow information
        IFlow flow = mContext.getFlow();
        if (flow != null) {
            mWriter.append(XMLHelper.convertFlowToXML(flow));
        }
        
        // The messagelist element is written even when it is empty. Errors, warnings and info
        // messages follow in that order, each tagged with its severity label.
        mWriter.wholeTag("messagelist");
        String[] errors = mContext.getErrors();
        if (errors != null && errors.length > 0) {
            mWriter.append(XMLHelper.convertMessagesToXML(errors, "ERROR"));
        }
        
        String[] warnings = mContext.getWarnings();
        if (warnings != null && warnings.length > 0) {
            mWriter.append(XMLHelper.convertMessagesToXML(warnings, "WARNING"));
        }
        
        String[] messsages = mContext.getMessages();
        if (messsages != null && messsages.length > 0) {
            mWriter.append(XMLHelper.convertMessagesToXML(messsages, "INFO"));
        }
        mWriter.closeTag("messagelist");
        
        mWriter.closeTag("response");

        mWriter.closeTag("document");

        // The writer keeps this content until the next call clears it.
        return mWriter.toString();
    }
}
