/*
 * Serializes the visualizer model (objects, flows with their vertices and edges, type definitions,
 * images, legends, styles, context menus and messages) into XML fragment strings. Each public
 * static method builds its own XMLWriter and returns that writer's text, and larger fragments are
 * assembled by appending the strings returned by smaller converters. convertFlowToXML and
 * convertVeriticesToXML call each other, so sub-flows attached to vertices nest recursively. Type
 * conversion goes through translateLabels, which reads the plugin context from SessionInfo.get(),
 * so converting types needs a current session whose context supplies a locale service. The class
 * keeps no fields, so calls share no state.
 */
package com.prilevel.arsys.visualizer.types.impl;

import com.prilevel.arsys.plugincontainer.DefinitionKey;
import com.prilevel.arsys.plugincontainer.LocaleService;
import com.prilevel.arsys.plugincontainer.LocalizedStringID;
import com.prilevel.arsys.plugincontainer.PluginContext;
import com.prilevel.arsys.visualizer.plugin.SessionInfo;
import com.prilevel.arsys.visualizer.types.IContextMenu;
import com.prilevel.arsys.visualizer.types.IEdge;
import com.prilevel.arsys.visualizer.types.IEvent;
import com.prilevel.arsys.visualizer.types.IFlag;
import com.prilevel.arsys.visualizer.types.IFlow;
import com.prilevel.arsys.visualizer.types.IImage;
import com.prilevel.arsys.visualizer.types.IImageMap;
import com.prilevel.arsys.visualizer.types.ILegendItem;
import com.prilevel.arsys.visualizer.types.IObject;
import com.prilevel.arsys.visualizer.types.IProperty;
import com.prilevel.arsys.visualizer.types.IShape;
import com.prilevel.arsys.visualizer.types.IStyleInfo;
import com.prilevel.arsys.visualizer.types.ITypeInfo;
import com.prilevel.arsys.visualizer.types.ITypeManager;
import com.prilevel.arsys.visualizer.types.IVertex;
import com.prilevel.arsys.visualizer.util.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

// Helper to convert flows, objects and types to xml
public class XMLHelper {
   /**
	* Convert a object in the objecttypes
	*/
    public static String convertObjectToXML(IObject object, boolean isParent)
    {
        // A null object yields an empty string, so callers can append the result without checking.
        if(object == null)
          return "";
          
        String name = null;
        String id = null;
      
        name = object.getName();
        id = object.getID();

	// To deal with nulls
	if(name == null) name="";
        if(id == null) id="";
        
        XMLWriter writer = new XMLWriter();
        // The tag is "object", or "parentobject" when isParent is true; the same variable supplies
        // the closing tag at the end, so the opening and closing names always match.
        String objectTag = "object"; 
        if(isParent)
          objectTag = "parent" + objectTag;

        // Add object tag
        writer.openTag(objectTag)
            .attr("type", object.getType().getName())
            .attr("name", name)
            .attr("id", id)
            .endTag();
        	
	// Parent entries carry only type, name, id and properties; flags and events are written only
	// for a non-parent object.
	if(!isParent)
	{
            // Add flag and event details
            writer.append( convertObjectFlagsToXML(object) );
            writer.append( convertObjectEventsToXML(object) );
	}
          
        // Now add the object properties
        IProperty[] props = object.getProperties();
        // The proplist wrapper is written whenever the array has at least one slot, so an array
        // that holds only nulls still produces an empty proplist element.
        if(props != null && props.length > 0)
        {
            writer.wholeTag("proplist");
            for (int i = 0; i < props.length; i++)
            {
                if (props[i] == null)
                    continue;

                writer
                    .openTag("property")
                    .attr("name", props[i].getName())
                    .attr("value", props[i].getValue())
                    .closeOpenTag();
            }
           writer.closeTag("proplist");
        }
	
	writer.closeTag(objectTag);
        return writer.toString();
    }

    /**
     * Concatenates the XML that each non-null IEvent produces through its own convertToXML, with
     * no wrapper element; a null or empty event list gives an empty string.
     */
    public static String convertObjectEventsToXML(IObject object)
    {
        XMLWriter writer = new XMLWriter();
          
        List eventList = object.getEventList();
        
        if ( eventList != null && eventList.size() > 0 )
        {
            for (int i = 0; i < eventList.size(); i++)
            {
              IEvent event = (IEvent) eventList.get(i);
              if (event == null)
                continue;

              writer.append(event.convertToXML());            
            }
        }
        
        return writer.toString(); 
    }

