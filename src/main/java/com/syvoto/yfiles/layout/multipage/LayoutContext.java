package com.syvoto.yfiles.layout.multipage;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.INodeLabelLayout;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.HashMap;

/**
 * <code>LayoutContext</code> provides information
 * about the source and target graph as well as some basic elements for creating new nodes and edges
 * for each page.
 * Moreover, it allows to assign some user data to each newly created edge or node.
 */
public class LayoutContext implements IElementInfoManager{

    private IEdgeMap   edgeInfos;
    private INodeMap   nodeInfos;
    private HashMap    nodeLabelInfos;
    private HashMap    edgeLabelInfos;
    private HashMap    originalNodes;
    private HashMap    pageNodes;
    private HashMap    pageEdges;
    private HashMap    originalEdges;
    /**
     * The page graph stays null until setGraph is called. The constructor's source graph is not
     * stored here, so createNode, createEdge and getGraph need setGraph first.
     */
    private LayoutGraph  graph;
    private HashMap    elementData;
    private MultiPageLayout layout;

    /**
     * Constructor needed for initializing
     * @param graph the source graph which shall be laid out multipage
     * @param layout the overall multi-page layouter providing the basic algorithms
     */
     LayoutContext(LayoutGraph graph, MultiPageLayout layout) {
        // The node and edge id providers are dereferenced without a check, so both must be
        // registered. The label id providers are needed only when labels exist. The cluster id
        // provider is optional.
        this.layout = layout;
        this.elementData    = new HashMap();

        // The maps must exist before the loops, because the setters silently ignore a null map.
        this.nodeInfos      = Maps.createHashedNodeMap();
        this.nodeLabelInfos = new HashMap();
        this.originalNodes  = new HashMap();
        this.pageNodes      = new HashMap();
        this.pageEdges     = new HashMap();

        //used to detect group nodes
        GroupingSupport groupManager    = new GroupingSupport(graph);

        //copy ids into element info structure, nodeIds and labelIds
        IDataProvider  nodeIdProvider    =  graph.getDataProvider(MultiPageLayout.NODE_ID_DPKEY);
        IDataProvider  nodeLabelIdProvider    =  graph.getDataProvider(MultiPageLayout.NODE_LABEL_ID_DPKEY);
        IDataProvider clusterIDProvider = graph.getDataProvider(MultiPageLayout.NODE_CLUSTER_ID_DPKEY);
        for (INodeCursor nodes = graph.getNodeCursor();nodes.ok(); nodes.next()) {
            Node node = nodes.node();
            Object id = nodeIdProvider.get(node);
            // Ids are assumed unique. A repeated id overwrites the earlier node in this lookup.
            originalNodes.put(id, node);

            Object clusterID = null;

            if (clusterIDProvider != null) {
                  clusterID =clusterIDProvider.get(node);
            }

            INodeInfo info  = new MultiPageLayout.NodeRecord(node,id,groupManager.isGroupNode(node),clusterID,this);
            setNodeInfo(node,info);
            INodeLabelLayout[] labels = graph.getNodeLabelLayout(node);
            for( int i=0; i<labels.length; i++) {
                setNodeLabelInfo(labels[i], new MultiPageLayout.LabelRecord(labels[i],nodeLabelIdProvider.get(labels[i])));
            }
        }
        // Grouping support is needed only for isGroupNode during the node loop.
        groupManager.dispose();

        // Initialize the edge infos.
        this.edgeInfos     = Maps.createHashedEdgeMap();
        this.edgeLabelInfos = new HashMap();
        this.originalEdges = new HashMap();

        IDataProvider  edgeIdProvider    =  graph.getDataProvider(MultiPageLayout.EDGE_ID_DPKEY);
        IDataProvider  edgeLabelIdProvider    =  graph.getDataProvider(MultiPageLayout.EDGE_LABEL_ID_DPKEY);
        for (IEdgeCursor edges = graph.getEdgeCursor(); edges.ok(); edges.next()) {
            Edge edge = edges.edge();
            Object id = edgeIdProvider.get(edge);
            originalEdges.put(id, edge);
            // Every edge of the source graph is recorded as a NORMAL edge.
            setEdgeInfo(edge, new MultiPageLayout.EdgeRecord(edge, id,(byte)EdgeType.NORMAL.value(),this));
            IEdgeLabelLayout[] elabels = graph.getEdgeLabelLayout(edge);
            for( int i=0; i<elabels.length; i++) {
                setEdgeLabelInfo(elabels[i], new MultiPageLayout.EdgeLabelRecord(elabels[i],edgeLabelIdProvider.get(elabels[i])));
            }
        }
      }

    /**
     * Creates a basic edge object
     * with source and target properly assigned.
     */
    public Edge createEdge(Node source, Node target, Object originalEdgeId) {
        // A null id creates a plain edge with no association.
        Edge newEdge = getGraph().createEdge(source, target);
        if (originalEdgeId != null) {
            associateEdge(newEdge, originalEdgeId);
        }
        return newEdge;
    }

