package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.NodeOrders;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.GroupingSupport;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Provides static methods for series-parallel graph decomposition.
 * This class is not intended to be used by clients.
 */
class SeriesParallelDecomposer {

    static final NodeDpKey<DecompositionNode> decompositionNodesKey =
            new NodeDpKey<DecompositionNode>(SeriesParallelDecomposer.class, "DecompositionNodesDpKey");

    /**
     * Determines whether the given directed graph is series-parallel.
     * @return <code>true</code> if graph is series-parallel, <code>false</code> otherwise.
     */
    public static final boolean isSeriesParallel(Graph graph_object) {
        // A throwaway helper is used, and the dummy elements it adds are removed again before
        // returning, so the caller's graph is left as it was.
        SeriesParallelHelper helper = new SeriesParallelHelper(graph_object , null);
        boolean result = decompose(graph_object , null , helper);
        helper.removeAddedElements(graph_object);
        helper.dispose();
        return result;
    }

    /**
     * Decomposes the given directed graph into series-parallel components.
     * This method iteratively looks for the base case of the decomposition.
     * If the base case can be found and all the pre-conditions are fulfilled, the given graph
     * is considered as series-parallel and this method will return <code>true</code>.
     * If the optional parameter decompositionGraph is not <code>null</code>, the
     * decomposed graph is saved there.
     *@param graph the given graph
     * @param decompositionGraph a graph that will be filled with decomposition nodes. This graph can be <code>null</code>
     * if the graph is only tested to be series-parallel
     * @return <code>true</code> if graph is series-parallel, <code>false</code> if graph is not series-parallel
     */
    public static final boolean decompose(Graph graph , Graph decompositionGraph , SeriesParallelHelper outerHelper) {
        boolean createDecompositionGraph = decompositionGraph != null;

        if (createDecompositionGraph) {
            // The decomposition graph is cleared and receives its node map before any node is
            // added, because addReplacementNodes reads the map from it.
            decompositionGraph.clear();

            // assigns the split nodes of the decomposition to its graph
            // nodes
            IDataMap idm = Maps.createHashedNodeMap();
            decompositionGraph.addDataProvider(decompositionNodesKey, idm);
        }

        HashMap decompositionNodes = new HashMap();

        // just use hierarchical structure if a helper is given and the
        // graph is not flat (i.e. it contains group nodes)
        if (outerHelper != null && !GroupingSupport.isFlat(graph)) {
            return decomposeGrouped(graph, decompositionGraph, createDecompositionGraph, decompositionNodes, outerHelper);
        } else {
            return decomposeFlat(graph, decompositionGraph, decompositionNodes, createDecompositionGraph);
        }
    }

    /**
     * Decomposes each inner group, and last the root, on its own: all other nodes are hidden, and
     * the whole graph counts as series-parallel only if every group does.
     */
    private static boolean decomposeGrouped(Graph graph, Graph decompositionGraph,
            boolean createDecompositionGraph, Map decompositionNodes, SeriesParallelHelper helper) {
        GroupingSupport groups = helper.getGroupingSupport();

        // get inner groups...
        NodeList innerGroups = SeriesParallelHelper.getInnerGroups(groups);
        // ... and append the root group (otherwise the whole graph won't be decomposed)
        innerGroups.add(groups.getRoot());

        // Dummy split nodes are inserted before hiding so each group can be shown as a subgraph
        // with its own source and sink.
        helper.insertDummyNodes(graph, groups, innerGroups);

        LayoutGraphHider hider = new LayoutGraphHider(graph);
        hider.hideAll();
        for (INodeCursor nc = innerGroups.nodes(); nc.ok(); nc.next()) {
            Node innerGroupNode = nc.node();

            // unhide child nodes of current group
            NodeList leafNodes = helper.collectLeafNodes(innerGroupNode, groups);
            // The hider is reused for every group; the nodes shown here are hidden again at the
            // end of the iteration, so exactly one group is visible at a time.
            hider.unhideNodes(leafNodes, true);

            // unhide (dummy) nodes and edge for the split line
            NodeList splitNodes = helper.getSplitNodes(innerGroupNode);
            if (splitNodes != null) {
                hider.unhideNodes(splitNodes, true);

                // if there are only two split nodes, the (dummy) edge between them
                // is hidden again
                if (splitNodes.size() == 2) {
                    Edge dummyEdge = splitNodes.firstNode().getEdgeTo(splitNodes.lastNode());
                    hider.hide(dummyEdge);
                }
            }

            // no need to decompose empty graphs
            if (!graph.isEmpty()) {
                if (!decomposeFlat(graph, decompositionGraph, decompositionNodes, createDecompositionGraph)) {
                    // graph is not series-parallel
                    hider.unhideAll();

                    if (createDecompositionGraph) {
                        decompositionGraph.clear();
                    }

                    return false;
                }
            }

            // restore graph by hiding newly unhidden nodes
            hider.hide(leafNodes);
            if (splitNodes != null) {
                hider.hide(splitNodes);
            }
        }

        // all graphs are series-parallel
        hider.unhideAll();
        return true;
    }

