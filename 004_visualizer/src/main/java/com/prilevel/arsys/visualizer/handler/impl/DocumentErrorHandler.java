/*
 * Parses client-sent XML error reports with SAX, writes each report to the plugin log at severe
 * level, and answers the event with a fixed acknowledgement. handleEvent stores the plugin context
 * in mPC before parsing, so the inner DH callbacks that run during sp.parse can look up the server
 * name and log through it. DH collects the type and code attributes and the text of each message
 * element, and composes one log line from them when that element ends.
 */
package com.prilevel.arsys.visualizer.handler.impl;

import com.zaldetra.arsys.api.ARServerUser;
import com.prilevel.arsys.plugincontainer.ARPluginContextEX;
import com.prilevel.arsys.plugincontainer.AuthenticationException;
import com.prilevel.arsys.plugincontainer.LogService;
import com.prilevel.arsys.plugincontainer.NoPermissionException;
import com.prilevel.arsys.plugincontainer.PluginContext;
import com.prilevel.arsys.visualizer.handler.EventHandler;
import com.prilevel.arsys.visualizer.types.impl.MessageCatalog;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handle logging errors which our client code wants to record. The error
 * messages arrive as XML event data and are written to the LogService.
 */
public class DocumentErrorHandler implements EventHandler {

	private PluginContext mPC;
	
    public String handleEvent(PluginContext pc, String eventType, String data)
            throws IOException, NoPermissionException {
        // Must be set before parsing starts, because endElement reads mPC while the parse runs.
        mPC = pc;
    	// Null or empty data skips parsing but still returns the acknowledgement.
    	if (data != null && data.length() > 0) {
    		try {
		      InputSource iso = new InputSource(new StringReader(data));
		      SAXParserFactory spf = SAXParserFactory.newInstance();
		      // do not resolve external entities from client supplied data
		      spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		      spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		      SAXParser sp = spf.newSAXParser();
		      sp.parse( iso, new DH() );
		    } catch (SAXException se) {
		    	// initCause returns Throwable, hence the cast; the SAX error stays attached as the
		    	// cause.
		    	throw (IOException) (new IOException(se.getLocalizedMessage())).initCause(se);
		    } catch (ParserConfigurationException pce) {
		    	throw (IOException) (new IOException(pce.getLocalizedMessage())).initCause(pce);
		    } 
    	}
    	String message = "Logged";
        return message;
    }
    
    private class DH extends DefaultHandler {
	    private String mDetails = null;
	    private String mType = null;
	    private String mCode = null;
      
      public void startElement( String uri, String localName, String qName, Attributes attributes) throws SAXException {
    	  // Attributes are read only on message elements; starting a message also discards text
    	  // collected before it, such as whitespace between messages.
    	  if ("message".equals(qName)) {
    		  mType = attributes.getValue("type");
    		  mCode = attributes.getValue("code");
    		  mDetails = null;
    	  }
      }	

      public void endElement( String uri, String localName, String qName) throws SAXException {
    	  if ("message".equals(qName)) {
    		  // A message without a type attribute is not logged, but it still resets the fields
    		  // below. Example: <message type="warn" code="5">disk</message> with no readable
    		  // server name logs "Visualizer - warn : " followed by a newline and "disk".
    		  if (mType != null) {
    			  String message = "Visualizer" + " - " + mType + " : ";
    			  
    			  String server = null;
    			  try {  
    				  server = ((ARServerUser) ((ARPluginContextEX) mPC).getServerUserObject()).getServer();
    			  } catch (AuthenticationException aex) {
    				  server = null;
    			  }

    			  // The catalog text for mCode is added only when the server name could be read;
    			  // an AuthenticationException leaves it out instead of failing the parse.
    			  if (server != null) {
    				  message += MessageCatalog.get(server, null).getMessage(mCode);
    			  }
    			  
    			  if (mDetails != null) {
    				  message += "\n";
    				  message += mDetails;
    			  }
    		      // using the severe method to force out what was raised...
    			 ((LogService) mPC).severe(message);
    		  }
    		  
    		  // Cleared so one message's values cannot leak into the next.
    		  mType = null;
    		  mCode = null;
    		  mDetails = null;
    	  }
      }

      public void characters( char[] ch, int start, int length) throws SAXException {
          // start and length index into ch, so the whole buffer is copied and then cut to the
          // reported range; the chunks of one message are appended.
          String curVal = new  String(ch);
          if (curVal == null) curVal = ""; //$NON-NLS-1$

          // Text inside nested child elements of a message is appended as well.
          mDetails = (mDetails == null ? "" : mDetails) + curVal.substring(start, start + length);
      }
    }
}
