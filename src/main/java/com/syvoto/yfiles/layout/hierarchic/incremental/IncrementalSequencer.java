package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataAcceptor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.IntObjectPQ;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class updates the node order of the layers for a given set of nodes and edges that should be
 * inserted incrementally into the layout.
 */
class IncrementalSequencer {

  /**
   * A comparator that compares two edges based on a path computation through the current model. It
   * favors edges whose opposite node lies in a layer above the anchor node. Among edges on the same
   * side the paths of the edges are compared position by position.
   */
  public static final class DijkstraRunComparator implements Comparator {

    // a cache for already computed paths per edge.
    private final Map edgePaths;

    // the node for which this comparator was instantiated.
    private final Node anchorNode;

    // the sequencer that gives us access to model data
    private final IncrementalSequencer sequencer;

    // the map storing the found queue items by opposite node.
    private final Map nodeItems;

    // the layer index of the anchor node.
    private final int threshold;

    /**
     * Instantiates a <tt>DijkstraRunComparator</tt> that uses a queue run from the node <tt>
     * originatingNode</tt>.
     * 
     * @param theSequencer the sequencer that gives us access to model data
     * @param originatingNode The node from which the Dijkstra run has been performed.
     * @param nodeLayer the layer of the originating node.
     * @param items a map from <tt>Node</tt>s to <tt>QueueItem</tt>, may not be <code>null</code>.
     */
    public DijkstraRunComparator(IncrementalSequencer theSequencer, Node originatingNode,
        int nodeLayer, Map items) {
      this.sequencer = theSequencer;
      this.edgePaths = new HashMap();

      this.nodeItems = items;
      this.threshold = nodeLayer;
      this.anchorNode = originatingNode;
    }

    /**
     * Compares both given edges by the side of their opposite nodes and by their paths.
     */
    public final int compare(Object arg1, Object arg2) {
      Edge firstEdge = (Edge) arg1;
      Edge secondEdge = (Edge) arg2;

      Node opTarget1 = firstEdge.opposite(anchorNode);
      Node opTarget2 = secondEdge.opposite(anchorNode);

      QueueItem op1 = (QueueItem) nodeItems.get(opTarget1);
      QueueItem op2 = (QueueItem) nodeItems.get(opTarget2);

      // edges without a path come last
      if (op1 == null) {
        return (op2 == null) ? 0 : 1;
      } else if (op2 == null) {
        return -1;
      }
      // store whether the opposite nodes lie above the anchor node
      boolean layerEdge1 = op1.layer < threshold;
      boolean layerEdge2 = op2.layer < threshold;

      // if only one of them lies above, it comes first
      if (layerEdge1 != layerEdge2) {
        return layerEdge1 ? -1 : 1;
      }

      // get the positions of the first edge from the
      // cache, or compute them anew
      int[] positions1 = (int[]) edgePaths.get(firstEdge);
      if (positions1 == null) {
        positions1 = computePositions(firstEdge);
        edgePaths.put(firstEdge, positions1);
      }

      // get the positions of the second edge from the
      // cache, or compute them anew
      int[] positions2 = (int[]) edgePaths.get(secondEdge);
      if (positions2 == null) {
        positions2 = computePositions(secondEdge);
        edgePaths.put(secondEdge, positions2);
      }

      // skip the common part of both paths
      int i = 0;
      while ((i < positions1.length) && (i < positions2.length)
          && (positions1[i] == positions2[i])) {
        i++;
      }

      if (i < positions1.length) {
        if (i < positions2.length) {
          // the first differing position decides
          return Comparators.compare(positions2[i], positions1[i]);
        } else {
          // otherwise the second is more eligible
          return 1;
        }
      } else {
        if (i < positions2.length) {
          return -1;
        } else {
          // the paths equal each other
          return 0;
        }
      }
    }

    /**
     * Computes the sequencer positions of all passing layers of the dijkstra run for the given
     * edge.
     * 
     * @param e the edge for which the positions should be computed.
     */
    private final int[] computePositions(Edge e) {
      Node otherNode = e.opposite(anchorNode);

      // One slot per layer between the ends, filled from the back by walking prev; the start item
      // (prev null) is left out.
      int[] result =
          new int[Math.abs(sequencer.layoutData.getNodeData(anchorNode).getLayer() -
              sequencer.layoutData.getNodeData(otherNode).getLayer())];
      QueueItem otherItem = (QueueItem) nodeItems.get(e.opposite(anchorNode));
      int i = result.length - 1;
      while (otherItem.prev != null) {
        result[i] = otherItem.position;
        otherItem = otherItem.prev;
        --i;
      }
      return result;
    }

  }

  /**
   * An adapter that implements <tt>IDataProvider</tt> and <tt>IDataAcceptor</tt>. It mainly
   * stores/retrieves the queue cell.
   */
  public static final class Adapter implements IDataAcceptor, IDataProvider {

    /**
     * The priority queue keeps its own handle in each item through this adapter, so an item can be
     * in only one queue at a time.
     */
    public final Object get(Object dp) {
      return ((QueueItem) dp).queueCell;
    }

    public final boolean getBool(Object dp) {
      return false;
    }

    public final double getDouble(Object dp) {
      return 0;
    }

    public final int getInt(Object dp) {
      return 0;
    }

    public final void set(Object da, Object value) {
      ((QueueItem) da).queueCell = value;
    }

    public final void setBool(Object da, boolean value) {
    }

    public final void setDouble(Object da, double value) {
    }

    public final void setInt(Object da, int value) {
    }
  }

  /**
   * A data container that contains the hint type.
   */
  public static final class NodeHint {

    // hint types

    /** hint type that requests the inserter to use a fixed layer index */
    public static final int ASSIGN_LAYER_TYPE = 1;

    /** hint type that requests the inserter to use a fixed layer position */
    public static final int ASSIGN_POSITION_TYPE = 2;

    // the type is one of the above
    public int type;

  }

  // maps each node to its cell in the layer node list
  private INodeMap nodeMap;

  // snapshots of the node order of each layer
  private NodeList[] layerNodeLists;

  private LayoutGraph graph;

  private int layerCount;

  private IntObjectPQ queue;

  // the run index for the current search, items of older runs are reset on access.
  private int runIndex;

  // this instance's layers.
  private ILayers layers;

  // the layout data for the graph being modified.
  private ILayoutDataProvider layoutData;

  // the position of each node within its layer
  private Maps.HighPerformanceIntMap positionMap;

  // the provider that is queried for each routed edge
  private IDataProvider edgeInfo;

  // the queue items per layer (the items of layer i are located at queueItems[i])
  private QueueItem[][] queueItems;

  // the insert handler for the current instance
  private IItemFactory itemFactory;

  // indicates whether port constraints should be considered.
  private boolean usePortConstraints;

  public IncrementalSequencer() {
  }