    private static boolean decomposeFlat(Graph graph, Graph decompositionGraph, Map decompositionNodes, boolean createDecompositionGraph) {
        int nodeCount = graph.nodeCount();

        // compute topological order
        int[] nodeIds = new int[nodeCount];
        // Cyclic graphs have no topological order and are rejected right away.
        if (!NodeOrders.topological(graph, nodeIds)) {
            // graph is not series-parallel
            return false;
        }

        // create a temporary orders map
        INodeMap orders = Maps.createHashedNodeMap();
        NodeOrders.toNodeMap(graph, nodeIds, orders);

        // Decomposition needs exactly one source; null from findSingleSource means zero or several
        // sources.
        Node base = findSingleSource(graph);

        Node[] left = new Node[nodeCount];
        Node[] right = new Node[nodeCount];
        int[] outDegrees = new int[nodeCount];

        // checking whether the graph is a chain
        if (base == null || !checkChain(base, left, right, outDegrees, orders)) {
            // graph is not series-parallel
            if (createDecompositionGraph) {
                decompositionGraph.clear();
            }

            return false;
        }

        // initialize pending nodes
        YList pendingNodes = new YList();
        HashSet containsSet = new HashSet();
        YList[] sortableSubgraphList = new YList[nodeCount];

        for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();
            Node source = edge.source();
            Node target = edge.target();
            int sourceIdx = orderOf(orders, source);

            if (source.inDegree() != 1 || source.outDegree() != 1) {
                continue;
            }

            // Nodes with in- and out-degree 1 whose successor's left is the node itself can be
            // reduced in series at once; the set keeps a node from being queued twice.
            if (source == left[orderOf(orders, target)]) {
                if (containsSet.add(source)) {
                    pendingNodes.push(source);
                }
            } else if (right[sourceIdx] == target) {
                int idx = orderOf(orders, right[sourceIdx]) - orderOf(orders, left[sourceIdx]);

                YList list = sortableSubgraphList[idx];
                if (list == null) {
                    list = new YList();
                    sortableSubgraphList[idx] = list;
                }
                list.push(source);
            }
        }

