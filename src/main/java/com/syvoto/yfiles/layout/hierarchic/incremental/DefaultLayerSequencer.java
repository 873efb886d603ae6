/*
 * Orders the nodes inside each layer of a layered graph so that few edges cross between
 * neighboring layers, and writes the resulting order back into the ILayers. sequenceNodeLayers
 * first inserts a temporary dummy node for every same-layer edge, marked by a negative layer
 * index, derives a port side per edge end, and builds the per-call arrays that the other methods
 * share through fields. One search picks a start layer, re-sorts the layers above it upward and
 * those below it downward by barycenter or median weights, may transpose neighboring nodes, and
 * scores the result by counting all crossings. That search is repeated from random DFS orders and
 * random weight orders for a bounded number of rounds and time, and the order with the fewest
 * crossings is restored. Swim lanes, a sequencing hook and grouping support limit which orders and
 * swaps are allowed, and a finally block removes the dummies and clears most per-call fields.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.algorithms.AlgorithmAbortedException;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Dfs;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphElementInsertion;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YRandom;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.hierarchic.WeightHeuristic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Layer sequencer implementation that minimizes edge crossings between adjacent layers. The layers are swept
 * repeatedly downwards and upwards, and each layer is re-sorted according to a weight heuristic (barycenter or
 * median) of its neighbors in the adjacent layer. Because the search uses random perturbations, it is repeated
 * several times and bounded by a maximum running time. The best sequencing found is kept and applied at the end.
 */