  /**
   * Updates the model by incrementally inserting the given list of nodes and edges. This method
   * expects to be able to replace the node order in all layers.
   * 
   * @param theGraph the graph that will be modified.
   * @param theLayers the layer model of the graph that may be modified.
   * @param theLayoutData the associated layout data for the graph being modified.
   * @param handler the handler that specifies how new edges should be inserted.
   * @param sequence the nodes and edges to insert.
   * @param ecInfo the provider that is queried for each routed edge.
   */
  public void insertIncrementally(LayoutGraph theGraph, ILayers theLayers,
      ILayoutDataProvider theLayoutData, IItemFactory handler, List sequence, IDataProvider ecInfo) {

    // no need to do anything, if there is nothing to be
    // inserted.
    if (sequence == null || sequence.size() < 1) {
      return;
    }

    if (theGraph == null) {
      throw new NullPointerException();
    }
    this.layers = theLayers;
    this.edgeInfo = ecInfo;

    this.itemFactory = handler;

    this.graph = theGraph;
    this.layerCount = theLayers.size();
    this.layoutData = theLayoutData;
    this.usePortConstraints = true;
    this.nodeMap = theGraph.createNodeMap();
    INodeMap posMap = theGraph.createNodeMap();
    this.positionMap = new Maps.HighPerformanceIntMap(posMap, posMap, 0);
    try {
      Adapter adapter = new Adapter();
      // One slot for each node plus one extra per layer bounds the number of items queued at once.
      this.queue = new IntObjectPQ(theGraph.nodeCount() + layerCount, adapter, adapter);
      this.runIndex = 1;

      initializeLayers();

      // maps each node to be inserted to the list of its edges
      // that have been collected from the sequence
      Map unplacedNodes = new HashMap();

      // count the edges
      int edgeCount = 0;
      // and the nodes
      int nodeCount = 0;

      // we start at the back of the sequence
      for (int i = sequence.size() - 1; i >= 0; i--) {
        Object element = sequence.get(i);
        if (element instanceof Node) {
          // Nodes are only registered here, and their edge lists are created when the first edge
          // arrives, which is why get() may return null later.
          unplacedNodes.put(element, null);
          ++nodeCount;
        } else if (element instanceof Edge) {
          ++edgeCount;
        }
      }

      // edges between already placed nodes, they will be routed later
      List edges = new ArrayList(edgeCount);
      List nodes = new ArrayList(nodeCount);

      // again we start at the back of the sequence
      for (int i = sequence.size() - 1; i >= 0; i--) {
        Object element = sequence.get(i);
        boolean isNode = element instanceof Node;
        if (isNode) {
          // handle node
          Node node = (Node) element;
          if (unplacedNodes.containsKey(element)) {
            nodes.add(element);
          } else {
            // This branch needs a node missing from the map, which cannot happen after the first
            // pass; the fixed layer 1 is never used.
            placeNode(node, Collections.EMPTY_LIST, 1);
          }
        } else if (element instanceof Edge) {
          // handle edge: attach it to its first end point that still has to be placed
          Edge edge = (Edge) element;
          // An edge belongs to its source when both ends are new, so that node is placed once the
          // other end is already placed.
          if (unplacedNodes.containsKey(edge.source())) {
            List y = (List) unplacedNodes.get(edge.source());
            if (y == null) {
              y = new ArrayList();
              unplacedNodes.put(edge.source(), y);
            }
            y.add(edge);
          } else if (unplacedNodes.containsKey(edge.target())) {
            List y = (List) unplacedNodes.get(edge.target());
            if (y == null) {
              y = new ArrayList();
              unplacedNodes.put(edge.target(), y);
            }
            y.add(edge);
          } else {
            // handled later
            edges.add(edge);
          }
        } else {
          throw new IllegalArgumentException("Don't know how to insert " + element
              + " incrementally!");
        }
      }

      // now we place all nodes based on the collected edge information.
      for (int i = 0; i < nodes.size(); i++) {
        Node fixedNode = (Node) nodes.get(i);
        // Nodes are placed in reverse sequence order, and each one may connect to nodes placed
        // before it through the edges collected above.
        placeNodeInRange(fixedNode, (List) unplacedNodes.get(fixedNode), 0, this.layerCount - 1);
      }

      for (int i = 0; i < edges.size(); i++) {
        Edge edge = (Edge) edges.get(i);
        routeEdge(edge);
      }

      // The snapshot lists are handed back to the layers only at the end, so a failure partway
      // leaves the layers' original order in place.
      for (int i = 0; i < theLayers.size(); i++) {
        theLayers.getLayer(i).setNodeOrder(layerNodeLists[i]);
      }

    } finally {
      // dispose the maps we created
      theGraph.disposeNodeMap(nodeMap);
      theGraph.disposeNodeMap(posMap);

      this.positionMap = null;
      this.layerNodeLists = null;
      this.queue = null;
      this.edgeInfo = null;
      this.layoutData = null;
      this.graph = null;
      this.layers = null;
      this.itemFactory = null;
      this.positionMap = null;
      this.nodeMap = null;
      this.queueItems = null;
    }
  }

  /**
   * Takes snapshots of the node order of all layers, assigns the node positions, allocates the
   * queue item arrays and stores the accumulated same layer edge counts at the positions of each
   * layer.
   */
  private final void initializeLayers() {
    // we take snapshots of all layer lists
    // in order to keep track of the current node order within the layers
    // these lists will also be returned to the layers.
    layerNodeLists = new NodeList[layers.size()];
    queueItems = new QueueItem[layerCount][];

    for (int i = 0; i < layerNodeLists.length; i++) {
      layerNodeLists[i] = new NodeList(layers.getLayer(i).getList().nodes());

      int rank = 0;
      for (ListCell cell = layerNodeLists[i].firstCell(); cell != null; cell = cell.succ(), rank++) {
        Node item = (Node) cell.getInfo();
        positionMap.setInt(item, rank);
        nodeMap.set(item, cell);
      }
    }

    for (int i = 0; i < layerNodeLists.length; i++) {
      // Room for twice the number of positions, so position items 0 to size and the node items
      // behind them usually fit without growing.
      queueItems[i] = new QueueItem[(layerNodeLists[i].size() + 1) * 2];
    }

    // iterate all layers
    for (int i = 0; i < layers.size(); i++) {
      // accumulated count of upper same layer edges, ending to the right count up, to the left down
      int leftCounter = 0;

      // accumulated count of lower same layer edges, ending to the right count up, to the left down
      int rightCounter = 0;

      NodeList layer = layerNodeLists[i];

      // iterate over the nodes of the current layer, the position after a node is its rank
      int rank = 1;
      for (ListCell nodeCell = layer.firstCell(); nodeCell != null; nodeCell = nodeCell
          .succ(), rank++) {
        Node node = (Node) nodeCell.getInfo();

        // we have to check each same layer edge connected to the node
        for (ListCell edgeCell = layoutData.getNodeData(node).getFirstSameLayerEdgeCell(); edgeCell != null; edgeCell = edgeCell
            .succ()) {
          Edge edge = (Edge) edgeCell.getInfo();
          // get the other node rank in the layer
          int otherRank = positionMap.getInt(edge.opposite(node));

          // Counters run from left to right: an edge adds one at the node with the lower rank and
          // removes it at the other end, so the stored value is the number of edges spanning the
          // gap after the node.
          if (layoutData.getEdgeData(edge).isUpperSameLayerEdge()) {
            if (otherRank >= rank) {
              ++leftCounter;
            } else {
              --leftCounter;
            }
          } else {
            if (otherRank >= rank) {
              ++rightCounter;
            } else {
              --rightCounter;
            }
          }
        }

        // store the counts at the position after the node
        if (leftCounter > 0 || rightCounter > 0) {
          QueueItem item = itemAt(i, rank);
          item.upperSLECount = leftCounter;
          item.lowerSLECount = rightCounter;
        }
      }
    }
  }

