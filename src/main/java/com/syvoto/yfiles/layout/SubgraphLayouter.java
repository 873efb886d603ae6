/*
 * Restricts a core layouter to the nodes marked true under a data provider key, by default
 * LayouterKeys.SELECTED_NODES_DPKEY. Both doLayout and canLayout hide every edge with an unmarked
 * end and every unmarked node, hand the reduced graph to the core layouter, and then unhide all of
 * it, so canLayout judges the same subgraph that doLayout will arrange. The hidden elements sit in
 * instance lists between those steps.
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
 * Note that the data provider uses boolean <code>true</code> and <code>false</code> for nodes. During the
 * layout, portions of the graph not belonging to the subgraph will be hidden in the input graph
 * while the core layout algorithm works on the remaining subgraph.
 * </p>
 * <p>
 * On entry to the {@link SubgraphLayouter#doLayout(LayoutGraph)} method the subgraph nodes should be marked as <code>true</code> in the data provider
 * for the key returned by {@link SubgraphLayouter#getSubgraphNodesDpKey()} to make this algorithm work.
 * </p>
 *@see LayouterKeys#SELECTED_NODES_DPKEY
 */
public class SubgraphLayouter extends AbstractLayoutStage {

    /**
     * Never null, since the setter rejects null; all lookups on the graph use this key.
     */
    Object subgraphNodesDpKey;

    /**
     * Filled by hideNonSubgraph and emptied by restoreHidden, so it is empty between calls that
     * finish normally.
     */
    EdgeList hiddenEdges;

    NodeList hiddenNodes;

    /**
     * Creates a SubgraphLayouter with the given core layouter.
     */
    public SubgraphLayouter(ILayouter coreLayouter) {
        // this() runs first, so the key and the lists exist before the core is set.
        this();
        setCoreLayouter(coreLayouter);
    }

    /**
     * Creates a SubgraphLayouter without a core layouter.
     */
    public SubgraphLayouter() {
        this.subgraphNodesDpKey = LayouterKeys.SELECTED_NODES_DPKEY;
        this.hiddenEdges = new com.syvoto.yfiles.algorithms.EdgeList();
        this.hiddenNodes = new com.syvoto.yfiles.algorithms.NodeList();
    }

    /**
     * The data provider key working with this stage to mark the subgraph nodes.
     * The default is {@link LayouterKeys#SELECTED_NODES_DPKEY}.
     */
    public Object getSubgraphNodesDpKey() {
        return subgraphNodesDpKey;
    }

    public void setSubgraphNodesDpKey(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("null");
        }
        subgraphNodesDpKey = value;
    }

    /**
     * Calls the core layouter for only the subgraph.
     * @param graph the graph to be laid out
     */
    public void doLayout(LayoutGraph graph) {
        // Without a core layouter the graph is left untouched.
        if (getCoreLayouter() != null) {
            hideNonSubgraph(graph);
            doLayoutCore(graph);
            // Skipped if the core throws, in which case the graph stays reduced and the lists keep
            // their entries.
            restoreHidden(graph);
        }
    }

    /**
     * Queries the core layouter for its applicability to the subgraph.
     * @param graph the graph to be layouted
     */
    public boolean canLayout(LayoutGraph graph) {
        if (getCoreLayouter() != null) {
            hideNonSubgraph(graph);
            // The core is asked about the reduced graph, not the whole one, and the graph is
            // restored before the answer is returned.
            boolean canLayout = getCoreLayouter().canLayout(graph);
            restoreHidden(graph);
            return canLayout;
        }
        //return true if no core layouter is set even if this is some sort of illegal state
        return true;
    }

    /**
     * Temporarily hide the non-subgraph parts of the graph.
     * @param graph the graph to process
     */
    private final void hideNonSubgraph(Graph graph) {
        // In a first step hide all edges that should be invisible
        IDataProvider subgraphProvider = graph.getDataProvider(getSubgraphNodesDpKey());
        // With no provider under the key nothing is hidden, so the core works on the full graph.
        if (subgraphProvider != null) {
            for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
                Edge e = ec.edge();
                // Edges are recorded while both end nodes are still visible; with node a marked
                // and node b unmarked, edge a-b is hidden here and b in the next loop.
                if (!subgraphProvider.getBool(e.source()) || !subgraphProvider.getBool(e.target())) {
                // (at least) one node of this edge is not within the subgraph ->hide it
                    hiddenEdges.push(e);
                    graph.hide(e);
                }
            }
            // Now hide all nodes that are not part of the subgraph
            for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
                if (!subgraphProvider.getBool(nc.node())) {
                    hiddenNodes.push(nc.node());
                    graph.hide(nc.node());
                }
            }
        }
    }

    /**
     * Restores the hidden parts of the given graph;
     * c.f. {@link SubgraphLayouter#hideNonSubgraph(Graph)}.
     */
    private final void restoreHidden(Graph graph) {
        // first restore nodes ...
        while (!hiddenNodes.isEmpty()) {
            // Nodes return before edges so that every edge finds its end nodes present; popping
            // undoes the hiding in reverse order.
            graph.unhide(hiddenNodes.popNode());
        }
        // ... then restore edges
        while (!hiddenEdges.isEmpty()) {
            graph.unhide(hiddenEdges.popEdge());
        }
    }
}
