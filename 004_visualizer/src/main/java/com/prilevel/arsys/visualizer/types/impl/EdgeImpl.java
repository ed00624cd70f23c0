package com.prilevel.arsys.visualizer.types.impl;

import com.prilevel.arsys.visualizer.types.IEdge;

/**
 * An edge between two vertex IDs with a position of "left", "right" or "none"; setLeftPosition and
 * setRightPosition leave the position unchanged.
 */
public class EdgeImpl implements IEdge {

    /**
     * The nodes are vertex IDs held as strings; nothing here checks them against any vertex.
     */
    private String mFirstNode;
    private String mSecondNode;
    private String mPosition; // left, right or none

    /**
     * EdgeImpl
     * 
     * @param fNode
     * @param sNode
     */
    public EdgeImpl(final String fNode, final String sNode) {
        mFirstNode = fNode;
        mSecondNode = sNode;
        // A new edge starts with no position; only the setPosition methods change it.
        mPosition = "none";
    }

    /**
     * @return String Edge's First Node
     */
    public String getFirstNode() {
        return mFirstNode;
    }

    /**
     * set the node 1 id
     * 
     * @param node1
     */
    public void setFirstNode(final String node1) {
        mFirstNode = node1;
    }

    /**
     * @return String Edge's Second Node
     */
    public String getSecondNode() {
        return mSecondNode;
    }

    /**
     * set the node 2 id
     * 
     * @param node2
     */
    public void setSecondNode(final String node2) {
        mSecondNode = node2;
    }

    /**
     * @return String Edge's Position
     */
    public String getPosition() {
        return mPosition;
    }

    /**
     * Does nothing; use setPositionLeft().
     */
    public void setLeftPosition() {

    }

    /**
     * Does nothing; use setPositionRight().
     */
    public void setRightPosition() {

    }

    /**
     * Set the Edge's Position to Left.
     */
    public void setPositionLeft() {
        mPosition = "left";
    }

    /**
     * Set the Edge's Position to Right.
     */
    public void setPositionRight() {
        mPosition = "right";
    }

    /**
     * Set the Edge's Position to None.
     */
    public void setPositionNone() {
        mPosition = "none";
    }
}