  /**
   * Increments the same layer edge counters of all positions that are spanned by the given same
   * layer edge.
   */
  private final void countSameLayerEdges(int layer, Edge edge) {
    // position of the edge endpoints
    int fromCell = positionMap.getInt(edge.source());
    int toCell = positionMap.getInt(edge.target());
    // lower and upper bound of the spanned positions
    int start, end;

    if (fromCell < toCell) {
      // The spanned gaps are those after the left end up to and including the right end's rank;
      // for ends at 2 and 5 these are gaps 3, 4 and 5.
      start = fromCell + 1;
      end = toCell;
    } else {
      start = toCell + 1;
      end = fromCell;
    }
    if (layoutData.getEdgeData(edge).isUpperSameLayerEdge()) {
      for (int i = start; i <= end; i++) {
        itemAt(layer, i).upperSLECount++;
      }
    } else {
      for (int i = start; i <= end; i++) {
        itemAt(layer, i).lowerSLECount++;
      }
    }
  }

  /**
   * Relaxes all positions of the item's layer, to the left and to the right of the item.
   */
  private final void relaxPositions(QueueItem item) {
    int layer = item.layer;
    int max = layerNodeLists[layer].size();

    int lo, hi;
    // Both branches give the same range, so a node item and a position item relax from the same
    // neighbouring gaps.
    if (item.onNode == null) {
      lo = item.position;
      hi = item.position + 1;
    } else {
      lo = item.position;
      hi = item.position + 1;
    }
    int inSum, outSum, i;
    // update costs to the left
    inSum = 0;
    outSum = 0;
    ListCell cell = layerNodeLists[layer].firstCell();
    for (i = 0; i < lo; i++) {
      cell = cell.succ();
    }
    // Walking left, the degrees of the passed nodes add up; the cheaper of the in and out sums is
    // charged, as if the node's edges had to be moved over them.
    for (i = lo; i >= 0; i--) {
      QueueItem pos = itemAt(layer, i);
      Node node = (Node) cell.getInfo();
      if (node != item.onNode) {
        inSum += node.inDegree();
        outSum += node.outDegree();
      }
      // compute the minimum of in and out cost
      int costs = Math.min(inSum, outSum);
      updateCost(item, pos, item.costs + costs);
      cell = cell.pred();
    }
    // update costs to the right
    inSum = 0;
    outSum = 0;
    cell = layerNodeLists[item.layer].firstCell();
    for (i = 0; i < hi - 1; i++) {
      cell = cell.succ();
    }
    for (i = hi; i <= max; i++) {
      QueueItem pos = itemAt(layer, i);
      Node node = (Node) cell.getInfo();
      if (node != item.onNode) {
        inSum += node.inDegree();
        outSum += node.outDegree();
      }
      // compute the minimum of in and out cost
      int nodeCost = Math.min(inSum, outSum);
      updateCost(item, pos, item.costs + nodeCost);
      cell = cell.succ();
    }
  }

  /**
   * Places the given node at the best position of the given layer with respect to the paths to its
   * predecessors.
   */
  private final void placeNode(Node fixedNode, List predecessors, int layer) {
    int bestChoice = 0;

    // When the predecessors outnumber the positions, it is cheaper to run one search per position
    // toward all predecessors than one search per predecessor toward all positions.
    if (layerNodeLists[layer].size() + 1 < predecessors.size()) {
      // fewer positions than predecessors: run one search from each position
      int bestScoreItem = Integer.MAX_VALUE;
      bestChoice = -1;
      // We iterate the layer from left to right
      for (int rank = 0; rank < layerNodeLists[layer].size() + 1; rank++) {
        // Each position gets a fresh run, so the target items from obtainItem and the costs of the
        // previous search are discarded.
        runIndex++;

        List pathLengths = new ArrayList(predecessors.size());
        // obtain a target item for every predecessor node
        for (Iterator iter = predecessors.iterator(); iter.hasNext();) {
          Edge edge = (Edge) iter.next();
          QueueItem qi = obtainItem(edge, edge.opposite(fixedNode));
          pathLengths.add(qi);
        }
        // Dijkstra's for our current position
        QueueItem item = itemAt(layer, rank);
        enqueue(item, 0);
        findRoute(predecessors.size());
        // compute the accumulated length of the paths
        // to all connected nodes
        int pathLength = 0;
        for (Iterator it = pathLengths.iterator(); it.hasNext();) {
          QueueItem queueItem = (QueueItem) it.next();
          pathLength += queueItem.costs;
        }
        // remember the result, but prefer the left
        // if it has the same score
        if (pathLength < bestScoreItem) {
          bestScoreItem = pathLength;
          bestChoice = rank;
        }
      }

      insertNodeAt(fixedNode, layer, bestChoice, predecessors);
      return;
    }

    // A fresh run id makes itemAt reset the items before the target modes are set.
    runIndex++;

    // all positions of the layer are targets of the searches
    for (int k = 0; k < layerNodeLists[layer].size() + 1; k++) {
      QueueItem item = itemAt(layer, k);
      // Position items become targets that are not expanded further, so the search ends in this
      // layer.
      item.mode = QueueItem.FINAL | QueueItem.STOP;
      // the score accumulates the path costs of all searches
      item.score = 0;
    }
    for (Iterator iter = predecessors.iterator(); iter.hasNext();) {
      Edge edge = (Edge) iter.next();
      QueueItem path = newItem(edge, edge.opposite(fixedNode));
      // the mode specifies whether the layer is above or below the predecessor
      if (layer < path.layer) {
        // the predecessor is below
        path.mode = QueueItem.UPWARD;
      } else {
        // the predecessor is above
        path.mode = QueueItem.DOWNWARD;
      }
      enqueue(path, 0);
      // compute the minimum path costs to all positions
      findRoute(layerNodeLists[layer].size() + 1);
      // add them to the accumulated scores
      for (int k = 0; k < layerNodeLists[layer].size() + 1; k++) {
        QueueItem item = itemAt(layer, k);
        item.score += item.costs;
      }
      // allow the next run to reinit its array
      runIndex++;
      for (int k = 0; k < layerNodeLists[layer].size() + 1; k++) {
        itemAt(layer, k).mode = QueueItem.FINAL | QueueItem.STOP;
      }
    }

    // find the position with the minimum score, preferring the left
    int bestScore = itemAt(layer, bestChoice).score;
    for (int rank = 1; rank < layerNodeLists[layer].size() + 1; rank++) {
      QueueItem item = itemAt(layer, rank);
      if (item.score < bestScore) {
        bestScore = item.score;
        bestChoice = rank;
      }
    }
    insertNodeAt(fixedNode, layer, bestChoice, predecessors);
  }

