package com.prilevel.arsys.visualizer.types.impl;

import com.prilevel.arsys.visualizer.util.XMLWriter;

/**
 * The key value for our message catalog.
 */
public class Message {

    private int mID;
    private String mMessage;

    /**
     * Message
     * 
     * @param id
     * @param message
     */
    public Message(final int id, final String message) {

        mID = id;
        mMessage = message;
    }

    /**
     * message ID
     * 
     * @return int
     */
    public int getID() {

        return mID;
    }

    /**
     * Message Text
     * 
     * @return the message text
     */
    public String getMessage() {

        return mMessage;
    }

    /**
     * Sets the message
     * 
     * @param message
     */
    public void setMessage(final String message) {
        mMessage = message;
    }

    /**
     * converttoXML
     * @return the message string in XML
     */
    public String converttoXML() {
        // The ID goes in the code attribute; the text is escaped.
        return "<message code=\"" + mID + "\">" + XMLWriter.escape(mMessage) + "</message>";
    }
}