    /**
     * Creates a basic node object and assigns some user data to the new node.
     */
    public Node createNode(Object originalElementId) {
        Node newNode = getGraph().createNode();
        if (originalElementId != null) {
            associateNode(newNode, originalElementId);
        }
        return newNode;
    }

    /**
     * Add an node label to a given node.
     */
    public void addNodeLabel(INodeLabelLayout momentoLabelLayout, Node n) {
        // Does nothing unless the node lives in a DefaultLayoutGraph. Label arrays are fixed
        // length, so the label is appended by copying into a longer array.
        if (n.getGraph() instanceof DefaultLayoutGraph) {
            INodeLabelLayout[] labelLayouts = ((DefaultLayoutGraph)n.getGraph()).getLabelLayout(n);
            INodeLabelLayout[] oldLabels = labelLayouts;
            labelLayouts = new INodeLabelLayout[oldLabels.length+1];
            System.arraycopy(oldLabels, 0, labelLayouts, 0, oldLabels.length);
            labelLayouts[oldLabels.length] = momentoLabelLayout;
            ((DefaultLayoutGraph)n.getGraph()).setLabelLayout(n, labelLayouts);
        }
    }

    /**
     * Add an edge label to a given edge.
     */
    public void addEdgeLabel(IEdgeLabelLayout momentoLabelLayout, Edge e) {
        if (e.getGraph() instanceof DefaultLayoutGraph) {
            IEdgeLabelLayout[] labelLayouts = ((DefaultLayoutGraph)e.getGraph()).getLabelLayout(e);
            IEdgeLabelLayout[] oldLabels = labelLayouts;
            labelLayouts = new IEdgeLabelLayout[oldLabels.length+1];
            System.arraycopy(oldLabels, 0, labelLayouts, 0, oldLabels.length);
            labelLayouts[oldLabels.length] = momentoLabelLayout;
            ((DefaultLayoutGraph)e.getGraph()).setLabelLayout(e, labelLayouts);
        }
    }

    /**
     * Removes a node label from a given node.
     * @return true, if the label was removed from the node successfully
     *         false, otherwise.
     */
    public boolean removeNodeLabel(INodeLabelLayout momentoLabelLayout, Node n) {
        // Removes every label equal to the given one and returns true if any matched. The array is
        // rewritten even when nothing matched. Returns false for graphs other than
        // DefaultLayoutGraph.
        boolean result = false;
        if (n.getGraph() instanceof DefaultLayoutGraph) {
            INodeLabelLayout[] labelLayouts = ((DefaultLayoutGraph)n.getGraph()).getLabelLayout(n);
            YList labels = new YList();
            for (int i = 0; i < labelLayouts.length; i++) {
                if (!labelLayouts[i].equals(momentoLabelLayout)) {
                    labels.add(labelLayouts[i]);
                } else {
                    result = true;
                }
            }
            INodeLabelLayout[] labelLayoutsNew = new INodeLabelLayout[labels.size()];
            int i = 0;
            for (ICursor c = labels.cursor(); c.ok(); c.next()) {
                labelLayoutsNew[i] = (INodeLabelLayout)c.current();
                i++;
            }
            ((DefaultLayoutGraph)n.getGraph()).setLabelLayout(n, labelLayoutsNew);
        }
        return result;
    }


    /**
     * Removes an edge label from a given edge.
     * @return true, if the label was removed from the edge successfully
     *         false, otherwise.
     */
    public boolean removeEdgeLabel(IEdgeLabelLayout momentoLabelLayout, Edge e) {
        boolean result = false;
        if (e.getGraph() instanceof DefaultLayoutGraph) {
            IEdgeLabelLayout[] labelLayouts = ((DefaultLayoutGraph)e.getGraph()).getLabelLayout(e);
            YList labels = new YList();
            for (int i = 0; i < labelLayouts.length; i++) {
                if (!labelLayouts[i].equals(momentoLabelLayout)) {
                    labels.add(labelLayouts[i]);
                } else {
                    result = true;
                }
            }
            IEdgeLabelLayout[] labelLayoutsNew = new IEdgeLabelLayout[labels.size()];
            int i = 0;
            for (ICursor c = labels.cursor(); c.ok(); c.next()) {
                labelLayoutsNew[i] = (IEdgeLabelLayout)c.current();
                i++;
            }
            ((DefaultLayoutGraph)e.getGraph()).setLabelLayout(e, labelLayoutsNew);
        }
        return result;
    }