  /**
   * Places the given node at the best position within the layers from <code>min</code> to
   * <code>max</code>. For each predecessor a search is run to all positions of these layers, the
   * path costs are combined with distance costs per layer and the position with the lowest score
   * wins.
   * 
   * @param fixedNode the node to insert.
   * @param predecessors the edges that connect the node to already placed nodes.
   * @param min the lowest layer index.
   * @param max the highest layer index.
   */
  private final void placeNodeInRange(Node fixedNode, List predecessors, int min, int max) {
    // A node with no connecting edges is appended at the end of layer min.
    if (predecessors == null
        || predecessors.size() < 1) {
      // nothing to connect to: append the node to the first layer of the range
      graph.unhide(fixedNode);
      insertNode(fixedNode, min, layerNodeLists[min].size() + 1);
      return;
    }

    if (min == max) {
      placeNode(fixedNode, predecessors, min);
      return;
    } else if (min > max) {
      placeNodeInRange(fixedNode, predecessors, max, min);
      return;
    }

    int maxLength = 0;
    int positionCount = 0;
    for (int i = min; i <= max; i++) {
      maxLength = Math.max(maxLength, layerNodeLists[i].size() + 1);
      positionCount += layerNodeLists[i].size() + 1;
      for (int k = 0; k < layerNodeLists[i].size() + 1; k++) {
        itemAt(i, k).score = 0;
      }
    }

    // weights of the cost terms
    int distanceWeight = 1;
    int rangeSize = max - min + 1;
    int moveCost = 1;
    int edgeFactor = predecessors.size() + 1;
    int sameLayerCost = moveCost * edgeFactor * rangeSize;
    int layerChangeCost = sameLayerCost * edgeFactor * rangeSize;
    int pathCostFactor = rangeSize * edgeFactor * layerChangeCost;
    runIndex++;

    // additional costs per layer of the range
    int[] result = new int[max - min + 1];
    for (Iterator iter = predecessors.iterator(); iter.hasNext();) {
      Edge edge = (Edge) iter.next();
      Node opposite = edge.opposite(fixedNode);
      int nodeLayer2 = layoutData.getNodeData(opposite).getLayer();

      // opposite is the source, so the edge runs from the predecessor down to the new node, and
      // the node belongs below it.
      boolean edgeToLowerLayer2 = opposite == edge.source();
      // the layer next to the predecessor in the direction of the edge,
      // clamped to one layer beyond the range
      int preferredLayer;
      if (edgeToLowerLayer2) {
        preferredLayer = nodeLayer2 + 1;
      } else {
        preferredLayer = nodeLayer2 - 1;
      }
      // The preferred layer is clamped to one layer outside the range, so distances to it are
      // still measured from the nearest border.
      if (preferredLayer < min) {
        preferredLayer = min - 1;
      } else if (preferredLayer > max) {
        preferredLayer = max + 1;
      }

      for (int rank = min; rank <= max; rank++) {
        int distX2 = rank - preferredLayer;
        // Putting the node into the predecessor's own layer would turn the edge into a same layer
        // edge, which has its own penalty.
        if (rank == nodeLayer2) {
          result[rank - min] += sameLayerCost;
        } else if (distX2 < 0) {
          if (edgeToLowerLayer2) {
            // Lying above the preferred layer against the edge direction adds layerChangeCost
            // minus the (negative) distance; for example, a distX2 of -2 adds 2+layerChangeCost.
            result[rank - min] -= distX2 - layerChangeCost;
          } else {
            result[rank - min] -= distX2 * moveCost;
          }
        } else if (distX2 > 0) {
          if (edgeToLowerLayer2) {
            result[rank - min] += distX2 * moveCost;
          } else {
            result[rank - min] += distX2 + layerChangeCost;
          }
        }
      }
    }

    for (Iterator iter = predecessors.iterator(); iter.hasNext();) {
      Edge edge = (Edge) iter.next();
      Node opposite = edge.opposite(fixedNode);

      QueueItem newItem2 = newItem(edge, opposite);

      int theLayer2 = newItem2.layer;

      for (int rank = min; rank <= max; rank++) {
        int flag = 0;
        // the border layers of the range are not left again
        if (rank == min && theLayer2 >= min || rank == max && theLayer2 <= max) {
          flag = QueueItem.STOP;
        }
        // Each layer may only be expanded away from the predecessor's layer, so paths move outward
        // without doubling back; the predecessor's own layer is a stopping target.
        byte directionFlag = (byte) ((rank > theLayer2)
            ? QueueItem.FINAL | QueueItem.DOWNWARD
            : ((rank < theLayer2)
                ? QueueItem.FINAL | QueueItem.UPWARD
                : QueueItem.FINAL | QueueItem.STOP));

        for (int l = 0; l < layerNodeLists[rank].size() + 1; l++) {
          itemAt(rank, l).mode = (byte) (flag | directionFlag);
        }
      }
      if (theLayer2 < min) {
        // the predecessor is above the range
        newItem2.mode = QueueItem.DOWNWARD;
      } else if (theLayer2 > max) {
        // the predecessor is below the range
        newItem2.mode = QueueItem.UPWARD;
      } else {
        // A predecessor inside the range can spread up, down and sideways.
        newItem2.mode = QueueItem.ALL;
      }

      enqueue(newItem2, 0);
      findRoute(positionCount);

      // add the path costs and the distances within the predecessor's layer to the scores
      for (int rank = min; rank <= max; rank++) {
        for (int k = 0; k < layerNodeLists[rank].size() + 1; k++) {
          QueueItem cand = itemAt(rank, k);
          // An unreachable position is excluded for good; once a score is MAX_VALUE it stays
          // there, and no later cost is added that could overflow it.
          if (cand.costs == Integer.MAX_VALUE) {
            // unreachable
            cand.score = Integer.MAX_VALUE;
          } else if (cand.score < Integer.MAX_VALUE) {
            // Within the predecessor's own layer, each position pays its distance from the gap
            // next to the predecessor; the gaps at position and position+1 are free.
            if (cand.layer == theLayer2) {
              if (cand.position < newItem2.position) {
                cand.score += (newItem2.position - cand.position) * distanceWeight;
              } else if (cand.position > newItem2.position + 1) {
                cand.score += (cand.position - (newItem2.position + 1)) * distanceWeight;
              }
            }
            cand.score += cand.costs * pathCostFactor;
          }
        }
      }

      runIndex++;
    }

    int newScore = Integer.MAX_VALUE;
    int newRank = 0;
    int newLayer = 0;
    for (int i = min; i <= max; i++) {
      for (int k = 0; k < layerNodeLists[i].size() + 1; k++) {
        QueueItem cand = itemAt(i, k);
        // The per-layer result is added only now, so excluded positions stay at MAX_VALUE and can
        // never win.
        if (cand.score < Integer.MAX_VALUE) {
          cand.score += result[i - min];
          if (cand.score < newScore) {
            newScore = cand.score;
            newRank = k;
            newLayer = i;
          }
        }
      }
    }
    insertNodeAt(fixedNode, newLayer, newRank, predecessors);
  }

