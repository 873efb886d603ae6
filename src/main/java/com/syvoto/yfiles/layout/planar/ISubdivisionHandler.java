package com.syvoto.yfiles.layout.planar;

import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.algorithms.Edge;

/**
 * interface to "subdivide" and "bend" structures in the planar information structure
 * <p>
 * A subdivision handler is believed to respond to operations that alter the subdivision
 * structure of a graph. The particular operations are 'subdividing' an edge (using a {new node, incoming edge,
 * outgoing edge}-triple and 'joining' a node together with its incoming and its outgoing edge -
 * so it is the operation that reverses the 'subdivision'. Another operation is 'bending'
 * an edge with a binding edge from one position to the opposite position (and create new faces
 * to both positions) and degenerate it back again. The abstraction from the real drawing
 * (meaning the use of handles to edges) makes it possible to use this element in the context
 * of planarity and to use a structure that doesn't handle handles itself but uses nodes.
 */
@Deprecated
@Internal
public interface ISubdivisionHandler {

    /**
     * Leads to adding an edge to the initial edge. If necessary this can be stored in a descriptor used
     * by the edgeDescriptor objects.
     */
    void subdivide(Edge initialEdge, Edge[] newEdges);


    /**
     * Leads to removing a node (meaning dropping the original edge back and its attached edges to the node).
     * This operation is the local reverse operation to {@link #subdivide(Edge, Edge[])}
     */
    void unsubdivide(Edge[] edgesToDrop, Edge newEdge);

    /**
     * Leads to handling of the fact that the face is split by <code>edge</code>.
     * The new faces are passed in <code>newFaces</code>.
     */
    void splitFace(Edge edge, Face[] oldFaces, Face[] newFaces);

    /**
     * Leads to handling of the revert of the splitting operation of the face.
     */
    void unsplitFace(Edge edge, Face[] oldFaces, Face[] newFaces);
}
