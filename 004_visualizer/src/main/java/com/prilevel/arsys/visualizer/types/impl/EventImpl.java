package com.prilevel.arsys.visualizer.types.impl;

import com.prilevel.arsys.visualizer.types.IAction;
import com.prilevel.arsys.visualizer.types.IEvent;
import com.prilevel.arsys.visualizer.util.XMLWriter;

import java.util.ArrayList;
import java.util.List;

public class EventImpl implements IEvent {

    private String mType;
    private List<IAction> mActionList;

    /**
     * default constructor
     * 
     * @param stype
     *            event type id
     */
    public EventImpl(final String stype) {
        mActionList = new ArrayList<IAction>();
        mType = stype;
    }

    /**
     * Obtains the event type
     * 
     * @return event type id
     */
    public String getType() {
        return mType;
    }

    /**
     * get all the actions of this events
     * @return actionlist
     */
    public List getActionList() {
        // Returns the live list, so changes a caller makes to it change this event.
        return mActionList;
    }

    /**
     * set action to this event
     * @param action setting action
     */
    public void addAction(final IAction action) {
        mActionList.add(action);
    }

    /**
     * remove the specific action
     * @param action removing action
     */
    public void deleteAction(final IAction action) {
        // Removes only the first action equal to the argument; nothing happens if none matches.
        mActionList.remove(action);
    }

    /**
     * converts the events to XML start tag
     * @return <event type=?> </event>
     */
    public String convertToXML() {
        XMLWriter writer = new XMLWriter();
        writer.openTag("event").attr("type", mType).endTag();

        // The actionlist element is always written, empty when there are no actions; null entries
        // are skipped.
        writer.wholeTag("actionlist");
        for (int i = 0; i < mActionList.size(); i++) {
            IAction action = mActionList.get(i);
            if (action != null) {
                writer.append(action.convertToXML());
            }
        }
        writer.closeTag("actionlist");

        writer.closeTag("event");

        return writer.toString();
    }
}