    /**
     * Associates a node of the page graph with the id of the element it represents.
     */
    void associateNode(Node node, Object pageNodeId) {
        // The id is recorded first. If it is not an original node id but is itself a key with an
        // associated id, the chain is followed and this entry is overwritten with the final id.
        // Otherwise the node is linked to the page node registered under the id, which may be
        // null.
        elementData.put(node, pageNodeId);
        if (getOriginalNode(pageNodeId) == null) {
            if (getAssociated(pageNodeId) != null) {
                associateNode(node, getAssociated(pageNodeId));
                return;
            }
            MultiPageLayout.linkPageNode(getPageNode(pageNodeId), node);
        }
    }

    /**
     * Associates an edge of the page graph with the id of the element it represents.
     */
    void associateEdge(Edge edge, Object edgeId) {
        // Same resolution as associateNode: follow associated ids until an original edge id is
        // reached, else link to the registered page edge.
        elementData.put(edge, edgeId);
        if (getOriginalEdge(edgeId) == null) {
            if (getAssociated(edgeId) != null) {
                associateEdge(edge, getAssociated(edgeId));
                return;
            }
            MultiPageLayout.linkPageEdge(getPageEdge(edgeId), edge);
        }
    }

    /**
     * Returns the id associated with the given item.
     */
    Object getAssociated(Object item) {
        return elementData.get(item);
    }

    /**
     * Gets the page graph.
     *
     * @return  the graph to which this context applies.
     */
    public LayoutGraph getGraph() {
        return graph;
    }

    /**
     * @return the MultiPageLayout using this LayoutContext for execution
     */
    public MultiPageLayout getLayout() {
        return layout;
    }

    /**
     * Sets the layout graph.
     *
     * @param graph  the graph to which this context applies.
     */
    void setGraph(LayoutGraph graph) {
        this.graph = graph;
    }

    void registerPageNode(Node pageNode, Object originalNodeId) {
        // A later registration for the same id replaces the earlier page node.
        pageNodes.put(originalNodeId, pageNode);
    }

    void registerPageEdge(Edge pageEdge, Object originalEdgeId) {
        pageEdges.put(originalEdgeId, pageEdge);
    }

    /**
     * Returns the node element that models the original node on the page.
     *
     * @param originalID the node whose copy is to be found.
     *
     * @return  the copy of original when the layout for a page is executed
     *          <code>null</code> if there is no such copy.
     */
    public Node getPageNode(Object originalID) {
        return (Node)pageNodes.get(originalID);
    }

    /**
     * Returns the edge element that models the original edge on the page.
     *
     * @param originalID the edge whose copy is to be found.
     *
     * @return  the copy of original edge when the layout for a page is executed
     *          <code>null</code> if there is no such copy.
     */
    public Edge getPageEdge(Object originalID) {
        return (Edge)pageEdges.get(originalID);
    }

    /**
     * Returns null for a null node and for nodes without info, such as elements created for a
     * page.
     */
    Object getNodeId(Node n) {
        if( n == null )  return null;
        INodeInfo info = getNodeInfo(n);
        return info == null ? null : info.getId();
    }

    /**
     * Returns the original node object corresponding to a given id on the original graph.
     * @return the node with the specified id.
     */
    public Node getOriginalNode(Object id) {
        // A null id returns null without a lookup.
        return id == null ? null : (Node)originalNodes.get(id);
    }

    /**
     * Returns the original edge object corresponding to a given id on the original graph.
     * @return the edge with the specified id
     */
    public Edge getOriginalEdge(Object id) {
        return id == null ? null : (Edge)originalEdges.get(id);
    }

    /* methods concerning element infos */
    @Override
    public IEdgeLabelInfo getEdgeLabelInfo(IEdgeLabelLayout l) {
        return edgeLabelInfos != null ? (IEdgeLabelInfo)edgeLabelInfos.get(l) : null;
    }

    @Override
    public INodeLabelInfo getNodeLabelInfo(INodeLabelLayout l) {
        return nodeLabelInfos != null ? (INodeLabelInfo)nodeLabelInfos.get(l) : null;
    }
    void setNodeLabelInfo(INodeLabelLayout n,INodeLabelInfo info) {
        if (nodeLabelInfos != null) nodeLabelInfos.put(n,info);
    }

    void setEdgeLabelInfo(IEdgeLabelLayout n,IEdgeLabelInfo info) {
        if (edgeLabelInfos != null) edgeLabelInfos.put(n,info);
    }

    void setEdgeInfo(Edge e,IEdgeInfo info) {
        if (edgeInfos != null) edgeInfos.set(e,info);
    }
    void setNodeInfo(Node n,INodeInfo info) {
        if (nodeInfos != null) nodeInfos.set(n,info);
    }

    @Override
    public INodeInfo getNodeInfo(Node n) {
       return nodeInfos != null ? (INodeInfo)nodeInfos.get(n) : null;
    }
    @Override
    public IEdgeInfo getEdgeInfo(Edge n) {
       return edgeInfos != null ? (IEdgeInfo)edgeInfos.get(n) : null;
    }
}
