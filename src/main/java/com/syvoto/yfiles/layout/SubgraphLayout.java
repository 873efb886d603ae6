/*
 * Lays out only the nodes marked true in the data provider found under a configurable key.
 * applyLayout hides every edge with an unmarked end and then every unmarked node, runs the core
 * layout on what remains, and unhides everything afterwards. The hidden elements are kept in two
 * instance lists between the hide and restore steps, so one instance should not run two layouts at
 * the same time.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.NodeList;

/**
 * A combining layout algorithm that restricts layout calculation to a specified subgraph of the input
 * graph by temporarily hiding unwanted portions of the input graph, calling the core layout algorithm
 * and finally re-inserting the unwanted portions.
 * This is accomplished by evaluating a data provider that determines whether a node belongs to the subgraph
 * that will be laid out.
 * <p>
 * Note that the data provider uses boolean <code>true</code> and <code>false</code> for nodes. During the layout,
 * portions of the graph not belonging to the subgraph will be hidden in the input graph
 * while the core layout algorithm works on the remaining subgraph.
 * </p>
 * <p>
 *  On entry to {@link SubgraphLayout#applyLayout(LayoutGraph)} the subgraph nodes should be marked as <code>true</code> in the data provider
 *  for the key returned by {@link SubgraphLayout#getAffectedNodesDpKey()} to make this algorithm work.
 * </p>
 */
public class SubgraphLayout extends AbstractLayoutStage {

    /**
     * Key looked up on the graph to find the boolean provider; it is never null, since the setter
     * rejects null.
     */
    Object affectedNodesDpKey;
    /**
     * Stacks of the elements hidden by the current run; restoreHidden empties them again.
     */
    EdgeList hiddenEdges;
    NodeList hiddenNodes;

    /**
     * A subgraph layout stage without a core layout algorithm.
     * <b>Important:</b> In order for this stage to do anything meaningful, the core layout must be set.
     */
    public SubgraphLayout() {
        // The cast selects the ILayoutAlgorithm constructor, leaving the core layout null until it
        // is set.
        this((ILayoutAlgorithm)null);
    }

    /**
     * A subgraph layout stage whose core is set to <code>layout</code>.
     * By default, this stage will filter the given graph based on the {@link LayoutKeys#AFFECTED_NODES_DPKEY}.
     * @param layout The core layout algorithm.
     */
    public SubgraphLayout(ILayoutAlgorithm layout) {
        super(null);
        this.affectedNodesDpKey = LayoutKeys.AFFECTED_NODES_DPKEY;
        this.hiddenEdges = new EdgeList();
        this.hiddenNodes = new NodeList();
        setCoreLayout(layout);
    }

    /**
     * The data provider key working with this stage to mark the affected nodes.
     * Default is {@link LayoutKeys#AFFECTED_NODES_DPKEY}.
     */
    public Object getAffectedNodesDpKey() {
        return affectedNodesDpKey;
    }

    public void setAffectedNodesDpKey(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("null");
        }
        affectedNodesDpKey = value;
    }

    /**
     * Calls the core layout for only the subgraph.
     * @param graph The graph to arrange.
     */
    @Override
    public void applyLayout(LayoutGraph graph) {
        // Without a core layout nothing is hidden or changed.
        if (getCoreLayout() != null) {
            hideUnaffected(graph);
            applyLayoutCore(graph);
            // Runs only if the core returns normally; an exception from the core leaves the graph
            // partly hidden and the lists still filled.
            restoreHidden(graph);
        }
    }

    /**
     * Temporarily hide the non-affected parts of the graph.
     * @param graph The graph.
     */
    private void hideUnaffected(Graph graph) {
        //In a first step hide all edges that should be invisible
        IDataProvider affected = graph.getDataProvider(getAffectedNodesDpKey());
        // When the graph has no provider for the key, nothing is hidden and the core sees the
        // whole graph.
        if (affected != null) {
            for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
                Edge e = ec.edge();
                // An edge stays only if both of its ends are marked; an edge from a marked node to
                // an unmarked one is hidden here, and the unmarked node is then hidden in the loop
                // below.
                if (!affected.getBool(e.source()) || !affected.getBool(e.target())) {
                    // (at least) one node of this edge is not within the affected nodes -> hide it
                    hiddenEdges.push(e);
                    graph.hide(e);
                }
            }
            //Now hide all nodes that are not part of the layout
            for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
                if (!affected.getBool(nc.node())) {
                    hiddenNodes.push(nc.node());
                    graph.hide(nc.node());
                }
            }
        }
    }

    /**
     * Restores the hidden parts of the given graph.
     * @param graph The graph.
     */
    private void restoreHidden(Graph graph) {
        //Start with nodes
        while (!hiddenNodes.isEmpty()) {
            // Nodes come back first so that each edge's end nodes are present again before the
            // edge is unhidden; popping reverses the order of hiding.
            graph.unhide(hiddenNodes.popNode());
        }
        while (!hiddenEdges.isEmpty()) {
            graph.unhide(hiddenEdges.popEdge());
        }
    }
}
