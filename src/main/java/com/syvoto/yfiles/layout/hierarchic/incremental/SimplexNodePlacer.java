/*
 * Computes coordinates for a drawing whose nodes are already split into ordered layers.
 * assignLayerCoordinates gives each node a y coordinate: it stacks the layers by their heights, or
 * places the layers around nodes whose sketch coordinates are kept. assignSequenceCoordinates
 * builds a separate constraint graph in which each edge has an integer weight and a minimum length
 * scaled by COORDINATE_SCALE. It solves that graph with RankAssignments.simplex and scales the
 * resulting ranks back into x coordinates, solving a second time on the reversed graph when
 * barycenter mode is on. The fields layoutDataProvider and drawingDistanceCalculator are set at
 * the start of assignSequenceCoordinates and set back to null at its end, so getMinDistance, the
 * position comparators and the edge selection helpers read valid state only during that call. The
 * port helpers at the end move edge end points along node borders once the x coordinates are
 * known.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.IndependentSets;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.RankAssignments;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortSide;
import com.syvoto.yfiles.layout.hierarchic.IncrementalHierarchicLayouter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Places nodes using a Simplex based algorithm.
 */
public class SimplexNodePlacer implements INodePlacer {

  /**
   * Smallest room per port that distributeNodePorts needs before it straightens an edge. For
   * example, with two edges still waiting on the left, the candidate port must lie more than 3 *
   * (2 + 1) = 9 units right of the last straightened port.
   */
  private static final double DEFAULT_SPACING = 3.0;

  /** 
   * Used to enable/disable orthogonal edge bend reduction.
   */
  private boolean bendReductionEnabled = true;

  /** 
   * Used to enable/disable horizontal node compaction.
   */
  private boolean horizontalCompactionEnabled;

  /**
   * Used to enable/disable edge straightening.
   */
  private boolean edgeStraighteningEnabled;

  /** 
   * Used to enable/disable long segment breaking.
   */
  private boolean longSegmentBreakingEnabled;

  /** 
   * The weight of edges between two bend nodes if swim lanes are present.
   */
  private int proxyEdgeWeight = 800;

  /** 
   * The weight of edges between two bend nodes if no swim lanes are present.
   */
  private int regularEdgeWeight = 16000;

  /** 
   * The weight used to maintain given node positions.
   */
  private int fixedNodeWeight = 32000;

  /** 
   * The base weight of the edges in the simplex model.
   */
  private int edgeWeightIncrement = 40;
  /**
   * Threshold for the weight-rescaling step near the end of assignSequenceCoordinates: if the
   * largest constraint weight is above this value, every weight of at least BASE_WEIGHT is divided
   * down.
   */
  private static final int LARGE_WEIGHT = 20000;

  /** 
   * The weight factor applied to the lane tightness.
   */
  private int groupEdgeWeight = 16000;
  /**
   * Offset added to each rescaled weight. Weights below it are not rescaled, and rescaled weights
   * are at least this large, so a weight that started above BASE_WEIGHT still ends above the
   * unscaled ones.
   */
  private static final int BASE_WEIGHT = 1000;

  /**
   * Constant that is used by the inner simplex placer to apply integer grid coordinates.
   */
  private static final int COORDINATE_SCALE = 2520;

  /**
   * Holds the node and edge data source only while assignSequenceCoordinates runs; comparators and
   * helpers such as getMinDistance and assignSequenceIndices read it instead of taking it as a
   * parameter.
   */
  private ILayoutDataProvider layoutDataProvider;

  /** 
   * The layer alignment used for nodes without a layout descriptor.
   * @see #getLayerAlignment
   */
  private double defaultLayerAlignment = 0.5;

  /**
   * When set, the simplex model is solved twice, once as built and once with reversed edges, and
   * each node gets the mean of both results; it also changes whether the border spacer edge gets a
   * weight and which edges selectNonCrossingEdges keeps.
   */
  private boolean baryCenterModeEnabled;

  /** 
   * The default minimum height of a layer is 0.0.
   * @see #getMinimumLayerHeight(LayoutGraph, ILayoutDataProvider, ILayer)
   */
  private double defaultMinimumLayerHeight = 0;

  /**
   * The factor applied to the weights of edges that connect different swim lanes.
   */
  private double swimLaneCrossingWeight = 0;

  /**
   * Whether fixed nodes keep their current x-coordinates.
   */
  private boolean centeringEnabled = true;

  /**
   * Whether the layer coordinates of fixed nodes are taken from the sketch.
   */
  private boolean fromSketchLayerAssignmentEnabled = true;

  /**
   * Affects three things: two adjacent fixed nodes get a minimum distance of 0,
   * adjustSequenceOffsets moves fixed nodes to their sketch x, and in layers with fixed nodes the
   * edges at bend nodes become breakable.
   */
  private boolean exactPlacementEnforced = true;

  /**
   * Time budget in milliseconds for the simplex runs; the time already spent since
   * assignSequenceCoordinates started is subtracted before each run. It is also compared against
   * the edge count to decide whether the crossing-based group compaction is used.
   */
  private long maximalDuration = Long.MAX_VALUE;

  /**
   * Describes whether and how group nodes should be compacted.
   */
  private int groupCompactionPolicy = GroupCompactionPolicy.NONE.value();

  public boolean isBendReductionEnabled() {
    return bendReductionEnabled;
  }

  public void setBendReductionEnabled(boolean bendReductionEnabled) {
    this.bendReductionEnabled = bendReductionEnabled;
  }

  public boolean isHorizontalCompactionEnabled() {
    return horizontalCompactionEnabled;
  }

  public void setHorizontalCompactionEnabled(boolean horizontalCompactionEnabled) {
    this.horizontalCompactionEnabled = horizontalCompactionEnabled;
  }

  public boolean isEdgeStraighteningEnabled() {
    return edgeStraighteningEnabled;
  }

  public void setEdgeStraighteningEnabled(boolean edgeStraighteningEnabled) {
    this.edgeStraighteningEnabled = edgeStraighteningEnabled;
  }

  /**
   * Converts the stored int back into the enum with fromOrdinal, so value() and fromOrdinal must
   * agree for each policy.
   */
  public GroupCompactionPolicy getGroupCompactionStrategy() {
    return GroupCompactionPolicy.fromOrdinal(groupCompactionPolicy);
  }

  /**
   * Sets how and whether group nodes should be compacted.
   * @param policy the compaction policy to apply.
   * @see #getGroupCompactionStrategy()
   * @see GroupCompactionPolicy
   */
  public void setGroupCompactionStrategy(GroupCompactionPolicy policy) {
    // A null policy fails here with a NullPointerException, because value() is called on it.
    this.groupCompactionPolicy = policy.value();
  }

  public boolean isExactPlacementEnforced() {
    return exactPlacementEnforced;
  }

  public void setExactPlacementEnforced(boolean exactPlacementEnforced) {
    this.exactPlacementEnforced = exactPlacementEnforced;
  }

  /**
   * Package-private, so only code in this package can turn off the anchoring of fixed nodes to
   * their sketch x coordinates.
   */
  boolean isCenteringEnabled() {
    return centeringEnabled;
  }

  void setCenteringEnabled(boolean centeringEnabled) {
    this.centeringEnabled = centeringEnabled;
  }

  public boolean isFromSketchLayerAssignmentEnabled() {
    return fromSketchLayerAssignmentEnabled;
  }

  public void setFromSketchLayerAssignmentEnabled(boolean fromSketchLayerAssignmentEnabled) {
    this.fromSketchLayerAssignmentEnabled = fromSketchLayerAssignmentEnabled;
  }

  public long getMaximalDuration() {
    return maximalDuration;
  }

  public void setMaximalDuration(long maximalDuration) {
    this.maximalDuration = maximalDuration;
  }

  public double getSwimLaneCrossingWeight() {
    return swimLaneCrossingWeight;
  }

  /**
   * The factor multiplies the spring weight of each edge whose end nodes lie in two different
   * lanes: 0 removes their pull, 1 keeps it unchanged, and values outside [0, 1] are rejected.
   */
  public void setSwimLaneCrossingWeight(double swimLaneCrossingWeight) {
    if (swimLaneCrossingWeight < 0 || swimLaneCrossingWeight > 1) {
      throw new IllegalArgumentException();
    }
    this.swimLaneCrossingWeight = swimLaneCrossingWeight;
  }

  public boolean isBaryCenterModeEnabled() {
    return baryCenterModeEnabled;
  }

  public void setBaryCenterModeEnabled(boolean baryCenterModeEnabled) {
    this.baryCenterModeEnabled = baryCenterModeEnabled;
  }

  /**
   * A node counts as a bend node only if it has zero width and its data type is BEND; the node
   * must belong to a LayoutGraph, or the cast below throws a ClassCastException.
   */
  private static final boolean isBendNode(ILayoutDataProvider ldp, Node n) {
    LayoutGraph g = (LayoutGraph) n.getGraph();
    return g.getWidth(n) == 0
        && (byte) ldp.getNodeData(n).getType().value() == (byte) NodeDataType.BEND.value();
  }

  /**
   * True only for the begin and end marker nodes of a group in a layer, as identified by their
   * node data type.
   */
  private static final boolean isGroupNode(ILayoutDataProvider ldp, Node n) {
    byte type = (byte) ldp.getNodeData(n).getType().value();
    return type == (byte) NodeDataType.GROUP_BEGIN.value()
        || type == (byte) NodeDataType.GROUP_END.value();
  }

  /**
   * Sweeps each layer from left to right and splits it at separators: a bend node whose single
   * predecessor is also a bend node, or the last node of the layer. The in-edges of the nodes up
   * to a separator may only come from sources between the previous separator's bound and this
   * separator's bound. Any in-edge whose source position lies outside that interval is marked in
   * mark. The pos array must hold each node's position within its layer.
   */
  private final void markNonMonotoneEdges(ILayers layout, ILayoutDataProvider ldp, IEdgeMap mark,
                                          int[] pos) {
    // Layer 0 is skipped because its nodes have no layer above them to compare with.
    for (int i = 1, n = layout.size(); i < n; ++i) {
      int counter = 0;
      int maxrank = -1;
      int processed = 0;
      ListCell cell = layout.getLayer(i).getList().firstCell();
      for (ListCell lc = cell; lc != null; lc = lc.succ(), counter++) {
        Node v = (Node) lc.getInfo();
        Node pred = null;
        boolean bendNode = false;
        // A node with exactly one in-edge is a candidate separator; its predecessor's position
        // becomes the upper bound of the interval.
        if (v.inDegree() == 1) {
          pred = v.firstInEdge().source();
          bendNode = isBendNode(ldp, pred) && isBendNode(ldp, v);
        }
        // Nodes that are not separators are only collected here; they are checked together when
        // the next separator is reached.
        if (counter != (layout.getLayer(i).getList().size() - 1) && !bendNode) {
          continue;
        }

        // determine interval for incoming edges
        int rangeLeft, rangeRight;
        // Example: the previous layer has 5 nodes, and this layer holds A, then B (a bend node fed
        // by a bend node at position 2), then C. At B the interval is [-1, 2], so edges into A or
        // B from positions 3 or 4 are marked. At C the interval is [2, 5], so an edge into C from
        // position 0 or 1 is marked.
        if (bendNode) {
          rangeLeft = pos[pred.index()];
        } else {
          rangeLeft = layout.getLayer(i - 1).getList().size();
        }
        rangeRight = maxrank;
        // processed carries over between separators, so each node's in-edges are checked exactly
        // once, against the interval of the first separator at or after it.
        for (; processed <= counter; processed++) {
          for (Edge e = ((Node) cell.getInfo()).firstInEdge(); e != null; e = e.nextInEdge()) {
            int rank = pos[e.source().index()];
            if (rank < rangeRight || rank > rangeLeft) {
              mark.setBool(e, true);
            }
          }
          cell = cell.succ();
        }
        // The next interval's lower bound is the largest upper bound seen so far, so intervals
        // along a layer never move left.
        maxrank = Math.max(maxrank, rangeLeft);
      }
    }
  }

  /**
   * Marks every edge into layers 1 and up that crosses at least one other edge into the same
   * layer. Crossing is judged by the stored positions of the end nodes, comparing every pair, so
   * the cost grows with the square of the number of in-edges in a layer.
   */
  private final void markCrossingEdges(ILayers layout, ILayoutDataProvider ldp, IEdgeMap mark) {
    for (int i = 1, n = layout.size(); i < n; ++i) {
      // Calculating the crossings by comparing the position of every in edge with every other in
      // edge.
      final EdgeList inEdges = new EdgeList();
      for (INodeCursor nc = layout.getLayer(i).getList().nodes(); nc.ok(); nc.next()) {
        inEdges.addAll(nc.node().getInEdgeCursor());
      }
      // isCrossingArc throws if two compared edges do not start in the same layer and end in the
      // same layer, so all in-edges of a layer must come from one common layer.
      Edge[] ee = inEdges.toEdgeArray();
      for (int k = 0; k < ee.length; ++k) {
        Edge e = ee[k];
        for (int l = k + 1; l < ee.length; ++l) {
          Edge f = ee[l];
          if (isCrossingArc(e, f, ldp)) {
            mark.setBool(e, true);
            mark.setBool(f, true);
          }
        }
      }
    }
  }

  /**
   * Uses the same separator sweep as markNonMonotoneEdges, but the separators are group begin or
   * end markers with exactly one in-edge. Edges whose source falls outside the current interval
   * are marked both in mark (may be reversed) and in crit (broken group edges).
   */
  private final void markGroupCrossingEdges(ILayers layout, ILayoutDataProvider ldp,
                                            IEdgeMap mark, IEdgeMap crit, int[] pos) {
    for (int i = 1, n = layout.size(); i < n; ++i) {
      int counter = 0;
      int rightmostBroken = -1;
      int processed = 0;
      ListCell cell = layout.getLayer(i).getList().firstCell();
      for (ListCell lc = cell; lc != null; lc = lc.succ(), counter++) {
        Node v = (Node) lc.getInfo();
        ldp.getNodeData(v);
        Node pred = null;
        boolean bendNode = false;
        // Unlike markNonMonotoneEdges, the predecessor does not need to be a group marker itself;
        // only v is tested.
        if (v.inDegree() == 1) {
          pred = v.firstInEdge().source();
          bendNode = isGroupNode(ldp, v);
        }
        if (counter != (layout.getLayer(i).getList().size() - 1) && !bendNode) {
          continue;
        }

        // determine interval for incoming edges
        int rangeLeft, rangeRight;
        if (bendNode) {
          rangeLeft = pos[pred.index()];
        } else {
          rangeLeft = layout.getLayer(i - 1).getList().size();
        }
        rangeRight = rightmostBroken;

        for (; processed <= counter; processed++) {
          for (Edge e = ((Node) cell.getInfo()).firstInEdge(); e != null; e = e.nextInEdge()) {
            int rank = pos[e.source().index()];
            if (rank < rangeRight || rank > rangeLeft) {
              mark.setBool(e, true);
              crit.setBool(e, true);
            }
          }
          cell = cell.succ();
        }
        rightmostBroken = Math.max(rightmostBroken, rangeLeft);
      }
    }
  }

  /**
   * Chooses between plain stacking and fixed-aware stacking. The fixed-aware path runs only if
   * sketch-based layer assignment is on and at least one node keeps its exact layer coordinate.
   */
  @Override
  public void assignLayerCoordinates(LayoutGraph g, ILayoutDataProvider ldp, ILayers layers) {
    // When sketch-based layer assignment is off, fixed nodes are ignored and all layers are
    // stacked from y = 0.
    if (fromSketchLayerAssignmentEnabled) {
      // if any node in the graph is placed in a fixed position then
      // layers have to be assigned in a way that is consistent with previously determined layers
      boolean hasFixedNodes = false;
      for (INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
        if (isFixedNode(g, ldp, nc.node(), true)) {
          hasFixedNodes = true;
          break;
        }
      }
      if (hasFixedNodes) {
        placeFixedLayers(layers, g, ldp);
      } else {
        placeLayers(layers, g, ldp);
      }
    } else {
      placeLayers(layers, g, ldp);
    }
  }

  /**
   * Stacks the layers from y = 0 with no gap between them. Each layer is as tall as its tallest
   * node or its minimum layer height, whichever is larger. Example: a layer with nodes 30 and 20
   * tall and a minimum height of 40 gets height 40, and the next layer starts at y = 40.
   */
  private final void placeLayers(ILayers layers, LayoutGraph g, ILayoutDataProvider ldp) {
    double posy = 0;
    for (int i = 0, maxLay = layers.size(); i < maxLay; ++i) {
      ILayer layer = layers.getLayer(i);
      double laybary = Math.max(getMinimumLayerHeight(g, ldp, layer), computeLayerHeight(g, layer.getList())
          );
      placeLayerNodes(g, ldp, i, layer.getList(), laybary, posy);
      posy += laybary;
    }
  }

  /**
   * Returns 0 for an empty layer, so such a layer adds no height unless a minimum height applies.
   */
  private final double computeLayerHeight(LayoutGraph g, YList layer) {
    double max = 0;
    for (ListCell c = layer.firstCell(); c != null; c = c.succ()) {
      Node v = (Node) c.getInfo();
      max = Math.max(max, g.getHeight(v));
    }
    return max;
  }

  /**
   * Sets only the y coordinate of each node and keeps its current x. The top of a node of height h
   * lies at posy + alignment * (laybary - h), so alignment 0 puts nodes at the top of the layer, 1
   * at the bottom and 0.5 in the middle.
   */
  private final void placeLayerNodes(LayoutGraph g, ILayoutDataProvider ldp, int layer,
                                     YList nodes, double laybary, double posy) {
    for (ListCell lc = nodes.firstCell(); lc != null; lc = lc.succ()) {
      Node v = (Node) lc.getInfo();
      double h = g.getHeight((Node) lc.getInfo());
      // Example: layer height 50, node height 20 and alignment 0.5 give a top of posy + 15 and a
      // center of posy + 25.
      double y = posy + getLayerAlignment(g, ldp, v, layer, laybary) * (laybary - h);
      // assign coordinate
      g.setCenter(v, g.getCenterX(v), y + h * 0.5);
    }
  }

