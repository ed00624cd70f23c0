/*
 * Saves the context's parent object through the module, then answers with an XML document
 * describing the outcome. execute fills the fields that buildResponse reads, so buildResponse only
 * works after execute has run. The document holds a title with the module name, the context's own
 * XML, and a response element whose message list groups ERROR, WARNING and INFO entries.
 */
package com.prilevel.arsys.visualizer.types.impl;

import com.prilevel.arsys.plugincontainer.PluginContext;
import com.prilevel.arsys.visualizer.types.IContext;
import com.prilevel.arsys.visualizer.types.IObject;
import com.prilevel.arsys.visualizer.types.IVisualizerContext;
import com.prilevel.arsys.visualizer.types.IVisualizerModule;
import com.prilevel.arsys.visualizer.types.VisualizerException;
import com.prilevel.arsys.visualizer.util.XMLWriter;

import java.util.Properties;

public class SaveDataRequest implements IRequestOperation
{
	IVisualizerContext mVisContex = null;
	IContext mContext = null;
	PluginContext mPC = null;
	
	IVisualizerModule mModule = null;
	
	XMLWriter mWriter = new XMLWriter();

	public String execute(
			Properties reqProps, 
			IVisualizerContext vContext,
            IVisualizerModule module)
	{
		mVisContex = vContext;
		mContext = vContext.getContext();
		mPC =  vContext.getPluginContext();
		
		mModule = module;

		// With no parent object, no save is tried. The response then carries only the messages
		// already held by the context.
		IObject object = mContext.getParentObject();
		if (object != null)
		{
			try
			{
				mModule.saveFlow(object);
				mContext.addMessage("Saved.");
			}
			catch(VisualizerException vx)
			{
				// A failed save becomes an error entry instead of an exception. The caller still
				// gets a complete document.
				mContext.addError(vx.getLocalizedMessage());
			}
		}
		return buildResponse();
	}	
	
	private String buildResponse()
	{
		// The writer is a field reused on every call. Clearing it drops the text of the previous
		// response.
		mWriter.clear();
		mWriter.createXMLTag();
		mWriter.wholeTag("document");
		mWriter.wholeTag("title").text(mContext.getModuleName()).closeTag("title");
		mWriter.append(mContext.convertToXML());
		
		mWriter.wholeTag("response");
		mWriter.wholeTag("messagelist");
		
		// Errors, then warnings, then info messages are appended in that order, each group only
		// when its array is non-empty.
		String[] errors = mContext.getErrors();
		if (errors != null && errors.length > 0)
		{
			mWriter.append(XMLHelper.convertMessagesToXML(errors, "ERROR"));
		}
		
		String[] warnings = mContext.getWarnings();
		if (warnings != null && warnings.length > 0)
		{
			mWriter.append(XMLHelper.convertMessagesToXML(warnings, "WARNING"));
		}
		
		String[] messsages = mContext.getMessages();
		if (messsages != null && messsages.length > 0)
		{
			mWriter.append(XMLHelper.convertMessagesToXML(messsages, "INFO"));
		}
		
		mWriter.closeTag("messagelist");
		mWriter.closeTag("response");
		mWriter.closeTag("document");

		return mWriter.toString();
	}
}