  /**
   * Inserts the node at the given layer and rank and routes its edges.
   */
  private final void insertNodeAt(Node fixedNode, int layer, int rank, List predecessors) {
    graph.unhide(fixedNode);
    layers.getLayer(layer).add(fixedNode);
    insertNode(fixedNode, layer, rank);

    // Items of predecessors in the node's own layer are left out of this map, so the comparator
    // puts those edges last and they get a null route.
    Map foundParents = new HashMap();
    runIndex++;

    QueueItem path = newItem(null, fixedNode);
    enqueue(path, 0);
    // The mode is set after enqueue; BOTH lets the search go up and down from the new node, and
    // updateCost then fixes each direction.
    path.mode = QueueItem.BOTH;

    int count = 0;
    for (Iterator iter2 = predecessors.iterator(); iter2.hasNext();) {
      Edge edge = (Edge) iter2.next();
      Node opposite = edge.opposite(fixedNode);
      int predLayer = layoutData.getNodeData(opposite).getLayer();
      if (predLayer == layer) {
        continue;
      }

      QueueItem qItem = obtainItem(edge, opposite);
      count++;
      foundParents.put(opposite, qItem);
    }
    if (count > 0) {
      // findRoute is called only for predecessors in other layers; with no target it would throw,
      // since a target count of 0 counts as reached only after a dequeue.
      findRoute(count);
    }

    // Sorting decides the order in which the routes are applied; each applyRoute inserts dummy
    // nodes and shifts positions, so the order matters.
    Comparators.sort(predecessors, new IncrementalSequencer.DijkstraRunComparator(this, fixedNode,
        layer, foundParents));

    for (Iterator iter2 = predecessors.iterator(); iter2.hasNext();) {
      Edge edge = (Edge) iter2.next();
      QueueItem qItem = (QueueItem) foundParents.get(edge.opposite(fixedNode));
      if (qItem != null) {
        YList result = backtrack(qItem);
        applyRoute(edge, result);
      } else {
        applyRoute(edge, null);
      }
    }
  }

  /**
   * Inserts the given edge. Edges that span more than one layer are routed through the layers
   * first.
   * 
   * @param edge The edge to be routed.
   */
  private final void routeEdge(Edge edge) {
    // edgeInfo is queried for every routed edge, and the return value is ignored here.
    edgeInfo.get(edge);
    if (graph.contains(edge.source()) && graph.contains(edge.target())) {
      Node edgeSource = edge.source();
      Node edgeTarget = edge.target();
      int layerOffset = layoutData.getNodeData(edgeTarget).getLayer()
          - layoutData.getNodeData(edgeSource).getLayer();
      // An offset of -1, 0 or 1 means adjacent or same layer ends, which the item factory inserts
      // without a route.
      if (layerOffset - 1 > 0) {
        // the edge spans more than one layer downwards,
        // route it by Dijkstra's through the layers
        applyRoute(edge, routeBetween(edge, edgeSource, edgeTarget));
      } else if (layerOffset - 1 == 0) {
        itemFactory.insertEdge(edge);
      } else if (layerOffset == 0) {
        itemFactory.insertEdge(edge);
      } else if (layerOffset + 1 == 0) {
        itemFactory.insertEdge(edge);
      } else if (layerOffset < 0) {
        // the edge spans more than one layer upwards
        applyRoute(edge, routeBetween(edge, edgeTarget, edgeSource));
      }
    }
  }

  /**
   * Inserts the given edge and places the resulting dummy nodes at the positions of the route.
   * 
   * @param edge the edge to be inserted
   * @param route the route information for this edge.
   */
  private final void applyRoute(Edge edge, YList route) {
    // The factory decides whether dummy nodes are created; a null result means there is nothing to
    // place, and the route is never read.
    EdgeList result = itemFactory.insertEdge(edge);

    if (result == null) {
      return;
    }
    // The edge list and the route are walked backwards together; the first edge is skipped, so
    // there is one route position for each dummy node, namely the source of every later edge.
    ListCell nodeCell = route.lastCell();
    for (ListCell edgeCell = result.lastCell(); edgeCell != result.firstCell(); edgeCell = edgeCell
        .pred(), nodeCell = nodeCell.pred()) {
      Edge outEdge = (Edge) edgeCell.getInfo();
      Node m = outEdge.source();
      QueueItem qItem = (QueueItem) nodeCell.getInfo();
      insertNode(m, qItem.layer, qItem.position);
    }
  }

  /**
   * This method calculates the route from the given node to any position of the given layer.
   * 
   * @param edge the edge to be routed.
   * @param node the node from which the route starts
   * @param nextLayer the layer where the route ends
   */
  private final YList routeToLayer(Edge edge, Node node, int nextLayer) {
    runIndex++;

    QueueItem startItem = newItem(edge, node);
    enqueue(startItem, 0);

    // all positions of the target layer are targets
    for (int i = 0; i < layerNodeLists[nextLayer].size() + 1; i++) {
      QueueItem qi = itemAt(nextLayer, i);
      qi.mode = QueueItem.FINAL | QueueItem.STOP;
    }
    byte targetLayer = ((startItem.layer < nextLayer)
        ? QueueItem.DOWNWARD
        : QueueItem.UPWARD);

    startItem.mode = targetLayer;

    QueueItem result = findRoute(1);

    return backtrack(result);
  }

  /**
   * This method calculates the route for a layer crossing edge.
   * 
   * @param edge the edge to be routed.
   * @param node the source node
   * @param tar the target node
   */
  private final YList routeBetween(Edge edge, Node node, Node tar) {
    runIndex++;

    QueueItem startItem = newItem(edge, node);
    // get Target item
    QueueItem theCurrentTargetItem = obtainItem(edge, tar);

    int currentTargetLayer = theCurrentTargetItem.layer;
    // block all positions of the target layer
    for (int i = 0; i < layerNodeLists[currentTargetLayer].size() + 1; i++) {
      QueueItem qi = itemAt(currentTargetLayer, i);
      qi.mode = QueueItem.STOP;
    }
    // now check if we have to travel up or down
    byte targetLayer = 0;
    if (currentTargetLayer < startItem.layer) {
      targetLayer = QueueItem.UPWARD;
    } else {
      targetLayer = QueueItem.DOWNWARD;
    }
    startItem.mode = targetLayer;
    enqueue(startItem, 0);

    findRoute(1);

    return backtrack(theCurrentTargetItem);
  }

