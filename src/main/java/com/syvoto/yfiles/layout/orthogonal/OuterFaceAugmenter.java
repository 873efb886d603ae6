/*
 * Builds, in its own graph, a level-based network over the faces of a planar embedding. Each
 * source-graph node gets a level one above its highest predecessor. Each face gets one node per
 * level band it spans, and each source edge gets one weighted edge per level band, joining the
 * node lists of the faces on its two sides. augmentWithEdge does the whole construction; the
 * augmenting edges are unhidden only while levels are assigned. The outer face is split into a
 * left and a right node list, chosen by each edge's upward side. Weights, labels and the source
 * edge behind each new edge sit in maps that dispose releases.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.EdgeMapAdapter;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;

import java.util.ArrayList;
import java.util.List;

class OuterFaceAugmenter extends PlanarInformation
{
    /**
     * Highest node level found by the last augmentWithEdge call.
     */
    protected int levelCount = 0;

    /**
     * Level per node of the source graph, not of this augmenter's own graph.
     */
    private INodeMap nodeLevels;

    private PlanarInformation planarInfo;
    private Graph sourceGraph;
    private IEdgeMap edgeWeights;
    /**
     * Maps each crossing edge of this graph to the source edge it was created for.
     */
    private IEdgeMap mappedEdges;
    /**
     * Level node list for each inner face; the outer face has no entry, so lookups for it return
     * null.
     */
    private FaceDataMap faceLists;
    /**
     * Lowest node level per face, subtracted from a level to index into that face's list.
     */
    private FaceDataMap faceLevels;
    private FaceDataMap faceNodes;
    /**
     * Level nodes standing for the outer face on side 1; rightOuterFace holds the other side.
     */
    private List<Object> leftOuterFace;
    private List<Object> rightOuterFace;
    private final INodeMap nodeLabels;
    private UpwardInformation upwardInfo;
    private IEdgeMap primaryEdgeMarks;
    private IEdgeMap secondaryEdgeMarks;
    public static final double DEFAULT_WEIGHT = 100.0d;

    public OuterFaceAugmenter(PlanarInformation planarInfo, UpwardInformation upwardInfo)
    {
        // The augmenter's own graph starts empty and is filled by augmentWithEdge, while
        // planarInfo keeps the embedded source graph.
        super(new Graph());
        primaryEdgeMarks = null;
        secondaryEdgeMarks = null;
        this.planarInfo = planarInfo;
        sourceGraph = this.planarInfo.getGraph();
        this.upwardInfo = upwardInfo;
        nodeLevels = sourceGraph.createNodeMap();
        leftOuterFace = new ArrayList<Object>();
        rightOuterFace = new ArrayList<Object>();
        nodeLabels = super.getGraph().createNodeMap();
        edgeWeights = super.getGraph().createEdgeMap();
        faceLists = this.planarInfo.createFaceMap();
        faceNodes = this.planarInfo.createFaceMap();
        mappedEdges = super.getGraph().createEdgeMap();
    }

    public void setPrimaryEdgeMarks(IEdgeMap primaryEdgeMarks)
    {
        this.primaryEdgeMarks = primaryEdgeMarks;
    }

    public void setSecondaryEdgeMarks(IEdgeMap secondaryEdgeMarks)
    {
        this.secondaryEdgeMarks = secondaryEdgeMarks;
    }

    public void augmentWithEdge(Edge edge, EdgeList out)
    {
        Graph g = super.getGraph();

        // The given edge joins out only for this call and is removed again at the end, so out
        // keeps its contents for the caller.
        out.add(edge);
        for (IEdgeCursor ec = out.edges(); ec.ok(); ec.next())
        {
            sourceGraph.unhide(ec.edge());
        }
        levelCount = assignNodeLevels(nodeLevels);

        //hide all augmenting edges
        for (IEdgeCursor ec = out.edges(); ec.ok(); ec.next())
        {
            sourceGraph.hide(ec.edge());
        }

        //insert vertical levels
        faceLevels = planarInfo.createFaceMap();
        // A face whose edges span levels 2 up to 5 gets minLevel 2 and three level nodes, labelled
        // 2, 3 and 4.
        for (IFaceCursor fc = planarInfo.faces(); fc.ok(); fc.next())
        {
            Face f = fc.getFace();

            int minLevel = Integer.MAX_VALUE;
            int maxLevel = 0;
            for (IEdgeCursor hec = f.edges(); hec.ok(); hec.next())
            {
                Edge fe = hec.edge();
                Node s = fe.source();
                Node t = fe.target();

                minLevel = Math.min(minLevel, getNodeLevel(s));
                // The minimum is taken over source levels and the maximum over target levels, so a
                // face's range runs from its lowest tail to its highest head.
                maxLevel = Math.max(maxLevel, getNodeLevel(t));
            }
            faceLevels.setInt(f, minLevel);

            if (f == planarInfo.getOuterFace())
            {
                // The outer face gets a left and a right node per level, labelled LO or RO plus
                // the level, instead of a single face list.
                for (int i = 0; i < maxLevel - minLevel; ++i)
                {
                    Node vn;

                    vn = g.createNode();
                    leftOuterFace.add(vn);
                    nodeLabels.set(vn, "LO" + (minLevel + i));

                    vn = g.createNode();
                    rightOuterFace.add(vn);
                    nodeLabels.set(vn, "RO" + (minLevel + i));
                }
            }
            else
            {
                List<Object> fl = new ArrayList<Object>(maxLevel - minLevel);

                for (int i = 0; i < maxLevel - minLevel; ++i)
                {
                    Node vn = g.createNode();
                    nodeLabels.setInt(vn, minLevel + i);
                    fl.add(vn);
                }
                setFaceList(f, fl);
            }
        }

        for (IFaceCursor vec = planarInfo.faces(); vec.ok(); vec.next())
        {
            Face f = vec.getFace();
            if (f.equals(planarInfo.getOuterFace()))
                continue;

            List<Object> fl = getFaceList(f);
            // Consecutive level nodes of one face are chained with zero-weight edges, so moving
            // between levels inside a face costs nothing.
            for (int i = 1; i < fl.size(); ++i)
            {
                Edge ne = g.createEdge((Node) fl.get(i - 1), (Node) fl.get(i));
                setEdgeWeight(ne, 0.0d);
            }
        }

        for (int i = 1; i < leftOuterFace.size(); ++i)
        {
            Edge ne = g.createEdge((Node) leftOuterFace.get(i - 1), (Node) leftOuterFace.get(i));
            setEdgeWeight(ne, 0.0d);
        }
        for (int i = 1; i < rightOuterFace.size(); ++i)
        {
            Edge ne = g.createEdge((Node) rightOuterFace.get(i - 1), (Node) rightOuterFace.get(i));
            setEdgeWeight(ne, 0.0d);
        }

        for (IEdgeCursor ec = sourceGraph.getEdgeCursor(); ec.ok(); ec.next())
        {
            Edge e = ec.edge();
            Edge re = planarInfo.getReverse(ec.edge());

            //select proper outer face lists
            Face ef = planarInfo.faceOf(e);
            Face ref = planarInfo.faceOf(re);
            List<Object> efl = getEdgeOuterList(e);
            List<Object> reffl = getEdgeOuterList(re);
            if (efl == null)
                efl = leftOuterFace;
            if (reffl == null)
                reffl = rightOuterFace;

            int eflLevel = faceLevels.getInt(ef);
            int refflLevel = faceLevels.getInt(ref);

            // The edge spans levels sl to tl, whichever endpoint is higher; a same-level edge gets
            // no crossing edges.
            int sl = Math.min(nodeLevels.getInt(e.source()), nodeLevels.getInt(e.target()));
            int tl = Math.max(nodeLevels.getInt(e.source()), nodeLevels.getInt(e.target()));

            for (int i = sl; i < tl; ++i)
            {
                // One crossing edge per level band links the face on e's side to the face on the
                // reverse side. For example, with eflLevel 2 and levels 3 to 5, bands 3 and 4 link
                // list indices 1 and 2.
                Edge ne = g.createEdge((Node) efl.get(i - eflLevel), (Node) reffl.get(i - refflLevel));
                // Secondary marks win over primary ones and are checked on e only; primary marks
                // count on either direction. Crossing unmarked edges costs 10.
                if (secondaryEdgeMarks != null && secondaryEdgeMarks.getBool(e))
                {
                    setEdgeWeight(ne, 1.0d);
                }
                else if (primaryEdgeMarks != null && (primaryEdgeMarks.getBool(e) || primaryEdgeMarks.getBool(re)))
                {
                    setEdgeWeight(ne, DEFAULT_WEIGHT);
                }
                else
                {
                    setEdgeWeight(ne, 10.0d);
                }
                setMappedEdge(ne, e);
            }
        }

        // Reorders the embedding now that the augmenting edges are hidden again.
        planarInfo.calcOrdering();

        out.remove(edge);
    }

    protected void setFaceNode(Face face, Node node)
    {
        faceNodes.set(face, node);
    }

    protected Node getFaceNode(Face face)
    {
        return (Node) faceNodes.get(face);
    }


    // returns the original edge this edge was mapped to
    protected Edge getMappedEdge(Edge edge)
    {
        return (Edge) mappedEdges.get(edge);
    }

    protected void setMappedEdge(Edge edge, Edge mappedEdge)
    {
        mappedEdges.set(edge, mappedEdge);
    }

    /**
     * Only the edges that exist at the time of the call are set; edges created later keep their
     * own weights.
     */
    public void setAllEdgeWeights(double weight)
    {
        for (IEdgeCursor ec = getGraph().getEdgeCursor(); ec.ok(); ec.next())
        {
            edgeWeights.setDouble(ec.edge(), weight);
        }
    }

    protected IEdgeMap getEdgeWeights()
    {
        return edgeWeights;
    }

    protected double getEdgeWeight(Edge edge)
    {
        return edgeWeights.getDouble(edge);
    }

    protected void setEdgeWeight(Edge edge, double weight)
    {
        edgeWeights.setDouble(edge, weight);
    }

    protected void setNodeLabel(Node node, Object label)
    {
        nodeLabels.set(node, label);
    }

    protected Object getNodeLabel(Node node)
    {
        return nodeLabels.get(node);
    }

    protected int getFaceLevel(Face f)
    {
        return faceLevels.getInt(f);
    }

    protected int getNodeLevel(Node n)
    {
        return nodeLevels.getInt(n);
    }

    private List<Object> getFaceList(Face f)
    {
        return (List<Object>) faceLists.get(f);
    }

    private void setFaceList(Face f, List<Object> fl)
    {
        faceLists.set(f, fl);
    }

    /**
     * For an inner face this is its level list; for the outer face, side 1 selects the left list
     * and any other side the right.
     */
    protected List<Object> getEdgeOuterList(Edge e)
    {
        List<Object> efl = getFaceList(planarInfo.faceOf(e));
        if (efl != null)
            return efl;
        efl = upwardInfo.getSide(e) == 1 ? leftOuterFace : rightOuterFace;
        return efl;
    }

    protected List<Object> getLeftOuterFace()
    {
        return leftOuterFace;
    }

    protected List<Object> getRightOuterFace()
    {
        return rightOuterFace;
    }

    protected boolean isOuterFaceVector(List<Object> ol)
    {
        // List equality compares elements, so any list with the same nodes in the same order also
        // counts as an outer face list.
        if (ol.equals(leftOuterFace) || ol.equals(rightOuterFace))
            return true;
        return false;
    }

    /**
     * Swaps between the left and right outer lists; any other list throws.
     */
    protected List<Object> getOppositeOuterFace(List<Object> ol)
    {
        if (ol.equals(leftOuterFace))
            return rightOuterFace;
        if (ol.equals(rightOuterFace))
            return leftOuterFace;
        throw new RuntimeException("given vector equals neither the left nor the right outer face vector!");
    }


    //calc node levels greedily top down
    int assignNodeLevels(INodeMap levels)
    {
        final int LEVEL_UNASSIGNED = -1;

        // Shadows the field; augmentWithEdge stores the returned value in it.
        int levelCount = 0;

        // Only nodes accepted by the collector under the side-1 edge filter get levels here.
        NodeList sourceNodes = GraphNodeCollector.collectNodes(sourceGraph, new OuterEdgeMap(this));

        for (INodeCursor nc = sourceNodes.nodes(); nc.ok(); nc.next())
        {
            levels.setInt(nc.node(), LEVEL_UNASSIGNED);
        }

        for (INodeCursor nc = sourceNodes.nodes(); nc.ok(); nc.next())
        {
            Node v = nc.node();
            int level = LEVEL_UNASSIGNED;
            // A node with no predecessor gets level 0. One whose predecessors have levels 0 and 2
            // gets 3. A predecessor that comes later in the list still reads -1, so the result
            // depends on the collected order.
            for (INodeCursor predNc = v.getPredecessorCursor(); predNc.ok(); predNc.next())
            {
                level = Math.max(level, levels.getInt(predNc.node()));
            }
            levels.setInt(v, level + 1);
            // This is the highest level value, not the number of levels; levels 0 to 3 return 3.
            levelCount = Math.max(levelCount, level + 1);
        }

        return levelCount;
    }

    /** Edge filter that accepts the edges whose side in the upward information is 1. */
    private final static class OuterEdgeMap extends EdgeMapAdapter
    {
        private final OuterFaceAugmenter augmenter;

        public OuterEdgeMap(OuterFaceAugmenter augmenter)
        {
            this.augmenter = augmenter;
        }

        @Override
        public boolean getBool(Object edge)
        {
            // Reads the enclosing augmenter's upward information, so the filter sees that object's
            // current side data.
            return augmenter.upwardInfo.getSide((Edge) edge) == 1;
        }
    }

    @Override
    public void dispose()
    {
        Graph g = super.getGraph();
        // Each map is disposed by the graph or face structure that created it: node levels by the
        // source graph, face maps by planarInfo, and the rest by this augmenter's own graph.
        sourceGraph.disposeNodeMap(nodeLevels);
        g.disposeEdgeMap(edgeWeights);
        planarInfo.disposeFaceMap(faceLists);
        planarInfo.disposeFaceMap(faceNodes);
        planarInfo.disposeFaceMap(faceLevels);
        g.disposeEdgeMap(mappedEdges);
        g.disposeNodeMap(nodeLabels);

        super.dispose();
    }
}
