/*
 * Keeps controls keyed by id, each with its own list of events, and writes them out as
 * concatenated control elements. A control must be added before events can be attached to it,
 * because events for unknown ids are dropped. Each control caches its XML and rebuilds it only
 * after it changes.
 */
package com.prilevel.arsys.visualizer.types.impl;

import com.prilevel.arsys.visualizer.types.IControlArea;
import com.prilevel.arsys.visualizer.types.IEvent;
import com.prilevel.arsys.visualizer.util.XMLWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ControlAreaImpl implements IControlArea{

    /**
     * HashMap iteration order is unspecified, so convertToXML emits the controls in no fixed
     * order.
     */
    private HashMap<String, Control> mControlMap = new HashMap<String, Control>();

    /**
     * A repeated id keeps the first control, and the new type and label are ignored.
     */
    public void addControl(String id, String type, String label) {
        Control ctrl = mControlMap.get(id);
        if(ctrl != null) {  //Already created... do nothing
            return;
        }

        ctrl = new Control(type, id, label);
        mControlMap.put(id, ctrl);
    }

    public void removeControl(String id) {
        if(mControlMap.containsKey(id)) {
            mControlMap.remove(id);
        }
    }

    public void addEvent(String id, IEvent evt) {
        Control ctrl = mControlMap.get(id);
        if(ctrl == null) {
            //Do nothing if this control does not exists
            return;
        }

        ctrl.addEvent(evt);
    }

    /**
     * Empties each control's event list before dropping all controls from the map.
     */
    public void removeAll() {
        Iterator<String> itr = mControlMap.keySet().iterator();
        while(itr.hasNext()) {
            String id = itr.next();
            if(id == null || id.length() == 0)
                continue;

            Control ctrl = mControlMap.get(id);
            if(ctrl == null)
                continue;

            //Clean all objects first and then return all object references
            ctrl.clean();
        }

        mControlMap.clear();
    }

    public String convertToXML() {
        //Concatenates the XML of every control
        String xml = "";

        Iterator<String> itr = mControlMap.keySet().iterator();
        while(itr.hasNext()) {
            String id = itr.next();
            if(id == null || id.length() == 0)
                continue;

            Control ctrl = mControlMap.get(id);
            if(ctrl == null)
                continue;

            xml += ctrl.convertToXML();
        }

        return xml;
    }

    private class Control {
        private String mType = null;
        private String mID = null;
        private String mLabel = null;
        private ArrayList<IEvent> mEventList = new ArrayList<IEvent>();
        /**
         * Cached output of convertToXML; mModified starts true so that the first call builds it.
         */
        String mXML = "";
        boolean mModified = true;

        public Control(String type, String id, String label) {
            mType = type;
            mID = id;
            mLabel = label;
        }

        void addEvent(IEvent evt) {
            mEventList.add(evt);
            mModified = true;
        }

        public String convertToXML() {
            // The XML is rebuilt only after construction or an addEvent call, and otherwise the
            // cached text is returned. Null events are skipped.
            if(mModified) {
                XMLWriter writer = new XMLWriter();

                //Create it this time
                writer.openTag("control")
                .attr("type", mType)
                .attr("id", mID)
                .attr("label", mLabel)
                .endTag();

                //Add all events
                for(int i=0; i<mEventList.size(); ++i) {
                    IEvent evt = mEventList.get(i);
                    if(evt == null)
                        continue;

                    writer.append(evt.convertToXML());
                }

                writer.closeTag("control");

                mXML = writer.toString();
            }

            mModified = false;

            return mXML;
        }

        public void clean() {
            mEventList.clear();
        }
    }
}