  private final void clearNode(Node fixedNode) {
  }

  /**
   * Inserts the given node into a layer at a given index.
   */
  private final void insertNode(Node fixedNode, int layer, int rank) {
    NodeList layerList = layerNodeLists[layer];
    int position = layerList.size();

    // extend the queue item array if neccessary
    if (queueItems[layer].length < (layerList.size() + 2)) {
      growQueueArray(layer, (layerList.size() + 2));
    }
    // get a local variable for the queue array
    QueueItem[] items = queueItems[layer];

    // if we insert it to the very end we don't have to shift the nodes
    if (rank >= position) {
      ListCell newCell = layerList.addLast(fixedNode);
      nodeMap.set(fixedNode, newCell);
      positionMap.setInt(fixedNode, position);
      return;
    }
    // shift the nodes behind the new position
    ListCell cell = layerList.lastCell();
    // Walking from the last cell, each node behind the rank moves up by one. For example,
    // inserting at rank 1 into [a,b,c] moves c to 3 and b to 2.
    while (rank < position) {
      positionMap.setInt(cell.getInfo(), position);
      // move the same layer edge counts along
      if ((position > 0) && (items[position - 1] != null)) {
        QueueItem temp = items[position - 1];
        QueueItem newItem = itemAt(layer, position);
        newItem.upperSLECount = temp.upperSLECount;
        newItem.lowerSLECount = temp.lowerSLECount;
      }
      position--;
      cell = cell.pred();
    }
    // If no cell is left in front of the rank, the new node becomes the first in the layer.
    if (cell == null) {
      nodeMap.set(fixedNode, layerList.addFirst(fixedNode));
    } else {
      nodeMap.set(fixedNode, layerList.insertAfter(fixedNode, cell));
    }
    positionMap.setInt(fixedNode, rank);
  }

  /**
   * Returns a target item for the given node, reusing an item of its layer that is not in use by
   * the current run.
   */
  private final QueueItem obtainItem(Edge edge, Node target) {
    int theLayer = layoutData.getNodeData(target).getLayer();

    // items behind the insertion positions of the layer represent nodes;
    // skip those that are already used by the current run
    int index = layerNodeLists[theLayer].size() + 1;
    QueueItem[] items = queueItems[theLayer];
    // Items are reused only when their runIndex differs, so two predecessors in the same layer get
    // separate target items within one run.
    while (index < items.length && items[index] != null && items[index].runIndex == runIndex) {
      index++;
    }

    QueueItem rItem;
    if (index < items.length && items[index] != null) {
      rItem = items[index];
      rItem.resetVariables();
      rItem.onNode = target;
      rItem.runIndex = runIndex;
      rItem.layer = theLayer;
      rItem.position = positionMap.getInt(target);
      rItem.costs = Integer.MAX_VALUE;
      rItem.mode = QueueItem.FINAL | QueueItem.STOP;
      if (edge != null && usePortConstraints) {
        rItem.pc = edge.source() == target
            ? layoutData.getEdgeData(edge).getSpc()
            : layoutData.getEdgeData(edge).getTpc();
      }
      return rItem;
    }

    rItem = newItem(null, target);
    rItem.runIndex = runIndex;
    rItem.costs = Integer.MAX_VALUE;
    rItem.mode = QueueItem.FINAL | QueueItem.STOP;

    if (index >= items.length) {
      // The array grows to twice index+3, so the new slot at index is always inside it.
      growQueueArray(theLayer, index + 3);
    }
    queueItems[theLayer][index] = rItem;
    if (edge != null && usePortConstraints) {
      rItem.pc = edge.source() == target
          ? layoutData.getEdgeData(edge).getSpc()
          : layoutData.getEdgeData(edge).getTpc();
    }
    return rItem;
  }

  private final void growQueueArray(int layer, int length) {
    // Doubling keeps the number of copies low when a layer receives many insertions; copying the
    // old array first keeps the existing items and their counts.
    QueueItem[] newItemArray = new QueueItem[length * 2];
    System.arraycopy(queueItems[layer], 0, newItemArray, 0, queueItems[layer].length);
    queueItems[layer] = newItemArray;
  }

  /**
   * Collects the position items along the path that ends at the given item, ordered from the upper
   * to the lower layer.
   * 
   * @param item the end of the path.
   */
  private final YList backtrack(QueueItem item) {
    // paths that went downwards are collected in reverse order
    boolean addToFront = item.layer > item.prev.layer;
    YList theLinkedList = new YList();
    // Position items (onNode null) are part of the route, but the end node item is not added,
    // since it stands for a real node rather than a dummy position.
    if (item.onNode == null) {
      if (item.runIndex != runIndex) {
        throw new IllegalStateException();
      }
      if (addToFront) {
        theLinkedList.addFirst(item);
      } else {
        theLinkedList.addLast(item);
      }
    }
    QueueItem prev = item.prev;
    // The start item, the one with no predecessor, is never added to the list, so the list holds
    // only the intermediate positions of the path.
    while (prev != null && prev.prev != null) {
      if (prev.runIndex != runIndex) {
        throw new IllegalStateException();
      }
      if (prev.onNode != null) {
        throw new IllegalStateException();
      }
      if (addToFront) {
        theLinkedList.addFirst(prev);
      } else {
        theLinkedList.addLast(prev);
      }
      prev = prev.prev;
      if (prev.runIndex != runIndex) {
        throw new IllegalStateException();
      }
    }
    return theLinkedList;
  }

  /**
   * Runs Dijkstra's on the current queue until the given number of final items has been reached.
   * 
   * @param targetCount the number of final items to reach.
   * @return the final item that was reached last, or <code>null</code> if no item was required.
   */
  private final QueueItem findRoute(int targetCount) {
    QueueItem item;
    while (!isQueueEmpty()) {
      item = dequeue();
      if ((item.mode & QueueItem.FINAL) == QueueItem.FINAL) {
        // Every item flagged FINAL counts as one target, even if it was also flagged STOP, so
        // targets are counted before the STOP check skips expansion.
        if (--targetCount <= 0) {
          queue.clear();
          return item;
        }
      }
      // this item is not expanded
      if ((item.mode & QueueItem.STOP) == QueueItem.STOP) {
        continue;
      }
      // SIDEWARDS is only set in placeNodeInRange, through ALL, for predecessors inside the range.
      if ((item.mode & QueueItem.SIDEWARDS) == QueueItem.SIDEWARDS) {
        relaxPositions(item);
      }
      if ((item.mode & QueueItem.DOWNWARD) == QueueItem.DOWNWARD) {
        relaxLayer(item, item.layer + 1);
      }
      if ((item.mode & QueueItem.UPWARD) == QueueItem.UPWARD) {
        relaxLayer(item, item.layer - 1);
      }
    }
    if (targetCount > 0) {
      throw new IllegalStateException("Could not find route to " + (targetCount) + " items!");
    }
    return null;
  }

