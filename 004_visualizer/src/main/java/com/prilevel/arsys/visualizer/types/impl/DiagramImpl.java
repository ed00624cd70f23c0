package com.prilevel.arsys.visualizer.types.impl;

import com.prilevel.arsys.visualizer.types.IDiagram;
import com.prilevel.arsys.visualizer.types.IShape;
import com.prilevel.arsys.visualizer.util.XMLWriter;

public class DiagramImpl implements IDiagram {

    /**
     * 0 for sequential, 1 for activity; the setter keeps it within these two values.
     */
    private int mDiatype;

    /**
     * For diagram
     */
    public DiagramImpl() {

    	mDiatype = IDiagram.DTSEQUENTIALINT;
    }

    /**
     * @param diaType
     *            int the diagram type (0: sequential, 1: activity)
     */
    public void setDiagramType(final int diaType) {
        // Any type other than 0 or 1 is ignored and the current type kept.
        if (diaType != IDiagram.DTSEQUENTIALINT) {
            if (diaType != IDiagram.DTACTIVITYINT) {
                return;
            }
        }

        mDiatype = diaType;
    }

    /**
     * @return int the diagram type
     */
    public int getDiagramType() {
        return mDiatype;
    }

    /**
     * @return String the string for one of the Diagram Type.
     */
    public String getDiagramNameType() {
        switch (mDiatype) {
        case IDiagram.DTSEQUENTIALINT:
            return "sequential";
        case IDiagram.DTACTIVITYINT:
            return "activity";
        }

        return null;
    }

    /**
     * @return IShape[] the list containing all the shapes which are allowed to
     *         appear in this diagram.
     */
    public IShape[] getAllowableShapes() {
        // A new array is built on each call. Activity diagrams add branchshape to the two shapes
        // sequential diagrams allow.
        switch (mDiatype) {
        case IDiagram.DTSEQUENTIALINT:
        {
            IShape[] shapes = new ShapeImpl[2];
            shapes[0] = new ShapeImpl("activityshape");
            shapes[1] = new ShapeImpl("compositeactivityshape");
            return shapes;
        }
        case IDiagram.DTACTIVITYINT:
        {
            IShape[] shapes = new ShapeImpl[3];
            shapes[0] = new ShapeImpl("activityshape");
            shapes[1] = new ShapeImpl("compositeactivityshape");
            shapes[2] = new ShapeImpl("branchshape");
            return shapes;
        }
        default:
            return null;
        }
    }

    /**
     * Converts the IDiagram object into XML as an XML Text blck.
     * 
     * @return String
     */
    public String convertToXML() {
        XMLWriter writer = new XMLWriter();
        // Only the type attribute goes out, as the number, e.g. 1 rather than "activity".
        writer.openTag("diagram").attr(
            "type", mDiatype).closeOpenTag();

        return writer.toString();
    }
}