        // try to decompose the graph
        int componentCount = nodeCount;
        int idx = 0;
        boolean endReached = false;
        // The loop runs one extra pass after the pending list empties, so the sortable buckets are
        // still searched before it stops.
        while (!endReached) {
            endReached = pendingNodes.isEmpty();

            // firstly, consume all pending nodes
            Node current = null;
            if (!pendingNodes.isEmpty()) {
                current = (Node) pendingNodes.pop();
            }

            // the search in the sortable subgraph list continues at the last index
            if (current == null) {
                endReached = (idx >= sortableSubgraphList.length);
            }

            // secondly, try all sortable subgraphs beginning with shortest ones
            // and fulfilling overlap constraint
            while (current == null && idx < sortableSubgraphList.length) {
                if (sortableSubgraphList[idx] != null) {
                    while (!sortableSubgraphList[idx].isEmpty()) {
                        current = (Node) sortableSubgraphList[idx].pop();

                        // A queued node may already have been removed from the graph; a bucket
                        // entry is used only while its current span length still equals the bucket
                        // index, so stale entries are dropped.
                        if (current.getGraph() != null) {
                            int currentIdx = orderOf(orders, current);
                            if (orderOf(orders, right[currentIdx])
                                    - orderOf(orders, left[currentIdx]) == idx) {
                                break;
                            }
                        }

                        current = null;
                    }
                    if (current != null) {
                        break;
                    }
                }

                idx++;
                endReached = (idx >= sortableSubgraphList.length);
            }

            // now, if we found a node, try to decompose it
            if (current != null) {
                boolean parallel = false;
                boolean overlap;

                int currentIdx = orderOf(orders, current);
                Node leftNode = left[currentIdx];
                Node rightNode = right[currentIdx];
                int leftOrder = orderOf(orders, leftNode);
                int rightOrder = orderOf(orders, rightNode);

                // Overlap means current's left/right span shares an endpoint with a neighbouring
                // span, which marks a parallel merge instead of a series merge.
                overlap = ((leftNode == left[rightOrder]) || (rightNode == right[leftOrder]));

                // Series case: current is the left of its right node, so the right node's left is
                // moved past current to leftNode, removing current from the chain.
                if (!overlap && current == left[rightOrder]) {
                    parallel = false;
                    left[rightOrder] = leftNode;
                    // decrease component count
                    componentCount--;

                    if (createDecompositionGraph) {
                        addReplacementNodes(decompositionGraph, current, leftNode, rightNode,
                                parallel, decompositionNodes);
                    }
                } else if (!overlap && current != left[rightOrder]) {
                    // Neither end of current's segment is shared, and current is not the left of
                    // its right node, so it is contracted into leftNode's segment only if leftNode
                    // is still the left of its own right node; otherwise the pair cannot be merged
                    // and the graph is rejected.
                    if (leftNode == left[orderOf(orders, right[leftOrder])]) {
                        parallel = false;
                        right[leftOrder] = rightNode;
                        // decrease component count
                        componentCount--;

                        if (createDecompositionGraph) {
                            addReplacementNodes(decompositionGraph, current, leftNode, rightNode,
                                    parallel, decompositionNodes);
                        }
                    } else {
                        if (createDecompositionGraph) {
                            decompositionGraph.clear();
                        }

                        return false;
                    }
                } else if (overlap && current != left[rightOrder]) {
                    parallel = true;
                    outDegrees[leftOrder]--;
                    outDegrees[rightOrder]--;
                    // decrease component count
                    componentCount--;

                    if (createDecompositionGraph) {
                        addReplacementNodes(decompositionGraph, current, leftNode, rightNode,
                                parallel, decompositionNodes);
                    }
                } else if (overlap && current == left[rightOrder]) {
                    if (createDecompositionGraph) {
                        decompositionGraph.clear();
                    }

                    return false;
                }

                // node was processed -> update right node (if still necessary)
                if (right[leftOrder] == current) {
                    right[leftOrder] = rightNode;
                }

                // A counter that has dropped to 2 marks a node that may now be reducible itself,
                // so it is queued again, either as pending or by its span length.
                if (outDegrees[leftOrder] == 2) {
                    // update pending list
                    if (left[leftOrder] != null && right[leftOrder] != null) {
                        if (leftNode == left[orderOf(orders, right[leftOrder])]) {
                            // if set contains the leftnode, then no action is made
                            if (containsSet.add(leftNode)) {
                                pendingNodes.push(leftNode);
                            }
                        } else {
                            // The span length (right order minus left order) is the bucket index,
                            // so shorter spans are tried first; it stays below nodeCount because
                            // orders are in 0..nodeCount-1.
                            int subgraphIdx = orderOf(orders, right[leftOrder]) - orderOf(orders, left[leftOrder]);
                            YList list = sortableSubgraphList[subgraphIdx];
                            if (list == null) {
                                list = new YList();
                                sortableSubgraphList[subgraphIdx] = list;
                            }
                            list.push(leftNode);
                        }
                    }
                }

                if (outDegrees[rightOrder] == 2) {
                    // update pending list
                    if (left[rightOrder] != null && right[rightOrder] != null) {
                        if (rightNode == left[orderOf(orders, right[rightOrder])]) {
                            // if set contains the rightnode, then no action is made
                            if (containsSet.add(rightNode)) {
                                pendingNodes.push(rightNode);
                            }
                        } else {
                            int subgraphIdx = orderOf(orders, right[rightOrder]) - orderOf(orders, left[rightOrder]);
                            YList list = sortableSubgraphList[subgraphIdx];
                            if (list == null) {
                                list = new YList();
                                sortableSubgraphList[subgraphIdx] = list;
                            }
                            list.push(rightNode);
                        }
                    }
                }
            }
        }

