package com.prilevel.arsys.visualizer.types.impl;

import com.prilevel.arsys.visualizer.types.IEdge;
import com.prilevel.arsys.visualizer.types.IFlow;
import com.prilevel.arsys.visualizer.types.IObject;
import com.prilevel.arsys.visualizer.types.IVertex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default implementation of the IFlow interface.
 */
public class FlowImpl implements IFlow {

    /**
     * Vertices keyed by ID; creating a vertex with an existing ID replaces the earlier one.
     */
    private Map<String, IVertex> mVertexMap;
    /**
     * Edges are kept in creation order and may repeat; their vertex IDs are not checked against
     * the vertex map.
     */
    private List<IEdge> mEdgeList;

    /**
     * These values are what getOrientation returns: 0 top-to-bottom, 1 left-to-right.
     */
    private final static int TOP_TO_BOTTOM = 0x0;
    private final static int LEFT_TO_RIGHT = 0x1;
    private int mOrientation;

    /**
     * default constructor
     */
    public FlowImpl() {
        mVertexMap = new HashMap<String, IVertex>();
        mEdgeList = new ArrayList<IEdge>();

        // New flows lay out top-to-bottom until setOrientationLeftToRight is called.
        mOrientation = TOP_TO_BOTTOM;
    }

    /**
     * Creates a new vertex. The new vertex is immediately stored inside this
     * object.
     * 
     * @param vertexID
     *            An object ID that uniquely identifies this vertex.
     * @param object
     *            The data object associated with this vertex.
     * @param isStartNode
     *            Whether this vertex is a start node.
     * @return A newly-created IVertex object.
     */
    public IVertex createVertex(final String vertexID, final IObject object,
                                final boolean isStartNode) {
        // Returns the vertex just stored, so callers can keep configuring it after it is in the
        // map.
        IVertex vtx = new VertexImpl(vertexID, object, isStartNode);
        mVertexMap.put(vertexID, vtx);
        return vtx;
    }

    /**
     * Creates a new edge. The new edge is immediately stored inside this
     * object.
     * 
     * @param vertex1
     *            An object ID that uniquely identifies the first vertex.
     * @param vertex2
     *            An object ID that uniquely identifies the second vertex.
     * @return A newly created IEdge object.
     */
    public IEdge createEdge(final String vertex1, final String vertex2) {
        IEdge edge = new EdgeImpl(vertex1, vertex2);
        mEdgeList.add(edge);
        return edge;
    }

    /**
     * Gets a vertex for the specified ID. If the vertex does not exist, null is
     * returned.
     * 
     * @param vertexID
     *            An object ID that uniquely identifies the vertex.
     * @return The IVertex object, or null if it does not exist.
     */
    public IVertex getVertex(final String vertexID) {
        return mVertexMap.get(vertexID);
    }

    /**
     * Gets a list of all vertices in the current flow.
     * 
     * @return A list of all vertices. The list will be of type IVertex[].
     */
    public IVertex[] getAllVertices() {
        // Order follows the hash map, not creation order.
        return mVertexMap.values().toArray(new VertexImpl[0]);
    }

    /**
     * Gets a list of all graph edges in the current flow.
     * 
     * @return A list of all graph edges. The list will be of type IEdge[].
     */
    public IEdge[] getAllEdges() {
        return mEdgeList.toArray(new EdgeImpl[0]);
    }

    /**
     * Removes the vertex with the specified object ID. If the vertex does not
     * exist, this method returns immediately.
     * 
     * @param vertexID
     *            An object ID.
     */
    public void removeVertex(final String vertexID) {
        // Edges naming this vertex are left in the edge list.
        mVertexMap.remove(vertexID);
    }

    /**
     * Removes all vertices from the graph.
     */
    public void clearVertices() {
        // Only vertices go; the edge list is untouched and is cleared by clearEdges.
        mVertexMap.clear();
    }

    /**
     * Removes all graph edges.
     */
    public void clearEdges() {
        mEdgeList.clear();
    }

    /**
     * Sets the orientation to left-to-right.
     */
    public void setOrientationLeftToRight() {
        mOrientation = LEFT_TO_RIGHT;
    }

    /**
     * Sets the orientation to top-to-bottom.
     */
    public void setOrientationTopToBottom() {
        mOrientation = TOP_TO_BOTTOM;
    }

    /**
     * Obtains the layout orientation -- top-to-bottom or left-to-right.
     * 
     * @return An integer indicating the orientation: 0 for top-to-bottom or
     *         1 for left-to-right.
     */
    public int getOrientation() {
        return mOrientation;
    }

}