  /**
   * Places a layer that holds at least one fixed node. Fixed nodes stay where they are. Nodes with
   * height below 1 are centered on a reference y: the midpoint between the center of the most
   * recent fixed node and the center of the next fixed node in the list, or the recent one's
   * center if no further fixed node follows. All other nodes are aligned inside the layer box as
   * placeLayerNodes does.
   */
  private final void placeLayerNodesAroundFixed(LayoutGraph g, ILayoutDataProvider ldp, int layer,
                                                Node fixed, YList nodes, double laybary, double posy) {
    // Nodes before the first fixed node use the center of the given fixed node as their reference
    // y.
    double top_bary = g.getCenterY(fixed);

    // find the cell of the given fixed node
    ListCell topCell = nodes.firstCell();
    while (topCell != null) {
      if (topCell.getInfo().equals(fixed)) {
        break;
      }
      topCell = topCell.succ();
    }

    // The reference y is updated each time the sweep reaches the fixed node found so far; topCell
    // then moves on to the next fixed node.
    ListCell lc = nodes.firstCell();
    while (lc != null) {
      // This branch runs only when lc reaches topCell, which holds the most recently found fixed
      // node, so each fixed node resets the reference y for the nodes after it.
      if (lc == topCell) {
        ListCell succFixed = topCell;
        // search the next fixed node
        topCell = topCell.succ();
        while (topCell != null) {
          if (isFixedNode(g, ldp, (Node) topCell.getInfo(), true)) {
            break;
          }
          topCell = topCell.succ();
        }
        if (topCell == null) {
          // no further fixed node, use the center of the previous fixed node
          top_bary = g.getCenterY((Node) succFixed.getInfo());
        } else {
          top_bary = 0.5 * (g.getCenterY((Node) topCell.getInfo()) + g.getCenterY((Node) succFixed.getInfo()));
        }
      }
      Node v = (Node) lc.getInfo();
      // place the fixed node in exact position on its layer
      if (isFixedNode(g, ldp, v, true)) {
        // Setting the center to its own values leaves a fixed node exactly where the sketch put
        // it.
        g.setCenter(v, g.getCenterX(v), g.getCenterY(v));
        lc = lc.succ();
        continue;
      }

      double h = g.getHeight((Node) lc.getInfo());
      double alignment = getLayerAlignment(g, ldp, v, layer, laybary);
      double y;
      // Nodes lower than 1 unit are centered on the reference line between fixed nodes instead of
      // being aligned in the layer box.
      if (h < 1) {
        y = top_bary;
      } else {
        y = posy + alignment * (laybary - h);
      }

      // assign coordinate
      g.setCenter(v, g.getCenterX(v), y + h * 0.5);
      lc = lc.succ();

    }
  }

  /**
   * First pass: for each layer with fixed nodes, the layer's extent is taken from the vertical
   * span of those nodes, and the free layers since the previous fixed layer are spread evenly
   * between the two fixed layers. Layers after the last fixed layer are then stacked below it with
   * a gap of 20. Second pass: each layer's nodes are placed, around the fixed node where the layer
   * has one.
   */
  private final void placeFixedLayers(ILayers layers, LayoutGraph g, ILayoutDataProvider ldp) {
    int lastFixed = -1;
    // Per layer: its height, its top y, and the first fixed node found in it (null if it has
    // none).
    double layHeights[] = new double[layers.size()];
    double yCoords[] = new double[layers.size()];
    Node fixed[] = new Node[layers.size()];
    // Gap used above the first fixed layer and below the last one; between two fixed layers the
    // gap comes from their distance instead.
    final double spacing = 20;

    // determine the min and max y coordinate for fixed nodes in the corresponding layers
    for (int i = 0; i < layers.size(); ++i) {
      ILayer layer = layers.getLayer(i);
      layHeights[i] = Math.max(getMinimumLayerHeight(g, ldp, layer), computeLayerHeight(g, layer.getList()));
      // Only NORMAL layers are scanned for fixed nodes; other layer types are positioned like free
      // layers.
      if (layer.getType().value() == LayerType.NORMAL.value()) {
        double bary_min = Double.MAX_VALUE;
        double bary_max = -Double.MAX_VALUE;
        INodeCursor nc = layer.getList().nodes();
        for (; nc.ok(); nc.next()) {
          Node v = nc.node();
          boolean fixedNode = isFixedNode(g, ldp, v, true);
          if (fixedNode) {
            if (fixed[i] == null) {
              fixed[i] = v;
            }

            bary_min = Math.min(bary_min, g.getY(v));
            bary_max = Math.max(bary_max, g.getY(v) + g.getHeight(v));
          }
        }
        // The span runs from the smallest top to the largest bottom among the fixed nodes of the
        // layer.
        if (fixed[i] != null) {
          // If the layer is taller than the span, the span grows equally on both sides. Example:
          // fixed nodes span y 100..140 (40) in a layer 60 tall, so delta = 10 and the layer
          // covers 90..150.
          if (layHeights[i] > bary_max - bary_min) {
            double delta = (layHeights[i] - (bary_max - bary_min)) * 0.5;
            bary_min -= delta;
            bary_max += delta;
            layHeights[i] = bary_max - bary_min;
          } else {
            layHeights[i] = bary_max - bary_min;
          }

          yCoords[i] = bary_min;
          // shift the y coordinates of the layers since the last fixed layer
          if (i > 0) {
            double dist = 0;
            int k;
            for (k = i - 1; k > lastFixed; k--) {
              dist += layHeights[k];
            }
            // Between two fixed layers the free space is shared equally among the gaps. Example:
            // the previous fixed layer ends at y 200, this one starts at 400, and one free layer
            // 50 tall lies between; then dist = (400 - 200 - 50) / 2 = 75 and the free layer's top
            // is 400 - 50 - 75 = 275.
            if (lastFixed > -1) {
              dist = (yCoords[i] - (yCoords[lastFixed] + layHeights[lastFixed]) - dist)
                  / (i - lastFixed);
            } else {
              dist = spacing;
            }
            // Each free layer is placed directly above the one below it, so the loop must run from
            // bottom to top.
            for (k = i - 1; k > lastFixed; k--) {
              yCoords[k] = (yCoords[k + 1] - layHeights[k] - dist);
            }
          }
          lastFixed = i;
        }
      }
    }

    // spread the y coordinates of the layers after the last fixed layer
    if (lastFixed > -1) {
      // Layers below the last fixed layer are stacked downward with the fixed spacing.
      for (int i = lastFixed + 1; i < layers.size(); ++i) {
        yCoords[i] = yCoords[i - 1] + layHeights[i - 1] + spacing;
      }
    }

    // Second pass: a layer that has a fixed node uses placeLayerNodesAroundFixed, all others are
    // aligned inside their computed box.
    for (int i = 0; i < layers.size(); ++i) {
      ILayer layer = layers.getLayer(i);
      if (fixed[i] != null) {
        placeLayerNodesAroundFixed(g, ldp, i, fixed[i], layer.getList(), layHeights[i], yCoords[i]);
      } else {
        placeLayerNodes(g, ldp, i, layer.getList(), layHeights[i], yCoords[i]);
      }
    }
  }

  /**
   * Determines whether the given node is a normal node whose incremental hint fixes its layer
   * coordinate (if <code>assignLayers</code> is <code>true</code>) or its sequence coordinate.
   */
  protected boolean isFixedNode(LayoutGraph g, ILayoutDataProvider ldp, Node v, boolean assignLayers) {
    // A null node is never fixed, so callers can pass optional neighbours such as a missing left
    // node.
    if (v == null) {
      return false;
    }
    // Only NORMAL nodes can be fixed. For layer assignment the hint must request exact layer
    // coordinates or exact coordinates; for sequence placement it must request exact sequence
    // coordinates or exact coordinates.
    INodeData data = ldp.getNodeData(v);
    if (assignLayers) {
      return data != null
          && ((byte) data.getType().value()) == ((byte) NodeDataType.NORMAL.value())
          && (((byte) data.getIncrementalHint().getType().value()) == ((byte) IncrementalHintType.PLACE_USING_EXACT_LAYER_COORDINATES.value()) || ((byte) data
                                                                                                                                                                                               .getIncrementalHint()
                                                                                                                                                                                               .getType()
                                                                                                                                                                                               .value()) == ((byte) IncrementalHintType.PLACE_USING_EXACT_COORDINATES
                                                                                                                                                                                                                                                                                  .value()));
    }
    return data != null && ((byte) data.getType().value()) == ((byte) NodeDataType.NORMAL.value())
        && (((byte) data.getIncrementalHint().getType().value()) == ((byte) IncrementalHintType.PLACE_USING_EXACT_SEQUENCE_COORDINATES.value()) || ((byte) data
                                                                                                                                                                                      .getIncrementalHint()
                                                                                                                                                                                      .getType()
                                                                                                                                                                                      .value()) == ((byte) IncrementalHintType.PLACE_USING_EXACT_COORDINATES
                                                                                                                                                                                                                                                                         .value()));

  }

  /**
   * <p>
   * Queries the minimum height constraints for the given layer.
   * </p>
   * <p>
   * If a layer contains a node with {@link NodeLayoutDescriptor} attached, the returned min
   * height will always be greater than or equal to the value of the descriptor.
   * </p>
   * @param g the layered graph
   * @param ldp layout data provider
   * @param layer the layer to examine
   * @return the min. height constraint of the given layer
   */
  protected double getMinimumLayerHeight(LayoutGraph g, ILayoutDataProvider ldp, ILayer layer) {
    // the default implementation considers any layer descriptor associated with the individual
    // nodes
    double mlh = 0;
    // Once any node of the layer has a descriptor, the largest descriptor value is returned and
    // the default is not used, even if that value is smaller.
    boolean found = false;
    ListCell lc = layer.getList().firstCell();
    for (; lc != null; lc = lc.succ()) {
      Node v = (Node) lc.getInfo();
      NodeLayoutDescriptor desc = ldp.getNodeData(v).getNodeLayoutDescriptor();
      if (desc != null) {
        found = true;
        mlh = Math.max(mlh, desc.getMinimumLayerHeight());
      }
    }
    if (found) {
      return mlh;
    } else {
      return defaultMinimumLayerHeight;
    }
  }

  /**
   * <p>
   * Queries the layer alignment for the given node.
   * </p>
   * <p>
   * If the node has a {@link NodeLayoutDescriptor} attached, the returned alignment
   * value will be taken from the descriptor.
   * </p>
   * @param g the layered graph
   * @param ldp layout data provider
   * @param v the node to examine
   * 
   * @return the alignment constraint of the given node
   * @see NodeLayoutDescriptor#getLayerAlignment()
   */
  protected double getLayerAlignment(LayoutGraph g, ILayoutDataProvider ldp, Node v, int layerIndex,
                                     double layerHeight) {
    // layerIndex and layerHeight do not enter the result; nodes without a descriptor get the
    // default of 0.5, which centers them in the layer.
    NodeLayoutDescriptor desc = ldp.getNodeData(v).getNodeLayoutDescriptor();
    if (desc != null) {
      return desc.getLayerAlignment();
    }
    return defaultLayerAlignment;
  }