    /**
     * Writes a flaglist of self-closed flag elements, one per non-null flag, with the position
     * turned into a string for the type attribute and the image id as iconid; a null or empty list
     * produces no flaglist at all.
     */
    public static String convertObjectFlagsToXML(IObject object)
    {
        XMLWriter writer = new XMLWriter();
          
        List flagList = object.getFlagList();
        
        if(flagList != null && flagList.size() > 0)
        {
            // Add flag details
            writer.wholeTag("flaglist");
            for (int i = 0; i < flagList.size(); i++)
            {
                IFlag flag = (IFlag) flagList.get(i);
                if (flag == null)
                    continue;

                writer
                    .openTag("flag")
                    .attr("type", ""+flag.getPosition())
                    .attr("iconid", flag.getImageID())
                    .closeOpenTag();
           }
           writer.closeTag("flaglist");
        } 
        
        return writer.toString(); 
    }

    /**
     * Wraps the flow's vertices and edges in a flowinfo element carrying the orientation; because
     * a vertex can hold its own sub-flow, the flowinfo elements nest as deep as the flow hierarchy
     * goes.
     */
    public static String convertFlowToXML(IFlow flow)
    {
        XMLWriter writer = new XMLWriter();

        // As we may be returning a sub flow, we wrap it in <flowinfo> tags
        writer
            .openTag("flowinfo")
            .attr("orientation", flow.getOrientation())
            .endTag();
          
        // first put in a vertices section with vertex elements inside
        writer.append( convertVeriticesToXML(flow) );
        
        // now put in an edges section with edge elements inside
        writer.append ( convertEdgesToXML(flow) );
        
        writer.closeTag("flowinfo");
        return writer.toString();
    }
    

    /**
     * The vertices element is written even when the flow has no vertices. Each vertex records its
     * object's type, name and id, its own id, and start as "1" or "0".
     */
    public static String convertVeriticesToXML(IFlow flow)
    {
        XMLWriter writer = new XMLWriter();
        writer.wholeTag("vertices");
          
        IVertex[] vertices = flow.getAllVertices(); 
          
        if(vertices != null && vertices.length > 0)
        {
            for (int i = 0; i < vertices.length; i++)
            {
                IObject obj = vertices[i].getObject();
                // A vertex whose object is null is skipped entirely, including any sub-flow
                // attached to it.
                if (obj == null)
                    continue;
                String name = obj.getName();
                // Only the name gets an empty-string default here; objid is passed through as the
                // object returns it.
                if(name == null){name = "";}
                writer.openTag("vertex")
                    .attr("type", obj.getType().getName() )
                    .attr("name", name )
                    .attr("objid", obj.getID())
                    .attr("id", vertices[i].getID() )
                    .attr("start", vertices[i].isStartNode()? "1" : "0")
                    .endTag();           
                    
                    // Add object flag and event details
                    writer.append(convertObjectFlagsToXML(obj));                    
                    writer.append(convertObjectEventsToXML(obj));                    
                    
                    // Now add the object properties
                    IProperty[] props = obj.getProperties();
                    // Property output follows the same rules as in convertObjectToXML: null slots
                    // are skipped, but the proplist wrapper appears for any non-empty array.
                    if (props != null && props.length > 0)
                    {
                      writer.wholeTag("proplist");
                      for (int j = 0; j < props.length; j++)
                      {
					    if (props[j] == null)
						  continue;

						writer.openTag("property")
						  .attr("name", props[j].getName())
						  .attr("value", props[j].getValue())
						  .closeOpenTag();
                      }
                      writer.closeTag("proplist");
                    }
                
                // Add related flow
                IFlow vflow = vertices[i].getFlow();
                // The sub-flow is appended before the vertex is closed, so its flowinfo element
                // sits inside this vertex element.
                if(vflow != null)
                  writer.append(convertFlowToXML(vflow));
                
                writer.closeTag("vertex");
            }  
          } 
        writer.closeTag("vertices");
        
        return writer.toString(); 
    }

    public static String convertEdgesToXML(IFlow flow)
    {
        XMLWriter writer = new XMLWriter();
        writer.wholeTag("edges");
          
        IEdge[] edges = flow.getAllEdges();
        for (int i = 0; i < edges.length; i++)
        {
            // Edges missing either endpoint are left out, so every written edge has both first and
            // second attributes.
            if (edges[i].getFirstNode() == null || edges[i].getSecondNode() == null)
			  continue;
            
            writer
              .openTag("edge")
              .attr("first", (edges[i]).getFirstNode() )
              .attr("second", (edges[i]).getSecondNode() );
            
			// only write the position when it is not "none"
            if (!(edges[i]).getPosition().equals("none"))
            	writer.attr("position", (edges[i]).getPosition() );
	  
			// The tag is closed only after the optional position attribute, so that attribute
			// stays inside the edge element.
			writer.closeOpenTag();
        }        
        writer.closeTag("edges");
          
        return writer.toString(); 
    }
    