  /**
   * Returns the crossing costs for moving from the given item to the node item target.
   */
  private final int crossingCost(QueueItem item, QueueItem target) {
    // Moving up means the target's layer lies above, so its out-edges lead toward the item's
    // layer, and in-edges are used otherwise.
    boolean up = target.layer < item.layer;
    final int position = item.position;
    int costs = 0;
    int balance = 0;

    // nodes left of the target's node
    ListCell cell = layerNodeLists[target.layer].firstCell();
    while (cell.getInfo() != target.onNode) {
      Node node = (Node) cell.getInfo();
      if (up) {
        for (Edge outEdge = node.firstOutEdge(); outEdge != null; outEdge = outEdge
            .nextOutEdge()) {
          if (positionMap.getInt(outEdge.target()) < position) {
            ++costs;
            --balance;
          } else {
            ++balance;
          }
        }
      } else {
        for (Edge inEdge = node.firstInEdge(); inEdge != null; inEdge = inEdge.nextInEdge()) {
          if (positionMap.getInt(inEdge.source()) < position) {
            ++costs;
            --balance;
          } else {
            ++balance;
          }
        }
      }
      cell = cell.succ();
    }

    // the target's own node
    if (usePortConstraints) {
      Node node = (Node) cell.getInfo();
      if (up) {
        for (Edge outEdge = node.firstOutEdge(); outEdge != null; outEdge = outEdge
            .nextOutEdge()) {
          if (portCost(outEdge.source(), outEdge, item.position, target.pc) != 0) {
            ++costs;
          }
        }
      } else {
        for (Edge inEdge = node.firstInEdge(); inEdge != null; inEdge = inEdge.nextInEdge()) {
          if (portCost(inEdge.target(), inEdge, item.position, target.pc) != 0) {
            ++costs;
          }
        }
      }
    }

    // nodes right of the target's node
    for (ListCell right = cell.succ(); right != null; right = right.succ()) {
      Node node = (Node) right.getInfo();
      if (up) {
        for (Edge outEdge = node.firstOutEdge(); outEdge != null; outEdge = outEdge
            .nextOutEdge()) {
          if (positionMap.getInt(outEdge.target()) < position) {
            ++costs;
          }
        }
      } else {
        for (Edge inEdge = node.firstInEdge(); inEdge != null; inEdge = inEdge.nextInEdge()) {
          if (positionMap.getInt(inEdge.source()) < position) {
            ++costs;
          }
        }
      }
    }
    // Balance is never reset per node; it is the net of edges to the right minus those to the
    // left, taken over the nodes in front of the target.
    return costs + balance + (up ? item.upperSLECount : item.lowerSLECount);
  }

  /**
   * Returns the port constraint costs of the given edge for the given rank.
   */
  private final int portCost(Node otherNode, Edge edge, int ourRank, PortConstraint pc) {
    boolean srcSide = otherNode == edge.source();
    int otherRank = positionMap.getInt(srcSide
        ? edge.target()
        : edge.source());
    int distX = (ourRank == otherRank)
        ? -1
        : (ourRank - otherRank);

    PortConstraint opc = srcSide
        ? layoutData.getEdgeData(edge).getSpc()
        : layoutData.getEdgeData(edge).getTpc();

    int returnValue = 0;
    if (returnValue != 0) {
      if (returnValue > 0) {
        return distX > 0
            ? 0
            : -1;
      }
      return distX < 0
          ? 0
          : 1;
    }
    return 0;
  }

  /**
   * Relaxes all positions and node items of the neighbouring layer of the given item.
   * 
   * @param item the base queue item.
   * @param otherLayer the target layer (neighbour to item's layer).
   */
  private final void relaxLayer(QueueItem item, int otherLayer) {
    // Going past the first or last layer leaves the item unexpanded in that direction.
    if (otherLayer < 0 || otherLayer >= queueItems.length) {
      return;
    }
    boolean up = otherLayer < item.layer;
    int position = item.position;
    int index = 0;
    // the position in front of the first node
    itemAt(otherLayer, index).scratch1 = 0;
    index++;
    // edges ending left of the item's position, they are crossed at every position
    int leftCount = 0;
    // running balance of the edges that a position behind the current node would cross
    int rankCosts = 0;
    for (ListCell cell = layerNodeLists[otherLayer].firstCell(); cell != null; cell = cell
        .succ(), index++) {
      Node node = (Node) cell.getInfo();
      if (up) {
        for (Edge edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
          int distX = positionMap.getInt(edge.target()) - position;
          if (distX < 0) {
            ++leftCount;
            // An edge ending left of the item's position is crossed by every position in front of
            // its node, and by none behind it, so it adds to leftCount and is subtracted from the
            // running cost.
            --rankCosts;
          } else if (distX > 0 || item.onNode == null) {
            ++rankCosts;
          } else if (usePortConstraints) {
            int portSide = 0;
            if (portSide < 0) {
              ++leftCount;
              --rankCosts;
            } else if (portSide > 0) {
              ++rankCosts;
            }
          }
        }
      } else {
        for (Edge edge = node.firstInEdge(); edge != null; edge = edge.nextInEdge()) {
          int distX = positionMap.getInt(edge.source()) - position;
          if (distX < 0) {
            ++leftCount;
            --rankCosts;
          } else if (distX > 0 || item.onNode == null) {
            ++rankCosts;
          } else if (usePortConstraints) {
            int portSide = 0;
            if (portSide < 0) {
              ++leftCount;
              --rankCosts;
            } else if (portSide > 0) {
              ++rankCosts;
            }
          }
        }
      }
      // the projected costs for the position behind this node
      itemAt(otherLayer, index).scratch1 = rankCosts;
    }

    // update the positions of the layer
    final int itempos = layerNodeLists[otherLayer].size() + 1;
    for (int k = 0; k < itempos; k++) {
      QueueItem gotten = itemAt(otherLayer, k);
      // Position k pays the running balance up to node k-1 plus every edge ending to the left.
      gotten.scratch1 += leftCount;
      if (up) {
        // The same layer edge counts of both sides are added, because the path leaves the item on
        // one side and enters the position on the other.
        updateCost(item, gotten, gotten.scratch1 + item.costs
            + item.upperSLECount + gotten.lowerSLECount);
      } else {
        updateCost(item, gotten, gotten.scratch1 + item.costs
            + item.lowerSLECount + gotten.upperSLECount);
      }
    }

    // update the node items of the current run
    QueueItem[] fila = queueItems[otherLayer];
    // The node items of this run lie directly behind the positions, so the scan stops at the first
    // gap or stale item, the same layout obtainItem keeps.
    for (int k = itempos; k < fila.length && fila[k] != null && fila[k].runIndex == runIndex; k++) {
      QueueItem searched = fila[k];
      int crossing = crossingCost(item, searched);
      updateCost(item, searched, item.costs + crossing);
    }
  }