  /**
   * Builds one constraint graph for all layers, solves it, and writes x coordinates back. Steps in
   * order: mark which edges may be broken; set up lane border nodes; sweep each layer to add
   * ordering and spacing constraints; give each edge a spring weight; turn edges into weighted
   * edge nodes; anchor fixed nodes; rescale weights; solve; then place nodes and lanes.
   */
  @Override
  public void assignSequenceCoordinates(LayoutGraph g, ILayoutDataProvider ldp,
                                        ILayers layers,
                                        IDrawingDistanceCalculator ddc) {
    // Start of the time budget; each simplex run receives maximalDuration minus the time elapsed
    // since this point.
    long startTime = System.currentTimeMillis();

    // These fields are read by getMinDistance, the comparators and the selection helpers during
    // this call and are set back to null at the end.
    this.layoutDataProvider = ldp;
    this.drawingDistanceCalculator = ddc;

    // compute the position of each node in its layer and the lane of each node
    int numberOfNodes = g.nodeCount();
    // gridpos holds each node's index within its layer, used as its position by the marking
    // sweeps; swimLaneMapping holds the node's computed lane index, or -1 when it has no lane
    // descriptor.
    int[] gridpos = new int[numberOfNodes];
    int[] swimLaneMapping = new int[numberOfNodes];
    int maxLaneIndex = -1;
    boolean hasFixedNodes = false;
    for (int i = 0; i < layers.size(); ++i) {
      int nodeCount = 0;
      for (ListCell nc = layers.getLayer(i).getList().firstCell(); nc != null; nc = nc.succ()) {
        Node v = (Node) nc.getInfo();
        if (isFixedNode(g, ldp, v, false)) {
          hasFixedNodes = true;
        }
        final int index = v.index();
        gridpos[index] = nodeCount++;

        SwimLaneDescriptor swimLaneDescriptor =
            layoutDataProvider.getNodeData(v).getSwimLaneDescriptor();
        if (swimLaneDescriptor != null) {
          int laneIndex = swimLaneDescriptor.getComputedLaneIndex();
          swimLaneMapping[index] = laneIndex;
          maxLaneIndex = Math.max(maxLaneIndex, laneIndex);
        } else {
          swimLaneMapping[index] = -1;
        }
      }
    }

    // Crossing-based compaction needs bend reduction on and a time budget larger than the number
    // of edges.
    final boolean groupCompactionEnabled = isBendReductionEnabled()
        && getMaximalDuration() > g.edgeCount();

    // determine the subset of edges that may be reversed
    IDataProvider criticalGroupCompactionProvider = g
        .getDataProvider(IncrementalHierarchicLayouter.CRITICAL_EDGE_DPKEY);
    // Optional provider that maps a node to another node whose constraint-graph node it should
    // share.
    IDataProvider groupCompactionNodeToAlignWithProvider = g
        .getDataProvider("y.layout.hierarchic.incremental.SimlexNodePlacer.NODE_TO_ALIGN_WITH");
    // An edge marked true here may be broken: its end nodes are not merged in the constraint
    // graph, its spring weight is halved, and it does not get the stronger weight of bend-to-bend
    // chains.
    IEdgeMap reverseable = Maps.createIndexEdgeMap(new boolean[g.edgeCount()]);
    // With either provider present, the breakable edges are the complement of a crossing-free set
    // chosen by weight. Otherwise crossing edges (with group compaction) or non-monotone edges are
    // marked directly.
    if (criticalGroupCompactionProvider != null || groupCompactionNodeToAlignWithProvider != null) {
      IEdgeMap isCrossing = Maps.createIndexEdgeMap(new boolean[g.edgeCount()]);
      markCrossingEdgesByOrder(g, layers, ldp, isCrossing,
                               groupCompactionNodeToAlignWithProvider);
      for (IEdgeCursor cursor = g.getEdgeCursor(); cursor.ok(); cursor.next()) {
        final Edge edge = cursor.edge();
        reverseable.setBool(edge, !isCrossing.getBool(edge));
      }
    } else if (groupCompactionEnabled) {
      markCrossingEdges(layers, ldp, reverseable);
    } else {
      markNonMonotoneEdges(layers, ldp, reverseable, gridpos);
    }
    // the edges that have to be crossed
    IEdgeMap brokenGroupEdges = Maps.createHashedEdgeMap();
    // In all cases, edges cut by group markers are added on top and also recorded as broken group
    // edges.
    markGroupCrossingEdges(layers, ldp, reverseable, brokenGroupEdges, gridpos);

    // determine length and position constraints for the Simplex
    Graph graphCopy = new Graph();

    // linearSegmentsMap stores each constraint edge's integer weight and minDistanceMap its
    // minimum length in grid units; both go to RankAssignments.simplex.
    IEdgeMap linearSegmentsMap = graphCopy.createEdgeMap();
    IEdgeMap minDistanceMap = graphCopy.createEdgeMap();

    // auxEdges maps an original edge index to the extra node that represents the edge's spring;
    // auxNodes maps an original node index to its node in the constraint graph, which several
    // original nodes may share.
    Node[] auxEdges = new Node[g.edgeCount()];
    Node[] auxNodes = new Node[g.nodeCount()];

    // auxSrc and auxTge are the left and right borders shared by all layers; each layer's first
    // and last node is tied to them.
    Node auxSrc = graphCopy.createNode();
    Node auxTge = graphCopy.createNode();
    Node lastSwimLaneNode = null;

    // laneCount is 0 when no node has a swim lane descriptor, and then every lane-specific step
    // below is skipped.
    int laneCount = maxLaneIndex + 1;

    double[] leftLaneBorder = null;
    double[] rightLaneBorder = null;
    Node[] laneNodes = null;

    // Lanes are separated by laneCount - 1 separator nodes. Example with 3 lanes: lane 0 runs from
    // auxSrc to laneNodes[0], lane 1 from laneNodes[0] to laneNodes[1], and lane 2 from
    // laneNodes[1] to auxTge.
    if (laneCount > 0) {
      laneNodes = new Node[laneCount - 1];
      leftLaneBorder = new double[laneCount];
      rightLaneBorder = new double[laneCount];
      double[] laneTightness = new double[laneCount];
      double[] laneWidths = new double[laneCount];

      // collect all information that is to be applied to the lanes
      for (int i = 0, counter = 0; i < layers.size(); ++i, counter = 0) {
        // Each lane takes the largest insets, minimum width and tightness requested by any of its
        // nodes.
        for (ListCell nc = layers.getLayer(i).getList().firstCell(); nc != null; nc = nc.succ(), counter++) {
          Node v = (Node) nc.getInfo();
          gridpos[v.index()] = counter;

          SwimLaneDescriptor swimLaneDescriptor =
              layoutDataProvider.getNodeData(v).getSwimLaneDescriptor();
          if (swimLaneDescriptor != null) {
            int laneIndex = swimLaneDescriptor.getComputedLaneIndex();
            leftLaneBorder[laneIndex] = Math.max(leftLaneBorder[laneIndex], swimLaneDescriptor
                .getLeftLaneInset());
            rightLaneBorder[laneIndex] = Math.max(rightLaneBorder[laneIndex], swimLaneDescriptor
                .getRightLaneInset());
            laneWidths[laneIndex] = Math.max(laneWidths[laneIndex], swimLaneDescriptor
                .getMinimumLaneWidth());
            laneTightness[laneIndex] = Math.max(laneTightness[laneIndex], swimLaneDescriptor
                .getLaneTightness());
          }
        }
      }

      // Create and connect the swim lane nodes in order of their index
      for (int i = 0; i < laneCount - 1; i++) {
        // Separators are chained in index order with lane i's minimum width as length. The weight
        // is the lane's tightness times groupEdgeWeight, so tightness 0.5 gives a weight of 8000
        // that pulls the lane toward its minimum width.
        final Node laneNode = graphCopy.createNode();
        laneNodes[i] = laneNode;
        if (i > 0) {
          addWeightedEdge(laneNodes[i - 1], laneNode, laneWidths[i], laneTightness[i]
              * groupEdgeWeight, graphCopy, linearSegmentsMap,
                          minDistanceMap);
        }
      }

      // With several lanes, the outer lanes are bounded by the border nodes, and their insets are
      // taken off their minimum width; a single lane spans auxSrc to auxTge minus both insets.
      if (laneCount > 1) {
        // Create the edge to the west lane border
        addWeightedEdge(auxSrc, laneNodes[0], laneWidths[0] - leftLaneBorder[0], laneTightness[0]
                                                                                     * groupEdgeWeight,
                        graphCopy, linearSegmentsMap, minDistanceMap);

        // Create the edge to the east lane border
        addWeightedEdge(laneNodes[laneCount - 2], auxTge,
                        laneWidths[laneCount - 1] - rightLaneBorder[laneCount - 1],
                        laneTightness[laneCount - 1] * groupEdgeWeight, graphCopy, linearSegmentsMap,
                        minDistanceMap);
      } else {
        // There is only one lane, so we just need an edge between the left and right end point
        // of the lane
        addWeightedEdge(auxSrc, auxTge, laneWidths[0] - leftLaneBorder[0] - rightLaneBorder[0],
                        laneTightness[0] * groupEdgeWeight, graphCopy, linearSegmentsMap,
                        minDistanceMap);
      }

      // edges between different lanes or outside of any lane may be reversed and are broken
      if (laneNodes != null) {
        // Edges that change lanes or start outside any lane become breakable and are also treated
        // as broken group edges.
        for (IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next()) {
          final Edge edge = ec.edge();
          final int startLane = swimLaneMapping[edge.source().index()];
          final int endLane = swimLaneMapping[edge.target().index()];

          if (startLane != endLane || swimLaneMapping[edge.source().index()] == -1) {
            reverseable.setBool(edge, true);
            brokenGroupEdges.setBool(edge, true);
          }
        }
      }
    }

    // Only when exact placement is enforced do fixed nodes split the bend chains in their layers.
    boolean groupCompactionWithFixedNodes = exactPlacementEnforced && hasFixedNodes;
    if (groupCompactionWithFixedNodes) {
      // in layers with fixed nodes, the edges of bend nodes are marked as broken
      for (int p = 0; p < layers.size(); ++p) {
        // A layer is affected as soon as one of its nodes is fixed for sequence placement.
        ILayer layer = layers.getLayer(p);
        boolean hasFixed = false;
        for (ListCell lc = layer.getList().firstCell(); lc != null; lc = lc.succ()) {
          if (isFixedNode(g, ldp, (Node) lc.getInfo(), false)) {
            hasFixed = true;
            break;
          }
        }
        if (hasFixed) {
          for (ListCell lc = layer.getList().firstCell(); lc != null; lc = lc.succ()) {
            Node prevNode = (Node) lc.getInfo();
            // Both edges of a bend node in such a layer become breakable, so the bend node is not
            // merged with its neighbours in the constraint graph and can move around the fixed
            // nodes.
            if (isBendNode(ldp, prevNode)) {
              reverseable.setBool(prevNode.firstInEdge(), true);
              reverseable.setBool(prevNode.firstOutEdge(), true);
              brokenGroupEdges.setBool(prevNode.firstInEdge(), true);
              brokenGroupEdges.setBool(prevNode.firstOutEdge(), true);
            }
          }
        }
      }
    }

    // With long segment breaking, every edge is breakable; the weighting step then also scales
    // each edge by how many layers its original edge spans.
    if (isLongSegmentBreakingEnabled()) {
      for (IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next()) {
        reverseable.setBool(ec.edge(), true);
      }
    }

    // Weight of the spacer edge from the left border to the right border: 1 normally, and very
    // large with horizontal compaction so that the drawing width is pulled hard toward its
    // minimum.
    int horizLimit = this.isHorizontalCompactionEnabled() ? 100000000 : 1;

    // the edge between the left and the right border
    if (!baryCenterModeEnabled) {
      // Without barycenter mode the spacer edge always gets this weight.
      Edge spacerEdge = graphCopy.createEdge(auxSrc, auxTge);
      linearSegmentsMap.setInt(spacerEdge, horizLimit);
    } else {
      Edge spacerEdge = graphCopy.createEdge(auxSrc, auxTge);
      // In barycenter mode the spacer edge is weighted only when lanes exist.
      if (laneCount != 0) {
        linearSegmentsMap.setInt(spacerEdge, horizLimit);
      }
    }

    // the weight of edges between two bend nodes
    int proxyEdgeGroupWeight = laneCount != 0 ? proxyEdgeWeight : regularEdgeWeight;

    // childToBeginMap and childToEndMap map a group node to a single constraint node for its begin
    // and its end markers. Every layer's marker for the same group shares that node, which lines
    // up the group's left and right borders across layers.
    Map childToBeginMap = new HashMap();
    Map childToEndMap = new HashMap();
    // One bridge edge per group, from its begin node to its end node; the group compaction policy
    // sets their weight after all other weights are known.
    EdgeList bridgeEdges = new EdgeList();
    int sameLayerConstraintCount = 0;
    INodeMap fixedNodesMap = null;
    // In provider mode the target of each non-breakable edge is mapped to its source, so both
    // share one constraint node and the edge becomes vertical. If a target has several such
    // in-edges, the last one visited wins. The edge's ports are then centered on both end nodes.
    if (criticalGroupCompactionProvider != null || groupCompactionNodeToAlignWithProvider != null) {
      // the end nodes of edges that are not reversed share the same node in the graph copy
      fixedNodesMap = Maps.createHashedNodeMap();
      for (IEdgeCursor cursor = g.getEdgeCursor(); cursor.ok(); cursor.next()) {
        final Edge edge = cursor.edge();
        final boolean cross = reverseable.getBool(edge);
        if (!cross) {
          fixedNodesMap.set(edge.target(), edge.source());
          distributeEdgePorts(edge, g, ldp, 0.5, true);
        }
      }
      // map all nodes that have a node to align with to this node
      if (groupCompactionNodeToAlignWithProvider != null) {
        // Nodes that the align-with provider maps to another node use that node instead; this
        // overrides the mapping made from the edges.
        for (INodeCursor cursor = g.getNodeCursor(); cursor.ok(); cursor.next()) {
          Node curNode = cursor.node();
          if (groupCompactionNodeToAlignWithProvider.get(curNode) != null) {
            fixedNodesMap.set(curNode, groupCompactionNodeToAlignWithProvider.get(curNode));
          }
        }
      }
    }
    // Writes each node's index in its layer into its node data, where the proxy pairing and the
    // position comparators below read it.
    assignSequenceIndices(layers);

    // Sweeps each layer from left to right. Each new node's constraint node is linked to the
    // closest relevant node before it, so the constraint graph encodes the layer order with the
    // required gaps.
    for (int p = 0; p < layers.size(); ++p) {
      ILayer layer = layers.getLayer(p);

      // Highest y among upper side proxies and lowest y among lower side proxies seen since the
      // last reset; they decide whether proxies of different owners on opposite sides must be kept
      // apart.
      double maxInProxyY = -Double.MAX_VALUE;
      double minOutProxyY = Double.MAX_VALUE;

      // the last lower side proxy, its copy, its data and its owner
      Node previousOutProxy = null;
      Node previousOutNode = null;
      INodeData previousOutNodeData = null;
      Node previousOutOwner = null;

      // the last upper side proxy, its copy, its data and its owner
      Node previousInProxy = null;
      Node previousInNode = null;
      INodeData previousInNodeData = null;
      Node previousInOwner = null;

      // previousNode and previousContinousNode are the last ordinary node and its constraint node;
      // previousNormalNode and previousSameNode the same for NORMAL nodes only.
      Node previousNormalNode = null;
      Node previousSameNode = null;
      Node previousNode = null;
      Node previousContinousNode = null;
      // Maps a group node to its begin marker in this layer; it is rebuilt for every layer.
      Map groupNodeToState = new HashMap();

      // previousVisibleNode and previousHiddenNode are the last upper and lower group edge
      // proxies; nextInNode and nextOutNode are the last nodes with upper and lower edge ports
      // seen since then.
      Node previousVisibleNode = null;
      Node nextInNode = null;
      Node previousHiddenNode = null;
      Node nextOutNode = null;

      // Stacks of open groups; the top entry is removed when that group's end marker is met, and
      // the stack is cleared once a group proxy has been attached to the innermost group.
      List objectsToCloseGroupsAtBegin = new ArrayList(16);
      List objectsToCloseGroupsAtEnd = new ArrayList(16);
      HashMap sameLayerEdgesToProxies = new HashMap();

      // pair the side proxies of each same layer edge
      for (INodeCursor nc = layer.getList().nodes(); nc.ok(); nc.next()) {
        // First pass over the layer: pair the side proxies of each same-layer edge. The first
        // proxy belongs to the end with the smaller position. Example: source at position 2 and
        // target at position 5 make the proxy of the source the first proxy.
        Node v = nc.node();
        INodeData data = this.layoutDataProvider.getNodeData(v);

        // ProxyPair throws if an edge gets two proxies on the same side.
        if ((byte) data.getType().value() == (byte) NodeDataType.SAME_LAYER_SIDE_PROXY.value()) {
          Edge e = data.getAssociatedEdge();
          if (!sameLayerEdgesToProxies.containsKey(e)) {
            sameLayerEdgesToProxies.put(e, new ProxyPair());
          }

          ProxyPair pair = (ProxyPair) sameLayerEdgesToProxies.get(e);

          final int sourceIndex = this.layoutDataProvider.getNodeData(e.source()).getPosition();
          final int targetIndex = this.layoutDataProvider.getNodeData(e.target()).getPosition();

          if (sourceIndex < targetIndex) {
            if (e.source() == data.getAssociatedNode()) {
              pair.setFirstProxy(v);
            } else {
              pair.setSecondProxy(v);
            }
          } else {
            if (e.source() == data.getAssociatedNode()) {
              pair.setSecondProxy(v);
            } else {
              pair.setFirstProxy(v);
            }
          }
        }
      }

      // Same-layer side proxies are collected here and ordered against group proxies after the
      // sweep.
      NodeList sameSideProxies = new NodeList();

      // Second pass: pick or create each node's constraint node and add the constraints that tie
      // it to its left neighbours.
      for (ListCell cell = layer.getList().firstCell(); cell != null; cell = cell.succ()) {
        Node v = (Node) cell.getInfo();
        final int index = v.index();
        INodeData data = layoutDataProvider.getNodeData(v);

        // cur becomes the node's constraint node. Group markers use the shared begin or end node
        // of their group. Nodes mapped by fixedNodesMap reuse the node of their mapped node, which
        // lies in an earlier layer and is thus already assigned. Without that map, a bend node fed
        // through a non-breakable edge by another bend node reuses its predecessor's node. All
        // other nodes get a new node.
        Node cur = null;

        // Every begin marker of a group registers the group in the open-group stacks, so later
        // group proxies in this layer can be tied to it.
        if (isGroupNode(layoutDataProvider, v)) {
          INodeData groupdata = layoutDataProvider.getNodeData(v);
          if ((byte) groupdata.getType().value() == (byte) NodeDataType.GROUP_BEGIN.value()) {
            Node associated = groupdata.getAssociatedNode();
            Node beginGroupNode = (Node) childToBeginMap.get(associated);
            if (beginGroupNode == null) {
              beginGroupNode = graphCopy.createNode();
              childToBeginMap.put(associated, beginGroupNode);
            }
            cur = beginGroupNode;

            auxNodes[index] = beginGroupNode;

            groupNodeToState.put(associated, v);
            objectsToCloseGroupsAtBegin.add(associated);
            objectsToCloseGroupsAtEnd.add(associated);
          } else {
            // An end marker must stay right of a group proxy that directly precedes it, if that
            // proxy belongs to the same group.
            Node associated = groupdata.getAssociatedNode();
            Node endGroupNode = (Node) childToEndMap.get(associated);
            if (endGroupNode == null) {
              endGroupNode = graphCopy.createNode();
              childToEndMap.put(associated, endGroupNode);
            }
            cur = endGroupNode;

            auxNodes[index] = endGroupNode;

            if (previousVisibleNode != null) {
              INodeData previousData = layoutDataProvider.getNodeData(previousVisibleNode);
              if (previousData.getAssociatedNode() == groupdata.getAssociatedNode()) {
                addWeightedEdge(auxNodes[previousVisibleNode.index()], cur,
                                getMinDistance(g, layer, previousVisibleNode, v), 0, graphCopy,
                                linearSegmentsMap, minDistanceMap);
              }
            }
            if (previousHiddenNode != null) {
              INodeData previousData = layoutDataProvider.getNodeData(previousHiddenNode);
              if (previousData.getAssociatedNode() == groupdata.getAssociatedNode()) {
                addWeightedEdge(auxNodes[previousHiddenNode.index()], cur,
                                getMinDistance(g, layer, previousHiddenNode, v), 0, graphCopy,
                                linearSegmentsMap, minDistanceMap);
              }
            }
            // Only a group on top of a stack is closed; a stack whose top belongs to a different
            // group is left unchanged.
            if (objectsToCloseGroupsAtBegin.size() > 0) {
              if (objectsToCloseGroupsAtBegin.get(objectsToCloseGroupsAtBegin.size() - 1) == groupdata
                  .getAssociatedNode()) {

                objectsToCloseGroupsAtBegin.remove(objectsToCloseGroupsAtBegin.size() - 1);

              }
            }
            if (objectsToCloseGroupsAtEnd.size() > 0) {
              if (objectsToCloseGroupsAtEnd.get(objectsToCloseGroupsAtEnd.size() - 1) == groupdata
                  .getAssociatedNode()) {
                objectsToCloseGroupsAtEnd.remove(objectsToCloseGroupsAtEnd.size() - 1);
              }
            }
          }
        } else if (fixedNodesMap != null && fixedNodesMap.get(v) != null) {
          // share the node of the node this node is mapped to
          auxNodes[index] = cur = auxNodes[((Node) fixedNodesMap.get(v)).index()];
        } else if (fixedNodesMap == null && isBendNode(layoutDataProvider, v)
            && isBendNode(layoutDataProvider, v.firstInEdge().source())
            && !reverseable.getBool(v.firstInEdge())) {
          // consecutive bend nodes share the same node
          auxNodes[index] = cur = auxNodes[v.firstInEdge().source().index()];
        } else {
          // create a node in the graph copy for the node
          auxNodes[index] = cur = graphCopy.createNode();
        }

        // Same-layer side proxies are collected for the pass after the sweep.
        if ((byte) data.getType().value() == (byte) NodeDataType.SAME_LAYER_SIDE_PROXY.value()) {
          sameSideProxies.add(v);
        }

        // For every node except group proxies, the smallest x offset of its upper ports (in-edges
        // and upper same-layer edges) and of its lower ports (out-edges and lower same-layer
        // edges) is measured from the edge layouts.
        if ((byte) data.getType().value() != (byte) NodeDataType.PROXY_FOR_EDGE_AT_GROUP.value()) {
          double minInX = Double.MAX_VALUE;
          double minOutX = Double.MAX_VALUE;
          // The degree checks repeat the null test; a node without in-edges leaves minInX at
          // Double.MAX_VALUE, which means it has no upper ports.
          for (Edge e = v.firstInEdge(); e != null && v.inDegree() > 0; e = e.nextInEdge()) {
            minInX = Math.min(minInX, g.getEdgeLayout(e).getTargetPoint().x);
          }

          for (Edge e = v.firstOutEdge(); e != null && v.outDegree() > 0; e = e.nextOutEdge()) {
            minOutX = Math.min(minOutX, g.getEdgeLayout(e).getSourcePoint().x);
          }

          // Same-layer edges count on the side given by their upper flag; the stored point at this
          // node's end is used.
          for (ListCell scb = data.getFirstSameLayerEdgeCell(); scb != null; scb = scb.succ()) {
            Edge e = (Edge) scb.getInfo();
            double opposite;
            if (e.source() == v) {
              opposite = g.getEdgeLayout(e).getSourcePoint().x;
            } else {
              opposite = g.getEdgeLayout(e).getTargetPoint().x;
            }

            IEdgeData edgeData = layoutDataProvider.getEdgeData(e);

            if (edgeData != null) {
              if (edgeData.isUpperSameLayerEdge()) {
                minInX = Math.min(minInX, opposite);
              } else {
                minOutX = Math.min(minOutX, opposite);
              }
            }
          }

          // A node with lower ports closes a pending lower group proxy: the proxy must lie left of
          // this node by the proxy's spacing minus the leftmost port offset, clamped at 0.
          // Example: spacing 10 and leftmost offset 4 give a minimum of 6.
          if (minOutX != Double.MAX_VALUE) {
            if (previousHiddenNode != null) {
              double pdz = getMinDistance(g, layer, previousHiddenNode, null);

              addWeightedEdge(auxNodes[previousHiddenNode.index()], cur, Math.max(0, pdz - minOutX), 0,
                              graphCopy, linearSegmentsMap, minDistanceMap);

              previousHiddenNode = null;
            }

            nextOutNode = v;
          }

          // The same rule applies to upper ports and a pending upper group proxy.
          if (minInX != Double.MAX_VALUE) {
            if (previousVisibleNode != null) {
              double pdz = getMinDistance(g, layer, previousVisibleNode, null);

              addWeightedEdge(auxNodes[previousVisibleNode.index()], cur, Math.max(0, pdz - minInX), 0,
                              graphCopy, linearSegmentsMap, minDistanceMap);
              previousVisibleNode = null;
            }

            nextInNode = v;
          }
        }

        // Group edge proxies are ordered separately for the upper side (in-edges) and the lower
        // side (out-edges).
        if ((byte) data.getType().value() == (byte) NodeDataType.PROXY_FOR_EDGE_AT_GROUP.value()) {
          boolean upperSameLayerEdge;

          // An isolated proxy takes its side from its first same-layer edge, and counts as upper
          // if it has none.
          if (v.degree() == 0) {
            ListCell edgeCell = data.getFirstSameLayerEdgeCell();
            if (edgeCell != null) {
              Edge edge = (Edge) edgeCell.getInfo();
              upperSameLayerEdge = this.layoutDataProvider.getEdgeData(edge)
                  .isUpperSameLayerEdge();
            } else {
              upperSameLayerEdge = true;
            }
          } else {
            upperSameLayerEdge = v.inDegree() > 0;
          }

          if (upperSameLayerEdge) {
            // The proxy must lie right of the rightmost upper port of the last node with upper
            // ports. Example: ports at offsets -5 and 8 with spacing 10 give a minimum distance of
            // 18.
            if (nextInNode != null) {

              double previousX = -Double.MAX_VALUE;

              for (Edge e = nextInNode.firstInEdge(); e != null; e = e.nextInEdge()) {
                previousX = Math.max(previousX, g.getEdgeLayout(e).getTargetPoint().x);
              }

              for (ListCell edgeCell = layoutDataProvider.getNodeData(nextInNode)
                  .getFirstSameLayerEdgeCell(); edgeCell != null; edgeCell = edgeCell.succ()) {
                Edge e = (Edge) edgeCell.getInfo();

                double finalposX;
                if (e.source() == nextInNode) {
                  finalposX = g.getEdgeLayout(e).getSourcePoint().x;
                } else {
                  finalposX = g.getEdgeLayout(e).getTargetPoint().x;
                }

                IEdgeData edata = layoutDataProvider.getEdgeData(e);
                if (edata != null && edata.isUpperSameLayerEdge()) {
                  previousX = Math.max(previousX, finalposX);
                }
              }

              // Negative values are clamped to 0, so the proxy never needs to lie left of that
              // node.
              addWeightedEdge(auxNodes[nextInNode.index()], cur,
                              Math.max(0, previousX + getMinDistance(g, layer, null, v)), 0,
                              graphCopy, linearSegmentsMap, minDistanceMap);
            }

            // Only the innermost open group (top of the stack) is linked, with half the spacing
            // from its begin marker; the whole stack is then cleared.
            if (objectsToCloseGroupsAtBegin.size() > 0) {
              final Node associatedGroupNode = (Node) objectsToCloseGroupsAtBegin
                  .get(objectsToCloseGroupsAtBegin.size() - 1);
              objectsToCloseGroupsAtBegin.clear();

              Node groupBegin = (Node) childToBeginMap.get(associatedGroupNode);
              addWeightedEdge(groupBegin, cur, getMinDistance(g, layer, null, v) * 0.5, 0,
                              graphCopy, linearSegmentsMap, minDistanceMap);
            }

            // Consecutive upper group proxies keep their order and the full spacing between them.
            if (previousVisibleNode != null) {
              addWeightedEdge(auxNodes[previousVisibleNode.index()], cur,
                              getMinDistance(g, layer, previousVisibleNode, v), 0, graphCopy,
                              linearSegmentsMap, minDistanceMap);
            }

            // This proxy becomes the reference for later upper ports; nextInNode is cleared so the
            // same node is not linked twice.
            previousVisibleNode = v;
            nextInNode = null;
          } else {
            // Lower side: the same three links, using lower ports, the end-side stack and the
            // previous lower proxy.
            if (nextOutNode != null) {

              double previousX = -Double.MAX_VALUE;

              for (Edge e = nextOutNode.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                previousX = Math.max(previousX, g.getEdgeLayout(e).getSourcePoint().x);
              }

              for (ListCell edgeCell = layoutDataProvider.getNodeData(nextOutNode)
                  .getFirstSameLayerEdgeCell(); edgeCell != null; edgeCell = edgeCell.succ()) {
                Edge e = (Edge) edgeCell.getInfo();

                double finalposX;
                if (e.source() == nextOutNode) {
                  finalposX = g.getEdgeLayout(e).getSourcePoint().x;
                } else {
                  finalposX = g.getEdgeLayout(e).getTargetPoint().x;
                }

                IEdgeData edata = layoutDataProvider.getEdgeData(e);
                if (edata != null && !edata.isUpperSameLayerEdge()) {
                  previousX = Math.max(previousX, finalposX);
                }
              }

              // Negative distances are clamped to 0 here as well.
              addWeightedEdge(auxNodes[nextOutNode.index()], cur,
                              Math.max(0, previousX + getMinDistance(g, layer, null, v)), 0,
                              graphCopy, linearSegmentsMap, minDistanceMap);
            }

            // The lower side also links to the group's begin node, not its end node.
            if (objectsToCloseGroupsAtEnd.size() > 0) {
              Node associatedGroupNode = (Node) objectsToCloseGroupsAtEnd
                  .get(objectsToCloseGroupsAtEnd.size() - 1);
              objectsToCloseGroupsAtEnd.clear();

              Node groupBegin = (Node) childToBeginMap.get(associatedGroupNode);
              addWeightedEdge(groupBegin, cur, getMinDistance(g, layer, null, v) * 0.5, 0, graphCopy,
                              linearSegmentsMap, minDistanceMap);
            }

            // Consecutive lower group proxies keep their order and spacing.
            if (previousHiddenNode != null) {
              addWeightedEdge(auxNodes[previousHiddenNode.index()], cur,
                              getMinDistance(g, layer, previousHiddenNode, v), 0, graphCopy,
                              linearSegmentsMap, minDistanceMap);
            }

            // This proxy becomes the reference for later lower ports; nextOutNode is cleared.
            previousHiddenNode = v;
            nextOutNode = null;
          }
        } else {
          // keep the node inside its swim lane
          if (previousNode == null) {
            // The first ordinary node of a layer is tied to the left border of its lane: the
            // lane's left separator plus inset for lanes after the first, or the global left
            // border for lane 0 and for nodes without a lane. The distance is the spacing plus
            // half the node's width.
            if (swimLaneMapping[index] > 0) {
              addWeightedEdge(laneNodes[swimLaneMapping[index] - 1], cur,
                              getMinDistance(g, layer, null, v) + g.getWidth(v) * 0.5
                                  + leftLaneBorder[swimLaneMapping[index]], 0,
                              graphCopy, linearSegmentsMap, minDistanceMap);
            } else {
              addWeightedEdge(auxSrc, cur, getMinDistance(g, layer, null, v) + g.getWidth(v) * 0.5, 0,
                              graphCopy, linearSegmentsMap, minDistanceMap);
            }
          } else {
            // When the lane changes between neighbouring nodes, the new node is kept right of its
            // lane's left separator and the previous node left of its own lane's right separator.
            int laneIndex = swimLaneMapping[v.index()];
            int previousLaneIndex = swimLaneMapping[previousNode.index()];
            if (previousLaneIndex != laneIndex) {
              // Lane 0 has no left separator and the last lane no right separator; the range
              // checks skip those borders.
              if (laneIndex > 0 && laneIndex <= laneNodes.length) {
                addWeightedEdge(laneNodes[laneIndex - 1], cur,
                                getMinDistance(g, layer, null, v) + leftLaneBorder[laneIndex]
                                    + g.getWidth(v) * 0.5, 0,
                                graphCopy, linearSegmentsMap, minDistanceMap);
              }
              if (previousLaneIndex >= 0 && previousLaneIndex < laneNodes.length) {
                addWeightedEdge(previousContinousNode, laneNodes[previousLaneIndex],
                                getMinDistance(g, layer, previousNode, null)
                                    + rightLaneBorder[previousLaneIndex]
                                    + g.getWidth(previousNode) * 0.5, 0,
                                graphCopy, linearSegmentsMap, minDistanceMap);
              }
            }
          }
        }

        // Side proxies are chained on their side, upper or lower. Consecutive proxies of the same
        // owner get weight 1, which pulls them together; proxies of different owners are only kept
        // apart. A proxy with no predecessor on its side is placed half the previous node's width
        // plus spacing right of that node.
        if ((byte) data.getType().value() == (byte) NodeDataType.SIDE_PROXY.value()
            || (byte) data.getType().value() == (byte) NodeDataType.SAME_LAYER_SIDE_PROXY.value()) {
          Node assoc = (byte) data.getType().value() == (byte) NodeDataType.PROXY_FOR_EDGE_AT_GROUP
              .value() ? previousNormalNode : data.getAssociatedNode();
          // Plain side proxies take their side from having in-edges; same-layer side proxies take
          // it from their edge's upper flag.
          boolean upperSameLayerEdge;
          if ((byte) data.getType().value() == (byte) NodeDataType.SIDE_PROXY.value()
              || (byte) data.getType().value() == (byte) NodeDataType.PROXY_FOR_EDGE_AT_GROUP
                  .value()) {
            upperSameLayerEdge = v.inDegree() > 0;
          } else {
            upperSameLayerEdge = layoutDataProvider.getEdgeData(data.getAssociatedEdge())
                .isUpperSameLayerEdge();
          }

          if (upperSameLayerEdge) {
            // attach edge constraints to upper neighbor
            if (previousInNode != null) {
              // The weight is 1 only when the previous proxy on this side belongs to the same
              // owner.
              addWeightedEdge(previousInNode, cur, getMinDistance(g, layer, previousInProxy, v),
                              previousInOwner == assoc ? 1 : 0, graphCopy,
                              linearSegmentsMap, minDistanceMap);
            } else if (previousContinousNode != null) {
              addWeightedEdge(previousContinousNode, cur, g.getWidth(previousNode) * 0.5
                  + getMinDistance(g, layer, previousNode, v), previousNode == assoc ? 1 : 0, graphCopy,
                              linearSegmentsMap, minDistanceMap);
            }
            // If a lower proxy of a different owner was seen at or above this proxy's y, the two
            // could overlap, so this proxy must also lie right of that lower proxy; the tracked
            // minimum is then reset.
            maxInProxyY = Math.max(maxInProxyY, g.getCenterY(v));
            if (previousOutNode != null && previousOutOwner != assoc
                && minOutProxyY <= g.getCenterY(v)) {
              addWeightedEdge(previousOutNode, cur, getMinDistance(g, layer, previousOutProxy, v), 0,
                              graphCopy, linearSegmentsMap, minDistanceMap);
              minOutProxyY = Double.MAX_VALUE;
            }
            if ((byte) data.getType().value() != (byte) NodeDataType.PROXY_FOR_EDGE_AT_GROUP.value()) {
              previousInOwner = assoc;
            }
            previousInProxy = v;
            previousInNodeData = data;
            previousInNode = cur;
          } else {
            // Lower proxies mirror the upper case, comparing against the highest upper proxy seen
            // so far.
            if (previousOutNode != null) {
              addWeightedEdge(previousOutNode, cur, getMinDistance(g, layer, previousOutProxy, v),
                              previousOutOwner == assoc ? 1 : 0, graphCopy,
                              linearSegmentsMap, minDistanceMap);
            } else if (previousContinousNode != null) {
              addWeightedEdge(previousContinousNode, cur, g.getWidth(previousNode) * 0.5
                  + getMinDistance(g, layer, previousNode, v), previousNode == assoc ? 1 : 0, graphCopy,
                              linearSegmentsMap, minDistanceMap);
            }
            // The lowest lower proxy y is tracked for the overlap test of later upper proxies.
            minOutProxyY = Math.min(minOutProxyY, g.getCenterY(v));
            if (previousInNode != null && previousInOwner != assoc
                && maxInProxyY >= g.getCenterY(v)) {
              addWeightedEdge(previousInNode, cur, getMinDistance(g, layer, previousInProxy, v), 0,
                              graphCopy, linearSegmentsMap, minDistanceMap);
              maxInProxyY = -Double.MAX_VALUE;
            }
            previousOutProxy = v;
            previousOutNode = cur;
            previousOutNodeData = data;
            if ((byte) data.getType().value() != (byte) NodeDataType.PROXY_FOR_EDGE_AT_GROUP.value()) {
              previousOutOwner = assoc;
            }
          }
        } else if ((byte) data.getType().value() != (byte) NodeDataType.PROXY_FOR_EDGE_AT_GROUP
            .value()) {
          // An ordinary node ends the pending proxy runs on both sides: it must lie right of the
          // last proxy by half its own width plus spacing. The weight is 1 only when that proxy
          // belongs to this node and is not a group proxy.
          if (previousOutNode != null) {
            addWeightedEdge(previousOutNode, cur, g.getWidth(v) * 0.5
                + getMinDistance(g, layer, previousOutProxy, v),
                            ((byte) previousOutNodeData.getType().value()) != ((byte) NodeDataType.PROXY_FOR_EDGE_AT_GROUP
                                .value())
                                && previousOutNodeData.getAssociatedNode() == v ? 1 : 0,
                            graphCopy, linearSegmentsMap, minDistanceMap);
            minOutProxyY = Double.MAX_VALUE;
            previousOutNode = null;
            previousOutNodeData = null;
            previousOutProxy = null;
            previousOutOwner = null;
          }

          // After linking, the upper run is cleared so the next proxies start a new run after this
          // node.
          if (previousInNode != null) {
            addWeightedEdge(previousInNode, cur, g.getWidth(v) * 0.5
                + getMinDistance(g, layer, previousInProxy, v),
                            ((byte) previousInNodeData.getType().value()) != ((byte) NodeDataType.PROXY_FOR_EDGE_AT_GROUP
                                .value())
                                && previousInNodeData.getAssociatedNode() == v ? 1 : 0,
                            graphCopy, linearSegmentsMap, minDistanceMap);
            maxInProxyY = -Double.MAX_VALUE;
            previousInNode = null;
            previousInNodeData = null;
            previousInProxy = null;
            previousInOwner = null;
          }

          // Consecutive ordinary nodes keep half of each width plus spacing apart. Example: widths
          // 30 and 50 with spacing 10 need 50 units, which is 126000 grid units.
          if (previousContinousNode != null) {
            addWeightedEdge(previousContinousNode, cur, 0.5 * (g.getWidth(previousNode)
                + g.getWidth(v)) + getMinDistance(g, layer, previousNode, v), 0,
                            graphCopy, linearSegmentsMap, minDistanceMap);
          }

          // NORMAL nodes are also chained to the previous NORMAL node when other node types lie
          // between them; this is skipped when that node is the direct predecessor, because the
          // link above already covers it.
          if ((byte) data.getType().value() == (byte) NodeDataType.NORMAL.value()) {
            // connect and set previousNormal
            if (previousSameNode != null) {
              if (previousSameNode != previousContinousNode) {
                addWeightedEdge(previousSameNode, cur, 0.5 * (g.getWidth(previousNormalNode)
                    + g.getWidth(v)) + getMinDistance(g, layer, previousNormalNode, v), 0,
                                graphCopy, linearSegmentsMap, minDistanceMap);
              }
            }
            previousSameNode = cur;
            previousNormalNode = v;
          }

          // Each group gets one bridge edge from its begin node to its end node. Since these nodes
          // are shared across layers, containsEdge prevents duplicates. The begin marker of this
          // layer supplies the spacing and may be null if the group does not begin in this layer.
          if ((byte) data.getType().value() == (byte) NodeDataType.GROUP_END.value()) {
            Node beginGroup = (Node) childToBeginMap.get(data.getAssociatedNode());
            Node endGroup = (Node) childToEndMap.get(data.getAssociatedNode());
            // Bridge edges are created with weight 0; the compaction policy sets their final
            // weight.
            if (!graphCopy.containsEdge(beginGroup, endGroup)) {
              Node startGroup = (Node) groupNodeToState.get(data.getAssociatedNode());
              Edge aux = createConstrainedEdge(beginGroup, endGroup,
                                               getMinDistance(g, layer, startGroup, v), 0, graphCopy,
                                               linearSegmentsMap, minDistanceMap);
              bridgeEdges.add(aux);
            }
          }
          // Only ordinary nodes update the left neighbour; proxies and group proxies leave it
          // unchanged.
          previousContinousNode = cur;
          previousNode = v;
        }

        // A same-layer side proxy keeps the two ends of its edge in order. The constraint edge
        // runs from the constraint node of the end with the smaller position to that of the end
        // with the larger one, with spacing plus half of each width, and weight 1. A missing proxy
        // is replaced by the actual end node.
        if ((byte) data.getType().value() == (byte) NodeDataType.SAME_LAYER_SIDE_PROXY.value()) {
          Edge e = data.getAssociatedEdge();
          if (sameLayerEdgesToProxies.containsKey(e)) {
            ProxyPair pair = (ProxyPair) sameLayerEdgesToProxies.get(e);
            Node lowerProxy = pair.getFirstProxy();
            if (lowerProxy == null) {
              final int sourceIndex =
                  this.layoutDataProvider.getNodeData(e.source()).getPosition();
              final int targetIndex =
                  this.layoutDataProvider.getNodeData(e.target()).getPosition();

              // Ties go to the target here and to the source in the higherProxy choice below.
              lowerProxy = sourceIndex < targetIndex ? e.source() : e.target();
            }

            Node higherProxy = pair.getSecondProxy();
            if (higherProxy == null) {
              final int sourceIndex =
                  this.layoutDataProvider.getNodeData(e.source()).getPosition();
              final int targetIndex =
                  this.layoutDataProvider.getNodeData(e.target()).getPosition();

              higherProxy = sourceIndex > targetIndex ? e.source() : e.target();
            }

            // If either end has no constraint node yet (it lies later in the layer), no constraint
            // is added at this proxy.
            Node lowerProxyNode = auxNodes[higherProxy.index()];
            Node higherProxyNode = auxNodes[lowerProxy.index()];

            if (lowerProxyNode != null && higherProxyNode != null) {
              addWeightedEdge(higherProxyNode, lowerProxyNode,
                              getMinDistance(g, layer, lowerProxy, higherProxy)
                                  + (g.getWidth(lowerProxy) + g.getWidth(higherProxy)) * 0.5, 1,
                              graphCopy, linearSegmentsMap, minDistanceMap);
            }
          } else {
            throw new RuntimeException("Proxy must have a same layer edge");
          }
        } else if (data.sameLayerEdgeCount() > 0) {
          // keep the end nodes of same layer edges apart
          ListCell snc = data.getFirstSameLayerEdgeCell();

          // For a node with same-layer edges, the ends are kept apart. The edge is skipped when a
          // first proxy stands in for it. Nodes later in the layer have no constraint node yet, so
          // each constraint is added only at the second end reached, running from the earlier end
          // to the later one.
          for (; snc != null; snc = snc.succ()) {
            Edge e = (Edge) snc.getInfo();

            if (sameLayerEdgesToProxies.containsKey(e)) {
              // skip proxy edges
              ProxyPair pair = (ProxyPair) sameLayerEdgesToProxies.get(e);
              if (pair.getFirstProxy() != null) {
                continue;
              }
            }

            // If the edge has a first proxy, the proxy takes the place of the opposite end.
            Node other = e.opposite(v);

            Node startGraphCopy = cur;
            Node endGraphCopy = auxNodes[other.index()];

            if (sameLayerEdgesToProxies.containsKey(e)) {
              Node proxy = ((ProxyPair) sameLayerEdgesToProxies.get(e)).getFirstProxy();
              if (proxy != null) {
                endGraphCopy = auxNodes[proxy.index()];
                other = proxy;
              }
            }

            if (startGraphCopy != null && endGraphCopy != null) {
              double startWidth = g.getWidth(v);
              double endWidth = g.getWidth(other);

              // Weight 1 keeps the two ends of a same-layer edge close, with spacing plus half of
              // both widths between them.
              addWeightedEdge(endGraphCopy, startGraphCopy,
                              getMinDistance(g, layer, other, v) + startWidth * 0.5 + endWidth * 0.5,
                              1, graphCopy, linearSegmentsMap,
                              minDistanceMap);
              sameLayerConstraintCount++;
            }
          }
        }
      }

      // After the sweep, a same-layer proxy whose edge leads to a group proxy is ordered against
      // that proxy by their stored positions, so the lower position ends up on the left.
      for (INodeCursor sncur = sameSideProxies.nodes(); sncur.ok(); sncur.next()) {
        Node proxy = sncur.node();
        INodeData proxyData = layoutDataProvider.getNodeData(proxy);
        Node actual = proxyData.getAssociatedNode();
        Edge connecting = proxyData.getAssociatedEdge();
        if (connecting != null) {
          Node other = connecting.opposite(actual);
          INodeData otherData = this.layoutDataProvider.getNodeData(other);
          INodeData realData = this.layoutDataProvider.getNodeData(actual);
          if ((byte) otherData.getType().value() == (byte) NodeDataType.PROXY_FOR_EDGE_AT_GROUP
              .value()) {
            Node proxyNode = auxNodes[other.index()];
            Node actualNode = auxNodes[proxy.index()];
            if (otherData.getPosition() < realData.getPosition()) {
              addWeightedEdge(proxyNode, actualNode,
                              getMinDistance(g, layer, other, proxy), 1, graphCopy,
                              linearSegmentsMap, minDistanceMap);
            } else {
              addWeightedEdge(actualNode, proxyNode,
                              getMinDistance(g, layer, proxy, other), 1, graphCopy,
                              linearSegmentsMap, minDistanceMap);
            }
          }
        }
      }

      // The last ordinary node of the layer must end left of the right border, and left of its
      // lane's right separator if it has one.
      if (previousNode != null) {
        addWeightedEdge(previousContinousNode, auxTge,
                        getMinDistance(g, layer, previousNode, null)
                            + g.getWidth(previousNode) * 0.5,
                        0, graphCopy, linearSegmentsMap, minDistanceMap);
        int laneIndex = swimLaneMapping[previousNode.index()];
        if (laneIndex >= 0 && laneIndex < laneNodes.length) {
          addWeightedEdge(previousContinousNode, laneNodes[laneIndex],
                          getMinDistance(g, layer, previousNode, null) + rightLaneBorder[laneIndex]
                              + g.getWidth(previousNode) * 0.5,
                          0, graphCopy, linearSegmentsMap, minDistanceMap);
        }
      }
    }

    // determine the weights of the edges
    int[] spring = new int[g.edgeCount()];
    // Spring weights: each edge starts at edgeWeightIncrement (40). A non-breakable edge between
    // two bend nodes gets proxyEdgeGroupWeight (800 with lanes, 16000 without), and one leaving a
    // bend node gets 1 more. Edges whose ends share a constraint node keep 0.
    Comparator byTargetPosition = new TargetPositionComparator();
    for (INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
      Node v = nc.node();
      // for an odd number of edges, the median edge gets an additional weight
      boolean odd = (v.outDegree() & 1) == 1;
      // Only for an odd out-degree are the out-edges sorted by target position, so the median edge
      // can be found by rank.
      if (odd) {
        v.sortOutEdges(byTargetPosition);
      }
      // Ranks run from -outDegree/2 upward, so the middle edge has rank 0. Example: out-degree 3
      // gives ranks -1, 0, 1, and the middle edge gets 4 * 40 = 160 extra.
      int rank = -v.outDegree() / 2;
      for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge(), rank++) {
        Node source = auxNodes[e.source().index()];
        Node target = auxNodes[e.target().index()];
        if (source != target) {
          int weight = edgeWeightIncrement;
          if (!reverseable.getBool(e)) {
            boolean sourceIsBend = isBendNode(ldp, e.source());
            boolean targetIsBend = isBendNode(ldp, e.target());
            if (sourceIsBend && targetIsBend) {
              weight = proxyEdgeGroupWeight;
            } else if (sourceIsBend) {
              weight++;
            }
          }
          if (odd && rank == 0) {
            weight += edgeWeightIncrement * 4;
          }
          spring[e.index()] = weight;
        }
      }
    }