    // Convert a type manager to xml
    public static String convertTypeManagerToXML(ITypeManager typeMgr)
    {
        // A null manager gives an empty types element; otherwise every type is converted in the
        // order getAllTypes returns them.
        XMLWriter writer = new XMLWriter();
        writer.wholeTag("types");
          
        if(typeMgr != null)
        {
          // Now iterate over all the types to retrive the imageids and
          // styles etc.
          List  typeInfos = typeMgr.getAllTypes();
          for(int i=0; i<typeInfos.size(); i++)
          {
            writer.append( convertTypeInfoToXML((ITypeInfo)typeInfos.get(i)) );            
          }
        }
        writer.closeTag("types");
        
        return writer.toString(); 
    }
    
    // Convert a type within a type manager and determine its related type
    public static String convertRelatedTypeInfoToXML(ITypeManager typeMgr, ITypeInfo typeInfo)
    {
        // Collects the definitions of typeInfo's associated types, resolved by name through the
        // manager, and skips null names and names the manager does not know. Example: for type "A"
        // with associations ["A","B"], A and B are written; for type "C" with the same list, A and
        // B are written and then C itself. A name listed twice is written twice, and a null
        // manager yields an empty types element without typeInfo.
        XMLWriter writer = new XMLWriter();
        writer.wholeTag("types");
            
        if(typeMgr != null)
        {
          // Now iterate over this types association to retrive the types
          boolean foundSelf = false;
          String[] types = typeInfo.getAssocTypes();
          if(types != null && types.length > 0)
          {
            for(int i=0; i<types.length; i++)
            {
              if(types[i]  == null)
                continue;
            
              ITypeInfo ti = typeMgr.getType( types[i] );
              if(ti != null)
              {
                // Self-detection only counts names the manager resolved; if the type's own name is
                // listed but unknown to the manager, typeInfo is appended at the end instead.
                if(typeInfo.getName().equals(types[i]))
                  foundSelf = true;
              
                writer.append( convertTypeInfoToXML(ti) );
              }
            }
          }
          
          if(!foundSelf) // make sure we included our self as well
            writer.append( convertTypeInfoToXML(typeInfo) );            

        }
        writer.closeTag("types");
          
        return writer.toString(); 
    }
    
    // Convert a images to xml list
    public static String convertImageListToXML(String moduleName, IImageMap imageMap, String baseURL, String locale)
    {
        XMLWriter writer = new XMLWriter();
        writer.wholeTag("imagelist");
        
        IImage imgs[] = imageMap.values();
        if ( imgs != null )
        {
          // Every image's src is this prefix followed by its id. Example: baseURL "x?a=1", module
          // "m", locale "en" and id "7" give "x?a=1&action=getimage&module=m&locale=en&imageid=7".
          String imageURL = baseURL + "&action=getimage"  + "&module=" + moduleName + "&locale=" + locale + "&imageid=";            
          for (int i = 0; i < imgs.length; i++)
          {        
              writer.openTag("image")
                  .attr("id", imgs[i].getID())
                  .attr("src", imageURL + imgs[i].getID())
                  .closeOpenTag();
                  
          }
        }

        writer.closeTag("imagelist");
        
        return writer.toString(); 
    }
    
    // Convert a type info into xml
    public static String convertTypeInfoToXML(ITypeInfo typeInfo)
    {
        // A null type yields an empty string, which also lets convertRelatedTypeInfoToXML append
        // its result unchecked.
        if(typeInfo == null)
          return "";
          
        XMLWriter writer = new XMLWriter();
    	// labels[0] holds the localized label when the locale service has one, otherwise
    	// typeInfo.getLabel().
    	String [] labels = translateLabels(typeInfo.getName(), typeInfo.getLabel(), typeInfo.getLegendLabel());

        IShape shape  = typeInfo.getShapeType();
        String strShape = shape.getShapeType();

        String imgID = typeInfo.getImageName();
        // A missing image name becomes an empty iconid attribute rather than an absent one.
        if(imgID == null)
          imgID = "";
          
        writer.openTag("type")
            .attr("name", typeInfo.getName() )
            .attr("label", labels[0] )
            .attr("iconid",imgID )
            .attr("shape", strShape)
            .endTag();

        // add stylelist definition
        writer.append( convertStyleInfoToXML(typeInfo.getStyleInfo()) );

        // add menu definition
        writer.append( convertMenuInfoToXML(typeInfo.getMenuInfo()) );

        writer.closeTag("type");
      
        return writer.toString();
    }
    