  /**
   * Updates the costs of the given path item if they can be decreased and records the base item as
   * its predecessor.
   * 
   * @param base the item from which the path item is reached.
   * @param pathItem the item to update.
   * @param costs the new costs.
   */
  private final void updateCost(QueueItem base, QueueItem pathItem, int costs) {
    if (isQueued(pathItem)) {
      // allow only decreases in the queue
      if (costs >= pathItem.costs) {
        return;
      }
      decreaseCost(pathItem, costs);
      pathItem.prev = base;
      return;
    }
    // A dequeued item already has its final cost.
    if (pathItem.state == QueueItem.DONE) {
      return;
    }
    enqueue(pathItem, costs);
    // An item that allows both directions is narrowed to the direction it was entered from; a
    // sideways move keeps the base's vertical flags.
    if ((pathItem.mode & QueueItem.BOTH) == QueueItem.BOTH) {
      // keep on moving in the direction we came from
      pathItem.mode &= ~QueueItem.BOTH;
      // A negative move means the item lies above the base.
      int move = pathItem.layer - base.layer;
      pathItem.mode |= (move < 0)
          ? QueueItem.UPWARD
          : ((move > 0) ? QueueItem.DOWNWARD
              : (byte) (base.mode & QueueItem.BOTH));
    }
    pathItem.prev = base;
  }

  private final boolean isQueueEmpty() {
    return queue.isEmpty();
  }

  private final boolean isQueued(QueueItem item) {
    return queue.contains(item);
  }

  private final QueueItem enqueue(QueueItem newItem, int costs) {
    queue.add(newItem, costs);
    newItem.runIndex = runIndex;
    newItem.state = QueueItem.IN_QUEUE;
    newItem.costs = costs;
    return newItem;
  }

  private final QueueItem decreaseCost(QueueItem newItem, int costs) {
    newItem.costs = costs;
    queue.decreasePriority(newItem, costs);
    return newItem;
  }

  private final QueueItem dequeue() {
    QueueItem item = (QueueItem) queue.removeMin();
    item.state = QueueItem.DONE;
    return item;
  }

  /**
   * Returns the position item of the layer and creates it, if it doesn't exist.
   */
  private final QueueItem itemAt(int layer, int index) {
    QueueItem result = queueItems[layer][index];
    // Items are created lazily, so every slot from 0 to the layer size (inclusive) must fit in the
    // array before it is accessed; insertNode and obtainItem grow it ahead of time.
    if (result == null) {
      result = new QueueItem();
      result.resetVariables();
      result.layer = layer;
      result.position = index;
      result.runIndex = runIndex;
      queueItems[layer][index] = result;
      return result;
    }
    // Items left over from an older run are reset lazily, which lets a new search begin by only
    // incrementing runIndex instead of clearing every array.
    if (result.runIndex != runIndex) {
      // reuse the item for the current run
      result.resetVariables();
      result.position = index;
      result.runIndex = runIndex;
    }
    return result;
  }

  /**
   * Creates a new QueueItem for the given path and the given target node.
   */
  private final QueueItem newItem(Edge path, Node target) {
    QueueItem result = new QueueItem();
    result.resetVariables();
    result.onNode = target;
    result.position = positionMap.getInt(target);
    result.layer = layoutData.getNodeData(target).getLayer();
    result.runIndex = runIndex;
    if (path != null && usePortConstraints) {
      result.pc = path.source() == target
          ? layoutData.getEdgeData(path).getSpc()
          : layoutData.getEdgeData(path).getTpc();
    }
    return result;
  }

  /**
   * An item which is used for the path computation.
   */
  public static final class QueueItem {

    /**
     * path flags
     */

    // we may visit items in the layer above next
    public static final byte UPWARD = 0x1;

    // we may visit items in the layer below next
    public static final byte DOWNWARD = 0x2;

    // we may visit items in the same layer next
    public static final byte SIDEWARDS = 0x4;

    // we may visit items above or below next
    public static final byte BOTH = UPWARD | DOWNWARD;

    // we may visit items above, below or in the same layer next
    public static final byte ALL = BOTH | SIDEWARDS;

    // the item is not expanded any further
    public static final byte STOP = 0x8;

    // the item is a target of the search
    public static final byte FINAL = 0x10;

    /**
     * state flags
     */

    // the item is not in the queue
    public static final byte NOT_IN_QUEUE = 0x0;

    // the item is in the queue
    public static final byte IN_QUEUE = 0x1;

    // the item has been removed from the queue
    public static final byte DONE = 0x2;

    /**
     * The index of the run which used this item last.
     */
    public int runIndex;

    /**
     * The moving mode for this queue item.
     * 
     * @see #UPWARD
     * @see #DOWNWARD
     * @see #SIDEWARDS
     */
    public byte mode = 0x3 /* BOTH */;

    /**
     * The current state of this queue item.
     * 
     * @see #IN_QUEUE
     * @see #DONE
     */
    public byte state = 0;

    public int upperSLECount;

    public int lowerSLECount;

    /**
     * The layer of this item.
     */
    public int layer;

    /**
     * The position in the respective layer of this item.
     */
    public int position;

    /**
     * The node of this item.
     */
    public Node onNode;

    /**
     * The port constraint of this item.
     */
    public PortConstraint pc;

    /**
     * The scratchpad for computations.
     */
    public int scratch1;

    /**
     * The costs to reach this item from its origin.
     */
    public int costs;

    /**
     * The accumulated score of this position over several searches.
     */
    public int score;

    /**
     * The predecessor in the dijkstra search.
     */
    public QueueItem prev;

    /**
     * An internal tag for the queue
     */
    public Object queueCell;

    /**
     * Resets the node, costs, state, predecessor, mode, scratchpad, port constraint and queue cell.
     */
    public final void resetVariables() {
      this.onNode = null;
      this.costs = Integer.MAX_VALUE;
      this.state = NOT_IN_QUEUE;
      this.prev = null;
      this.mode = 0x3 /* BOTH */;
      this.scratch1 = 0;
      this.pc = null;
      this.queueCell = null;
    }

    public String toString() {
      return "QueueItem [" + layer + ":" + position + "] costs: " + costs + " score: " + score;
    }
  }

  public Object getLayerData(int layerNumberCopy) {
    return null;
  }

  public Object getPositionData(int layerNumberCopy) {
    return null;
  }

  public Object getEdgeData(int layerNumberCopy, int orderNumberOrEdges) {
    return null;
  }

  public Object getGraphData() {
    return null;
  }

  public Object getLayoutData() {
    return null;
  }

}