    Comparator bySourcePosition = new SourcePositionComparator();
    for (INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
      Node v = nc.node();
      // The median in-edge of a node with odd in-degree gets the same bonus, added on top of the
      // out-edge weight.
      if ((v.inDegree() & 1) == 1) {
        v.sortInEdges(bySourcePosition);
        int rank = -v.inDegree() / 2;
        for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge(), rank++) {
          Node source = auxNodes[e.source().index()];
          Node target = auxNodes[e.target().index()];
          if (source != target && rank == 0) {
            spring[e.index()] += edgeWeightIncrement * 4;
          }
        }
      }
    }

    // Dampens springs at busy nodes. The factor is 1 - 0.1 * min(8, source out-degree + target
    // in-degree - 2). Example: out-degree 3 and in-degree 2 give 0.7, so 40 becomes 28; the factor
    // never goes below 0.2.
    for (IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      int index = e.index();
      double base = spring[index];
      double weight = base
          * (1.0 - 0.1 * Math.min(8, e.source().outDegree() + e.target().inDegree() - 2));
      // Breakable edges get half their weight.
      if (reverseable.getBool(e)) {
        double factor = 1.0;
        // With long segment breaking, the half weight is also scaled by the layer span of the
        // original edge over the last layer index. Example: a span of 2 in 4 layers gives a factor
        // of 2/3.
        if (isLongSegmentBreakingEnabled()) {
          Edge associated = this.layoutDataProvider.getEdgeData(e).getAssociatedEdge();
          Node source;
          Node target;
          if (associated != null) {
            source = associated.source();
            target = associated.target();
          } else {
            source = e.source();
            target = e.target();
          }
          INodeData sourceData = this.layoutDataProvider.getNodeData(source);
          INodeData targetData = this.layoutDataProvider.getNodeData(target);
          if (sourceData != null && targetData != null) {
            factor = (double) Math.abs(targetData.getLayer() - sourceData.getLayer())
                / (layers.size() - 1);
          }
        }
        weight *= 0.5 * factor;
      }
      // Edges leaving bend nodes get 2 more if their weight is still positive.
      if (isBendNode(this.layoutDataProvider, e.source()) && weight > 0.0) {
        weight += 2.0;
      }
      // Edges whose base is positive keep a weight of at least 1; edges whose base is 0 keep 0.
      spring[index] = (int) (base > 0.0 ? Math.max(1.0, weight) : 0.0);
    }

    // Only edges whose ends lie in two different lanes are scaled; nodes without a lane are
    // excluded. Truncation to int can reduce a small weight to 0, which removes the edge from the
    // model below.
    if (laneNodes != null) {
      // weaken edges between different lanes
      for (IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        int sourceLane = swimLaneMapping[e.source().index()];
        int targetLane = swimLaneMapping[e.target().index()];
        if (sourceLane != targetLane && sourceLane >= 0 && targetLane >= 0) {
          spring[e.index()] = (int) (spring[e.index()] * swimLaneCrossingWeight);
        }
      }
    }

    // Records the compaction bonuses added below, so the MAXIMAL policy can leave them out of its
    // weight sum.
    IEdgeMap addedWeights = Maps.createHashedEdgeMap();
    // Each edge with positive weight whose ends map to different constraint nodes becomes an edge
    // node with two constraint edges, one to each end, both with the spring weight.
    for (int p = 0; p < layers.size(); ++p) {
      EdgeList layerEdges = new EdgeList();
      for (ListCell cell = layers.getLayer(p).getList().firstCell(); cell != null; cell = cell.succ()) {
        Node v = (Node) cell.getInfo();
        for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
          int index = e.index();
          int weight = spring[index];
          if (weight > 0) {
            layerEdges.add(e);
            Node source = auxNodes[e.source().index()];
            Node target = auxNodes[e.target().index()];
            if (source != target) {
              // the edge is represented by a node that is connected to both end nodes
              Node edgeNode = graphCopy.createNode();
              // The minimum lengths encode the port offsets. Example: source port offset 5 and
              // target port offset -5 give 12600 and -12600, so toTarget gets 25200. The cost is
              // then lowest when the target lies 25200 grid units (10 units) right of the source,
              // which aligns both ports.
              auxEdges[index] = edgeNode;
              Edge toSource = graphCopy.createEdge(edgeNode, source);
              Edge toTarget = graphCopy.createEdge(edgeNode, target);
              linearSegmentsMap.setInt(toSource, weight);
              linearSegmentsMap.setInt(toTarget, weight);
              double sourceX = COORDINATE_SCALE * g.getSourcePointRel(e).getX();
              double targetX = COORDINATE_SCALE * g.getTargetPointRel(e).getX();
              if (sourceX > targetX) {
                minDistanceMap.setInt(toSource, 0);
                minDistanceMap.setInt(toTarget, (int) Math.rint(sourceX - targetX));
              } else {
                minDistanceMap.setInt(toSource, (int) Math.rint(targetX - sourceX));
                minDistanceMap.setInt(toTarget, 0);
              }
            }
          }
        }
      }
      if (criticalGroupCompactionProvider == null && groupCompactionNodeToAlignWithProvider == null
          && groupCompactionEnabled) {
        // raise the weights of a set of non-crossing edges
        for (IEdgeCursor ec = selectNonCrossingEdges(layerEdges, (IDataProvider) brokenGroupEdges)
            .edges(); ec.ok(); ec.next()) {
          // With crossing-based group compaction, a set of edges chosen so that no two cross or
          // share a non-NORMAL end gets a large weight bonus.
          Edge e = ec.edge();
          INodeData sourceData = this.layoutDataProvider.getNodeData(e.source());
          INodeData targetData = this.layoutDataProvider.getNodeData(e.target());
          boolean bothNonNormal = (byte) sourceData.getType().value() != (byte) NodeDataType.NORMAL.value()
              && (byte) targetData.getType().value() != (byte) NodeDataType.NORMAL.value();
          boolean groupEnd = (byte) sourceData.getType().value() == (byte) NodeDataType.SOURCE_GROUP_NODE.value()
              || (byte) targetData.getType().value() == (byte) NodeDataType.TARGET_GROUP_NODE.value();
          // Edges between two non-NORMAL nodes get 100000, unless an end is a group source or
          // target node; all others get 10000.
          int increment = bothNonNormal && !groupEnd ? 100000 : 10000;
          for (IEdgeCursor aec = auxEdges[e.index()].getEdgeCursor(); aec.ok(); aec.next()) {
            Edge auxEdge = aec.edge();
            int newWeight = linearSegmentsMap.getInt(auxEdge) + increment;
            addedWeights.setInt(auxEdge, increment);
            linearSegmentsMap.setInt(auxEdge, newWeight);
          }
        }
      }
    }

    if (centeringEnabled && hasFixedNodes) {
      // connect fixed nodes to an anchor node to keep their x-coordinates
      lastSwimLaneNode = graphCopy.createNode();
      // Each fixed node is tied by an edge node of weight fixedNodeWeight to a shared anchor at
      // position 0, with an offset of COORDINATE_SCALE times its current center x. Example: center
      // x 100 gives 252000.
      int weight = fixedNodeWeight;
      for (INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
        Node v = nc.node();
        if (isFixedNode(g, ldp, v, false)) {
          Node copy = auxNodes[v.index()];
          Node connector = graphCopy.createNode();
          Edge toAnchor = graphCopy.createEdge(connector, lastSwimLaneNode);
          Edge toCopy = graphCopy.createEdge(connector, copy);
          linearSegmentsMap.setInt(toAnchor, weight);
          linearSegmentsMap.setInt(toCopy, weight);
          double x = COORDINATE_SCALE * g.getCenterX(v);
          double anchorX = 0.0;
          if (x > anchorX) {
            minDistanceMap.setInt(toAnchor, 0);
            minDistanceMap.setInt(toCopy, (int) Math.rint(x - anchorX));
          } else {
            minDistanceMap.setInt(toAnchor, (int) Math.rint(anchorX - x));
            minDistanceMap.setInt(toCopy, 0);
          }
        }
      }
    }

    // The MAXIMAL policy gives each bridge edge twice the sum of all other weights, leaving out
    // the bonuses and counting zero weights as 1, so shrinking groups outweighs everything else.
    // Example: a sum of 5000 gives 10000.
    if (groupCompactionPolicy == GroupCompactionPolicy.MAXIMAL.value()) {
      int weightSum = 0;
      for (IEdgeCursor ec = graphCopy.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        int w = linearSegmentsMap.getInt(e) - addedWeights.getInt(e);
        weightSum = weightSum + (w == 0 ? 1 : w);
      }
      for (IEdgeCursor ec = bridgeEdges.edges(); ec.ok(); ec.next()) {
        linearSegmentsMap.setInt(ec.edge(), 2 * weightSum);
      }
    } else {
      for (IEdgeCursor ec = bridgeEdges.edges(); ec.ok(); ec.next()) {
        linearSegmentsMap.setInt(ec.edge(), 1);
      }
    }

    // scale down large weights
    int maxWeight = 0;
    // Finds the largest weight in the constraint graph.
    for (IEdgeCursor ec = graphCopy.getEdgeCursor(); ec.ok(); ec.next()) {
      maxWeight = Math.max(maxWeight, linearSegmentsMap.getInt(ec.edge()));
    }
    // Example: a maximum of 100000000 gives divisor 5263, so that weight becomes 19000 + 1000 =
    // 20000. Weights below BASE_WEIGHT stay as they are.
    if (maxWeight > LARGE_WEIGHT) {
      int divisor = maxWeight / 19000;
      for (IEdgeCursor ec = graphCopy.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        int w = linearSegmentsMap.getInt(e);
        if (w >= BASE_WEIGHT) {
          linearSegmentsMap.setInt(e, w / divisor + BASE_WEIGHT);
        }
      }
    }

    if (baryCenterModeEnabled) {
      // solve the model a second time with reversed edges and use the mean of both results
      int[] positions = new int[graphCopy.nodeCount()];
      // Each run gets the time left of the budget, computed just before that run.
      long remaining = maximalDuration - System.currentTimeMillis() + startTime;
      RankAssignments.simplex(graphCopy, Maps.createIndexNodeMap(positions), linearSegmentsMap,
                              minDistanceMap, remaining);
      // With fixed nodes anchored, the first result is corrected so fixed nodes land on their
      // sketch x relative to the anchor.
      if (lastSwimLaneNode != null) {
        adjustSequenceOffsets(g, layers, ldp, -positions[lastSwimLaneNode.index()], positions, auxNodes);
      }
      // Every constraint edge is reversed, and then the two edges of each edge node are turned
      // back with their minimum lengths swapped. After the result is negated, the port offsets
      // still favour the same alignment, while the other constraints hold in mirror image.
      int[] reversedPositions = new int[graphCopy.nodeCount()];
      for (IEdgeCursor ec = graphCopy.getEdgeCursor(); ec.ok(); ec.next()) {
        graphCopy.reverseEdge(ec.edge());
      }
      for (int i = 0; i < auxEdges.length; i++) {
        Node edgeNode = auxEdges[i];
        if (edgeNode != null) {
          Edge first = edgeNode.firstInEdge();
          Edge second = first.nextInEdge();
          graphCopy.reverseEdge(first);
          graphCopy.reverseEdge(second);
          // first and second are the edge node's two edges; they are reversed back and their
          // minimum lengths swapped.
          int tmp = minDistanceMap.getInt(first);
          minDistanceMap.setInt(first, minDistanceMap.getInt(second));
          minDistanceMap.setInt(second, tmp);
        }
      }
      remaining = maximalDuration - System.currentTimeMillis() + startTime;
      RankAssignments.simplex(graphCopy, Maps.createIndexNodeMap(reversedPositions),
                              linearSegmentsMap, minDistanceMap, remaining);
      // Negating the reversed solution maps it back to the original left-to-right order.
      for (int i = 0; i < reversedPositions.length; i++) {
        reversedPositions[i] = -reversedPositions[i];
      }
      if (lastSwimLaneNode != null) {
        int anchorOffset = -reversedPositions[lastSwimLaneNode.index()];
        adjustSequenceOffsets(g, layers, ldp, anchorOffset, reversedPositions, auxNodes);
      }

      // The offset puts the anchor at 0 when it exists. Otherwise the leftmost required position
      // next to the left border sets the origin, in the sum of both runs.
      int offset;
      if (lastSwimLaneNode != null) {
        offset = -(positions[lastSwimLaneNode.index()] + reversedPositions[lastSwimLaneNode.index()]);
      } else if (auxSrc.inDegree() > 0) {
        int minPosition = Integer.MAX_VALUE;
        int minReversedPosition = Integer.MAX_VALUE;
        for (Edge e = auxSrc.firstInEdge(); e != null; e = e.nextInEdge()) {
          int index = e.source().index();
          int minDistance = minDistanceMap.getInt(e);
          minPosition = Math.min(minPosition, positions[index] - minDistance);
          minReversedPosition = Math.min(minReversedPosition, reversedPositions[index] - minDistance);
        }
        offset = -(minPosition + minReversedPosition);
      } else {
        offset = 0;
      }

      // Equals 1 / (2 * COORDINATE_SCALE): the sum of both runs is halved and turned back into
      // drawing units. Example: 252000 in both runs gives 504000 * scale = 100.
      double scale = 0.0001984126984126984;
      for (INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
        Node v = nc.node();
        int index = auxNodes[v.index()].index();
        // Fixed nodes keep their sketch x when the anchor exists; all other nodes take the
        // averaged position.
        if (lastSwimLaneNode == null || !isFixedNode(g, ldp, v, false)) {
          g.setCenter(v, (positions[index] + reversedPositions[index] + offset) * scale,
                      g.getCenterY(v));
        }
      }
      // The lane arrays now change meaning from insets to border positions. leftLaneBorder[0] must
      // be read as an inset before it is overwritten, and the last rightLaneBorder keeps its inset
      // so that the right border's position can be added to it.
      if (laneNodes != null) {
        // from now on, the lane arrays hold the positions of the lane borders
        leftLaneBorder[0] = (positions[auxSrc.index()] + reversedPositions[auxSrc.index()] + offset)
            * scale - leftLaneBorder[0];
        for (int i = 0; i < laneNodes.length; i++) {
          int index = laneNodes[i].index();
          rightLaneBorder[i] = (positions[index] + reversedPositions[index] + offset) * scale;
          if (i > 0) {
            leftLaneBorder[i] = rightLaneBorder[i - 1];
          }
        }
        if (laneNodes.length > 0) {
          leftLaneBorder[laneNodes.length] = rightLaneBorder[laneNodes.length - 1];
        }
        // The last lane's right border is the right border's position plus that lane's right
        // inset.
        rightLaneBorder[laneNodes.length] += (positions[auxTge.index()]
            + reversedPositions[auxTge.index()] + offset) * scale;
      }
    } else {
      // Single solve without barycenter mode.
      int[] positions = new int[graphCopy.nodeCount()];
      long remaining = maximalDuration - System.currentTimeMillis() + startTime;
      RankAssignments.simplex(graphCopy, Maps.createIndexNodeMap(positions), linearSegmentsMap,
                              minDistanceMap, remaining);
      // Equals 1 / COORDINATE_SCALE, turning grid ranks back into drawing units.
      double scale = 0.0003968253968253968;
      int offset;
      // With anchored fixed nodes, the anchor defines x = 0 and the fixed-node offsets are
      // applied.
      if (lastSwimLaneNode != null) {
        offset = -positions[lastSwimLaneNode.index()];
        adjustSequenceOffsets(g, layers, ldp, offset, positions, auxNodes);
      } else if (auxSrc.outDegree() > 0) {
        // Without an anchor, the leftmost node's required left edge is moved to x = 0. Example: a
        // node at 50400 with a minimum of 25200 gives offset -25200 and x = 10.
        int minPosition = Integer.MAX_VALUE;
        for (Edge e = auxSrc.firstOutEdge(); e != null; e = e.nextOutEdge()) {
          int index = e.target().index();
          int minDistance = minDistanceMap.getInt(e);
          minPosition = Math.min(minPosition, positions[index] - minDistance);
        }
        offset = -minPosition;
      } else {
        offset = 0;
      }

      for (INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
        Node v = nc.node();
        // Fixed nodes keep their x when anchored.
        if (lastSwimLaneNode == null || !isFixedNode(g, ldp, v, false)) {
          g.setCenter(v, (offset + positions[auxNodes[v.index()].index()]) * scale, g.getCenterY(v));
        }
      }

      // Edge straightening runs after the x coordinates are set, because it moves ports to the x
      // of the opposite end.
      if (isEdgeStraighteningEnabled()) {
        YList entries = new YList();
        for (INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
          Node v = nc.node();
          entries.add(new Entry(v, false, v.inDegree()));
          entries.add(new Entry(v, true, v.outDegree()));
        }
        // Node sides are handled from low degree to high degree.
        entries.sort(new DegreeComparator());
        for (ICursor cursor = entries.cursor(); cursor.ok(); cursor.next()) {
          Entry entry = (Entry) cursor.current();
          distributeNodePorts(entry.node, g, this.layoutDataProvider, 0.5, entry.outgoing);
        }
      }

      if (laneNodes != null) {
        // from now on, the lane arrays hold the positions of the lane borders
        leftLaneBorder[0] = (positions[auxSrc.index()] + offset) * scale - leftLaneBorder[0];
        for (int i = 0; i < laneNodes.length; i++) {
          rightLaneBorder[i] = (positions[laneNodes[i].index()] + offset) * scale;
          if (i > 0) {
            leftLaneBorder[i] = rightLaneBorder[i - 1];
          }
        }
        if (laneNodes.length > 0) {
          leftLaneBorder[laneNodes.length] = rightLaneBorder[laneNodes.length - 1];
        }
        rightLaneBorder[laneNodes.length] += (positions[auxTge.index()] + offset) * scale;
      }
    }

    // Writes each lane's left border and width into the lane descriptors of its nodes.
    if (laneNodes != null) {
      // apply the computed lane positions and widths
      for (int i = 0; i < layers.size(); ++i) {
        // The loop also writes each node's position into gridpos again.
        int counter = 0;
        for (ListCell nc = layers.getLayer(i).getList().firstCell(); nc != null; nc = nc.succ()) {
          Node v = (Node) nc.getInfo();
          gridpos[v.index()] = counter++;
          SwimLaneDescriptor swimLaneDescriptor =
              layoutDataProvider.getNodeData(v).getSwimLaneDescriptor();
          if (swimLaneDescriptor != null) {
            int laneIndex = swimLaneDescriptor.getComputedLaneIndex();
            swimLaneDescriptor.setComputedLanePosition(leftLaneBorder[laneIndex]);
            swimLaneDescriptor.setComputedLaneWidth(rightLaneBorder[laneIndex] - leftLaneBorder[laneIndex]);
          }
        }
      }
    }
    // Clears the shared fields so later use outside this call cannot read stale providers.
    this.layoutDataProvider = null;
    this.drawingDistanceCalculator = null;
  }

  /**
   * Writes each node's index within its layer into its node data. Only data of the IRWNodeData
   * type can be written; other data keeps its stored position.
   */
  void assignSequenceIndices(ILayers layers) {
    for (int p = 0; p < layers.size(); ++p) {
      int counter = 0;
      // iterate over the layer's nodes
      for (ListCell cell = layers.getLayer(p).getList().firstCell(); cell != null; cell = cell
          .succ(), ++counter) {
        Node v = (Node) cell.getInfo();
        INodeData data = layoutDataProvider.getNodeData(v);
        // Nodes whose data has another type keep their old position, which the comparators and
        // isCrossingArc still read.
        if (data instanceof NewLayererWrapper.IRWNodeData) {
          ((NewLayererWrapper.IRWNodeData) data).setPosition(counter);
        }
      }
    }
  }

  /**
   * Selects a subset of the given edges in which no two edges cross each other or share an end
   * node that is not a normal node. Edges for which the given provider returns <code>true</code>
   * are ignored.
   * @param edges the edges to choose from.
   * @param requireIndependence marks the edges that are ignored.
   * @return a subset of edges.
   */
  private final EdgeList selectNonCrossingEdges(EdgeList edges,
                                                IDataProvider requireIndependence) {
    // Builds a conflict graph with one node per edge that is not excluded by requireIndependence,
    // and takes an independent set from IndependentSets. The chosen edges have no conflict with
    // each other. In barycenter mode, edges touching group source or target nodes are then
    // dropped.
    Graph graph = new Graph();
    HashSet positiveSources = new HashSet();
    NodeList sources = new NodeList();
    HashSet positiveTargets = new HashSet();
    NodeList targets = new NodeList();

    // aux maps each considered edge to its conflict node; graphNodesToEdges maps back.
    IEdgeMap aux = Maps.createHashedEdgeMap();
    INodeMap graphNodesToEdges = Maps.createHashedNodeMap();

    for (IEdgeCursor edgecursor = edges.edges(); edgecursor.ok(); edgecursor.next()) {
      Edge e = edgecursor.edge();
      if (!requireIndependence.getBool(e)) {
        if (positiveSources.add(e.source())) {
          sources.add(e.source());
        }
        if (positiveTargets.add(e.target())) {
          targets.add(e.target());
        }

        Node auxe = graph.createNode();
        aux.set(e, auxe);
        graphNodesToEdges.set(auxe, e);
      }
    }

    // edges that share a source which is not a normal node are in conflict
    for (INodeCursor sourcecursor = sources.nodes(); sourcecursor.ok(); sourcecursor.next()) {
      // Out-edges of a NORMAL node may share it; only a non-NORMAL source puts its out-edges in
      // pairwise conflict.
      Node source = sourcecursor.node();

      INodeData data = layoutDataProvider.getNodeData(source);
      if (((byte) data.getType().value()) == ((byte) NodeDataType.NORMAL.value())) {
        continue;
      }
      // All out-edges of the source are compared, so each one that is not excluded must have a
      // conflict node from the list passed in.
      Edge[] outs = new EdgeList(source.getOutEdgeCursor()).toEdgeArray();
      for (int i = 0; i < outs.length; ++i) {
        if (requireIndependence.getBool(outs[i])) {
          continue;
        }
        Node fout = (Node) aux.get(outs[i]);
        for (int j = i + 1; j < outs.length; ++j) {
          if (requireIndependence.getBool(outs[j])) {
            continue;
          }
          Node snd = (Node) aux.get(outs[j]);
          // The existence check keeps one conflict edge per pair, even when a pair shares both a
          // source and a target.
          if (fout.getEdge(snd) == null) {
            graph.createEdge(fout, snd);
          }
        }
      }
    }
    // edges that share a target which is not a normal node are in conflict
    for (INodeCursor targetcursor = targets.nodes(); targetcursor.ok(); targetcursor.next()) {
      // The same conflict rule applies to edges that share a non-NORMAL target.
      Node target = targetcursor.node();

      INodeData data = layoutDataProvider.getNodeData(target);
      if (((byte) data.getType().value()) == ((byte) NodeDataType.NORMAL.value())) {
        continue;
      }
      Edge[] ins = new EdgeList(target.getInEdgeCursor()).toEdgeArray();
      for (int i = 0; i < ins.length; ++i) {
        if (requireIndependence.getBool(ins[i])) {
          continue;
        }
        Node fin = (Node) aux.get(ins[i]);
        for (int j = i + 1; j < ins.length; ++j) {
          if (requireIndependence.getBool(ins[j])) {
            continue;
          }
          Node snd = (Node) aux.get(ins[j]);
          if (fin.getEdge(snd) == null) {
            graph.createEdge(fin, snd);
          }
        }
      }
    }

    // crossing edges are in conflict
    Edge[] all = edges.toEdgeArray();
    // Each pair of considered edges that cross by position gets a conflict edge.
    for (int i = 0; i < all.length; ++i) {
      Edge first = all[i];
      if (requireIndependence.getBool(first)) {
        continue;
      }
      Node firstSource = (Node) aux.get(first);
      for (int j = i + 1; j < all.length; ++j) {
        Edge second = all[j];
        if (!requireIndependence.getBool(second) && isCrossingArc(first, second, layoutDataProvider)) {
          graph.createEdge(firstSource, (Node) aux.get(second));
        }
      }
    }

    // only accept edges where no conflicting edge is selected
    EdgeList result = new EdgeList();
    // Only edges left in the independent set are returned; when barycenter mode is off, none are
    // dropped.
    INodeCursor inner = IndependentSets.getIndependentSet(graph).nodes();
    for (; inner.ok(); inner.next()) {
      Edge connected = (Edge) graphNodesToEdges.get(inner.node());
      INodeData odata = layoutDataProvider.getNodeData(connected.source());
      INodeData tdata = layoutDataProvider.getNodeData(connected.target());

      if (!isBaryCenterModeEnabled()
          || ((byte) odata.getType().value() != (byte) NodeDataType.SOURCE_GROUP_NODE.value()
          && (byte) tdata.getType().value() != (byte) NodeDataType.TARGET_GROUP_NODE.value())) {
        result.add(connected);
      }
    }
    return result;
  }

  /**
   * Two edges cross if the order of their sources is the reverse of the order of their targets.
   * Example: e runs from position 1 to 3 and f from 2 to 0, so they cross. Edges sharing a source
   * or target position do not count as crossing. Both edges must start in one layer and end in one
   * layer, or a RuntimeException is thrown.
   */
  private static final boolean isCrossingArc(Edge e, Edge f, ILayoutDataProvider ldp) {
    INodeData el, tl, fl;
    INodeData ef;
    el = ldp.getNodeData(e.source());
    fl = ldp.getNodeData(f.source());
    tl = ldp.getNodeData(e.target());
    ef = ldp.getNodeData(f.target());

    if (el.getLayer() != fl.getLayer() || tl.getLayer() != ef.getLayer()) {
      throw new RuntimeException("wrong input");
    }

    return ((el.getPosition() < fl.getPosition() && tl.getPosition() > ef.getPosition()) || (el
        .getPosition() > fl.getPosition() && tl.getPosition() < ef.getPosition()));
  }

  /**
   * Moves the fixed nodes of each layer to their sketch x, given in grid units after the offset.
   * The nodes between them are moved so the layer order is kept. Nothing happens unless exact
   * placement is enforced.
   */
  private final void adjustSequenceOffsets(LayoutGraph g, ILayers layers,
                                           ILayoutDataProvider ldp,
                                           int offset,
                                           int[] gridOffsets,
                                           Node[] auxNodes) {
    if (!exactPlacementEnforced) {
      return;
    }

    // Each layer is handled on its own; lastStableCell and lastStableAdjust remember the previous
    // fixed node and how far it moved.
    for (int p = 0; p < layers.size(); ++p) {
      int cellposition = 0;
      ILayer layer = layers.getLayer(p);
      ListCell lastStableCell = null;
      int lastStableAdjust = 0;

      for (ListCell lc = layer.getList().firstCell(); lc != null; lc = lc.succ()) {
        Node v = (Node) lc.getInfo();
        if (isFixedNode(g, ldp, v, false)) {
          // The adjustment is the sketch x in grid units minus the node's current grid position
          // plus offset.
          int adjust = (int) Math.rint(g.getCenterX(v) * COORDINATE_SCALE)
              - (offset + gridOffsets[auxNodes[v.index()].index()]);

          // Nothing is moved when neither this fixed node nor the previous one moved.
          if (adjust != 0 || lastStableAdjust != 0) {
            if (lastStableCell == null) {
              // Before the first fixed node, nodes are moved only when the fixed node moves left,
              // by the same amount, so they stay on its left.
              if (adjust < 0) {
                ListCell lc2 = layer.getList().firstCell();
                for (; lc2 != lc; lc2 = lc2.succ()) {
                  gridOffsets[auxNodes[((Node) lc2.getInfo()).index()].index()] += adjust;
                }
              }
            } else {
              // range tells how the two fixed nodes moved relative to each other.
              int range = adjust - lastStableAdjust;

              // If this fixed node moved left relative to the previous one, the nodes between them
              // are scaled into the shrunken interval. Example: the previous node stays at 0 and
              // this one moves from 100 to 50, so a node at 40 moves to 20.
              if (range < 0) {
                cellposition = 1;
                int left = gridOffsets[auxNodes[((Node) lastStableCell.getInfo()).index()]
                    .index()] - lastStableAdjust;
                int right = gridOffsets[auxNodes[((Node) lc.getInfo()).index()].index()];

                ListCell lc2 = lastStableCell.succ();
                for (; lc2 != lc; lc2 = lc2.succ(), cellposition++) {
                  Node vxc = (Node) lc2.getInfo();
                  double factor = (gridOffsets[auxNodes[vxc.index()].index()] - left)
                      / ((double) right - left);
                  gridOffsets[auxNodes[vxc.index()].index()] = left + lastStableAdjust
                      + (int) Math.rint(factor * (right + adjust - (left + lastStableAdjust)));
                }
              } else if (lastStableAdjust > 0) {
                // If the gap did not shrink and the previous node moved right, the nodes between
                // are shifted by that move plus half the extra gap. Example: moves of 10 and 30
                // give a shift of 20.
                int shift = lastStableAdjust + range / 2;
                ListCell lc2 = lastStableCell.succ();
                for (; lc2 != lc; lc2 = lc2.succ()) {
                  gridOffsets[auxNodes[((Node) lc2.getInfo()).index()].index()] += shift;
                }
              }
            }
            // The fixed node itself moves last, since the interpolation above reads its old
            // position.
            gridOffsets[auxNodes[v.index()].index()] += adjust;
          }

          lastStableCell = lc;
          lastStableAdjust = adjust;
        }
      }

      // After the last fixed node, the rest of the layer follows it only if it moved right.
      if (lastStableAdjust > 0) {
        if (lastStableCell != null) {
          ListCell lc2 = lastStableCell.succ();
          for (; lc2 != null; lc2 = lc2.succ()) {
            gridOffsets[auxNodes[((Node) lc2.getInfo()).index()].index()] += lastStableAdjust;
          }
        }
      }
    }
  }

  /**
   * Rounds the weight to the nearest int before creating the constraint edge.
   */
  private final void addWeightedEdge(Node startGraphCopy, Node endGraphCopy, double value,
                                     double weight,
                                     Graph graphCopy,
                                     IEdgeMap linearSegmentsToEdgesMap,
                                     IEdgeMap minDistanceToEdgeMap) {
    createConstrainedEdge(startGraphCopy, endGraphCopy, value, (int) Math.rint(weight),
                          graphCopy, linearSegmentsToEdgesMap, minDistanceToEdgeMap);
  }

  /**
   * Creates a constraint edge with a weight and a minimum length in grid units. The length is
   * COORDINATE_SCALE times the value, rounded up, and non-positive values become 0. Example: 12.5
   * gives 31500, and 0.0001 gives 1.
   */
  private final Edge createConstrainedEdge(Node startGraphCopy, Node endGraphCopy, double value,
                                           int weight,
                                           Graph graphCopy,
                                           IEdgeMap linearSegmentsToEdgesMap,
                                           IEdgeMap minDistanceToEdgeMap) {
    // the minimum length is scaled to integer grid coordinates
    Edge e = graphCopy.createEdge(startGraphCopy, endGraphCopy);
    linearSegmentsToEdgesMap.setInt(e, weight);
    if (value > 0) {
      minDistanceToEdgeMap.setInt(e, (int) Math.ceil(COORDINATE_SCALE * value));
    } else {
      minDistanceToEdgeMap.setInt(e, 0);
    }
    return e;
  }


  /**
   * Gets the minimum distance between two elements if they are placed next to each other.
   * 
   * Two fixed nodes have a distance of <code>0</code> if exact placement is enforced. Otherwise,
   * the distance is taken from the drawing distance calculator, if present, and
   * <code>0</code> otherwise.
   * @param g the graph to layout.
   * @param layer the layer of the elements
   * @param leftNode the left node, may be <code>null</code> denoting the left-border of the layer.
   * @param rightNode the right node, may be <code>null</code> denoting the right-border of the
   * layer.
   * @return the minimum distance between two adjacent node which are placed next to each other.
   */
  protected double getMinDistance(LayoutGraph g, ILayer layer, Node leftNode, Node rightNode) {
    // A negative value from the distance calculator is treated as 0.
    if (exactPlacementEnforced && leftNode != null && rightNode != null
        && isFixedNode(g, layoutDataProvider, leftNode, false)
        && isFixedNode(g, layoutDataProvider, rightNode, false)) {
      return 0;
    }

    if (drawingDistanceCalculator != null) {
      final double distance =
          drawingDistanceCalculator.getMinDistance(g, layer, layoutDataProvider, leftNode, rightNode);
      if (distance >= 0) {
        return distance;
      }
    }
    return 0;
  }

  /** 
   * Calculates the minimum distances between the elements of a layer.
   */
  private IDrawingDistanceCalculator drawingDistanceCalculator;

  /**
   * Returns whether long segment breaking is enabled.
   * @return `true` if long segment breaking is enabled; `false`, otherwise.
   * @see #setLongSegmentBreakingEnabled(boolean)
   */
  public boolean isLongSegmentBreakingEnabled() {
    // Read in the spring weighting step and when marking breakable edges in
    // assignSequenceCoordinates.
    return longSegmentBreakingEnabled;
  }

  /**
   * Sets whether long segment breaking is enabled.
   * @param longSegmentBreakingEnabled {@code true} if long segments should be broken;
   * {@code false}, otherwise.
   * @see #isLongSegmentBreakingEnabled()
   */
  public void setLongSegmentBreakingEnabled(boolean longSegmentBreakingEnabled) {
    this.longSegmentBreakingEnabled = longSegmentBreakingEnabled;
  }

  /** 
   * Distributes the ports at the source and the target node of the given edge so that the
   * given edge is attached at the center of both nodes.
   */
  private final void distributeEdgePorts(Edge e, LayoutGraph g, ILayoutDataProvider ldp,
                                         double m, boolean d) {
    // Acts only if both ports are free or weak, on the south side of the source and the north side
    // of the target. The edge's port moves to the node's center x, and the other ports on that
    // side spread outward on both sides by their x order.
    if (isPortOpen(ldp.getEdgeData(e), false)) {
      YList outgoingll = collectOutgoingPorts(e.source(), ldp, g);
      YList sectionOne = new YList();
      YList sectionTwo = new YList();
      boolean passed = false;
      for (ICursor ec = outgoingll.cursor(); ec.ok(); ec.next()) {
        PortedEdge pe = (PortedEdge) ec.current();
        if (pe.matchesEdge(e)) {
          passed = true;
          pe.setStartPointRel(new YPoint(0, pe.getStartPointRel().y));
          continue;
        }
        if (!passed) {
          sectionOne.add(pe);
        } else {
          sectionTwo.add(pe);
        }
      }
      // Each half of the node width is shared by the ports on that side of the center.
      double availableSpace = g.getWidth(e.source()) / 2d;
      // With d set, both sides use the larger count, so spacing is the same left and right.
      // Example: width 60, two ports left, one right and m = 0.5 give spacing 30 / 2.5 = 12: left
      // ports at -12 and -24, right port at +12.
      double middleofgroup = d ? Math.max(sectionOne.size(), sectionTwo.size())
          : sectionOne.size();
      double portDistance = availableSpace / (middleofgroup + m);
      double curx = 0;
      // Reversing puts the port closest to the center first, so it gets the smallest offset.
      sectionOne.reverse();
      for (ICursor ec = sectionOne.cursor(); ec.ok(); ec.next()) {
        PortedEdge pe = (PortedEdge) ec.current();
        curx -= portDistance;
        pe.setStartPointRel(new YPoint(curx, pe.getStartPointRel().y));
      }

      curx = 0;
      portDistance = availableSpace / ((d ? Math.max(sectionOne.size(), sectionTwo.size())
                                          : sectionTwo.size()) + m);

      for (ICursor ec = sectionTwo.cursor(); ec.ok(); ec.next()) {
        PortedEdge pe = (PortedEdge) ec.current();
        curx += portDistance;
        pe.setStartPointRel(new YPoint(curx, pe.getStartPointRel().y));
      }

      // now handle incoming
      YList incomingll = collectIncomingPorts(e.target(), ldp, g);
      // The same steps are repeated for the target's north ports.
      sectionOne = new EdgeList();
      sectionTwo = new EdgeList();
      passed = false;
      for (ICursor ec = incomingll.cursor(); ec.ok(); ec.next()) {
        PortedEdge pe = (PortedEdge) ec.current();
        if (pe.matchesEdge(e)) {
          passed = true;
          pe.setEndPointRel(new YPoint(0, pe.getEndPointRel().y));
          continue;
        }
        if (!passed) {
          sectionOne.add(pe);
        } else {
          sectionTwo.add(pe);
        }
      }

      availableSpace = g.getWidth(e.target()) / 2d;
      middleofgroup = d ? Math.max(sectionOne.size(), sectionTwo.size()) : sectionOne.size();
      portDistance = availableSpace / (middleofgroup + m);
      curx = 0;
      sectionOne.reverse();
      for (ICursor ec = sectionOne.cursor(); ec.ok(); ec.next()) {
        PortedEdge pe = (PortedEdge) ec.current();
        curx -= portDistance;
        pe.setEndPointRel(new YPoint(curx, pe.getEndPointRel().y));
      }

      curx = 0;
      portDistance = availableSpace / ((d ? Math.max(sectionOne.size(), sectionTwo.size())
                                          : sectionTwo.size()) + m);
      for (ICursor ec = sectionTwo.cursor(); ec.ok(); ec.next()) {
        PortedEdge pe = (PortedEdge) ec.current();
        curx += portDistance;
        pe.setEndPointRel(new YPoint(curx, pe.getEndPointRel().y));
      }
    }
  }

  
  private final void distributeNodePorts(Node v, LayoutGraph g, ILayoutDataProvider ldp,
                                         double m, boolean d) {

    // left and right are the horizontal bounds of the node.
    final double left = g.getX(v);
    final double right = left + g.getWidth(v);

    // For all outgoing edges
    if (d) {
      // Outgoing side: south ports are visited by x. A port is straightened, moved to the x of the
      // edge's other end, if that x lies inside the node, right of the last straightened port, and
      // leaves at least DEFAULT_SPACING per port on each side. The ports that are not straightened
      // form groups between the straightened ones and are spread by spreadPortPoints.
      YList ed = collectOutgoingPorts(v, ldp, g);
      YList threadedEdges = new YList();
      double lastJoinX = left;
      YList edgeGroups = new YList();
      YList unthreadedOutgoingEdges = new YList();
      // leftIndex counts the ports still to be visited after the current one, which need room on
      // the right.
      int leftIndex = ed.size();
      for (ICursor ec = ed.cursor(); ec.ok(); ec.next()) {
        PortedEdge pe = (PortedEdge) ec.current();
        --leftIndex;
        double pointX = pe.getEndPointAbs().x;
        // Example: node from x 0 to 100, first port with its other end at x 50 and two ports to
        // follow: 50 > 3 and 50 > 9, so it is straightened.
        boolean requiresTwine = isPortOnBoundary(pe, g, true);
        // the edge is straightened if there is enough space on both sides of its port
        if (requiresTwine && pointX > lastJoinX
            && pointX - lastJoinX > DEFAULT_SPACING * (unthreadedOutgoingEdges.size() + 1)
            && right - pointX > DEFAULT_SPACING * (leftIndex + 1)) {
          // The straightened port becomes the new left bound for the next candidates.
          lastJoinX = pe.getEndPointAbs().x;
          pe.setStartPointAbs(new YPoint(lastJoinX, pe.getStartPointAbs().y));
          threadedEdges.add(pe);
          // start a new group
          edgeGroups.add(unthreadedOutgoingEdges);
          unthreadedOutgoingEdges = new YList();
        } else {
          unthreadedOutgoingEdges.add(pe);
        }
      }

      // The last group is added after the loop, so edgeGroups holds one more entry than
      // threadedEdges, which is the layout spreadPortPoints expects.
      if (!threadedEdges.isEmpty()) {
        edgeGroups.add(unthreadedOutgoingEdges);
        PortedEdge[] portarray = threadedEdges
                                                             .toArray(new PortedEdge[threadedEdges.size()]);
        spreadPortPoints(portarray, edgeGroups, g, true, m, false);
      }
    }
    

    else {
      // Incoming side mirrors the outgoing side with north ports and the x of the start points.
      YList incomingEdges = collectIncomingPorts(v, ldp, g);
      YList threadedEdges = new YList();
      double lastJoinX = left;
      YList edgeGroups = new YList();
      YList unthreadedIncomingEdges = new EdgeList();
      int leftIndex = incomingEdges.size();
      for (ICursor ec = incomingEdges.cursor(); ec.ok(); ec.next()) {
        PortedEdge pe = (PortedEdge) ec.current();
        --leftIndex;
        double pointX = pe.getStartPointAbs().x;
        boolean requiresTwine = isPortOnBoundary(pe, g, false);
        // the edge is straightened if there is enough space on both sides of its port
        if (requiresTwine && pointX > lastJoinX
            && pointX - lastJoinX > DEFAULT_SPACING * (unthreadedIncomingEdges.size() + 1)
            && right - pointX > DEFAULT_SPACING * (leftIndex + 1)) {
          lastJoinX = pe.getStartPointAbs().x;
          pe.setEndPointAbs(new YPoint(lastJoinX, pe.getEndPointAbs().y));
          threadedEdges.add(pe);
          // start a new group
          edgeGroups.add(unthreadedIncomingEdges);
          unthreadedIncomingEdges = new YList();
        } else {
          unthreadedIncomingEdges.add(pe);
        }
      }

      // The trailing group is added here as well.
      if (!threadedEdges.isEmpty()) {
        edgeGroups.add(unthreadedIncomingEdges);
        PortedEdge[] portarray = threadedEdges
                                                             .toArray(new PortedEdge[threadedEdges.size()]);
        spreadPortPoints(portarray, edgeGroups, g, false, m, false);
      }
    }
  }

  /**
   * True if the port may move (no constraint, or a weak one on the south side for outgoing, on the
   * north side for incoming) and the x of the edge's other end lies strictly inside the node's
   * horizontal extent.
   */
  private static final boolean isPortOnBoundary(PortedEdge pe, LayoutGraph g, boolean outgoing) {
    final double x;
    if (outgoing) {
      YRectangle bounds = g.getRectangle(pe.getStartNode());
      x = pe.getEndPointAbs().x;
      return ((pe.getStartPort() == null || !pe.getStartPort().isStrong() && pe.getStartPort()
          .isAtSouth()) && (x > bounds.getX() && x < bounds.getX() + bounds.getWidth()));
    }
    YRectangle bounds = g.getRectangle(pe.getEndNode());
    x = pe.getStartPointAbs().x;
    return ((pe.getEndPort() == null || !pe.getEndPort().isStrong() && pe.getEndPort().isAtNorth()) && (x > bounds.getX() && x < bounds.getX()
                                                                                                             + bounds
                                                                                                                     .getWidth()));
  }

  /**
   * Spreads the ports of the edges in each group between the ports of the given edges
   * and the borders of the attached node.
   * @param portarray the edges whose ports separate the groups
   * @param ordered a list of YLists, one group before each edge of <code>portarray</code> and
   * one after the last edge
   * @param g the graph
   * @param outgoing bool indicating whether points are located at the starting node
   * @param m the value added to the number of gaps in the outermost groups
   * @param d whether all groups are spread as if they had the size of the largest group
   */
  private final void spreadPortPoints(PortedEdge[] portarray, YList ordered,
                                      LayoutGraph g,
                                      boolean outgoing,
                                      double m,
                                      boolean d) {
    // No straightened ports means there are no groups to spread.
    if (portarray == null || portarray.length == 0) {
      return;
    }

    // maxgroup stays 0 when d is false; each group then uses its own size.
    int maxgroup = 0;

    ICursor oc;
    if (d) {
      // update maxgroup
      for (oc = ordered.cursor(); oc.ok(); oc.next()) {
        maxgroup = Math.max(maxgroup, ((YList) oc.current()).size());
      }
    }

    // spread each group left of its port
    oc = ordered.cursor();
    // The first group is spread between the node's left side and the first straightened port.
    double x = outgoing ? g.getX(portarray[0].getStartNode()) : g.getX(portarray[0].getEndNode());
    for (int i = 0; i < portarray.length; ++i) {
      double targetx = (outgoing ? portarray[i].getStartPointAbs().x : portarray[i]
                                                                                          .getEndPointAbs().x);
      YList el = (YList) oc.current();
      // An empty group only moves the left bound to this port.
      if (el.isEmpty()) {
        x = targetx;
        oc.next();
        continue;
      }

      int updgroup = d ? maxgroup : el.size();
      // The first group divides by size + m and the others by size + 1. Example: bound 0, port at
      // 30, two edges, m = 0.5: the step is 12, giving 18 and 6.
      double xinc = (targetx - x) / (i == 0 ? updgroup + m : updgroup + 1);

      // Reversing makes placement start at the port and step left; the list is changed in place.
      el.reverse();
      double curx = targetx;
      for (ICursor ie = el.cursor(); ie.ok(); ie.next()) {
        PortedEdge ve = (PortedEdge) ie.current();
        curx -= xinc;
        if (outgoing) {
          ve.setStartPointAbs(new YPoint(curx, ve.getStartPointAbs().y));
        } else {
          ve.setEndPointAbs(new YPoint(curx, ve.getEndPointAbs().y));
        }
      }
      x = targetx;
      oc.next();
    }

    // The group after the last straightened port is spread toward the node's right side.
    YList el = (YList) oc.current();
    if (!el.isEmpty()) {
      // handle the remaining area right of last port
      PortedEdge ve = portarray[portarray.length - 1];
      double thread_area_start = outgoing ? g.getX(ve.getStartNode()) + g.getWidth(ve.getStartNode())
          : g.getX(ve.getEndNode()) + g.getWidth(ve.getEndNode());

      int updgroup = d ? maxgroup : el.size();
      // Example: last port at 30, node right side at 60, one edge and m = 0.5: the step is 20, so
      // the port goes to 50.
      double xinc = (thread_area_start - x) / (updgroup + m);
      double curx = x;
      for (ICursor ie = el.cursor(); ie.ok(); ie.next()) {
        ve = (PortedEdge) ie.current();
        curx += xinc;
        if (outgoing) {
          ve.setStartPointAbs(new YPoint(curx, ve.getStartPointAbs().y));
        } else {
          ve.setEndPointAbs(new YPoint(curx, ve.getEndPointAbs().y));
        }
      }
    }
  }

  /**
   * Determines whether the ports of the edge may be moved, i.e. whether its port constraints
   * are absent or weak ones at the south side of the source and the north side of the target.
   * @param edgeData The data to examine.
   * @param outgoing if <code>true</code>, strong port constraints are accepted as well
   * @return true if the ports of the edge may be moved
   */
  private static final boolean isPortOpen(IEdgeData edgeData, boolean outgoing) {
    // With outgoing true, strong constraints are accepted as well, but they must still be on the
    // south side of the source and the north side of the target.
    return ((edgeData.getSpc() == null) || (!edgeData.getSpc().isStrong() || outgoing) && edgeData
        .getSpc().isAtSouth())
        && ((edgeData.getTpc() == null) || (!edgeData.getTpc().isStrong() || outgoing) && edgeData
            .getTpc().isAtNorth());
  }

  /**
   * Collects the edges with ports at the south side of the given node, sorted by the
   * x-coordinate of their ports.
   * @param v the node to examine
   * @param ldp the data provider
   * @param g the graph
   * @return the sorted list of ported edges
   */
  private final YList collectOutgoingPorts(Node v, ILayoutDataProvider ldp, LayoutGraph g) {
    // Out-edges enter the list when their source constraint is absent or weak, on any side; strong
    // ones are left out.
    YList ordered = new YList();
    for (IEdgeCursor ec = v.getOutEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      IEdgeData edgeData = ldp.getEdgeData(e);
      if ((edgeData.getSpc() == null) || !edgeData.getSpc().isStrong()) {
        ordered.add(new PortedEdge(e, g, ldp, false));
      }
      // right now ignore strong edge points
    }

    // collect same layer edges at the south side
    INodeData data = ldp.getNodeData(v);
    // Same-layer edges are added when their weak constraint at this node lies on the south side.
    // If this node is the edge's target, the edge is wrapped as reversed, so its start is still
    // this node.
    if (data.sameLayerEdgeCount() > 0) {
      ListCell sl = data.getFirstSameLayerEdgeCell();
      for (; sl != null; sl = sl.succ()) {
        Edge e = (Edge) sl.getInfo();
        IEdgeData edgeData = ldp.getEdgeData(e);
        if (e.source() == v && (edgeData.getSpc() != null) && !edgeData.getSpc().isStrong()
            && (byte) edgeData.getSpc().getSide().value() == (byte) PortSide.SOUTH.value()) {
          ordered.add(new PortedEdge(e, g, ldp, false));
        } else if (e.target() == v && (edgeData.getTpc() != null) && !edgeData.getTpc().isStrong()
            && (byte) edgeData.getTpc().getSide().value() == (byte) PortSide.SOUTH.value()) {
          ordered.add(new PortedEdge(e, g, ldp, true));
        }
      }
    }

    ordered.sort(new StartXComparator());
    return ordered;
  }

  /**
   * Collects the edges with ports at the north side of the given node, sorted by the
   * x-coordinate of their ports.
   * @param v the node to examine
   * @param ldp the data provider
   * @param g the graph
   * @return the sorted list of ported edges
   */
  private final YList collectIncomingPorts(Node v, ILayoutDataProvider ldp, LayoutGraph g) {
    // In-edges enter the list when their target constraint is absent or weak.
    YList ordered = new EdgeList();
    for (IEdgeCursor ec = v.getInEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      IEdgeData edgeData = ldp.getEdgeData(e);
      if ((edgeData.getTpc() == null) || !edgeData.getTpc().isStrong()) {
        ordered.add(new PortedEdge(e, g, ldp, false));
      }
      // right now ignore strong edge points
    }

    // collect same layer edges at the north side
    INodeData data = ldp.getNodeData(v);
    // Same-layer edges with a weak north constraint at this node are added; if this node is the
    // edge's source, the edge is wrapped as reversed, so its end is still this node.
    if (data.sameLayerEdgeCount() > 0) {
      ListCell sl = data.getFirstSameLayerEdgeCell();
      for (; sl != null; sl = sl.succ()) {
        Edge e = (Edge) sl.getInfo();

        IEdgeData edgeData = ldp.getEdgeData(e);
        if (e.target() == v && (edgeData.getTpc() != null) && !edgeData.getTpc().isStrong()
            && (byte) edgeData.getTpc().getSide().value() == (byte) PortSide.NORTH.value()) {
          ordered.add(new PortedEdge(e, g, ldp, false));
        } else if (e.source() == v && (edgeData.getSpc() != null) && !edgeData.getSpc().isStrong()
            && (byte) edgeData.getSpc().getSide().value() == (byte) PortSide.NORTH.value()) {
          ordered.add(new PortedEdge(e, g, ldp, true));
        }
      }
    }

    ordered.sort(new EndXComparator());
    return ordered;
  }

  /**
   * For each layer after the first, clears the marks of all in-edges and turns in-edges with
   * positive weight and open ports into arcs between layer indices. It then marks a crossing-free
   * subset chosen by selectIndependentArcs. indices must hold the previous layer's indices before
   * each layer is read.
   */
  private final void markCrossingEdgesByOrder(LayoutGraph g, ILayers layout, ILayoutDataProvider ldp,
                                              IEdgeMap mark, IDataProvider positiveEdges) {
    // build indices from the current order that will be used to check for crossings
    int[] indices = new int[g.nodeCount()];
    int layersize = layout.size();
    int i = 0;
    // Layer 0 only receives indices; its nodes have no in-edges from a layer above to judge.
    for (INodeCursor cursor = layout.getLayer(0).getList().nodes(); cursor.ok(); cursor.next()) {
      indices[cursor.node().index()] = i++;
    }
    for (int p = 1; p < layersize; ++p) {
      YList ordered = new YList();
      i = 0;
      for (INodeCursor cursor = layout.getLayer(p).getList().nodes(); cursor.ok(); cursor.next(), ++i) {
        Node v = cursor.node();
        indices[v.index()] = i;
        for (IEdgeCursor in = v.getInEdgeCursor(); in.ok(); in.next()) {
          Edge e = in.edge();
          IEdgeData edgeData = ldp.getEdgeData(e);
          // An edge with weight 0 or closed ports stays unmarked, so the caller treats it as
          // breakable.
          mark.setBool(e, false);
          final double weight = computeEdgeWeight(g, e, ldp, positiveEdges);
          // Port constraints count as open here even when strong, as long as they lie on the south
          // side of the source and the north side of the target.
          if (weight > 0 && isPortOpen(edgeData, true)) {
            ordered.add(new WeightedArc(indices[e.source().index()], indices[e.target().index()],
                                        e, weight));
          }
        }
      }
      // select the best arcs from the graph and mark them
      selectIndependentArcs(ordered, mark);
    }
  }

  /**
   * The weight is the critical value of the edge, or of its associated edge, from the critical
   * edge provider, plus 1 if the align-with provider maps the target to the source. With neither
   * provider it is 0. The result is truncated to int.
   */
  private final int computeEdgeWeight(LayoutGraph g,
                                      Edge e,
                                      ILayoutDataProvider ldp,
                                      IDataProvider positiveEdges) {

    IEdgeData edgeData = ldp.getEdgeData(e);
    // Bend segments share the weight of the edge they belong to through the associated edge.
    Edge target = edgeData.getAssociatedEdge() != null ? edgeData.getAssociatedEdge() : e;
    IDataProvider criticalProvider = g
    .getDataProvider(IncrementalHierarchicLayouter.CRITICAL_EDGE_DPKEY);
    boolean lastTarget = positiveEdges != null
        && positiveEdges.get(e.target()) == e.source();
    if (criticalProvider != null) {
      return criticalProvider.getInt(target) + (lastTarget ? 1 : 0);
    }
    return lastTarget ? 1 : 0;
  }

  /**
   * Greedily selects arcs that do not cross each other, preferring arcs with high weights,
   * and marks their edges.
   * @param arcs the arcs to choose from
   * @param mark the map in which the edges of the selected arcs are marked
   */
  private final void selectIndependentArcs(YList arcs, IEdgeMap mark) {
    // Builds a conflict graph of arcs that cross or share an end index. It then picks arcs
    // greedily, highest weight first and fewest conflicts on ties, marking each picked edge and
    // dropping its conflicting arcs.
    Graph graph = new Graph();
    INodeMap nodeToArcMap = Maps.createHashedNodeMap();
    // create a node for each weighed arc
    ICursor wac = arcs.cursor();
    for (; wac.ok(); wac.next()) {
      WeightedArc arc = (WeightedArc) wac.current();
      arc.node = graph.createNode();
      nodeToArcMap.set(arc.node, arc);
    }
    // order copied arcs by target index
    YList orig = new YList(arcs);
    // Sorting a copy by target index lets the inner loop stop early.
    orig.sort(new TargetIndexComparator());
    // traverse original list
    for (wac = arcs.cursor(); wac.ok(); wac.next()) {
      WeightedArc outer = (WeightedArc) wac.current();
      // compare each other arc
      for (ICursor orc = orig.cursor(); orc.ok(); orc.next()) {
        WeightedArc inner = (WeightedArc) orc.current();
        if (inner == outer) {
          continue;
        }
        // once we encounter an arc with higher target
        // we no longer need to test
        if (inner.targetIndex > outer.targetIndex) {
          // Since the copy is sorted by target index, no later arc can be a new conflict partner
          // here; arcs with higher targets find this pair from their own side.
          break;
        }
        if (isCrossingArc(outer, inner)) {
          // Each pair can be found from both sides, so the check keeps a single conflict edge per
          // pair.
          if (!graph.containsEdge(inner.node, outer.node)) {
            graph.createEdge(outer.node, inner.node);
          }
        }
      }
    }
    // pollBestArc expects the list sorted by descending weight.
    orig.sort(new DescendingWeightComparator());
    // select arcs greedily
    WeightedArc best = pollBestArc(orig);
    while (best != null) {
      // The chosen arc's neighbours are removed from the graph and their node set to null, so
      // pollBestArc skips them later.
      mark.setBool(best.edge, true);
      // remove all arcs that conflict with the selected one
      INodeCursor nc = best.node.getNeighborCursor();
      for (; nc.ok(); nc.next()) {
        WeightedArc neighbor = (WeightedArc) nodeToArcMap.get(nc.node());
        graph.removeNode(neighbor.node);
        neighbor.node = null;
      }
      graph.removeNode(best.node);
      // get next best arc from list
      best = pollBestArc(orig);
    }
  }

  /**
   * Scans the run of live arcs that share the top weight and returns the one with the smallest
   * conflict degree, the first one on ties, removing it from the list. Returns null when no live
   * arc is left.
   */
  private final WeightedArc pollBestArc(YList list) {
    // maximum weight
    double max = -Double.MAX_VALUE;
    // the minimum degree
    int sum = Integer.MAX_VALUE;
    // the list cell of the best arc
    ListCell cell = null;
    ListCell run = list.firstCell();
    for (; run != null; run = run.succ()) {
      WeightedArc outer = (WeightedArc) run.getInfo();
      // arcs that have been removed are skipped
      if (outer.node == null) {
        continue;
      }
      // stop at the first arc whose weight is less than the maximum weight
      if (!(outer.weight >= max)) {
        // The list is sorted by descending weight, so the first lighter arc ends the scan.
        break;
      }
      if (outer.node.degree() < sum) {
        max = outer.weight;
        sum = outer.node.degree();
        cell = run;
      }
    }
    // detect empty list
    if (cell == null) {
      return null;
    }
    // unlink
    return (WeightedArc) list.removeCell(cell);
  }

  /**
   * Example: arcs 1→3 and 2→0 cross, 1→3 and 1→4 conflict through the shared source, and 0→1 and
   * 2→3 do not conflict.
   */
  private static final boolean isCrossingArc(WeightedArc o, WeightedArc i) {
    // arcs that share a source or target index are treated as crossing
    if (o.sourceIndex == i.sourceIndex || o.targetIndex == i.targetIndex) {
      return true;
    }
    return (o.sourceIndex > i.sourceIndex && o.targetIndex < i.targetIndex) || o.sourceIndex < i.sourceIndex
        && o.targetIndex > i.targetIndex;
  }

  /**
   * A Comparator implementation for entries.
   */
  private static final class DegreeComparator implements Comparator {

    /**
     * Orders entries by ascending degree.
     */
    @Override
    public final int compare(Object a, Object b) {
      return Comparators.compare(((Entry) a).degree, ((Entry) b).degree);
    }
  }

  /**
   * A Comparator implementation for the positions
   */
  private final class SourcePositionComparator implements Comparator {

    /**
     * Reads layoutDataProvider, so it works only while assignSequenceCoordinates runs. It orders
     * edges by the stored position of their source.
     */
    @Override
    public final int compare(Object a, Object b) {
      return Comparators.compare(layoutDataProvider.getNodeData(((Edge) a).source())
          .getPosition(), layoutDataProvider.getNodeData(((Edge) b).source()).getPosition());
    }
  }

  /**
   * A Comparator implementation for the positions
   */
  private final class TargetPositionComparator implements Comparator {

    /**
     * Orders edges by the stored position of their target; like the source comparator, it needs
     * the shared provider.
     */
    @Override
    public final int compare(Object a, Object b) {
      return Comparators.compare(layoutDataProvider.getNodeData(((Edge) a).target())
          .getPosition(), layoutDataProvider.getNodeData(((Edge) b).target()).getPosition());
    }
  }

  /**
   * An edge with the layer indices of its ends and its weight; node is its vertex in the conflict
   * graph and becomes null once the arc is removed.
   */
  static class WeightedArc {

    public WeightedArc(int sourceIndex, int targetIndex, Edge edge, double w) {
      super();
      this.sourceIndex = sourceIndex;
      this.targetIndex = targetIndex;
      this.arcEdges = new EdgeList();
      this.edge = edge;
      this.weight = w;
    }

    /**
     * Index of the source within its layer, from markCrossingEdgesByOrder.
     */
    public int sourceIndex;

    /**
     * Index of the target within its layer.
     */
    public int targetIndex;

    /**
     * Arcs are chosen in descending order of this weight.
     */
    public double weight;

    public EdgeList arcEdges;

    public Edge edge;

    /**
     * Null once the arc was removed as a conflict partner of a chosen arc.
     */
    public Node node;
  }

  private static class DescendingWeightComparator implements Comparator {

    /**
     * Compares b to a, so heavier arcs come first.
     */
    @Override
    public int compare(Object o1, Object o2) {
      WeightedArc a = (WeightedArc) o1;
      WeightedArc b = (WeightedArc) o2;
      return Comparators.compare(b.weight, a.weight);
    }
  }

  private static class TargetIndexComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
      // Orders arcs by ascending target index.
      WeightedArc a = (WeightedArc) o1;
      WeightedArc b = (WeightedArc) o2;
      return Comparators.compare(a.targetIndex, b.targetIndex);
    }
  }

  /**
   * One node side, incoming or outgoing, with its edge count, sorted for straightening.
   */
  private static class Entry {

    Node node;

    boolean outgoing;

    int degree;

    public Entry(Node node, boolean outgoing, int degree) {
      super();
      this.node = node;
      this.outgoing = outgoing;
      this.degree = degree;
    }
  }

  /**
   * Views an edge from the node whose ports are being arranged. When reversed, start and end swap:
   * the start is the edge's target and the end its source, and the port constraints are swapped to
   * match.
   */
  private static class PortedEdge {

    private Edge edge;

    private PortConstraint startPort, endPort;

    private LayoutGraph graph;

    private boolean reversed;

    /**
     * reverse swaps the constraints as well, so startPort always belongs to the start node.
     */
    public PortedEdge(Edge e, LayoutGraph g, ILayoutDataProvider ldp, boolean reverse) {
      super();
      this.edge = e;
      this.graph = g;

      IEdgeData edgeData = ldp.getEdgeData(e);
      startPort = reverse ? edgeData.getTpc() : edgeData.getSpc();
      endPort = reverse ? edgeData.getSpc() : edgeData.getTpc();
      this.reversed = reverse;
    }

    /**
     * The start node is the node whose ports are being arranged.
     */
    public Node getStartNode() {
      return reversed ? edge.target() : edge.source();
    }

    public Node getEndNode() {
      return !reversed ? edge.target() : edge.source();
    }

    public PortConstraint getStartPort() {
      return startPort;
    }

    public PortConstraint getEndPort() {
      return endPort;
    }

    public Edge getEdge() {
      return edge;
    }

    public boolean matchesEdge(Edge e) {
      return edge.equals(e);
    }

    /**
     * All start and end point accessors write through to the graph's edge layout, so changes apply
     * directly.
     */
    public YPoint getStartPointAbs() {
      return reversed ? graph.getTargetPointAbs(edge) : graph.getSourcePointAbs(edge);
    }

    public void setStartPointAbs(YPoint p) {
      if (reversed) {
        graph.setTargetPointAbs(edge, p);
      } else {
        graph.setSourcePointAbs(edge, p);
      }
    }

    public YPoint getEndPointAbs() {
      return !reversed ? graph.getTargetPointAbs(edge) : graph.getSourcePointAbs(edge);
    }

    public void setEndPointAbs(YPoint p) {
      if (!reversed) {
        graph.setTargetPointAbs(edge, p);
      } else {
        graph.setSourcePointAbs(edge, p);
      }
    }

    public YPoint getStartPointRel() {
      return reversed ? graph.getTargetPointRel(edge) : graph.getSourcePointRel(edge);
    }

    public void setStartPointRel(YPoint p) {
      if (reversed) {
        graph.setTargetPointRel(edge, p);
      } else {
        graph.setSourcePointRel(edge, p);
      }
    }

    public YPoint getEndPointRel() {
      return !reversed ? graph.getTargetPointRel(edge) : graph.getSourcePointRel(edge);
    }

    public void setEndPointRel(YPoint p) {
      if (!reversed) {
        graph.setTargetPointRel(edge, p);
      } else {
        graph.setSourcePointRel(edge, p);
      }
    }
  }

  /**
   * A Comparator implementation based on the x-coordinate of the end point.
   */
  private static final class EndXComparator implements Comparator {

    @Override
    public final int compare(Object a, Object b) {
      final PortedEdge ae = (PortedEdge) a;
      final PortedEdge be = (PortedEdge) b;
      return Comparators.compare(ae.getEndPointAbs().x, be.getEndPointAbs().x);
    }
  }

  /**
   * A Comparator implementation based on the x-coordinate of the start point.
   */
  private static final class StartXComparator implements Comparator {

    @Override
    public final int compare(Object a, Object b) {
      final PortedEdge ae = (PortedEdge) a;
      final PortedEdge be = (PortedEdge) b;
      return Comparators.compare(ae.getStartPointAbs().x, be.getStartPointAbs().x);
    }
  }

  /**
   * Holds the two side proxies of one same-layer edge: first for the end with the smaller
   * position, second for the other end.
   */
  private static class ProxyPair {

    private Node firstProxy, secondProxy;

    public Node getFirstProxy() {
      return firstProxy;
    }

    /**
     * Each slot can be set once; a second set throws a RuntimeException.
     */
    public void setFirstProxy(Node firstProxy) {
      if (this.firstProxy == null) {
        this.firstProxy = firstProxy;
      } else {
        throw new RuntimeException("Proxy already set!");
      }
    }

    public Node getSecondProxy() {
      return secondProxy;
    }

    /**
     * The second slot is also set only once.
     */
    public void setSecondProxy(Node secondProxy) {
      if (this.secondProxy == null) {
        this.secondProxy = secondProxy;
      } else {
        throw new RuntimeException("Proxy already set!");
      }
    }
  }

}