    public static String convertMenuInfoToXML(IContextMenu cmenu)
    {
      // A null menu yields an empty string; otherwise each menu string becomes a self-closed
      // menuitem in list order.
      if(cmenu == null)
        return "";
    
      ArrayList< String > menu =  cmenu.getMenu(); 
    
      XMLWriter writer = new XMLWriter();
      writer.wholeTag("menu");
      
      String mitems[] = menu.toArray(new String[menu.size()]);
      for(int i=0; i<mitems.length; i++)
      {
        writer.openTag("menuitem").attr("name",mitems[i]).closeOpenTag();
      }
      writer.closeTag("menu");
      
      return writer.toString();
    }
    
    public static String convertLegendSToXML(List legendList)
    {
        XMLWriter writer = new XMLWriter();
        writer.wholeTag("legendlist");
        for(int i = 0; i < legendList.size(); i++)
        {
        	Object entry = legendList.get(i);
        	// Null entries and entries that are not ILegendItem are skipped, so the raw list may
        	// hold mixed content.
        	if ( entry == null || (entry instanceof ILegendItem == false) )
        	{
        		continue;
        	}
        	ILegendItem item = (ILegendItem)entry;
        	writer
          		.openTag("legend")
          		.attr("iconid",item.getImageID())
          		.attr("label", item.getLabel())
         		.closeOpenTag();
        }
        
        writer.closeTag("legendlist");
        return writer.toString();
    }
    
    public static String convertStyleInfoToXML(IStyleInfo styleInfo)
    {    
      if(styleInfo == null)
        return ""; 
    
      XMLWriter writer = new XMLWriter();
      writer.wholeTag("stylelist");
      // Properties keeps its keys in a hash table, so the order of the style elements is not fixed
      // between runs.
      Properties props = styleInfo.getAllStyleProperties();
      
      for (Iterator itr = props.keySet().iterator(); itr.hasNext();)
      {
        String name = (String) itr.next();
        // Keys or values that are null or empty are skipped, so only styles that have both a name
        // and a value are written.
        if(name == null || name.length() == 0)
          continue;
          
        String value = props.getProperty(name);
        if(value == null || value.length() == 0)
          continue;
        
        writer
          .openTag("style")
          .attr("name", name)
          .attr("value", value)
          .closeOpenTag();
      }
      
      writer.closeTag("stylelist");
      
      return writer.toString();
    }  
    
    // Exception list dialog messages
    public static String convertMessagesToXML(String [] messages, String type)
    {
        // No wrapper element is written; each message that is neither null nor empty becomes a
        // message element with the given type and the message as its text.
        XMLWriter writer = new XMLWriter();

        for (int i = 0; i < messages.length; i++)
        {        
          if ( messages[i] == null || messages[i].length() == 0 )
            continue;
          
          // The code attribute is always written, and always empty.
          String msgCode = "";
          
          // add message
          writer
            .openTag("message")
            .attr("code", msgCode)
            .attr("type", type)
            .endTag()
            .text(messages[i])
            .closeTag("message");
        }
        
        return writer.toString();
    }  
    
   /*
   Translate our message ID so can look up in Remedy locale db
   */
    private static String[] translateLabels(String typename, String defaultLabel, String defaultLegend) {
    	// Looks up the label and legend for the type name through the session's locale service,
    	// using DefinitionKey(typename, "label") and DefinitionKey(typename, "legend"), each with
    	// id 0. Example: if the service returns ["Task", ""], the label becomes "Task" and the
    	// legend keeps defaultLegend.
    	PluginContext pc = SessionInfo.get().getContext();
    	LocaleService ls = pc.getLocaleService();
    	// The defaults stay in place unless a usable localized string replaces them.
    	String[] result = {defaultLabel, defaultLegend};
    	LocalizedStringID[] msgID = new LocalizedStringID[2];
    	msgID[0] = new LocalizedStringID( new DefinitionKey(typename, "label"), 0);
    	msgID[1] = new LocalizedStringID( new DefinitionKey(typename, "legend"), 0);
    	String[] localizedText = null;
    	try {
    		localizedText = ls.getLocalizedStrings(msgID);
    	} catch (IOException e) {
    		// An IOException is treated the same as finding no translation, so both defaults are
    		// returned.
    		localizedText = null;
    	}
    	// Translations are used only when the service returns exactly one entry per requested id;
    	// any other shape keeps both defaults.
    	if (localizedText != null && localizedText.length == msgID.length) {
    		if (localizedText[0] != null && localizedText[0].length() > 0) {
    			result[0] = localizedText[0];
    		}
    		if (localizedText[1] != null && localizedText[1].length() > 0) {
    			result[1] = localizedText[1];
    		}
    	}
    	return result;
    }
}