public class DefaultLayerSequencer
  implements ISequencer {
  /**
   * Returns whether node transpositions after all Barycenter sweeps has been enabled.
   */
  public boolean isTranspositionEnabled() {
    return transpositionEnabled;
  }


  /**
   * Enables node transpositions after ordinary Barycenter sweeps. The default is <c>true</c>.
   */
  public void setTranspositionEnabled(boolean value) {
    // The flag gates the transposition steps inside sortLayerByUpper, sortLayerByLower and
    // perturbAndEvaluate as well as the last optimizeLayers pass that sequenceNodeLayers runs
    // after the randomized search.
    transpositionEnabled = value;
  }


  /**
   * Returns whether node transpositions after all Barycenter sweeps has been enabled, even if groups are involved.
   */
  public boolean isGroupTranspositionEnabled() {
    return groupTranspositionEnabled;
  }


  /**
   * Enables node transpositions after ordinary Barycenter sweeps even if groups are involved. The default is <c>false</c>.
   */
  public void setGroupTranspositionEnabled(boolean value) {
    // Matters only while grouping is active: the transposition steps in sortLayerByUpper,
    // sortLayerByLower and perturbAndEvaluate then run only if this is set, while the final
    // optimizeLayers pass in sequenceNodeLayers checks transpositionEnabled alone.
    groupTranspositionEnabled = value;
  }


  /**
   * Returns the weight heuristic to be used to compute the permutation of a set of nodes in a layer according
   * to the layers above the currently processed layer.
   */
  public WeightHeuristic getWeightHeuristic() {
    return weightHeuristic;
  }


  /**
   * Sets the weight heuristic to be used to compute the permutation of a set of nodes in a layer according
   * to the layers above the currently processed layer.
   * @throws IllegalArgumentException In case the heuristic is other than <c>BARYCENTER</c> or <c>MEDIAN</c>.
   */
  public void setWeightHeuristic(WeightHeuristic value) {
    // Only the two heuristics that the switch statements in sortLayerByUpper and sortLayerByLower
    // handle are accepted; comparing the byte codes from value() rejects every other constant
    // before it is stored.
    if ((byte)value.value() == (byte)WeightHeuristic.BARYCENTER.value() || (byte)value.value() == (byte)WeightHeuristic.MEDIAN.value()) {
      weightHeuristic = value;
    }
    else {
      throw new IllegalArgumentException();
    }
  }


  /**
   * Returns the time threshold (ms) for the permutation search.
   */
  public long getMaximalDuration() {
    return maximalDuration;
  }


  /**
   * Sets the time threshold (ms) for the permutation search.
   */
  public void setMaximalDuration(long value) {
    // The limit is read only before each randomization round in sequenceNodeLayers, so a restart
    // search already under way is not cut short and the total running time can exceed this value.
    maximalDuration = value;
  }


  /**
   * Returns the maximum number of iterations to be used for randomization and permutation optimization.
   */
  public int getRandomizationRounds() {
    return randomizationRounds;
  }


  /**
   * Sets the number of randomized permutations to be computed for finding a good layout within a limited time period. The default
   * setting is 50.
   */
  public void setRandomizationRounds(int value) {
    // A value of zero or less skips every randomized round, leaving only the first restart search
    // and the optional final transposition pass.
    randomizationRounds = value;
  }

  private int randomizationRounds = 50;
  private boolean transpositionEnabled = true;
  private boolean groupTranspositionEnabled = false;
  /**
   * Sorts nodes by ascending nodeWeights; it keeps a reference to the array, so it is built only
   * after nodeWeights is allocated and must be rebuilt if that array is replaced.
   */
  private Comparator nodeWeightComparator;
  private WeightHeuristic weightHeuristic = WeightHeuristic.BARYCENTER;
  /**
   * Per-node sort keys indexed by node index: barycenter or median weights during sweeps, random
   * values during perturbations and DFS edge shuffling.
   */
  private float[] nodeWeights;
  /**
   * Scratch buffer for medianWeight, which stores one entry per edge of the node being weighted.
   */
  private float[] scratchWeights;
  /**
   * Reusable node array for sorting a layer and for placing nodes by position in
   * applyOrderToLayer; sized to the node count including the same-layer dummies.
   */
  private Node[] nodeBuffer;
  /**
   * Per-node scale and offset obtained from the sequencing hook; weights are mapped to
   * weight/maxWeight*scale+offset so each node stays inside its assigned range.
   */
  private int[] weightScales;
  private int[] weightOffsets;
  /**
   * One detached list cell per edge, indexed by edge index; a cell's info is the edge while it
   * sits in one of the open-edge lists of countLayerCrossings and null otherwise, which gives
   * constant-time insertion and removal without allocation.
   */
  private ListCell[] edgeCells;
  /**
   * Reused by countLayerCrossings as its open-edge lists; despite the names, all four hold cells
   * taken from edgeCells.
   */
  private YList tempNodeListA;
  private YList tempNodeListB;
  private YList tempEdgeListA;
  private YList tempEdgeListB;
  /**
   * Port side code per edge at its source (out) and at its target (in), one of the four side
   * constants below; the matching offset arrays hold a per-edge value that the comparators and
   * crossing counters consult when it is positive.
   */
  private byte[] outEdgeSides;
  private byte[] inEdgeSides;
  private int[] outEdgeOffsets;
  private int[] inEdgeOffsets;
  /**
   * Side codes kept in outEdgeSides and inEdgeSides; adding 2 maps them onto portCounts indices,
   * ANYPORT to 0, WESTPORT to 1, CENTERPORT to 2 and EASTPORT to 3.
   */
  @Deprecated @Internal public static final byte WESTPORT = -1;
  @Deprecated @Internal public static final byte CENTERPORT = 0;
  @Deprecated @Internal public static final byte EASTPORT = 1;
  @Deprecated @Internal public static final byte ANYPORT = -2;
  /**
   * Edge-list orders built from EdgeComparators in sequenceNodeLayers; the two default fields are
   * what countTotalCrossings sorts with before counting, the others are used around the
   * transposition steps.
   */
  private Comparator ascendingInEdgeComparator;
  private Comparator descendingInEdgeComparator;
  private Comparator ascendingOutEdgeComparator;
  private Comparator descendingOutEdgeComparator;
  private Comparator defaultInEdgeComparator;
  private Comparator defaultOutEdgeComparator;
  private LayoutGraph layoutGraph;
  /**
   * One list per layer holding its nodes in current order; dummy nodes are never put into these
   * lists.
   */
  private YList[] layerLists;
  /**
   * Layer index per node; a same-layer dummy of layer i gets -(i+1), so any negative value marks a
   * dummy, e.g. -1 for a dummy of layer 0.
   */
  private int[] nodeLayers;
  /**
   * Position of each node within its layer, -1 for dummies; the sweeps receive this array as
   * currentLayering or layerOrder.
   */
  private int[] nodePositions;
  /**
   * Computed swim lane per node, -1 for nodes without a descriptor; null unless assignSwimLanes
   * found a lane index above 0.
   */
  int[] swimLaneIndices;
  /**
   * Lane maximum per layer, used to spread nodes without a lane over the full lane range.
   */
  int[] maxLaneIndices;
  /**
   * Non-null only while swim lanes are in use; it re-sorts the layers by lane after each
   * initialization and once more at the end.
   */
  Comparator layerPositionComparator;
  private LayerSequencingHook sequencingHook;
  private GroupingSupport groupingSupport;
  /**
   * INodeData per original node index, filled only when grouping is active; the swap passes read
   * group membership and node type from it.
   */
  private INodeData[] nodeData;
  private static final int ZERO_SLOT = 0;
  private static final int ONE_SLOT = 1;
  private static final int TWO_SLOT = 2;
  /**
   * Count of one node's edges per side code, indexed by side+2; reset at the start of each
   * countOutEdgeCrossings and countInEdgeCrossings call.
   */
  final int[] portCounts = new int[]{ZERO_SLOT, ZERO_SLOT, ZERO_SLOT, ZERO_SLOT};
  /**
   * Bit flags returned by the swap passes: 1 means out-edges were affected, 2 in-edges, 4 nodes
   * swapped; EDGES_CHANGED is the union of the first two.
   */
  private static final byte EDGES_CHANGED = 3;
  private static final byte OUT_EDGES_CHANGED = 1;
  private static final byte IN_EDGES_CHANGED = 2;
  private static final byte NODES_SWAPPED = 4;
  /**
   * Defines the maximum allotted running time in ms
   */
  private long maximalDuration = 10000L;


  /**
   * Allocates the four per-edge side and offset arrays after the dummy edges exist, so edgeCount
   * includes them, and hands them to EdgeComparators.createFromGraph together with positions and
   * layer indices.
   */
  private final EdgeComparators createEdgeComparators(LayoutGraph graph, ILayers layers, ILayoutDataProvider provider, int[] positions, int[] layerIndices) {
    outEdgeSides = new byte[graph.edgeCount()];
    outEdgeOffsets = new int[graph.edgeCount()];
    inEdgeSides = new byte[graph.edgeCount()];
    inEdgeOffsets = new int[graph.edgeCount()];
    return EdgeComparators.createFromGraph(graph, layers, provider, layerIndices, positions, outEdgeSides, outEdgeOffsets, inEdgeSides, inEdgeOffsets, EdgeComparators.MODE_SMALLER, EdgeComparators.STRONG_MODE_SMALLER);
  }


  private final EdgeComparators setUpEdgeComparators(LayoutGraph graph, ILayers layers, ILayoutDataProvider provider, int[] positions, int[] layerIndices) {
    // Each edge is checked twice, once with out-sides as the main array and once with in-sides, so
    // a fixed side recorded at either end can be carried over to the partner edge at a dummy.
    EdgeComparators comparators = createEdgeComparators(graph, layers, provider, positions, layerIndices);
    IEdgeCursor edgeCursor = graph.getEdgeCursor();
    while (edgeCursor.ok()) {
      Edge edge = edgeCursor.edge();
      adjustSameLayerPortSides(edge, outEdgeSides, inEdgeSides, layerIndices);
      adjustSameLayerPortSides(edge, inEdgeSides, outEdgeSides, layerIndices);
      edgeCursor.next();
    }
    return comparators;
  }


  //For an edge into a same-layer dummy node with a west or east side, mirror that side onto the
  //partner edge at the dummy node if the partner has no fixed side yet.
  private static final void adjustSameLayerPortSides(Edge edge, byte[] sides, byte[] otherSides, int[] layerIndices) {
    // Only WESTPORT or EASTPORT, absolute value 1, is carried over; CENTERPORT and ANYPORT leave
    // the edge alone.
    int index = edge.index();
    if (Math.abs(sides[index]) != 1) {
      return;
    }
    // A negative layer index marks the target as a same-layer dummy; its partner edge is the
    // neighboring in-edge at the dummy, taken as the next one or else the previous one.
    if (layerIndices[edge.target().index()] < ZERO_SLOT) {
      int partnerIndex = (edge.nextInEdge() == null ? edge.prevInEdge() : edge.nextInEdge()).index();
      // The change happens only while the partner's entry in otherSides is still ANYPORT, so a
      // side already fixed there is kept; e.g. sides[index] = -1 makes otherSides[index] 1,
      // otherSides[partner] -1 and sides[partner] 1.
      if (otherSides[partnerIndex] == ANYPORT) {
        otherSides[index] = (byte)-sides[index];
        otherSides[partnerIndex] = sides[index];
        sides[partnerIndex] = (byte)-sides[index];
      }
    }
  }


  /**
   * Builds navigation arrays, runs the restart searches and writes the best order back into
   * layers. Dummies and per-call fields are removed in the finally block, while the write-back
   * after it happens only when no exception escaped.
   */
  @Override
  public void sequenceNodeLayers(final LayoutGraph graph, final ILayers layers, final ILayoutDataProvider dpProvider, final IItemFactory itemFactory) {
    // groupingSupport is used without null checks from here on, so its provider must supply one;
    // sequencingHook may be null, which turns every hook step off.
    groupingSupport = (GroupingSupport)graph.getDataProvider(HierarchicLayouter.GROUPING_SUPPORT_KEY).get(graph);
    sequencingHook = (LayerSequencingHook)graph.getDataProvider(HierarchicLayouter.LAYER_SEQUENCING_HOOK_KEY).get(graph);

    //Initialize navigation helpers
    layerLists = new YList[layers.size()];
    // maxList tracks the largest in- or out-degree met and later sizes scratchWeights, with two
    // extra slots.
    int maxList = ZERO_SLOT;
    // Remembers every inserted dummy so the finally block can remove them all again.
    List newDummyNodes = new ArrayList();
    int totalSameLayerEdgeCount = ZERO_SLOT;
    {
      INodeCursor nodesCursor = graph.getNodeCursor();
      while (nodesCursor.ok()) {
        // The per-node counts are summed; halving the sum below reserves array room for the dummy
        // nodes created in the layer loop, one per same-layer edge handled at its source.
        totalSameLayerEdgeCount += dpProvider.getNodeData(nodesCursor.node()).sameLayerEdgeCount();
        nodesCursor.next();
      }
    }
    nodeLayers = new int[graph.nodeCount() + totalSameLayerEdgeCount / 2];
    nodePositions = new int[graph.nodeCount() + totalSameLayerEdgeCount / 2];
    // nodeData is filled only for nodes that exist at this point, so the entries of the dummies
    // created below stay null.
    if (groupingSupport.isActive()) {
      nodeData = new INodeData[graph.nodeCount() + totalSameLayerEdgeCount / 2];
      INodeCursor ndCursor = graph.getNodeCursor();
      while (ndCursor.ok()) {
        INodeData data = dpProvider.getNodeData(ndCursor.node());
        nodeData[ndCursor.node().index()] = data;
        ndCursor.next();
      }
    }
    // Copies each layer into layerLists, records every node's layer and position, and replaces
    // each same-layer edge by a dummy node joined to both of its end nodes.
    for (int i = ZERO_SLOT; i < layers.size(); i++) {
      layerLists[i] = new YList();
      int j = ZERO_SLOT;
      NodeList layer = layers.getLayer(i).getList();
      ListCell lc = layer.firstCell();
      while (lc != null) {
        Node node = (Node)lc.getInfo();
        INodeData nData = dpProvider.getNodeData(node);
        int sameLayerEdgeCount = nData.sameLayerEdgeCount();
        if (sameLayerEdgeCount > ZERO_SLOT) {
          ListCell sameLayerEdgeCell = nData.getFirstSameLayerEdgeCell();
          while (sameLayerEdgeCell != null) {
            Edge sameLayerEdge = (Edge)sameLayerEdgeCell.getInfo();
            IEdgeData edgeData = dpProvider.getEdgeData(sameLayerEdge);
            Node source = sameLayerEdge.source();
            // Acting only when this node is the source creates one dummy per same-layer edge, even
            // if the edge is also listed at its target.
            if (source == node) {
              //insert a dummy node for the same layer edge
              Node insertedNode = graph.createNode();
              newDummyNodes.add(insertedNode);
              // For an upper same-layer edge the dummy is passed as the first node of both factory
              // calls, otherwise as the second; maxList is raised by the target's degree and to at
              // least 2 so scratchWeights has room for dummy edges.
              if (edgeData.isUpperSameLayerEdge()) {
                itemFactory.createReverseDummyEdge(insertedNode, source, sameLayerEdge, false, true);
                itemFactory.createDummyEdge(insertedNode, sameLayerEdge.target(), sameLayerEdge, false, true);
                maxList = Math.max(maxList, sameLayerEdge.target().inDegree());
              } else {
                itemFactory.createDummyEdge(source, insertedNode, sameLayerEdge, true, false);
                itemFactory.createReverseDummyEdge(sameLayerEdge.target(), insertedNode, sameLayerEdge, true, false);
                maxList = Math.max(maxList, sameLayerEdge.target().outDegree());
              }
              maxList = Math.max(TWO_SLOT, maxList);
              // Dummies get position -1 and layer -(i+1), e.g. -3 for a dummy of layer 2, and are
              // not added to any layer list; the negative layer value is how every other method
              // recognizes them.
              nodePositions[insertedNode.index()] = -ONE_SLOT;
              nodeLayers[insertedNode.index()] = -(i + ONE_SLOT);
            }
            sameLayerEdgeCell = sameLayerEdgeCell.succ();
          }
        }
        maxList = Math.max(maxList, Math.max(node.inDegree(), node.outDegree()));
        layerLists[i].addLast(node);
        // Positions start at 0 in every layer and follow the incoming order.
        nodePositions[node.index()] = j++;
        nodeLayers[node.index()] = i;
        lc = lc.succ();
      }
    }
    tempNodeListA = new YList();
    tempNodeListB = new YList();
    tempEdgeListA = new YList();
    tempEdgeListB = new YList();
    // These buffers are sized after the dummies were created, so the node and edge counts include
    // them.
    nodeBuffer = new Node[graph.nodeCount()];
    nodeWeights = new float[graph.nodeCount()];
    edgeCells = new ListCell[graph.edgeCount()];
    //use this list to temporarily hold the edge cells
    YList tempList = new YList();
    // Each addFirst/pop pair leaves one new cell detached from tempList; the crossing counters
    // later link these cells into their lists with addLastCell and removeCell.
    for (int i = graph.edgeCount() - ONE_SLOT; i >= ZERO_SLOT; i--) {
      edgeCells[i] = tempList.addFirst(null);
      tempList.pop();
    }
    scratchWeights = new float[maxList + TWO_SLOT];
    nodeWeightComparator = new NodeWeightComparator(nodeWeights);
    // The side arrays must exist before sortLayersByPortSide, which reads outEdgeSides and
    // inEdgeSides.
    EdgeComparators edgeComps = setUpEdgeComparators(graph, layers, dpProvider, nodePositions, nodeLayers);
    // This port-side sort comes first; the hook or lane comparator below sorts the layers again
    // when either applies.
    sortLayersByPortSide(graph, layerLists, nodePositions);
    //Initialize some weight scaling in case we have a sequencing hook...
    if (sequencingHook != null) {
      // assignWeightRanges receives weightOffsets and weightScales, which sortLayerByUpper,
      // sortLayerByLower and the random perturbation read later; the hook's comparator then fixes
      // the start order of every layer.
      weightScales = new int[graph.nodeCount()];
      weightOffsets = new int[graph.nodeCount()];
      sequencingHook.prepare(graph, dpProvider, false);
      sequencingHook.assignWeightRanges(graph, weightOffsets, weightScales);
      Comparator layerComp = sequencingHook.createComparator(graph, layerLists, nodePositions);
      for (int i = ZERO_SLOT; i < layerLists.length; i++) {
        sortLayerByComparator(layerLists[i], nodePositions, layerComp);
      }
    } else if (assignSwimLanes(graph, layerLists, dpProvider)) {
      //Set up a layer position comparator...
      layerPositionComparator = new EdgeComparators.LayerPositionComparator(swimLaneIndices);
      for (int i = ZERO_SLOT; i < layerLists.length; i++) {
        sortLayerByComparator(layerLists[i], nodePositions, layerPositionComparator);
      }
    }
    // layoutGraph gives sortNodeEdges and the hook checks in the swap passes access to the graph;
    // it is cleared in finally.
    layoutGraph = graph;
    try {
      // The in-edge default is createComparator(false) and the out-edge default
      // createComparator(true); the two transposition comparators are used only around the
      // node-swap steps.
      ascendingInEdgeComparator = edgeComps.createComparator(false);
      descendingInEdgeComparator = edgeComps.createComparator(true);
      ascendingOutEdgeComparator = edgeComps.createTranspositionComparator(true);
      descendingOutEdgeComparator = edgeComps.createTranspositionComparator(false);
      defaultInEdgeComparator = ascendingInEdgeComparator;
      defaultOutEdgeComparator = descendingInEdgeComparator;
      long startTime = System.currentTimeMillis();
      // Fixed seed: the same input produces the same sequence of random choices on every call.
      YRandom rnd = new YRandom(666L);
      // Passing null keeps the first node of the first layer as DFS start and skips the random
      // edge shuffle.
      initializeLayerOrder(graph, layerLists, nodePositions, null);
      //make the order consistent with the grouping
      groupingSupport.makeOrderConsistent(layerLists, nodePositions, true);
      // lastOptimum holds the best positions seen; runRestartSearch leaves the order that produced
      // its returned score in place, so copying it right away stores that score's order.
      int[] lastOptimum = new int[nodePositions.length];
      int score = runRestartSearch(rnd);
      copyArray(nodePositions, lastOptimum);
      // Randomized rounds run only while time remains and crossings are left; the same two
      // conditions are checked again before every round.
      if ((System.currentTimeMillis() - startTime < maximalDuration) && (score > ZERO_SLOT)) {
        for (int j = ZERO_SLOT; j < randomizationRounds; j++) {
          if ((score <= ZERO_SLOT) || (System.currentTimeMillis() - startTime >= maximalDuration)) {
            break;
          }
          int nextScore;
          // (j & 3) < 2 holds for j mod 4 equal to 0 or 1, so rounds 0, 1, 4, 5, ... rebuild the
          // whole order from a random DFS while rounds 2, 3, 6, 7, ... shuffle each layer by
          // random weights.
          if ((j & 3) < TWO_SLOT) {
            //In half the cases, create random whole-layout permutations...
            initializeLayerOrder(graph, layerLists, nodePositions, rnd);
          } else {
            //create random perturbation
            if ((swimLaneIndices == null) && (sequencingHook == null)) {
              // Without lanes or hook every node gets a uniform weight in [0,1), which shuffles
              // each layer freely.
              for (int i = ZERO_SLOT; i < nodeWeights.length; i++) {
                nodeWeights[i] = rnd.nextFloat();
              }
            } else if (swimLaneIndices != null) {
              for (int i = ZERO_SLOT; i < layerLists.length; i++) {
                ListCell cell = layerLists[i].firstCell();
                while (cell != null) {
                  Node curNode = (Node)cell.getInfo();
                  int curIndex = curNode.index();
                  int lane = swimLaneIndices[curIndex];
                  // A node without a lane gets a weight spread over all lanes, [0, 2*(maxLane+1));
                  // a node in lane k gets [2*(k+1), 2*(k+1)+1), so lane order survives the
                  // shuffle, e.g. lane 0 in [2,3) and lane 1 in [4,5).
                  if (lane < ZERO_SLOT) {
                    nodeWeights[curIndex] = rnd.nextFloat() * (maxLaneIndices[i] + ONE_SLOT) * 2.0F;
                  } else {
                    nodeWeights[curIndex] = rnd.nextFloat() + (lane + ONE_SLOT) * TWO_SLOT;
                  }
                  cell = cell.succ();
                }
              }
            } else {
              for (int i = ZERO_SLOT; i < nodeWeights.length; i++) {
                // With a hook each weight stays inside its node's range starting at the offset and
                // spanning the scale.
                nodeWeights[i] = rnd.nextFloat() * weightScales[i] + weightOffsets[i];
              }
            }
            for (int k = ZERO_SLOT; k < layerLists.length; k++) {
              sortLayerByComparator(layerLists[k], nodePositions, nodeWeightComparator);
            }
          }
          //Make the order consistent with grouping!
          groupingSupport.makeOrderConsistent(layerLists, nodePositions, true);
          //run layer sequencing
          nextScore = runRestartSearch(rnd);
          // Only a strictly smaller count replaces the stored order; a later order with the same
          // count is dropped.
          if (nextScore < score) {
            copyArray(nodePositions, lastOptimum);
            score = nextScore;
          }
        }
        // Restores the best order found over all rounds; outside this block no round ran, so the
        // current order already is the best one.
        applyOrder(lastOptimum);
      }
      if (transpositionEnabled) {
        // This last transposition pass checks transpositionEnabled only, not
        // groupTranspositionEnabled as the passes inside the search do.
        optimizeLayers(nodePositions);
      }
    } finally {
      // The finally block also runs when the search throws, e.g. when
      // AlgorithmAbortedException.check aborts, so the hook is cleaned up and the dummies removed
      // in that case too.
      if (sequencingHook != null) {
        // The hook's comparator, or the lane comparator below, gets the last say on the final
        // layer order.
        Comparator layerComp = sequencingHook.createComparator(graph, layerLists, nodePositions);
        for (int i = ZERO_SLOT; i < layerLists.length; i++) {
          sortLayerByComparator(layerLists[i], nodePositions, layerComp);
        }
        sequencingHook.cleanUp(graph, dpProvider, false);
      } else if (layerPositionComparator != null) {
        for (int i = ZERO_SLOT; i < layerLists.length; i++) {
          sortLayerByComparator(layerLists[i], nodePositions, layerPositionComparator);
        }
      }
      // The dummy nodes inserted at the start are removed again.
      for (int i = ZERO_SLOT; i < newDummyNodes.size(); i++) {
        graph.removeNode((Node)newDummyNodes.get(i));
      }
      // Most per-call fields are cleared; weightScales, weightOffsets, nodeData, maxLaneIndices
      // and sequencingHook keep their values until the next call.
      layoutGraph = null;
      nodePositions = null;
      nodeLayers = null;
      tempEdgeListA = null;
      tempEdgeListB = null;
      tempNodeListA = null;
      tempNodeListB = null;
      nodeWeights = null;
      edgeCells = null;
      scratchWeights = null;
      nodeBuffer = null;
      outEdgeSides = null;
      inEdgeSides = null;
      nodeWeightComparator = null;
      outEdgeOffsets = null;
      inEdgeOffsets = null;
      ascendingInEdgeComparator = null;
      descendingInEdgeComparator = null;
      ascendingOutEdgeComparator = null;
      descendingOutEdgeComparator = null;
      defaultInEdgeComparator = null;
      defaultOutEdgeComparator = null;
      layerPositionComparator = null;
      swimLaneIndices = null;
    }
    // layerLists is not cleared in finally, but this write-back comes after the try statement, so
    // it runs only when the search completed without an exception.
    if (layerLists != null) {
      for (int i = ZERO_SLOT; i < layers.size(); i++) {
        layers.getLayer(i).setNodeOrder(layerLists[i]);
      }
      groupingSupport.updateLayers(layers);
    }
    layerLists = null;
    groupingSupport = null;
  }


  /**
   * Pre-sorts every layer by a per-node port value computed from the side codes of that node's own
   * edge ends.
   */
  private final void sortLayersByPortSide(LayoutGraph graph, YList[] layerLists, int[] currentPositions) {
    //nodes with only west ports go to the front, nodes with only east ports to the back
    int[] portPositions = new int[currentPositions.length];
    // A node's status becomes -1 after a WESTPORT side and 1 after an EASTPORT side, and -3 once
    // both were seen, which ends the scan of its edges; other side codes leave it unchanged.
    INodeCursor beads = graph.getNodeCursor();
    while (beads.ok()) {
      Node node = beads.node();
      int portStatus = ZERO_SLOT;
      IEdgeCursor beadLaces = node.getEdgeCursor();
      while (beadLaces.ok() && (portStatus > -3)) {
        Edge bead = beadLaces.edge();
        // The side is read at this node's end: the out-side for an edge leaving it, the in-side
        // for an edge entering it.
        byte portSide = bead.source() == node ? outEdgeSides[bead.index()] : inEdgeSides[bead.index()];
        if (portSide == WESTPORT) {
          portStatus = portStatus == ONE_SLOT ? -3 : -ONE_SLOT;
        } else if (portSide == EASTPORT) {
          portStatus = portStatus == -ONE_SLOT ? -3 : ONE_SLOT;
        }
        beadLaces.next();
      }
      //nodes with both west and east ports count as centered
      portPositions[node.index()] = portStatus < -ONE_SLOT ? ZERO_SLOT : portStatus;
      beads.next();
    }
    // NodeValueComparator sorts by descending value, so in each layer nodes valued 1 come first,
    // then those valued 0, then those valued -1.
    Comparator comparator = new NodeValueComparator(portPositions);
    for (int i = ZERO_SLOT; i < layerLists.length; i++) {
      sortLayerByComparator(layerLists[i], currentPositions, comparator);
    }
  }


  /**
   * Reads each layer node's computed lane from its swim lane descriptor into a new array, with -1
   * for nodes without one, and publishes the array and per-layer maxima only when lanes are worth
   * using.
   */
  boolean assignSwimLanes(Graph g, YList[] sortedNodes, ILayoutDataProvider dpKey) {
    // Initialize swim lane-dependent weighting
    boolean hasSwimLaneData = false;
    int maxLane = -ONE_SLOT;
    int[] newSwimLaneIndices = new int[g.nodeCount()];
    for (int i = ZERO_SLOT; i < newSwimLaneIndices.length; i++) {
      newSwimLaneIndices[i] = -ONE_SLOT;
    }
    for (int i = ZERO_SLOT; i < sortedNodes.length; i++) {
      YList layer = sortedNodes[i];
      ListCell cell = layer.firstCell();
      while (cell != null) {
        Node curNode = (Node)cell.getInfo();
        SwimLaneDescriptor slDesc = dpKey.getNodeData(curNode).getSwimLaneDescriptor();
        if (slDesc != null) {
          hasSwimLaneData = true;
          int lane = slDesc.getComputedLaneIndex();
          newSwimLaneIndices[curNode.index()] = lane;
          maxLane = Math.max(maxLane, lane);
        }
        cell = cell.succ();
      }
    }
    // Lanes are used only when some node has a descriptor and the largest lane index exceeds 0;
    // with every node in lane 0 both fields are reset to null and the method returns false.
    if (hasSwimLaneData && (maxLane > ZERO_SLOT)) {
      swimLaneIndices = newSwimLaneIndices;
      //Use the overall maximum lane index for every layer
      maxLaneIndices = new int[sortedNodes.length];
      for (int i = ZERO_SLOT; i < maxLaneIndices.length; i++) {
        maxLaneIndices[i] = maxLane;
      }
      // When grouping is active, grouping support is given both arrays and may adjust them.
      if (groupingSupport != null && groupingSupport.isActive()) {
        groupingSupport.adjustLaneIndices(sortedNodes, newSwimLaneIndices, maxLaneIndices);
      }
      return true;
    } else {
      // No non-zero lane indices found
      swimLaneIndices = null;
      maxLaneIndices = null;
      return false;
    }
  }


  /**
   * Builds a fresh order for every layer from an undirected DFS whose preVisit moves each visited
   * node to the end of its layer, so every layer ends up in visiting order. With rnd the start
   * node is random and edge lists are first shuffled by random node weights; without it the first
   * node of the first layer starts. Positions are then rewritten by the hook comparator, the lane
   * comparator or plain list order.
   */
  void initializeLayerOrder(Graph g, YList[] sortedNodes, int[] nodeOrder, YRandom rnd) {
    //start node for the dfs
    Node aParent = null;
    // Both arrays are indexed by node index; layers are stored 1-based so that 0 marks nodes in no
    // layer, the dummies, which the DFS then leaves alone.
    ListCell[] nodeCells = new ListCell[g.nodeCount()];
    int[] nodeLayerIndices = new int[g.nodeCount()];
    for (int i = ZERO_SLOT; i < sortedNodes.length; i++) {
      YList layer = sortedNodes[i];
      if (aParent == null) {
        aParent = (Node)layer.first();
      }
      ListCell cell = layer.firstCell();
      while (cell != null) {
        Node curNode = (Node)cell.getInfo();
        nodeCells[curNode.index()] = cell;
        nodeLayerIndices[curNode.index()] = i + ONE_SLOT;
        cell = cell.succ();
      }
    }
    if (rnd != null) {
      //Randomly select the start node
      int count = rnd.nextInt(g.nodeCount());
      INodeCursor nodeCursor = g.getNodeCursor();
      while (nodeCursor.ok()) {
        Node curNode = nodeCursor.node();
        if (count == ZERO_SLOT) {
          aParent = curNode;
          break;
        }
        nodeCursor.next();
        count--;
      }
      //randomly compile an ordering
      randomizeNodeWeights(g, rnd);
      // Positions are zeroed here; each of the three paths below writes them again for all layer
      // nodes.
      Arrays.fill(nodeOrder, ZERO_SLOT);
    }
    //Sort the outgoing and incoming lists, based on the port side.
    g.sortEdges(new EdgeComparators.NodeSideComparatorAnyIsCenter(inEdgeSides), new EdgeComparators.NodeSideComparatorAnyIsCenter(outEdgeSides));
    //Put a DFS into play that restructures each layer according to the visiting order.
    Dfs dfs = new LayerOrderDfs(nodeCells, nodeLayerIndices, sortedNodes);
    // Undirected mode lets the search follow edges in both directions, moving up and down through
    // the layers.
    dfs.setDirectedMode(false);
    dfs.setLookFurtherMode(true);
    dfs.start(g, aParent);
    if (sequencingHook != null) {
      Comparator layerComp = sequencingHook.createComparator(g, sortedNodes, nodeOrder);
      for (int i = ZERO_SLOT; i < sortedNodes.length; i++) {
        sortLayerByComparator(sortedNodes[i], nodeOrder, layerComp);
      }
      return;
    }
    if (layerPositionComparator != null) {
      for (int i = ZERO_SLOT; i < sortedNodes.length; i++) {
        sortLayerByComparator(sortedNodes[i], nodeOrder, layerPositionComparator);
      }
      return;
    }
    //compute index in layer
    for (int i = ZERO_SLOT; i < sortedNodes.length; i++) {
      assignPositions(sortedNodes[i], nodeOrder);
    }
  }


  /**
   * Gives every node a random int weight, stored as float, then sorts in-edges by source weight
   * and out-edges by target weight, which shuffles the edge order the DFS later follows.
   */
  private final void randomizeNodeWeights(Graph g, YRandom rnd) {
    INodeCursor nc = g.getNodeCursor();
    while (nc.ok()) {
      nodeWeights[nc.node().index()] = rnd.nextInt();
      nc.next();
    }
    //Now sort the edges by their source/target weights
    g.sortEdges(new EdgeSourceWeightComparator(this), new EdgeTargetWeightComparator(this));
  }


  /**
   * Sorts every edge list with the default comparators, then adds the crossings of each pair of
   * neighboring layers, e.g. 3 pairs for 4 layers.
   */
  private final int countTotalCrossings() {
    sortGraphEdges(layoutGraph, defaultInEdgeComparator, defaultOutEdgeComparator);
    int score = ZERO_SLOT;
    for (int i = layerLists.length - ONE_SLOT; i > ZERO_SLOT; i--) {
      score += countLayerCrossings(layerLists[i - ONE_SLOT], layerLists[i]);
    }
    return score;
  }


  /**
   * Counts crossings between an upper and a lower layer in one pass that walks both layers in
   * step. An edge is opened by whichever end node is reached first, added at the end of that
   * side's open list, and closed by the other end; on closing it is counted against edges still
   * open on both sides. Same-layer dummy edges are tracked per layer in a separate list of arcs.
   */
  private final int countLayerCrossings(YList upper, YList lower) {
    //edges opened by the lower and by the upper nodes, and the same layer edges of both sides
    YList openedByLower = tempNodeListA;
    YList openedByUpper = tempNodeListB;
    YList upperSameLayerEdges = tempEdgeListA;
    YList lowerSameLayerEdges = tempEdgeListB;
    ListCell upperCell = upper.firstCell();
    ListCell lowerCell = lower.firstCell();
    // The lists are shared fields, so they are emptied before each layer pair.
    openedByLower.clear();
    openedByUpper.clear();
    upperSameLayerEdges.clear();
    lowerSameLayerEdges.clear();
    int numCrossings = ZERO_SLOT;
    //alternate between the upper and the lower layer
    while (upperCell != null && lowerCell != null) {
      // Each step handles upper node i before lower node i, so an edge between those two is opened
      // from the upper side.
      numCrossings += countOutEdgeCrossings((Node)upperCell.getInfo(), openedByLower, upperSameLayerEdges, openedByUpper)
          + countInEdgeCrossings((Node)lowerCell.getInfo(), openedByUpper, lowerSameLayerEdges, openedByLower);
      upperCell = upperCell.succ();
      lowerCell = lowerCell.succ();
    }
    // Once one layer runs out, the rest of the other layer is handled alone.
    while (upperCell != null) {
      numCrossings += countOutEdgeCrossings((Node)upperCell.getInfo(), openedByLower, upperSameLayerEdges, openedByUpper);
      upperCell = upperCell.succ();
    }
    while (lowerCell != null) {
      numCrossings += countInEdgeCrossings((Node)lowerCell.getInfo(), openedByUpper, lowerSameLayerEdges, openedByLower);
      lowerCell = lowerCell.succ();
    }
    return numCrossings;
  }


  /**
   * Handles the out-edges of one upper node: pending holds edges opened by the lower layer, opened
   * those opened by the upper layer, and sameLayerEdges the open arcs between upper nodes.
   */
  private final int countOutEdgeCrossings(Node source, YList pending, YList sameLayerEdges, YList opened) {
    int sourcePos = nodePositions[source.index()];
    // Side counts restart at zero for each node, so the same-side correction below covers only
    // this node's own edges.
    portCounts[WESTPORT + TWO_SLOT] = portCounts[CENTERPORT + TWO_SLOT] = portCounts[EASTPORT + TWO_SLOT] = portCounts[ANYPORT + TWO_SLOT] = ZERO_SLOT;
    int localCrossings = ZERO_SLOT;
    for (Edge bead = source.firstOutEdge(); bead != null; bead = bead.nextOutEdge()) {
      int beadIndex = bead.index();
      ListCell lcBead = edgeCells[beadIndex];
      // A target with negative layer is a same-layer dummy, so the edge stands for an arc between
      // two nodes of this layer.
      boolean isSameLayerEdge = nodeLayers[bead.target().index()] < ZERO_SLOT;
      if (lcBead.getInfo() == null) {
        //The edge has not been seen from the other side yet
        if (isSameLayerEdge) {
          // The arc is registered through the partner edge's cell, so when the other end node
          // reaches that partner it finds the cell in use and closes the arc.
          Edge sameLayerEdge = bead.nextInEdge() == null ? bead.prevInEdge() : bead.nextInEdge();
          ListCell sameLayerCell = edgeCells[sameLayerEdge.index()];
          sameLayerEdges.addLastCell(sameLayerCell);
          sameLayerCell.setInfo(sameLayerEdge);
        } else {
          // An edge opened here is counted against every same-layer arc of this layer that is
          // still open.
          localCrossings += sameLayerEdges.size();
          //The current edge is going to be pending.
          //Make sure we can delete it in constant time later on
          opened.addLastCell(lcBead);
          lcBead.setInfo(bead);
        }
        // Counts edges this node opened or registered, per side; e.g. two WESTPORT edges raise
        // portCounts[1] to 2.
        portCounts[outEdgeSides[beadIndex] + TWO_SLOT]++;
      } else if (isSameLayerEdge) {
        // Closing an arc: each arc registered after it and still open is counted once.
        sameLayerEdges.removeCell(lcBead);
        lcBead.setInfo(null);
        ListCell pendingCell = lcBead.succ();
        while (pendingCell != null) {
          localCrossings++;
          pendingCell = pendingCell.succ();
        }
      } else {
        //The edge has been opened by the other side, close it
        pending.removeCell(lcBead);
        lcBead.setInfo(null);
        // With a positive offset every earlier pending edge counts, without looking at source
        // positions or sides, and no same-side correction is made.
        if (outEdgeOffsets[beadIndex] > ZERO_SLOT) {
          ListCell lcPending = lcBead.pred();
          while (lcPending != null) {
            localCrossings++;
            lcPending = lcPending.pred();
          }
          localCrossings += opened.size() + sameLayerEdges.size();
        } else {
          byte portSide = outEdgeSides[beadIndex];
          ListCell lcPending = lcBead.pred();
          while (lcPending != null) {
            Edge pendingEdge = (Edge)lcPending.getInfo();
            // An earlier pending edge counts if its source lies further right or, with this edge's
            // side fixed, if its own out-side code is higher; e.g. this edge at WESTPORT (-1)
            // against a pending EASTPORT (1) edge counts.
            if (nodePositions[pendingEdge.source().index()] > sourcePos || ((portSide != ANYPORT) && (outEdgeSides[pendingEdge.index()] > portSide))) {
              localCrossings++;
            }
            lcPending = lcPending.pred();
          }
          // Edges still open from the upper layer and open arcs count as well; this includes this
          // node's own earlier edges, which the switch below takes back out for the same side.
          localCrossings += opened.size() + sameLayerEdges.size();
          //edges opened at the same port side do not cross
          switch (portSide) {
            // portCounts index is side+2, so WESTPORT reads slot 1, CENTERPORT slot 2 and EASTPORT
            // slot 3; an ANYPORT edge gets no correction.
            case WESTPORT:
              localCrossings -= portCounts[ONE_SLOT];
              break;
            case CENTERPORT:
              localCrossings -= portCounts[TWO_SLOT];
              break;
            case EASTPORT:
              localCrossings -= portCounts[3];
              break;
            default:
              break;
          }
        }
      }
    }
    return localCrossings;
  }


  /**
   * Mirror of countOutEdgeCrossings for one lower node: in-edges are opened into opened or closed
   * from pending, a dummy source marks a same-layer arc, and side checks use inEdgeSides and
   * inEdgeOffsets.
   */
  private final int countInEdgeCrossings(Node target, YList pending, YList sameLayerEdges, YList opened) {
    int targetPos = nodePositions[target.index()];
    portCounts[WESTPORT + TWO_SLOT] = portCounts[CENTERPORT + TWO_SLOT] = portCounts[EASTPORT + TWO_SLOT] = portCounts[ANYPORT + TWO_SLOT] = ZERO_SLOT;
    int localCrossings = ZERO_SLOT;
    for (Edge lace = target.firstInEdge(); lace != null; lace = lace.nextInEdge()) {
      int laceIndex = lace.index();
      ListCell lcLace = edgeCells[laceIndex];
      boolean isSameLayerEdge = (nodeLayers[lace.source().index()] < ZERO_SLOT);
      if (lcLace.getInfo() == null) {
        //The edge has not been seen from the other side yet
        if (isSameLayerEdge) {
          Edge sameLayerEdge = lace.nextOutEdge() == null ? lace.prevOutEdge() : lace.nextOutEdge();
          ListCell sameLayerCell = edgeCells[sameLayerEdge.index()];
          sameLayerEdges.addLastCell(sameLayerCell);
          sameLayerCell.setInfo(sameLayerEdge);
        } else {
          localCrossings += sameLayerEdges.size();
          //The current edge is going to be pending.
          //Make sure we can delete it in constant time later on
          opened.addLastCell(lcLace);
          lcLace.setInfo(lace);
        }
        portCounts[inEdgeSides[laceIndex] + TWO_SLOT]++;
      } else if (isSameLayerEdge) {
        sameLayerEdges.removeCell(lcLace);
        lcLace.setInfo(null);
        ListCell pendingCell = lcLace.succ();
        while (pendingCell != null) {
          localCrossings++;
          pendingCell = pendingCell.succ();
        }
      } else {
        //The edge has been opened by the other side, close it
        pending.removeCell(lcLace);
        lcLace.setInfo(null);
        if (inEdgeOffsets[laceIndex] > ZERO_SLOT) {
          ListCell lcPending = lcLace.pred();
          while (lcPending != null) {
            localCrossings++;
            lcPending = lcPending.pred();
          }
          localCrossings += opened.size() + sameLayerEdges.size();
        } else {
          byte portSide = inEdgeSides[laceIndex];
          ListCell lcPending = lcLace.pred();
          while (lcPending != null) {
            Edge pendingEdge = (Edge)lcPending.getInfo();
            // Here an earlier pending edge counts if its target lies further right or, with this
            // edge's side fixed, its in-side code is higher.
            if (nodePositions[pendingEdge.target().index()] > targetPos || ((portSide != ANYPORT) && (inEdgeSides[pendingEdge.index()] > portSide))) {
              localCrossings++;
            }
            lcPending = lcPending.pred();
          }
          localCrossings += opened.size() + sameLayerEdges.size();
          //edges opened at the same port side do not cross
          switch (portSide) {
            case WESTPORT:
              localCrossings -= portCounts[ONE_SLOT];
              break;
            case CENTERPORT:
              localCrossings -= portCounts[TWO_SLOT];
              break;
            case EASTPORT:
              localCrossings -= portCounts[3];
              break;
            default:
              break;
          }
        }
      }
    }
    return localCrossings;
  }


  /**
   * Runs the transposition sweeps over all layers, from the first to the last.
   */
  private final byte optimizeLayers(int[] currentLayering) {
    return optimizeLayerRange(ZERO_SLOT, layerLists.length - ONE_SLOT, currentLayering);
  }


  private final byte optimizeLayerRange(int from, int to, int[] currentLayering) {
    byte moves = ZERO_SLOT;
    // safeGuard starts at 20 and is decremented before each sweep, so at most 19 sweeps run; the
    // loop also ends after a sweep in which no layer made a strictly improving swap.
    for (int safeGuard = 20, hasMoved = ONE_SLOT; hasMoved != ZERO_SLOT; ) {
      safeGuard--;
      if (safeGuard <= ZERO_SLOT) {
        return moves;
      } else {
        hasMoved = ZERO_SLOT;
      }
      // from <= to sweeps through the layers in increasing order; the other branch walks from from
      // down to to.
      if (from <= to) {
        for (int currentRank = from; currentRank <= to; currentRank++) {
          YList layer = layerLists[currentRank];
          // Each layer's in-edges and out-edges are put into transposition order before its pair
          // counts are taken.
          sortListEdges(layer, descendingOutEdgeComparator, ascendingOutEdgeComparator);
          byte moveCode = sweepLayer(layer, true, true, currentLayering);
          // hasMoved is set by any layer that swaps nodes, so another sweep follows whenever any
          // layer changed in this sweep.
          hasMoved |= (moveCode & NODES_SWAPPED) != ZERO_SLOT ? ONE_SLOT : ZERO_SLOT;
          moves |= moveCode;
        }
      } else {
        for (int currentRank = from; currentRank >= to; currentRank--) {
          YList layer = layerLists[currentRank];
          sortListEdges(layer, descendingOutEdgeComparator, ascendingOutEdgeComparator);
          byte moveCode = sweepLayer(layer, true, true, currentLayering);
          hasMoved |= (moveCode & NODES_SWAPPED) != ZERO_SLOT ? ONE_SLOT : ZERO_SLOT;
          moves |= moveCode;
        }
      }
    }
    return moves;
  }


  /**
   * Runs a left-to-right and then a right-to-left swap pass and merges their flags; the bitwise |
   * evaluates both calls, so the backward pass runs even when the forward pass changed something.
   */
  private final byte sweepLayer(YList layer, boolean doIns, boolean doOuts, int[] currentLayering) {
    return (byte)(forwardSwapPass(layer, doIns, doOuts, currentLayering) | backwardSwapPass(layer, doIns, doOuts, currentLayering));
  }


  /**
   * Walks neighboring pairs from left to right and swaps a pair when that lowers the crossings
   * among their in-edges and/or out-edges, chosen by doIns and doOuts. After a swap the right cell
   * holds the moved node, which is then compared with its next neighbor, so one node can move
   * several places in one pass. A swap exchanges positions in currentLayering and the cell
   * contents, then adjusts both nodes' edge lists.
   */
  private final byte forwardSwapPass(YList layer, boolean doIns, boolean doOuts, int[] currentLayering) {
    int hasMoved = ZERO_SLOT;
    boolean bestInHas = false;
    boolean bestOutHas = false;
    ListCell p = layer.firstCell();
    for (int i = ZERO_SLOT; i < layer.size() - ONE_SLOT; i++) {
      ListCell c = p;
      p = p.succ();
      Node from = (Node)c.getInfo();
      Node to = (Node)p.getInfo();
      //Prevent swaps of nodes in different swim lanes.
      if (sequencingHook != null) {
        // A hook that declares the pair ordered blocks the swap; without a hook, two nodes in
        // different lanes stay put, while a node without a lane (-1) may swap with any neighbor.
        if (sequencingHook.isOrdered(layoutGraph, from, to)) {
          continue;
        }
      } else if (swimLaneIndices != null) {
        int swimLaneFrom = swimLaneIndices[from.index()];
        int swimLaneTo = swimLaneIndices[to.index()];
        if (swimLaneFrom >= ZERO_SLOT && swimLaneTo >= ZERO_SLOT) {
          if (swimLaneFrom != swimLaneTo) {
            continue;
          }
        }
      }
      // With grouping, only nodes with the same group node may swap, and nodes of type GROUP_BEGIN
      // or GROUP_END never move.
      if (groupingSupport.isActive()) {
        if (nodeData[to.index()] == null || nodeData[from.index()] == null || nodeData[from.index()].getGroupNode() != nodeData[to.index()].getGroupNode()) {
          continue;
        }
        byte fromType = (byte)nodeData[from.index()].getType().value();
        byte toType = (byte)nodeData[to.index()].getType().value();
        if (fromType == (byte)NodeDataType.GROUP_BEGIN.value() || fromType == (byte)NodeDataType.GROUP_END.value() || toType == (byte)NodeDataType.GROUP_BEGIN.value() || toType == (byte)NodeDataType.GROUP_END.value()) {
          continue;
        }
      }
      int currentCount = ZERO_SLOT;
      int swappedCount = ZERO_SLOT;
      // currentCount is the crossing count among the pair's edges with from left of to,
      // swappedCount the same with the order reversed.
      currentCount += doIns ? countInEdgeOrderDelta(from, to, currentLayering) : ZERO_SLOT;
      // With doOuts false and no in-edge crossings now, the reversed count is not computed and
      // stays 0, since no order can go below zero; the pair then reaches the tie rule below. The
      // check before the out-edge count works the same way.
      if (doOuts || currentCount > ZERO_SLOT) {
        swappedCount += doIns ? countInEdgeOrderDelta(to, from, currentLayering) : ZERO_SLOT;
      }
      currentCount += doOuts ? countOutEdgeOrderDelta(from, to, currentLayering) : ZERO_SLOT;
      if (doIns || currentCount > ZERO_SLOT) {
        swappedCount += doOuts ? countOutEdgeOrderDelta(to, from, currentLayering) : ZERO_SLOT;
      }
      if (currentCount >= swappedCount) {
        if (currentCount > swappedCount) {
          // A strictly lower count after swapping sets hasMoved, reported as NODES_SWAPPED.
          hasMoved = ONE_SLOT;
          int position = currentLayering[from.index()];
          currentLayering[from.index()] = currentLayering[to.index()];
          currentLayering[to.index()] = position;
          p.setInfo(from);
          c.setInfo(to);
          // These flags report whether a swapped node has out- or in-edges, telling callers that
          // edge orders may have changed.
          bestOutHas |= from.outDegree() > ZERO_SLOT || to.outDegree() > ZERO_SLOT;
          bestInHas |= from.inDegree() > ZERO_SLOT || to.inDegree() > ZERO_SLOT;
          // from moved right and gets edges moved from the back of its lists to the front; to
          // moved left and gets the opposite adjustment.
          sortNodeEdges(from, doIns ? descendingOutEdgeComparator : null, doOuts ? ascendingOutEdgeComparator : null, true);
          sortNodeEdges(to, doIns ? descendingOutEdgeComparator : null, doOuts ? ascendingOutEdgeComparator : null, false);
        } else {
          //equal counts: decide by the crossings with same layer edges
          int currentCrossingDelta = countSideCrossingDelta(from, to, true, true, currentLayering);
          int swappedCrossingDelta = countSideCrossingDelta(to, from, true, true, currentLayering);
          // With both edge directions active an equal score also swaps; such tie swaps do not set
          // hasMoved, so they never trigger another sweep in optimizeLayerRange.
          if ((swappedCrossingDelta < currentCrossingDelta) || (swappedCrossingDelta == currentCrossingDelta && doIns && doOuts)) {
            int position = currentLayering[from.index()];
            currentLayering[from.index()] = currentLayering[to.index()];
            currentLayering[to.index()] = position;
            p.setInfo(from);
            c.setInfo(to);
            bestOutHas |= from.outDegree() > ZERO_SLOT || to.outDegree() > ZERO_SLOT;
            bestInHas |= from.inDegree() > ZERO_SLOT || to.inDegree() > ZERO_SLOT;
            sortNodeEdges(from, doIns ? descendingOutEdgeComparator : null, doOuts ? ascendingOutEdgeComparator : null, true);
            sortNodeEdges(to, doIns ? descendingOutEdgeComparator : null, doOuts ? ascendingOutEdgeComparator : null, false);
          }
        }
      }
    }
    return (byte)((hasMoved != ZERO_SLOT ? NODES_SWAPPED : ZERO_SLOT) | (bestInHas ? IN_EDGES_CHANGED : ZERO_SLOT) | (bestOutHas ? OUT_EDGES_CHANGED : ZERO_SLOT));
  }


  /**
   * Mirror of forwardSwapPass walking right to left: from is the left node of each pair and to the
   * right one, and after a swap the left cell holds to, which is then compared with its next left
   * neighbor.
   */
  private final byte backwardSwapPass(YList layer, boolean doIns, boolean doOuts, int[] currentLayering) {
    int hasMoved = ZERO_SLOT;
    boolean bestInHas = false;
    boolean bestOutHas = false;
    ListCell p = layer.lastCell();
    for (int i = layer.size() - TWO_SLOT; i >= ZERO_SLOT; i--) {
      ListCell m = p;
      p = p.pred();
      Node from = (Node)p.getInfo();
      Node to = (Node)m.getInfo();
      if (sequencingHook != null) {
        if (sequencingHook.isOrdered(layoutGraph, from, to)) {
          continue;
        }
      } else if (swimLaneIndices != null) {
        int swimLaneFrom = swimLaneIndices[from.index()];
        int swimLaneTo = swimLaneIndices[to.index()];
        if (swimLaneFrom >= ZERO_SLOT && swimLaneTo >= ZERO_SLOT) {
          if (swimLaneFrom != swimLaneTo) {
            continue;
          }
        }
      }
      if (groupingSupport.isActive()) {
        if (nodeData[to.index()] == null || nodeData[from.index()] == null || nodeData[to.index()].getGroupNode() != nodeData[from.index()].getGroupNode()) {
          continue;
        }
        byte fromType = (byte)nodeData[from.index()].getType().value();
        byte toType = (byte)nodeData[to.index()].getType().value();
        if (fromType == (byte)NodeDataType.GROUP_BEGIN.value() || fromType == (byte)NodeDataType.GROUP_END.value() || toType == (byte)NodeDataType.GROUP_BEGIN.value() || toType == (byte)NodeDataType.GROUP_END.value()) {
          continue;
        }
      }
      int currentCount = ZERO_SLOT;
      int swappedCount = ZERO_SLOT;
      currentCount += doIns ? countInEdgeOrderDelta(from, to, currentLayering) : ZERO_SLOT;
      if (doOuts || currentCount > ZERO_SLOT) {
        swappedCount += doIns ? countInEdgeOrderDelta(to, from, currentLayering) : ZERO_SLOT;
      }
      currentCount += doOuts ? countOutEdgeOrderDelta(from, to, currentLayering) : ZERO_SLOT;
      if (doIns || currentCount > ZERO_SLOT) {
        swappedCount += doOuts ? countOutEdgeOrderDelta(to, from, currentLayering) : ZERO_SLOT;
      }
      if (currentCount >= swappedCount) {
        if (currentCount > swappedCount) {
          hasMoved = ONE_SLOT;
          int position = currentLayering[from.index()];
          currentLayering[from.index()] = currentLayering[to.index()];
          currentLayering[to.index()] = position;
          m.setInfo(from);
          p.setInfo(to);
          bestOutHas |= from.outDegree() > ZERO_SLOT || to.outDegree() > ZERO_SLOT;
          bestInHas |= from.inDegree() > ZERO_SLOT || to.inDegree() > ZERO_SLOT;
          sortNodeEdges(from, doIns ? descendingOutEdgeComparator : null, doOuts ? ascendingOutEdgeComparator : null, true);
          sortNodeEdges(to, doIns ? descendingOutEdgeComparator : null, doOuts ? ascendingOutEdgeComparator : null, false);
        } else {
          int currentCrossingDelta = countSideCrossingDelta(from, to, true, true, currentLayering);
          int swappedCrossingDelta = countSideCrossingDelta(to, from, true, true, currentLayering);
          if ((swappedCrossingDelta < currentCrossingDelta) || (swappedCrossingDelta == currentCrossingDelta && doIns && doOuts)) {
            int position = currentLayering[from.index()];
            currentLayering[from.index()] = currentLayering[to.index()];
            currentLayering[to.index()] = position;
            m.setInfo(from);
            p.setInfo(to);
            bestOutHas |= from.outDegree() > ZERO_SLOT || to.outDegree() > ZERO_SLOT;
            bestInHas |= from.inDegree() > ZERO_SLOT || to.inDegree() > ZERO_SLOT;
            sortNodeEdges(from, doIns ? descendingOutEdgeComparator : null, doOuts ? ascendingOutEdgeComparator : null, true);
            sortNodeEdges(to, doIns ? descendingOutEdgeComparator : null, doOuts ? ascendingOutEdgeComparator : null, false);
          }
        }
      }
    }
    return (byte)((hasMoved != ZERO_SLOT ? NODES_SWAPPED : ZERO_SLOT) | (bestInHas ? IN_EDGES_CHANGED : ZERO_SLOT) | (bestOutHas ? OUT_EDGES_CHANGED : ZERO_SLOT));
  }


  /**
   * Moves edges of pX from one end of its in- and out-lists to the other while the comparator
   * ranks the first edge after the last, keeping each moved edge's place in the list at its other
   * end node. With trackOuts the last edge goes in front of the original first edge; otherwise the
   * first edge goes behind the original last edge. A null comparator or fewer than two edges
   * leaves that list alone.
   */
  private final void sortNodeEdges(Node pX, Comparator inEdgeComp, Comparator outEdgeComp, boolean trackOuts) {
    if (trackOuts) {
      //move the last edge to the front while it belongs before the first one
      if ((inEdgeComp != null) && (pX.inDegree() > ONE_SLOT)) {
        Edge firstIn = pX.firstInEdge();
        Edge lastIn = pX.lastInEdge();
        // firstIn keeps pointing at the original first edge, so each moved edge is inserted
        // directly in front of it.
        while (inEdgeComp.compare(firstIn, lastIn) > ZERO_SLOT) {
          if (lastIn.nextOutEdge() != null) {
            // Using the edge's own neighbor in its source's out-list as reference, BEFORE the next
            // one or AFTER the previous one, leaves that out-list unchanged; only pX's in-list
            // changes.
            layoutGraph.changeEdge(lastIn, lastIn.nextOutEdge(), firstIn, GraphElementInsertion.BEFORE, GraphElementInsertion.BEFORE);
          } else {
            layoutGraph.changeEdge(lastIn, lastIn.prevOutEdge(), firstIn, GraphElementInsertion.AFTER, GraphElementInsertion.BEFORE);
          }
          lastIn = pX.lastInEdge();
        }
      }
      if ((outEdgeComp != null) && (pX.outDegree() > ONE_SLOT)) {
        Edge firstOut = pX.firstOutEdge();
        Edge lastOut = pX.lastOutEdge();
        while (outEdgeComp.compare(firstOut, lastOut) > ZERO_SLOT) {
          // Here the source end moves in front of firstOut in pX's out-list, while the target end
          // keeps its place via the neighboring in-edge.
          if (lastOut.nextInEdge() != null) {
            layoutGraph.changeEdge(lastOut, firstOut, lastOut.nextInEdge(), GraphElementInsertion.BEFORE, GraphElementInsertion.BEFORE);
          } else {
            layoutGraph.changeEdge(lastOut, firstOut, lastOut.prevInEdge(), GraphElementInsertion.BEFORE, GraphElementInsertion.AFTER);
          }
          lastOut = pX.lastOutEdge();
        }
      }
    } else {
      //move the first edge to the end while it belongs after the last one
      if ((inEdgeComp != null) && (pX.inDegree() > ONE_SLOT)) {
        Edge lastIn = pX.lastInEdge();
        Edge firstIn = pX.firstInEdge();
        // lastIn keeps pointing at the original last edge, so each moved edge is inserted directly
        // after it.
        while (inEdgeComp.compare(firstIn, lastIn) > ZERO_SLOT) {
          if (firstIn.nextOutEdge() != null) {
            layoutGraph.changeEdge(firstIn, firstIn.nextOutEdge(), lastIn, GraphElementInsertion.BEFORE, GraphElementInsertion.AFTER);
          } else {
            layoutGraph.changeEdge(firstIn, firstIn.prevOutEdge(), lastIn, GraphElementInsertion.AFTER, GraphElementInsertion.AFTER);
          }
          firstIn = pX.firstInEdge();
        }
      }
      if ((outEdgeComp != null) && (pX.outDegree() > ONE_SLOT)) {
        Edge lastOut = pX.lastOutEdge();
        Edge firstOut = pX.firstOutEdge();
        while (outEdgeComp.compare(firstOut, lastOut) > ZERO_SLOT) {
          if (firstOut.nextInEdge() != null) {
            layoutGraph.changeEdge(firstOut, lastOut, firstOut.nextInEdge(), GraphElementInsertion.AFTER, GraphElementInsertion.BEFORE);
          } else {
            layoutGraph.changeEdge(firstOut, lastOut, firstOut.prevInEdge(), GraphElementInsertion.AFTER, GraphElementInsertion.AFTER);
          }
          firstOut = pX.firstOutEdge();
        }
      }
    }
  }


  /**
   * Adds the side scores of currentNode's in-edge and out-edge arcs, leaving out arcs to
   * adjacentNode.
   */
  private final int countSideCrossingDelta(Node currentNode, Node adjacentNode, boolean followingIns, boolean followingOuts, int[] currentLayering) {
    int sideCount = ZERO_SLOT;
    if (followingIns) {
      sideCount += countInEdgeSideDelta(currentNode, adjacentNode, currentLayering);
    }
    if (followingOuts) {
      sideCount += countOutEdgeSideDelta(currentNode, adjacentNode, currentLayering);
    }
    return sideCount;
  }


  /**
   * Reaches each same-layer neighbor through the dummy's other out-edge, the next one or else the
   * previous one; e.g. neighbors at positions 1 and 7 for a node at 4 give -1 + 1 = 0.
   */
  private final int countInEdgeSideDelta(Node currentNode, Node adjacentNode, int[] currentLayering) {
    //Sums up on which side the same layer neighbors other than adjacentNode lie.
    int sideCount = ZERO_SLOT;
    int currentNodePos = currentLayering[currentNode.index()];
    for (Edge grease = currentNode.firstInEdge(); grease != null; grease = grease.nextInEdge()) {
      if (nodeLayers[grease.source().index()] < ZERO_SLOT) {
        Node sameLayerNode = grease.nextOutEdge() == null ? grease.prevOutEdge().target() : grease.nextOutEdge().target();
        if (sameLayerNode != adjacentNode) {
          int slope = currentLayering[sameLayerNode.index()] - currentNodePos;
          sideCount += slope > 0 ? 1 : (slope < 0 ? -1 : 0);
        }
      }
    }
    return sideCount;
  }


  /**
   * Same as countInEdgeSideDelta for out-edges into a dummy, reaching the neighbor as source of
   * the dummy's other in-edge.
   */
  private final int countOutEdgeSideDelta(Node currentNode, Node adjacentNode, int[] currentLayering) {
    //Sums up on which side the same layer neighbors other than adjacentNode lie.
    int sideCount = ZERO_SLOT;
    int currentNodePos = currentLayering[currentNode.index()];
    for (Edge grease = currentNode.firstOutEdge(); grease != null; grease = grease.nextOutEdge()) {
      if (nodeLayers[grease.target().index()] < ZERO_SLOT) {
        Node sameLayerNode = grease.nextInEdge() == null ? grease.prevInEdge().source() : grease.nextInEdge().source();
        if (sameLayerNode != adjacentNode) {
          int slope = currentLayering[sameLayerNode.index()] - currentNodePos;
          sideCount += slope > 0 ? 1 : (slope < 0 ? -1 : 0);
        }
      }
    }
    return sideCount;
  }


  //Counts the crossings between the out-edges of nodeA and nodeB if nodeA is placed before nodeB.
  private final int countOutEdgeOrderDelta(Node nodeA, Node nodeB, int[] currentLayering) {
    // Merges both out-lists in their current order, as when counting inversions: each B edge taken
    // first raises beheldInEdgesCount, and each A edge taken afterwards crosses all B edges taken
    // so far. E.g. A to positions 2 and 5 and B to 3: A's 2 goes first, then B's 3 (count 1), then
    // A's 5 adds 1, giving 1.
    Edge outA = nodeA.firstOutEdge();
    Edge outB = nodeB.firstOutEdge();
    int localCrossings = ZERO_SLOT;
    int beheldInEdgesCount = ZERO_SLOT;
    while (outA != null && outB != null) {
      boolean adopt = true;
      // An arc between nodeA and nodeB themselves is skipped on either side and takes no part in
      // the merge.
      if (nodeLayers[outA.target().index()] < ZERO_SLOT) {
        Edge adopteeA = outA.nextInEdge() == null ? outA.prevInEdge() : outA.nextInEdge();
        Node sameLayerNodeA = adopteeA.source();
        if (sameLayerNodeA == nodeB) {
          outA = outA.nextOutEdge();
          continue;
        }
        // Two arcs on the same side of their nodes are merged by neighbor position, A first when
        // its neighbor lies further right; equal neighbors fall back to the dummy-end sides, where
        // a lower A side or, on equal sides, a smaller nonzero A offset puts B first.
        boolean leftOfA = currentLayering[sameLayerNodeA.index()] < currentLayering[nodeA.index()];
        if (nodeLayers[outB.target().index()] < ZERO_SLOT) {
          Edge adopteeB = outB.nextInEdge() == null ? outB.prevInEdge() : outB.nextInEdge();
          Node sameLayerNodeB = adopteeB.source();
          if (sameLayerNodeB == nodeA) {
            outB = outB.nextOutEdge();
            continue;
          }
          if ((currentLayering[sameLayerNodeB.index()] < currentLayering[nodeB.index()]) == leftOfA) {
            int delta = currentLayering[sameLayerNodeA.index()] - currentLayering[sameLayerNodeB.index()];
            if (delta == 0) {
              byte aSide = outEdgeSides[adopteeA.index()];
              byte bSide = outEdgeSides[adopteeB.index()];
              if (aSide != ANYPORT && bSide != ANYPORT) {
                if (aSide < bSide) {
                  adopt = false;
                } else if (aSide == bSide) {
                  int aDens = outEdgeOffsets[adopteeA.index()];
                  int bDens = outEdgeOffsets[adopteeB.index()];
                  if (aDens != 0 && bDens != 0 && aDens < bDens) {
                    adopt = false;
                  }
                }
              }
            } else {
              adopt = delta > 0;
            }
          } else {
            // Arcs on opposite sides, or an A arc against an ordinary B edge: A's arc goes first
            // exactly when its neighbor lies left of A.
            adopt = leftOfA;
          }
        } else {
          adopt = leftOfA;
        }
      } else if (nodeLayers[outB.target().index()] < ZERO_SLOT) {
        Node sameLayerNodeB = outB.nextInEdge() == null ? outB.prevInEdge().source() : outB.nextInEdge().source();
        if (sameLayerNodeB == nodeA) {
          outB = outB.nextOutEdge();
          continue;
        }
        // Only B has an arc: A's edge goes first when B's neighbor lies at or right of A's
        // position.
        adopt = currentLayering[sameLayerNodeB.index()] >= currentLayering[nodeA.index()];
      } else {
        // Two ordinary edges are merged by target position; at the same target a higher A in-side
        // code or, on equal sides, a larger nonzero A offset puts B first, and ANYPORT on either
        // edge keeps A first.
        int aVal = currentLayering[outA.target().index()];
        int bVal = currentLayering[outB.target().index()];
        if (aVal == bVal) {
          byte aSide = inEdgeSides[outA.index()];
          byte bSide = inEdgeSides[outB.index()];
          if (aSide != ANYPORT && bSide != ANYPORT) {
            if (aSide > bSide) {
              adopt = false;
            } else if (aSide == bSide) {
              int aDens = inEdgeOffsets[outA.index()];
              int bDens = inEdgeOffsets[outB.index()];
              if (aDens != 0 && bDens != 0 && aDens > bDens) {
                adopt = false;
              }
            }
          }
        } else {
          adopt = aVal < bVal;
        }
      }
      if (adopt) {
        //the edge of nodeA comes first and crosses all edges of nodeB passed so far
        localCrossings += beheldInEdgesCount;
        outA = outA.nextOutEdge();
      } else {
        beheldInEdgesCount++;
        outB = outB.nextOutEdge();
      }
    }
    // If any B edge was taken, each remaining A edge crosses all of them, except arcs from A to B.
    if (beheldInEdgesCount > 0) {
      while (outA != null) {
        if (nodeLayers[outA.target().index()] < ZERO_SLOT) {
          Node sameLayerNode = outA.nextInEdge() == null ? outA.prevInEdge().source() : outA.nextInEdge().source();
          if (sameLayerNode != nodeB) {
            localCrossings += beheldInEdgesCount;
          }
        } else {
          localCrossings += beheldInEdgesCount;
        }
        outA = outA.nextOutEdge();
      }
    }
    return localCrossings;
  }


  //Counts the crossings between the in-edges of nodeA and nodeB if nodeA is placed before nodeB.
  private final int countInEdgeOrderDelta(Node nodeA, Node nodeB, int[] currentLayering) {
    // Mirror of countOutEdgeOrderDelta for in-edges: it merges by source position, reaches
    // same-layer neighbors through dummies as sources, and compares out-sides and out-offsets at
    // an equal source.
    Edge inA = nodeA.firstInEdge();
    Edge inB = nodeB.firstInEdge();
    int localCrossings = ZERO_SLOT;
    int beheldInEdgesCount = ZERO_SLOT;
    while (inA != null && inB != null) {
      boolean adopt = true;
      if (nodeLayers[inA.source().index()] < ZERO_SLOT) {
        Edge adopteeA = inA.nextOutEdge() == null ? inA.prevOutEdge() : inA.nextOutEdge();
        Node sameLayerNodeA = adopteeA.target();
        if (sameLayerNodeA == nodeB) {
          inA = inA.nextInEdge();
          continue;
        }
        boolean leftOfA = currentLayering[sameLayerNodeA.index()] < currentLayering[nodeA.index()];
        if (nodeLayers[inB.source().index()] < ZERO_SLOT) {
          Edge adopteeB = inB.nextOutEdge() == null ? inB.prevOutEdge() : inB.nextOutEdge();
          Node sameLayerNodeB = adopteeB.target();
          if (sameLayerNodeB == nodeA) {
            inB = inB.nextInEdge();
            continue;
          }
          if ((currentLayering[sameLayerNodeB.index()] < currentLayering[nodeB.index()]) == leftOfA) {
            int delta = currentLayering[sameLayerNodeA.index()] - currentLayering[sameLayerNodeB.index()];
            if (delta == 0) {
              byte aSide = inEdgeSides[adopteeA.index()];
              byte bSide = inEdgeSides[adopteeB.index()];
              if (aSide != ANYPORT && bSide != ANYPORT) {
                if (aSide < bSide) {
                  adopt = false;
                } else if (aSide == bSide) {
                  int aDens = inEdgeOffsets[adopteeA.index()];
                  int bDens = inEdgeOffsets[adopteeB.index()];
                  if (aDens != 0 && bDens != 0 && aDens < bDens) {
                    adopt = false;
                  }
                }
              }
            } else {
              adopt = delta > 0;
            }
          } else {
            adopt = leftOfA;
          }
        } else {
          adopt = leftOfA;
        }
      } else if (nodeLayers[inB.source().index()] < ZERO_SLOT) {
        Node sameLayerNodeB = inB.nextOutEdge() == null ? inB.prevOutEdge().target() : inB.nextOutEdge().target();
        if (sameLayerNodeB == nodeA) {
          inB = inB.nextInEdge();
          continue;
        }
        adopt = currentLayering[sameLayerNodeB.index()] >= currentLayering[nodeA.index()];
      } else {
        int aVal = currentLayering[inA.source().index()];
        int bVal = currentLayering[inB.source().index()];
        if (aVal == bVal) {
          byte aSide = outEdgeSides[inA.index()];
          byte bSide = outEdgeSides[inB.index()];
          if (aSide != ANYPORT && bSide != ANYPORT) {
            if (aSide > bSide) {
              adopt = false;
            } else if (aSide == bSide) {
              int aDens = outEdgeOffsets[inA.index()];
              int bDens = outEdgeOffsets[inB.index()];
              if (aDens != 0 && bDens != 0 && aDens > bDens) {
                adopt = false;
              }
            }
          }
        } else {
          adopt = aVal < bVal;
        }
      }
      if (adopt) {
        //the edge of nodeA comes first and crosses all edges of nodeB passed so far
        localCrossings += beheldInEdgesCount;
        inA = inA.nextInEdge();
      } else {
        beheldInEdgesCount++;
        inB = inB.nextInEdge();
      }
    }
    if (beheldInEdgesCount > 0) {
      while (inA != null) {
        if (nodeLayers[inA.source().index()] < ZERO_SLOT) {
          Node sameLayerNode = inA.nextOutEdge() == null ? inA.prevOutEdge().target() : inA.nextOutEdge().target();
          if (sameLayerNode != nodeB) {
            localCrossings += beheldInEdgesCount;
          }
        } else {
          localCrossings += beheldInEdgesCount;
        }
        inA = inA.nextInEdge();
      }
    }
    return localCrossings;
  }


  /**
   * Numbers the nodes 0, 1, 2, ... in list order into nodeOrder.
   */
  private final void assignPositions(YList sortedNodes, int[] nodeOrder) {
    int count = ZERO_SLOT;
    ListCell p = sortedNodes.firstCell();
    while (p != null) {
      Node node = (Node)p.getInfo();
      nodeOrder[node.index()] = count++;
      p = p.succ();
    }
  }


  /**
   * Copies source.length entries, so destin must be at least that long.
   */
  private final void copyArray(int[] source, int[] destin) {
    System.arraycopy(source, ZERO_SLOT, destin, ZERO_SLOT, source.length);
  }


  /**
   * Makes the given positions current and rebuilds every layer list to match; each layer's
   * positions must be a permutation of 0..size-1, as they index nodeBuffer directly.
   */
  private final void applyOrder(int[] source) {
    copyArray(source, nodePositions);
    for (int i = ZERO_SLOT; i < layerLists.length; i++) {
      applyOrderToLayer(layerLists[i], nodePositions);
    }
  }


  /**
   * E.g. nodes a, b, c with positions 2, 0, 1 fill nodeBuffer as b, c, a and the cells are
   * rewritten in that order; the cells stay, only their contents change.
   */
  private final void applyOrderToLayer(YList layer, int[] nodeOrder) {
    ListCell p = layer.firstCell();
    while (p != null) {
      Node node = (Node)p.getInfo();
      nodeBuffer[nodeOrder[node.index()]] = node;
      p = p.succ();
    }
    int count = ZERO_SLOT;
    p = layer.firstCell();
    while (p != null) {
      p.setInfo(nodeBuffer[count]);
      p = p.succ();
      count++;
    }
  }


  /**
   * Sorts through nodeBuffer, writes the nodes back into the existing cells and numbers positions
   * from 0; the parameter shadows the nodePositions field, so any position array can be updated.
   */
  private final void sortLayerByComparator(YList layerToSort, int[] nodePositions, Comparator nodeComparator) {
    int count = ZERO_SLOT;
    ListCell p = layerToSort.firstCell();
    while (p != null) {
      nodeBuffer[count++] = (Node)p.getInfo();
      p = p.succ();
    }
    Comparators.sort(nodeBuffer, ZERO_SLOT, layerToSort.size(), nodeComparator);
    count = ZERO_SLOT;
    p = layerToSort.firstCell();
    while (p != null) {
      Node node = nodeBuffer[count];
      p.setInfo(node);
      nodePositions[node.index()] = count;
      p = p.succ();
      count++;
    }
  }


  //Re-sorts the given layer according to the weights of its nodes relative to the layer above.
  void sortLayerByUpper(YList[] layers, int layer, int[] layerOrder) {
    // Needs layer >= 1. Weights of the lower layer come from the chosen heuristic on positions in
    // layerOrder, then get tie, lane and hook adjustments before the layer is sorted.
    YList uLayer = layers[layer - ONE_SLOT];
    YList lLayer = layers[layer];
    int upperSize = uLayer.size();
    int lowerSize = lLayer.size();
    float maxWeight = 1.0F;
    ListCell cell = lLayer.firstCell();
    while (cell != null) {
      Node curNode = (Node)cell.getInfo();
      int index = curNode.index();
      switch (weightHeuristic) {
        case BARYCENTER:
          nodeWeights[index] = barycenterWeight(curNode, lowerSize, false, upperSize, layerOrder);
          break;
        case MEDIAN:
          nodeWeights[index] = medianWeight(curNode, lowerSize, false, upperSize, layerOrder);
          break;
        default:
          break;
      }
      //Trim the weight slightly, so ties are broken by the current order
      nodeWeights[index] += (float)layerOrder[index] / (upperSize * 200);
      // A node in lane k is lifted by (k+1)*2*(upperSize+1), e.g. 10 per lane step for 4 upper
      // nodes, which keeps lanes apart as plain weights stay roughly within 0..upperSize-1; a node
      // without a lane is stretched over that lane range instead.
      if (swimLaneIndices != null) {
        int lane = swimLaneIndices[index];
        if (lane < ZERO_SLOT) {
          nodeWeights[index] = 2.0F * nodeWeights[index] * (maxLaneIndices[layer] + 1);
        } else {
          nodeWeights[index] += (float)((lane + 1) * ((upperSize + 1) * 2));
        }
      }
      // maxWeight starts at 1, so the hook mapping below never divides by less than 1.
      if (maxWeight < nodeWeights[index]) {
        maxWeight = nodeWeights[index];
      }
      cell = cell.succ();
    }
    // With a hook each weight becomes weight/maxWeight*scale+offset; e.g. 3 of maximum 6 with
    // scale 10 and offset 100 becomes 105.
    if (sequencingHook != null) {
      cell = lLayer.firstCell();
      while (cell != null) {
        int index = ((Node)cell.getInfo()).index();
        nodeWeights[index] = nodeWeights[index] / maxWeight * weightScales[index] + weightOffsets[index];
        cell = cell.succ();
      }
    }
    // Grouping support sorts the layer itself from these weights; otherwise a plain weight sort
    // renumbers the positions.
    if (groupingSupport.isActive()) {
      groupingSupport.sortLayer(lLayer, layer, nodeWeights, layerOrder, true);
    } else {
      sortLayerByComparator(lLayer, layerOrder, nodeWeightComparator);
    }
    // Transposition here looks at in-edges only, since the upper layer stays fixed in this step;
    // afterwards the upper layer's out-edges are sorted again with the default out-edge
    // comparator, as lower positions may have changed.
    if (transpositionEnabled && (!groupingSupport.isActive() || groupTranspositionEnabled)) {
      // Minimize remaining crossings by transposing!
      sortListEdges(lLayer, descendingOutEdgeComparator, null);
      sweepLayer(lLayer, true, false, layerOrder);
      sortListEdges(uLayer, null, descendingInEdgeComparator);
    }
  }


  /**
   * Sorts every node's in- and/or out-list in the layer; a null comparator skips that direction.
   */
  private final void sortListEdges(YList px0, Comparator inEdgeComp, Comparator outEdgeComp) {
    if (inEdgeComp != null || outEdgeComp != null) {
      ListCell p = px0.firstCell();
      while (p != null) {
        Node px1 = (Node)p.getInfo();
        if (inEdgeComp != null) {
          px1.sortInEdges(inEdgeComp);
        }
        if (outEdgeComp != null) {
          px1.sortOutEdges(outEdgeComp);
        }
        p = p.succ();
      }
    }
  }


  private final void sortGraphEdges(Graph graph, Comparator inEdgeComp, Comparator outEdgeComp) {
    if (inEdgeComp != null || outEdgeComp != null) {
      graph.sortEdges(inEdgeComp, outEdgeComp);
    }
  }


  /**
   * Picks a start layer, re-sorts every layer above it upward and every layer below it downward,
   * optionally transposes, and returns the total crossing count. Run 0 starts in the upper half,
   * run 1 in the lower half, run 2 anywhere; e.g. with 10 layers run 0 picks 0..4 and run 1 picks
   * 5..9. The start layer keeps its order.
   */
  private final int perturbAndEvaluate(int run, Random rnd) {
    int layerToPermutate = ZERO_SLOT;
    if (run == ZERO_SLOT) {
      layerToPermutate = rnd.nextInt(layerLists.length) / TWO_SLOT;
    }
    if (run == ONE_SLOT) {
      layerToPermutate = (layerLists.length + rnd.nextInt(layerLists.length)) / TWO_SLOT;
    }
    if (run == TWO_SLOT) {
      layerToPermutate = rnd.nextInt(layerLists.length);
    }
    // Grouping support learns the start layer before any layer is sorted.
    groupingSupport.setStartLayer(layerToPermutate);
    for (int i = layerToPermutate - ONE_SLOT; i >= ZERO_SLOT; i--) {
      sortLayerByLower(layerLists, i, nodePositions);
    }
    for (int i = layerToPermutate + ONE_SLOT; i < layerLists.length; i++) {
      sortLayerByUpper(layerLists, i, nodePositions);
    }
    if (transpositionEnabled && (!groupingSupport.isActive() || groupTranspositionEnabled)) {
      optimizeLayers(nodePositions);
    }
    return countTotalCrossings();
  }


  /**
   * Alternates runs 0 and 1 from a random first one, keeping the best count and a copy of its
   * positions. The loop stops after two results worse than the best so far in total, not in a row,
   * after six equal results, or at a count of zero.
   */
  private final int runRestartSearch(YRandom rnd) {
    // An abort request is checked here, once per search.
    AlgorithmAbortedException.check();
    boolean hasRestart = false;
    int localOptimum = Integer.MAX_VALUE;
    int localTry = Integer.MAX_VALUE;
    //Just to be able to reset what we've got so far.
    int[] savedOrder = new int[nodePositions.length];
    int currentRun = rnd.nextInt(TWO_SLOT);
    int unchangedCount = ZERO_SLOT;
    int ignorable = ZERO_SLOT;
    while (ignorable < TWO_SLOT && unchangedCount < 6 && localOptimum > ZERO_SLOT) {
      localTry = perturbAndEvaluate(currentRun, rnd);
      if (localTry < localOptimum) {
        localOptimum = localTry;
        hasRestart = true;
        copyArray(nodePositions, savedOrder);
      } else if (localTry > localOptimum) {
        ignorable++;
      } else {
        unchangedCount++;
      }
      currentRun = (currentRun + 1) % TWO_SLOT;
    }
    if (hasRestart) {
      //Retrieve the best known order
      if (localTry > localOptimum) {
        applyOrder(savedOrder);
      }
    }
    return localOptimum;
  }


  //Re-sorts the given layer according to the weights of its nodes relative to the layer below.
  void sortLayerByLower(YList[] layers, int layer, int[] layerOrder) {
    // Needs layer below the last index. Mirror of sortLayerByUpper: upper-layer weights come from
    // positions in the layer below, and the transposition step looks at out-edges only.
    YList lLayer = layers[layer + ONE_SLOT];
    YList uLayer = layers[layer];
    int lowerSize = lLayer.size();
    int upperSize = uLayer.size();
    float maxWeight = 1.0F;
    ListCell cell = uLayer.firstCell();
    while (cell != null) {
      Node curNode = (Node)cell.getInfo();
      int index = curNode.index();
      switch (weightHeuristic) {
        case BARYCENTER:
          nodeWeights[index] = barycenterWeight(curNode, upperSize, true, lowerSize, layerOrder);
          break;
        case MEDIAN:
          nodeWeights[index] = medianWeight(curNode, upperSize, true, lowerSize, layerOrder);
          break;
        default:
          break;
      }
      //Trim the weight slightly, so ties are broken by the current order
      nodeWeights[index] += (float)layerOrder[index] / (lowerSize * 200);
      if (swimLaneIndices != null) {
        int lane = swimLaneIndices[index];
        if (lane < ZERO_SLOT) {
          nodeWeights[index] = 2.0F * nodeWeights[index] * (maxLaneIndices[layer] + 1);
        } else {
          nodeWeights[index] += (float)((lane + 1) * ((lowerSize + 1) * 2));
        }
      }
      if (maxWeight < nodeWeights[index]) {
        maxWeight = nodeWeights[index];
      }
      cell = cell.succ();
    }
    if (sequencingHook != null) {
      cell = uLayer.firstCell();
      while (cell != null) {
        int index = ((Node)cell.getInfo()).index();
        nodeWeights[index] = nodeWeights[index] / maxWeight * weightScales[index] + weightOffsets[index];
        cell = cell.succ();
      }
    }
    if (groupingSupport.isActive()) {
      groupingSupport.sortLayer(uLayer, layer, nodeWeights, layerOrder, false);
    } else {
      sortLayerByComparator(uLayer, layerOrder, nodeWeightComparator);
    }
    if (transpositionEnabled && (!groupingSupport.isActive() || groupTranspositionEnabled)) {
      // Before the out-edge-only sweep the upper layer's out-edges get transposition order;
      // afterwards the lower layer's in-edges return to the ascending in-edge order.
      sortListEdges(uLayer, null, ascendingOutEdgeComparator);
      sweepLayer(uLayer, false, true, layerOrder);
      sortListEdges(lLayer, ascendingInEdgeComparator, null);
    }
  }


  /**
   * Collects one position per edge: the neighbor in the adjacent layer or, through a same-layer
   * dummy, the node at the arc's other end, each shifted by -0.3 for WESTPORT, +0.3 for EASTPORT
   * and +0.01 per offset unit, then returns their median.
   */
  private final float medianWeight(Node node, int layerSize, boolean downward, int otherLayerSize, int[] currentLayering) {
    int degree = ZERO_SLOT;
    if (downward) {
      for (Edge connector = node.firstOutEdge(); connector != null; connector = connector.nextOutEdge()) {
        Node adjacentNode = connector.target();
        if (nodeLayers[adjacentNode.index()] < ZERO_SLOT) {
          //an edge to a same layer dummy node: use the position of the node at the other end
          adjacentNode = (connector.nextInEdge() == null ? connector.prevInEdge() : connector.nextInEdge()).source();
        }
        float position = currentLayering[adjacentNode.index()];
        if (inEdgeSides != null) {
          int connectorIndex = connector.index();
          switch (inEdgeSides[connectorIndex]) {
            case WESTPORT:
              position -= 0.3F;
              break;
            case EASTPORT:
              position += 0.3F;
              break;
            default:
              break;
          }
          position += inEdgeOffsets[connectorIndex] * 0.01F;
        }
        // scratchWeights gets one entry per edge; its size comes from the largest degree found in
        // sequenceNodeLayers.
        scratchWeights[degree] = position;
        degree++;
      }
    } else {
      for (Edge connector = node.firstInEdge(); connector != null; connector = connector.nextInEdge(), degree++) {
        int adjacentNodeID = connector.source().index();
        if (nodeLayers[adjacentNodeID] < ZERO_SLOT) {
          //an edge from a same layer dummy node: use the position of the node at the other end
          Edge lee = connector.nextOutEdge() == null ? connector.prevOutEdge() : connector.nextOutEdge();
          float position = currentLayering[lee.target().index()];
          if (outEdgeSides != null) {
            int connectorIndex = connector.index();
            switch (outEdgeSides[connectorIndex]) {
              case WESTPORT:
                position -= 0.3F;
                break;
              case EASTPORT:
                position += 0.3F;
                break;
              default:
                break;
            }
            position += outEdgeOffsets[connectorIndex] * 0.01F;
          }
          scratchWeights[degree] = position;
        } else {
          float position = currentLayering[adjacentNodeID];
          if (outEdgeSides != null) {
            int connectorIndex = connector.index();
            switch (outEdgeSides[connectorIndex]) {
              case WESTPORT:
                position -= 0.3F;
                break;
              case EASTPORT:
                position += 0.3F;
                break;
              default:
                break;
            }
            position += outEdgeOffsets[connectorIndex] * 0.01F;
          }
          scratchWeights[degree] = position;
        }
      }
    }
    //without neighbors, use the node's position scaled to the other layer
    if (degree == ZERO_SLOT) {
      // E.g. position 2 in a layer of 5 facing a layer of 9 gives 8*2/4 = 4.
      return (float)((otherLayerSize - 1) * currentLayering[node.index()]) / (layerSize - 1);
    }
    Arrays.sort(scratchWeights, ZERO_SLOT, degree);
    int i = degree >> 1;
    // An odd count returns the middle entry directly.
    if (degree % 2 == 1) {
      return scratchWeights[i];
    }
    if (degree == 2) {
      return (scratchWeights[0] + scratchWeights[1]) * 0.5F;
    }
    // For an even count above 2 the two middle values are blended, each weighted by the spread on
    // the opposite side, so the result leans toward the tighter half; e.g. 0, 1, 5, 9 give widths
    // 1 and 4 and (1*4 + 5*1)/5 = 1.8.
    float leftBorderWidth = scratchWeights[i - 1] - scratchWeights[0];
    float rightBorderWidth = scratchWeights[degree - 1] - scratchWeights[i];
    if (leftBorderWidth == 0.0F && rightBorderWidth == 0.0F) {
      return (scratchWeights[i - 1] + scratchWeights[i]) * 0.5F;
    }
    return (scratchWeights[i - 1] * rightBorderWidth + scratchWeights[i] * leftBorderWidth) / (leftBorderWidth + rightBorderWidth);
  }


  private final float barycenterWeight(Node node, int layerSize, boolean downward, int otherLayerSize, int[] currentLayering) {
    float sideDelta = 0.0F;
    // The degree includes dummy edges, so every edge adds one term to the average.
    int degree = downward ? node.outDegree() : node.inDegree();
    //without neighbors, use the node's position scaled to the other layer
    if (degree == ZERO_SLOT) {
      return (float)((otherLayerSize - 1) * currentLayering[node.index()]) / (layerSize - 1);
    }
    // Averages neighbor positions over the degree, with -0.3 for WESTPORT, +0.3 for EASTPORT and
    // +0.01 per offset unit; e.g. out-edges to positions 1 and 4, the second at an EASTPORT
    // in-side, give (1 + 4.3)/2 = 2.65.
    if (downward) {
      for (Edge connector = node.firstOutEdge(); connector != null; connector = connector.nextOutEdge()) {
        int adjacentNodeID = connector.target().index();
        // For an arc through a dummy, the partner's position in this layer is scaled into the
        // other layer's range, and side and offset enter with the opposite sign to ordinary edges.
        if (nodeLayers[adjacentNodeID] < ZERO_SLOT) {
          //an edge to a same layer dummy node: use the position of the node at the other end
          Edge adjacentEdge = (connector.nextInEdge() == null) ? connector.prevInEdge() : connector.nextInEdge();
          sideDelta += (float)((otherLayerSize - 1) * currentLayering[adjacentEdge.source().index()]) / (layerSize - 1);
          if (outEdgeSides != null) {
            int adjacentEdgeIndex = adjacentEdge.index();
            switch (outEdgeSides[adjacentEdgeIndex]) {
              case WESTPORT:
                sideDelta += 0.3F;
                break;
              case EASTPORT:
                sideDelta -= 0.3F;
                break;
              default:
                break;
            }
            sideDelta -= outEdgeOffsets[adjacentEdgeIndex] * 0.01F;
          }
        } else {
          sideDelta += (float)currentLayering[adjacentNodeID];
          if (inEdgeSides != null) {
            int connectorIndex = connector.index();
            switch (inEdgeSides[connectorIndex]) {
              case WESTPORT:
                sideDelta -= 0.3F;
                break;
              case EASTPORT:
                sideDelta += 0.3F;
                break;
              default:
                break;
            }
            sideDelta += inEdgeOffsets[connectorIndex] * 0.01F;
          }
        }
      }
      return sideDelta / (float)degree;
    }
    for (Edge connector = node.firstInEdge(); connector != null; connector = connector.nextInEdge()) {
      int adjacentNodeID = connector.source().index();
      if (nodeLayers[adjacentNodeID] < ZERO_SLOT) {
        //an edge from a same layer dummy node: use the position of the node at the other end
        Edge lee = connector.nextOutEdge() == null ? connector.prevOutEdge() : connector.nextOutEdge();
        sideDelta += (float)((otherLayerSize - 1) * currentLayering[lee.target().index()]) / (layerSize - 1);
        if (inEdgeSides != null) {
          int leeIndex = lee.index();
          switch (inEdgeSides[leeIndex]) {
            case WESTPORT:
              sideDelta += 0.3F;
              break;
            case EASTPORT:
              sideDelta -= 0.3F;
              break;
            default:
              break;
          }
          sideDelta -= inEdgeOffsets[leeIndex] * 0.01F;
        }
      } else {
        sideDelta += (float)currentLayering[adjacentNodeID];
        if (outEdgeSides != null) {
          int connectorIndex = connector.index();
          switch (outEdgeSides[connectorIndex]) {
            case WESTPORT:
              sideDelta -= 0.3F;
              break;
            case EASTPORT:
              sideDelta += 0.3F;
              break;
            default:
              break;
          }
          sideDelta += outEdgeOffsets[connectorIndex] * 0.01F;
        }
      }
    }
    return sideDelta / (float)degree;
  }


  /**
   * Sorts edges primarily by their port sides, then by the positions of their sources.
   */
  static class EdgeSideComparator
    implements Comparator {
    /**
     * Stores the arrays as given: sides and ratios are indexed by edge index, positions by node
     * index; the parameter order differs from the order in which compare uses them.
     */
    public EdgeSideComparator(int[] positions, byte[] secondarySides, int[] consonantRatios, byte[] primarySides, int[] vowelRatios) {
      this.positions = positions;
      this.secondarySides = secondarySides;
      this.primarySides = primarySides;
      this.consonantRatios = consonantRatios;
      this.vowelRatios = vowelRatios;
    }


    /**
     * Keys in order: primarySides, vowelRatios, source position, secondarySides, consonantRatios.
     * For both ratio keys an edge with a positive value precedes one without, and two positive
     * values compare ascending; e.g. ratios 3 and 0 put the 3 first, 2 and 5 put the 2 first.
     */
    @Override
    public int compare(Object a, Object b) {
      Edge edgeA = (Edge)a;
      Edge edgeB = (Edge)b;
      int indexA = edgeA.index();
      int indexB = edgeB.index();
      //Primary scan: look for side agreement at the ports.
      int sideComparison = Comparators.compare(primarySides[indexA], primarySides[indexB]);
      if (sideComparison != ZERO_SLOT) {
        return sideComparison;
      }
      //edges with a positive offset come first
      int aDens = vowelRatios[indexA];
      int bDens = vowelRatios[indexB];
      if (aDens > 0) {
        if (bDens > 0) {
          return Comparators.compare(aDens, bDens);
        } else {
          return -1;
        }
      } else {
        if (bDens > 0) {
          return 1;
        }
      }
      sideComparison = Comparators.compare(positions[edgeA.source().index()], positions[edgeB.source().index()]);
      if (sideComparison != ZERO_SLOT) {
        return sideComparison;
      }
      sideComparison = Comparators.compare(secondarySides[indexA], secondarySides[indexB]);
      if (sideComparison != ZERO_SLOT) {
        return sideComparison;
      }
      aDens = consonantRatios[indexA];
      bDens = consonantRatios[indexB];
      if (aDens > 0) {
        if (bDens > 0) {
          return Comparators.compare(aDens, bDens);
        } else {
          return -1;
        }
      } else {
        if (bDens > 0) {
          return 1;
        }
      }
      return 0;
    }


    public final int[] positions;
    public final byte[] secondarySides;
    public final int[] consonantRatios;
    public final byte[] primarySides;
    public final int[] vowelRatios;
  }


  /**
   * Sorts edges primarily by their port sides, then by the positions of their targets.
   */
  static final class EdgeTargetSideComparator
    implements Comparator {
    public EdgeTargetSideComparator(int[] targetPositions, byte[] primaryTargetSides, int[] primaryTargetPortRatios, byte[] secondaryTargetSides, int[] secondaryTargetPortRatios) {
      this.primarySides = primaryTargetSides;
      this.primaryOffsets = primaryTargetPortRatios;
      this.targetPositions = targetPositions;
      this.secondarySides = secondaryTargetSides;
      this.secondaryOffsets = secondaryTargetPortRatios;
    }


    /**
     * @see Comparator#compare(Object, Object)
     */
    @Override
    public final int compare(Object a, Object b) {
      // Same key order as EdgeSideComparator with the target position in the middle: primary side,
      // primary offset, target position, secondary side, secondary offset.
      Edge edgeA = (Edge)a;
      Edge edgeB = (Edge)b;
      int indexA = edgeA.index();
      int indexB = edgeB.index();
      int sideComparison = Comparators.compare(primarySides[indexA], primarySides[indexB]);
      if (sideComparison != ZERO_SLOT) {
        return sideComparison;
      }
      //edges with a positive offset come first
      int aDens = primaryOffsets[indexA];
      int bDens = primaryOffsets[indexB];
      if (aDens > 0) {
        if (bDens > 0) {
          return Comparators.compare(aDens, bDens);
        } else {
          return -1;
        }
      } else {
        if (bDens > 0) {
          return 1;
        }
      }
      sideComparison = Comparators.compare(targetPositions[edgeA.target().index()], targetPositions[edgeB.target().index()]);
      if (sideComparison != ZERO_SLOT) {
        return sideComparison;
      }
      sideComparison = Comparators.compare(secondarySides[indexA], secondarySides[indexB]);
      if (sideComparison != ZERO_SLOT) {
        return sideComparison;
      }
      aDens = secondaryOffsets[indexA];
      bDens = secondaryOffsets[indexB];
      if (aDens > 0) {
        if (bDens > 0) {
          return Comparators.compare(aDens, bDens);
        } else {
          return -1;
        }
      } else {
        if (bDens > 0) {
          return 1;
        }
      }
      return 0;
    }


    public final byte[] primarySides;
    public final int[] primaryOffsets;
    public final int[] targetPositions;
    public final byte[] secondarySides;
    public final int[] secondaryOffsets;
  }


  /**
   * Ascending by the shared weight array, read at compare time, so it follows every later change
   * of the weights.
   */
  static final class NodeWeightComparator
    implements Comparator {
    public final float[] weights;

    public NodeWeightComparator(float[] weights) {
      this.weights = weights;
    }


    @Override
    public final int compare(Object a, Object b) {
      return Comparators.compare(weights[((Node)a).index()], weights[((Node)b).index()]);
    }
  }


  /**
   * DFS that rebuilds layer lists by visiting time; its nodeLayers is 1-based, with 0 for nodes in
   * no layer, which preVisit skips.
   */
  private static final class LayerOrderDfs
    extends Dfs {
    public LayerOrderDfs(ListCell[] nodeCells, int[] nodeLayers, YList[] nodeSequences) {
      this.nodeCells = nodeCells;
      this.nodeLayers = nodeLayers;
      this.nodeSequences = nodeSequences;
    }


    /**
     * Moves each visited node to the end of its layer, so the layers are ordered by visiting time.
     */
    @Override
    protected void preVisit(Node node, int par) {
      ListCell p = nodeCells[node.index()];
      int l = nodeLayers[node.index()] - ONE_SLOT;
      if (l >= ZERO_SLOT) {
        YList layer = nodeSequences[l];
        layer.removeCell(p);
        layer.addLastCell(p);
      }
    }


    private final ListCell[] nodeCells;
    private final int[] nodeLayers;
    private final YList[] nodeSequences;
  }


  //Sorts nodes by descending value.
  private static final class NodeValueComparator
    implements Comparator {
    /**
     * Arguments are compared in reverse, giving descending order; e.g. values 1 and -1 put the
     * node valued 1 first.
     */
    @Override
    public final int compare(Object a, Object b) {
      Node nodeA = (Node)a;
      Node nodeB = (Node)b;
      return Comparators.compare(values[nodeB.index()], values[nodeA.index()]);
    }


    private final int[] values;

    public NodeValueComparator(int[] values) {
      this.values = values;
    }
  }


  /**
   * Orders edges by the target's nodeWeights entry cast to int, read from the sequencer at compare
   * time, so it sees the random weights set just before sorting.
   */
  private static final class EdgeTargetWeightComparator
    implements Comparator {
    private final DefaultLayerSequencer sequencer;

    public EdgeTargetWeightComparator(DefaultLayerSequencer sequencer) {
      this.sequencer = sequencer;
    }


    @Override
    public final int compare(Object a, Object b) {
      return Comparators.compare((int)sequencer.nodeWeights[((Edge)a).target().index()],
          (int)sequencer.nodeWeights[((Edge)b).target().index()]);
    }
  }


  /**
   * Same as EdgeTargetWeightComparator, keyed on the source's weight; randomizeNodeWeights uses it
   * for in-edges.
   */
  private static final class EdgeSourceWeightComparator
    implements Comparator {
    private final DefaultLayerSequencer sequencer;

    public EdgeSourceWeightComparator(DefaultLayerSequencer sequencer) {
      this.sequencer = sequencer;
    }


    @Override
    public final int compare(Object a, Object b) {
      return Comparators.compare((int)sequencer.nodeWeights[((Edge)a).source().index()],
          (int)sequencer.nodeWeights[((Edge)b).source().index()]);
    }
  }
}