        // The loop ends once no pending node and no bucket entry is left; only a graph reduced to
        // source and sink with a direct left link passes.
        return isBaseCase(componentCount, base, left);
    }

    // assigns to each node its left node (the first visiting predecessor) and to each
    // predecessor its right node, stores the node degrees and returns false if the
    // right nodes are inconsistent
    private static boolean checkChain(final Node source, final Node[] left, final Node[] right,
            final int[] outDegrees, final INodeMap orders) {
        // since source is the only node with inDegree 0 traverse the graph
        // starting from this node
        @SuppressWarnings("unchecked")
        YList pendingNodes = new YList();
        pendingNodes.add(source);

        while (!pendingNodes.isEmpty()) {
            final Node currentNode = (Node) pendingNodes.pop();
            int curIdx = orderOf(orders, currentNode);

            // The total degree (in plus out) is stored as outDegrees and then decremented by
            // parallel merges.
            outDegrees[curIdx] = currentNode.degree();
            // Out-edges are sorted by target order so that successors are visited in topological
            // order and the first unvisited successor becomes the right node.
            currentNode.sortOutEdges(new TargetOrderComparator(orders));
            // This loop body runs at most once and breaks at the end.
            for (Node next = currentNode; ;) {
                for (INodeCursor nc = next.getSuccessorCursor(); nc.ok(); nc.next()) {
                    Node successor = nc.node();
                    int sucIdx = orderOf(orders, successor);

                    outDegrees[sucIdx] = successor.degree();

                    // left[] = currentNode indicates that this node
                    // has already been visited

                    next = left[sucIdx];
                    if (next == null) {
                        left[sucIdx] = currentNode;
                        /* add all nodes that are not visited yet to pendingNodes */
                        pendingNodes.add(successor);

                        if (right[curIdx] == null) {
                            right[curIdx] = successor;
                        }

                        continue;
                    }

                    if (right[curIdx] == null) {
                        right[curIdx] = successor;

                        continue;
                    }

                    // A successor that was already visited may only replace the right node if
                    // currentNode is still the left of the current right node; any other case
                    // means the spans cross.
                    if (currentNode != left[orderOf(orders, right[curIdx])]) {
                        return false;
                    }
                    right[curIdx] = successor;

                }

                break;
            }
        }

        return true;
    }

    private static int orderOf(final INodeMap orders, final Node node) {
        return orders.getInt(node);
    }

    /**
     * Determines the single source node of the given graph.
     */
    public static final Node findSingleSource(final Graph g) {
        Node source = null;

        // determine single source node
        for (INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
            Node node = nc.node();

            // A second node with in-degree 0 resets the result to null and ends the search, so
            // only a graph with exactly one source yields a node.
            if (node.inDegree() == 0) {
                if (source != null) {
                    source = null;

                    break;
                } else {
                    source = node;
                }
            }
        }

        return source;
    }

    /**
     * Checks whether the given graph is either a base case of the graph decomposition or not.
     * The base case is fulfilled, if the source (base) node of the graph is also the
     * left node of the last node in topological order and only two components remain.
     */
    private static boolean isBaseCase(int componentCount, Node base, Node[] left) {
        // base case of the decomposition
        if (componentCount == 2) {
            // The last array slot belongs to the topologically last node, that is, the sink.
            Node target = left[left.length - 1];

            if (target.equals(base)) {
                return true;
            }
        }

        // the supporting graph is not a base case
        return false;
    }

    /**
     * Adds all newly created nodes of the decomposition to the tree.
     */
    private static void addReplacementNodes(final Graph tree, final Node current,
            final Node leftNode, final Node rightNode, boolean parallel, final Map decompositionNodes) {
        // LEFT
        IDataMap idm = (IDataMap) tree.getDataProvider(decompositionNodesKey);
        Node leftTerminal = null;
        // The key with leftNode and rightNode is looked up before curTerminal overwrites it, so an
        // earlier node for the same span becomes the left terminal.
        NodePairKey pk = new NodePairKey(leftNode, rightNode);
        if (decompositionNodes.containsKey(pk)) {
            leftTerminal = (Node) decompositionNodes.get(pk);
        } else if (leftNode.getEdgeTo(rightNode) != null) {
            leftTerminal = tree.createNode();
            idm.set(leftTerminal, new DecompositionNode((byte) 0, leftNode, rightNode));
        }

        // CUR
        Node curTerminal = tree.createNode();
        idm.set(curTerminal, new DecompositionNode((byte) 1, leftNode, rightNode));

        // From now on the span maps to the newest series node, so later merges over the same
        // endpoints link to it.
        decompositionNodes.put(pk, curTerminal);

        // CHILD BETWEEN LEFT NODE AND CURRENT
        Node newLeftNode, newRightNode;

        pk = new NodePairKey(leftNode, current);
        if (!decompositionNodes.containsKey(pk)) {
            newLeftNode = tree.createNode();
            idm.set(newLeftNode, new DecompositionNode((byte) 0, leftNode, current));
        } else {
            newLeftNode = (Node) decompositionNodes.get(pk);
        }

        // CHILD BETWEEN CURRENT AND RIGHT NODE
        pk = new NodePairKey(current, rightNode);
        if (!decompositionNodes.containsKey(pk)) {
            newRightNode = tree.createNode();
            idm.set(newRightNode, new DecompositionNode((byte) 0, current, rightNode));
        } else {
            newRightNode = (Node) decompositionNodes.get(pk);
        }

        tree.createEdge(curTerminal, newLeftNode);
        tree.createEdge(curTerminal, newRightNode);

        // For a parallel merge the two branches are joined under a type-2 node unless the span
        // already maps to one, in which case the existing join is attached under leftTerminal and
        // the span is remapped to leftTerminal.
        if (parallel) {
            NodePairKey parentKey = new NodePairKey(leftNode, rightNode);
            if (!decompositionNodes.containsKey(parentKey)
                    || ((DecompositionNode) idm.get(leftTerminal)).getType() != 2) {
                Node joinNode = tree.createNode();
                idm.set(joinNode, new DecompositionNode((byte) 2, leftNode, rightNode));

                decompositionNodes.put(parentKey, joinNode);
                tree.createEdge(joinNode, curTerminal);
                tree.createEdge(joinNode, leftTerminal);
            } else {
                curTerminal = (Node) decompositionNodes.get(parentKey);
                decompositionNodes.put(parentKey, leftTerminal);
                tree.createEdge(leftTerminal, curTerminal);
            }
        }
    }

    // compares edges by the order of their target nodes
    private static final class TargetOrderComparator implements Comparator<Object> {
        private final INodeMap nodeMap;

        public TargetOrderComparator(final INodeMap nodeMap) {
            this.nodeMap = nodeMap;
        }

        @Override
        public final int compare(Object arg0, Object arg1) {
            Edge e0 = (Edge) arg0;
            Edge e1 = (Edge) arg1;
            Node s0 = e0.target();
            Node s1 = e1.target();
            return Comparators.compare(nodeMap.getInt(s0), nodeMap.getInt(s1));
        }
    }

    /**
     * Map key for an ordered node pair; (a,b) and (b,a) are different keys.
     */
    private static class NodePairKey {
        private final Node left, right;

        public NodePairKey(Node l, Node r) {
            this.left = l;
            this.right = r;
        }

        @Override
        public boolean equals(Object o) {
            if( this == o) return true;

            if (o == null || (getClass() != o.getClass())) return false;

            NodePairKey that = (NodePairKey) o;

            if( left != null ? !left.equals(that.left) : that.left != null) return false;
            if( right != null ? !right.equals(that.right) : that.right != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result;
            result = ((left != null) ? left.hashCode() : 0);
            result = 31 * result + ((right != null) ? right.hashCode() : 0);
            return result;
        }
    }
}
