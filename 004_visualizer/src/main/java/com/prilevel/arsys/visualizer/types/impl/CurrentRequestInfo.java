/*
 * Parses an XML request into a context for a visualizer module. create runs a SAX parser with a DH
 * handler, which reads the request type and its property list. When DH meets a context or flowinfo
 * element, it creates a ContextParser or FlowParser that installs itself as the reader's content
 * handler and hands control back when that element ends. ContextParser loads the module named by
 * the plugin element, binds it to the visualizer context, builds the parent object and stores the
 * query, while FlowParser fills the flow with vertices and edges built through that module. The
 * plugin element must therefore be parsed before parentobject and flowinfo, since both rely on the
 * module it loads.
 */
package com.prilevel.arsys.visualizer.types.impl;

import com.prilevel.arsys.plugincontainer.PluginContext;
import com.prilevel.arsys.visualizer.types.IEdge;
import com.prilevel.arsys.visualizer.types.IObject;
import com.prilevel.arsys.visualizer.types.IVisualizerContext;
import com.prilevel.arsys.visualizer.types.IVisualizerModule;
import com.prilevel.arsys.visualizer.types.VisualizerException;

import java.util.Properties;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CurrentRequestInfo {
    PluginContext mPC;

    /**
     * Shared by all three handlers; collects the module, parent object, flow, query and any parse
     * error.
     */
    ContextImpl mVisContext = null;

    private String mReqType = null;
    /**
     * Request properties keyed by the lower-cased prop name, filled only from prop elements inside
     * a proplist.
     */
    private Properties mReqProps = new Properties();

    /**
     * Wraps mVisContext and is handed to the module by ContextParser through setContext.
     */
    private IVisualizerContext mVContext = null;

    private CurrentRequestInfo(PluginContext pc) {
        mPC = pc;
        mVisContext = new ContextImpl(pc);
        mVContext = new VisualizerContextImpl(pc, mVisContext);
    }

    /**
     * Any exception from parser setup or parsing is caught and its message is added as an error on
     * the context, so the caller gets a partly filled object rather than an exception and should
     * check getContextInfo().getErrors(). Results stored before the failure, such as the request
     * type or a loaded module, are kept. Null is returned only if the constructor itself throws.
     */
    public static CurrentRequestInfo create(PluginContext pc, InputSource iso) {
        CurrentRequestInfo cReq = null;

        try {
            cReq = new CurrentRequestInfo(pc);

            SAXParserFactory spf = SAXParserFactory.newInstance();
            //Do not resolve external entities or DTDs
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            SAXParser sp = spf.newSAXParser();
            // The parser is passed to DH so the nested handlers can swap the reader's content
            // handler during the parse.
            sp.parse(iso, cReq.new DH(sp));
        }
        catch(Exception se) {
            if(cReq != null) {
                // The localized message is preferred, and the plain message is used when it is
                // null.
                String error = se.getLocalizedMessage();
                if(error == null)
                    error = se.getMessage();

                cReq.getContextInfo().addError(error);
            }
        }

        return cReq;
    }

    public String getRequestType() {
        return mReqType;
    }

    public Properties getRequestProperties() {
        return mReqProps;
    }

    public ContextImpl getContextInfo() {
        return mVisContext;
    }

    public IVisualizerContext getVisContext() {
        return mVContext;
    }

    /**
     * Root handler for the request document; it handles request and proplist itself and delegates
     * context and flowinfo to nested handlers.
     */
    private class DH
        extends DefaultHandler {

        private SAXParser mParser;

        /**
         * These three flags track nesting so that text is captured only when proplist, prop and
         * value are all open.
         */
        private boolean mPropList = false;
        private boolean isProp = false;
        private boolean isValue = false;

        private String mCurPropName = null;
        private String mCurPropValue = null;


        private DH(SAXParser parser) {
            mParser = parser;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {

            // Constructing ContextParser is enough, because its constructor installs it as the
            // content handler, so the following events inside context go to it.
            if("context".equals(qName)) {
                //Parses info about the current context
                new ContextParser(mParser);
            }
            else if("request".equals(qName)) {
                //Get the request type.
                mReqType = attributes.getValue("type");
                // A request element without a type attribute aborts the parse, and create then
                // records the message as an error.
                if(mReqType == null || mReqType.length() == 0) {
                    throw new SAXException("Request type not specified in the data");
                }
                
            }
            else if("proplist".equals(qName)) {
                mPropList = true;
            }
            else if("prop".equals(qName)) {
                mCurPropName = attributes.getValue("name");
                isProp = true;
            }
            else if("value".equals(qName)) {
                isValue = true;
            }
            else if("flowinfo".equals(qName)) {
                new FlowParser(mParser);
            }

        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if("request".equals(qName)) {
            }
            else if("proplist".equals(qName)) {
                mPropList = false;
            }
            else if("value".equals(qName)) {
                isValue = false;
            }
            else if("prop".equals(qName)) {
                // The property is stored only inside a proplist and with a non-empty name, and a
                // prop with no value text is stored as an empty string. For example, prop name
                // Mode with value Edit is stored as mode=Edit.
                if(mPropList && mCurPropName != null && mCurPropName.length() > 0) {
                    if(mCurPropValue == null) {
                        mCurPropValue = "";
                    }

                    mReqProps.setProperty(mCurPropName.toLowerCase(), mCurPropValue);
                }

                // Reset after every prop so that a name or value cannot carry into the next one.
                mCurPropName = null;
                mCurPropValue = null;
                isProp = false;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length)
            throws SAXException
        {
            if(mPropList && isProp && isValue) {
                String curVal = new String(ch);
                if(curVal == null)
                    curVal = "";

                // Only the range from start to start+length of ch belongs to this call.
                String val = curVal.substring(start, start + length);

                //The parser may deliver the text in several chunks
                if(mCurPropValue == null)
                    mCurPropValue = val;
                else
                    mCurPropValue += val;
            }
        }

    }


    /**
     * Handles the events inside a context element and then gives the reader back to the handler
     * that was active when it was created.
     */
    private class ContextParser
        extends DefaultHandler {

            private SAXParser mParser;
            private ContentHandler mPrevHandler;

            private boolean isQuery = false;
            private String mQuery = null;

            private ContextParser(SAXParser parser)
                throws SAXException {

                mParser = parser;

                // The current handler is saved before it is replaced, so it can be restored when
                // context ends.
                mPrevHandler = parser.getXMLReader().getContentHandler();
                parser.getXMLReader().setContentHandler(this);
            }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {

            if("plugin".equals(qName)) {
                //We expect name
                String pName = attributes.getValue("name");
                // The plugin name is required; without it parsing stops with an error.
                if(pName == null || pName.length() == 0) {
                    throw new SAXException("Current object does not belong to any application");
                }

                //Proceed...
                mVisContext.buildModule(pName);
                // buildModule records load failures as errors instead of throwing, so a null
                // module here is turned into a parse failure.
                IVisualizerModule module = mVisContext.getModule();
                if(module == null) {
                    throw new SAXException("The module " + mVisContext.getModuleName() + " is not loaded");
                }

                // The module receives the visualizer context before any object is created through
                // it.
                module.setContext(mVContext);
            }
            else if("parentobject".equals(qName)) {
                //We expect type, name and id
                String type = attributes.getValue("type");
                String name = attributes.getValue("name");
                String id = attributes.getValue("id");

                // Only the type is required; name and id are passed to the module as they came,
                // possibly null.
                if(type == null || type.length() == 0) {
                    throw new SAXException("Current object type is undefined");
                }

                //Create the object through the module
                try {
                    IVisualizerModule module = mVisContext.getModule();

                    IObject object = null;

                    object = module.getObject(type, name, id, null);

                    // A module that cannot build the object ends the parse, and a
                    // VisualizerException from it is rethrown as a SAXException with the same
                    // message.
                    if(object == null) {
                        throw new SAXException("Cannot intatiate with this data");
                    }

                    assert id.equals(object.getID());

                    if(mVisContext != null) {
                        mVisContext.setParentObject(object);
                    }

                }
                catch(VisualizerException aex) {
                    throw new SAXException(aex.getLocalizedMessage());
                }
            }
            else if("proplist".equals(qName) || "prop".equals(qName) || "value".equals(qName)) {
            }
            else if("query".equals(qName)) {
                isQuery = true;
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if("context".equals(qName)) {
                // Restoring the saved handler lets DH receive the events that follow the context
                // element.
                mParser.getXMLReader().setContentHandler(mPrevHandler);
            }
            else if("proplist".equals(qName) || "value".equals(qName) || "prop".equals(qName)) {
            }
            else if("query".equals(qName)) {
                // Query text gathered across characters calls is stored on the context when the
                // element closes.
                isQuery = false;

                //Set it now...
                mVisContext.setQuery(mQuery);
                // Cleared so that a later query element starts empty.
                mQuery = null;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length)
            throws SAXException {
            // Query text can arrive in several chunks, and these are joined in order.
            if(isQuery) {
                String curVal = new String(ch);
                if(curVal == null)
                    curVal = "";

                String val = curVal.substring(start, start + length);

                if(mQuery == null)
                    mQuery = val;
                else
                    mQuery += val;
            }
        }
    }

    /**
     * Handles a flowinfo element: builds vertices and edges in the context's flow, adds each
     * vertex's properties to its object, and then restores the previous handler.
     */
    private class FlowParser
        extends DefaultHandler{
            private SAXParser mParser;
            private ContentHandler mPrevHandler;
            private boolean isVertex = false;
            private boolean mPropList = false;
            private boolean mFlowProps = false;
            private IObject mCurrentObject = null;
            /**
             * Numbers the properties of the current vertex from 1. Props and flowprops share this
             * counter, and it resets when the vertex ends. For example, a vertex with two props
             * and one flowprop gets 1, 2 and 3, and the next vertex starts again at 1.
             */
            private int propIncr = 0;
            private int flowpropIncr = 0;

            private FlowParser(SAXParser parser) throws SAXException {
                mParser = parser;

                mPrevHandler = parser.getXMLReader().getContentHandler();
                parser.getXMLReader().setContentHandler(this);
            }

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
                // A vertices or edges element empties the matching part of the flow before new
                // items are added.
                if("vertices".equals(qName)) {
                    mVisContext.getFlow().clearVertices();
                }
                else if("edges".equals(qName)) {
                    mVisContext.getFlow().clearEdges();
                }
                else if("vertex".equals(qName)) {
                    // objid is passed to the module as the object id, while the id attribute is
                    // passed separately to createVertex.
                    String type = attributes.getValue("type");
                    String name = attributes.getValue("name");
                    String id = attributes.getValue("objid");
                    String associd = attributes.getValue("id");
                    String start = attributes.getValue("start");

                    //Create the object through the module

                    IVisualizerModule module = mVisContext.getModule();

                    IObject object = null;

                    // Without a loaded module no object is created, so the vertex fails the parse
                    // below.
                    try {
                        if(module != null) {
                            object = module.getObject( type, name, id, null);
                        }
                    }
                    catch(VisualizerException aex) {
                        throw new SAXException(aex.getLocalizedMessage());
                    }

                    if(object == null) {
                        throw new SAXException("Cannot intatiate with this data");
                    }

                    assert id.equals(object.getID());

                    isVertex = true;
                    mCurrentObject = object;

                    // The vertex is marked as the start only when the start attribute is exactly
                    // 1.
                    mVisContext.getFlow().createVertex(associd, object, (start != null && start.equals("1")? true : false));
                }
                else if("edge".equals(qName)) {
                    String firstNode = attributes.getValue("first");
                    String secondNode = attributes.getValue("second");
                    String position = attributes.getValue("position");
                    // A missing position becomes none, and any value other than left or right
                    // leaves the edge position unchanged.
                    if(position == null) position = "none";

                    IEdge edge = mVisContext.getFlow().createEdge(firstNode, secondNode);

                    if(position.equals("left"))
                        edge.setPositionLeft();
                    else if (position.equals("right"))
                        edge.setPositionRight();
                }
                else if("proplist".equals(qName) && isVertex) {
                    mPropList = true;
                }
                else if("prop".equals(qName) && isVertex && mPropList) {
                    String propName = attributes.getValue("name");
                    String propValue = attributes.getValue("value");

                    if(mCurrentObject != null) {
                        mCurrentObject.addProperty(new DefaultPropertyImpl(++propIncr, propName.toLowerCase(), propValue));
                    }
                }
                else if("flowprops".equals(qName) && isVertex) {
                    mFlowProps = true;
                }
                else if("flowprop".equals(qName) && isVertex && mFlowProps) {
                    String flowpropName = attributes.getValue("name");
                    String flowpropValue = attributes.getValue("value");

                    if(mCurrentObject != null) {
                        mCurrentObject.addProperty(new DefaultPropertyImpl(++propIncr, flowpropName.toLowerCase(), flowpropValue));
                    }
                }
            }

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                // Ending a vertex clears the current object and restarts property numbering.
                if("vertex".equals(qName)) {
                    isVertex = false;
                    mCurrentObject = null;
                    propIncr = 0;
                }
                else if("proplist".equals(qName) && isVertex) {
                    mPropList = false;
                }
                else if("flowprops".equals(qName) && isVertex) {
                    mFlowProps = false;
                }
                else if("flowinfo".equals(qName)) {
                    // Returns control to DH for the rest of the document.
                    mParser.getXMLReader().setContentHandler(mPrevHandler);
                }
            }
        }
}
