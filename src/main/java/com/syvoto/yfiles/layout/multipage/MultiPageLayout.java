/*
 * The parts of the multi-page layout that its context and element factory use: the keys of the
 * ids of the original elements, the records of the information kept about the elements, the links
 * between nodes and edges of a page graph that stand for the same element, and the copying of edge
 * labels.
 */
package com.syvoto.yfiles.layout.multipage;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.ObjectDpKey;
import com.syvoto.yfiles.layout.DefaultEdgeLabelLayout;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.INodeLabelLayout;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * A layout that distributes a graph over pages; the page graphs hold connectors and proxies for
 * the edges and nodes that lead to other pages.
 */
public class MultiPageLayout {

    /**
     * Gives each node of the original graph a unique id.
     */
    public static final NodeDpKey<Object> NODE_ID_DPKEY = new NodeDpKey<Object>(MultiPageLayout.class, "NodeIdDpKey");

    /**
     * Gives each edge of the original graph a unique id.
     */
    public static final EdgeDpKey<Object> EDGE_ID_DPKEY = new EdgeDpKey<Object>(MultiPageLayout.class, "EdgeIdDpKey");

    /**
     * Gives each node label of the original graph a unique id.
     */
    public static final ObjectDpKey<Object> NODE_LABEL_ID_DPKEY = new ObjectDpKey<Object>(MultiPageLayout.class, "NodeLabelIdDpKey");

    /**
     * Gives each edge label of the original graph a unique id.
     */
    public static final ObjectDpKey<Object> EDGE_LABEL_ID_DPKEY = new ObjectDpKey<Object>(MultiPageLayout.class, "EdgeLabelIdDpKey");

    /**
     * Gives nodes a cluster id; nodes of one cluster are kept on one page where possible.
     */
    public static final NodeDpKey<Object> NODE_CLUSTER_ID_DPKEY = new NodeDpKey<Object>(MultiPageLayout.class, "NodeClusterIdDpKey");

    /**
     * Holds, in a page graph, the page node that a node stands for.
     */
    static final NodeDpKey<Node> LINKED_PAGE_NODE_DPKEY = new NodeDpKey<Node>(MultiPageLayout.class, "LinkedPageNodeDpKey");

    /**
     * Holds, in a page graph, the page edge that an edge stands for.
     */
    static final EdgeDpKey<Edge> LINKED_PAGE_EDGE_DPKEY = new EdgeDpKey<Edge>(MultiPageLayout.class, "LinkedPageEdgeDpKey");

    /**
     * Records that the node stands for the given page node of the same page graph; nothing is
     * recorded without a page node.
     */
    static void linkPageNode(Node pageNode, Node node) {
        if (pageNode != null) {
            linkMap((LayoutGraph) node.getGraph(), LINKED_PAGE_NODE_DPKEY, true).set(node, pageNode);
        }
    }

    /**
     * Records that the edge stands for the given page edge of the same page graph; nothing is
     * recorded without a page edge.
     */
    static void linkPageEdge(Edge pageEdge, Edge edge) {
        if (pageEdge != null) {
            linkMap((LayoutGraph) edge.getGraph(), LINKED_PAGE_EDGE_DPKEY, false).set(edge, pageEdge);
        }
    }

    private static IDataMap linkMap(LayoutGraph graph, Object key, boolean nodes) {
        IDataProvider provider = graph.getDataProvider(key);
        if (provider instanceof IDataMap) {
            return (IDataMap) provider;
        }
        IDataMap map = nodes ? graph.createNodeMap() : graph.createEdgeMap();
        graph.addDataProvider(key, map);
        return map;
    }

    /**
     * Gives the new edge copies of the labels of the original edge, with their boxes, models and
     * parameters, and the label information of the originals. An original that is null has no
     * labels to copy.
     */
    static void copyEdgeLabels(Edge originalEdge, Edge newEdge, LayoutContext context) {
        if (originalEdge == null) {
            return;
        }
        IEdgeLabelLayout[] labels = ((LayoutGraph) originalEdge.getGraph()).getEdgeLabelLayout(originalEdge);
        for (int i = 0; i < labels.length; i++) {
            IEdgeLabelLayout label = labels[i];
            DefaultEdgeLabelLayout labelClone = new DefaultEdgeLabelLayout();
            labelClone.setOrientedBox(label.getOrientedBox());
            labelClone.setModelParameter(label.getModelParameter());
            labelClone.setLabelModel(label.getLabelModel());
            labelClone.setPreferredPlacementDescriptor(label.getPreferredPlacementDescriptor());
            IEdgeLabelInfo info = context.getEdgeLabelInfo(label);
            if (info != null) {
                context.setEdgeLabelInfo(labelClone, new EdgeLabelRecord(labelClone, info.getId()));
            }
            context.addEdgeLabel(labelClone, newEdge);
        }
    }

    /**
     * The information kept about a node: the id of the original node, whether it is a group node,
     * and its cluster id.
     */
    static class NodeRecord implements INodeInfo {
        private final Object id;
        private final boolean groupNode;
        private final Object clusterId;

        NodeRecord(Node node, Object id, boolean groupNode, Object clusterId, LayoutContext context) {
            this.id = id;
            this.groupNode = groupNode;
            this.clusterId = clusterId;
        }

        public Object getId() {
            return id;
        }

        boolean isGroupNode() {
            return groupNode;
        }
    }

    /**
     * The information kept about an edge: the id of the original edge and the type of the edge.
     */
    static class EdgeRecord implements IEdgeInfo {
        private final Object id;
        private final byte type;

        EdgeRecord(Edge edge, Object id, byte type, LayoutContext context) {
            this.id = id;
            this.type = type;
        }

        public Object getId() {
            return id;
        }

        public EdgeType getType() {
            return EdgeType.fromOrdinal(type);
        }
    }

    /**
     * The information kept about a node label: the id of the original label.
     */
    static class LabelRecord implements INodeLabelInfo {
        private final Object id;

        LabelRecord(INodeLabelLayout label, Object id) {
            this.id = id;
        }

        /**
         * Creates the record of a copy of a label, with the id of the label copied.
         */
        LabelRecord(INodeLabelLayout label, INodeLabelInfo info) {
            this(label, info.getId());
        }

        public Object getId() {
            return id;
        }
    }

    /**
     * The information kept about an edge label: the id of the original label.
     */
    static class EdgeLabelRecord implements IEdgeLabelInfo {
        private final Object id;

        EdgeLabelRecord(IEdgeLabelLayout label, Object id) {
            this.id = id;
        }

        public Object getId() {
            return id;
        }
    }
}
