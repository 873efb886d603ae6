/*
 * Gives edges that run against the layer order a temporary port constraint at each end that has no
 * side restriction of its own. assignTemporaryPortConstraints first records each node's layer
 * index in a hashed node map and then walks all edges. For each edge, isReversedEdge compares the
 * layer indices of its end nodes with the sign of its directedness, and hasPortRestriction decides
 * which ends are still free. For those ends, createPortConstraint picks the north or south side
 * and keeps the strength of an existing any-side constraint or the fixed flag of a single ANY
 * candidate. Results go to the item factory, and fixed candidates also set the edge's relative
 * port point in the graph.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelPlacements;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutOrientation;
import com.syvoto.yfiles.layout.MirrorModes;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortDirections;
import com.syvoto.yfiles.layout.PortSide;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

import java.util.Collection;
import java.util.Comparator;

/**
 * This class assigns temporary port constraints to edges that point against the layering.
 */
class PortConstraintAssigner {
  /**
   * Calculates and assigns temporary port constraints to edges that point against the layering
   * and have no port restriction of their own.
   */
  static final void assignTemporaryPortConstraints(LayoutGraph graph, ILayers layers,
      ILayoutDataProvider layoutDataProvider, IItemFactory itemFactory, byte orientation,
      int mirrorMode) {
    final boolean stopFlag = HierarchicLayoutCore.stopFlag;
    final INodeMap layerHelperMap = Maps.createHashedNodeMap();
    {
      // The layer index is the layer's position in layers, so the map reflects the current
      // layering order that isReversedEdge compares against.
      for (int layerIndex = 0; layerIndex < layers.size(); layerIndex++) {
        INodeCursor cursor = layers.getLayer(layerIndex).getList().nodes();
        while (cursor.ok()) {
          layerHelperMap.setInt(cursor.node(), layerIndex);
          cursor.next();
          if (stopFlag) {
            break;
          }
        }
        if (stopFlag) {
          break;
        }
      }
    }
    // May be null; then every edge counts as directed from source to target with directedness 1.0,
    // both here and in isReversedEdge.
    final IDataProvider edgeDirectedness = graph.getDataProvider(HierarchicLayout.EDGE_DIRECTEDNESS_DPKEY);
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Each end is handled on its own, so one end may keep its own restriction while the other
      // end gets a temporary constraint.
      if (isReversedEdge(e, layerHelperMap, layoutDataProvider, edgeDirectedness)) {
        IEdgeData edgeData = layoutDataProvider.getEdgeData(e);
        // Read again here because createPortConstraint needs its sign to choose between north and
        // south.
        double directedness = edgeDirectedness == null ? 1.0 : edgeDirectedness.getDouble(e);
        if (!hasPortRestriction(edgeData, true)) {
          itemFactory.setTemporaryPortConstraint(e, true, createPortConstraint(
              edgeData, true, graph, e, orientation, mirrorMode, directedness));
        }
        if (!hasPortRestriction(edgeData, false)) {
          itemFactory.setTemporaryPortConstraint(e, false, createPortConstraint(
              edgeData, false, graph, e, orientation, mirrorMode, directedness));
        }
      }
      if (stopFlag) {
        break;
      }
    }
  }

  private static PortConstraint createPortConstraint(IEdgeData edgeData,
      boolean atSource, LayoutGraph graph, Edge e, byte orientation, int mirrorMode,
      double directedness) {
    // A forward-directed edge (directedness > 0) gets SOUTH at its source and NORTH at its target,
    // and a negative directedness swaps this. Example: atSource true with directedness -1 gives
    // true == false, so toSouth is false and the side is NORTH.
    boolean toSouth = atSource == directedness > 0;
    byte side = toSouth ? (byte) PortSide.SOUTH.value() : (byte) PortSide.NORTH.value();
    PortConstraint pc = atSource ? edgeData.getSourcePortConstraint() : edgeData
        .getTargetPortConstraint();
    // With no constraint at this end, the strength comes from a single candidate with direction
    // ANY if one exists; otherwise the temporary constraint is weak.
    if (pc == null) {
      // possibly there's a PortCandidate set instead?
      PortCandidate candidate = getPortCandidate(edgeData, atSource);
      if (candidate != null) {
        if (candidate.isFixed()) {
          // The candidate's offsets are converted for the current layout orientation and mirror
          // mode before they are written as the relative port point at this end.
          double x = candidate.getXOffsetForLayoutOrientation(LayoutOrientation.fromOrdinal(orientation), MirrorModes.fromOrdinal(mirrorMode));
          double y = candidate.getYOffsetForLayoutOrientation(LayoutOrientation.fromOrdinal(orientation), MirrorModes.fromOrdinal(mirrorMode));
          if (atSource) {
            graph.setSourcePointRel(e, new YPoint(x, y));
          }
          if (!atSource || HierarchicLayoutCore.stopFlag) {
            graph.setTargetPointRel(e, new YPoint(x, y));
          }
        }
        return PortConstraint.create(PortSide.fromOrdinal(side), candidate.isFixed());
      } else {
        return PortConstraint.create(PortSide.fromOrdinal(side), false);
      }
    } else {
      // An existing constraint can only reach this point when it allows any side, because
      // hasPortRestriction filtered out all other ends; only its strength is carried over.
      return PortConstraint.create(PortSide.fromOrdinal(side), pc.isStrong());
    }
  }

  /**
   * Returns the first candidate only when its direction is ANY, else null. When
   * createPortConstraint calls it, hasPortRestriction has already ruled out two or more
   * candidates, so the collection holds at most one.
   */
  private static PortCandidate getPortCandidate(IEdgeData edge, boolean source) {
    Collection<PortCandidate> candidates = source ? edge.getSourcePortCandidates()
        : edge.getTargetPortCandidates();
    PortCandidate pc = ((candidates == null) || (candidates.isEmpty()))
        ? null : candidates.iterator().next();
    if (pc != null && pc.getDirection().value() == PortDirections.ANY.value()) {
      return pc;
    } else {
      return null;
    }
  }

  /**
   * An end is unrestricted if its constraint allows any side. With no constraint, it is
   * unrestricted if it has no candidates or exactly one candidate with direction ANY. Two or more
   * candidates always count as a restriction, whatever their directions.
   */
  private static boolean hasPortRestriction(IEdgeData edge, boolean source) {
    PortConstraint pc = source ? edge.getSourcePortConstraint() : edge.getTargetPortConstraint();
    if (pc != null) {
      return !pc.isAtAnySide();
    } else {
      Collection<PortCandidate> candidates = source ? edge.getSourcePortCandidates()
          : edge.getTargetPortCandidates();
      if ((candidates == null) || (candidates.isEmpty())) {
        return false;
      } else if (candidates.size() == 1) {
        // if there's only one candidate with ANY restriction, this doesn't count as restriction
        PortCandidate pcand = candidates.iterator().next();
        return pcand.getDirection().value() != PortDirections.ANY.value();
      }
      return true;
    }
  }

  private static boolean isReversedEdge(Edge e, INodeMap nodeMap, ILayoutDataProvider layoutDataProvider,
      IDataProvider edgeDirectedness) {
    // disregard edges incident with recursive edge dummies
    if ((byte) layoutDataProvider.getNodeData(e.source()).getType().value() ==
        (byte) NodeDataType.RECURSIVE_EDGE_DUMMY.value() ||
        (byte) layoutDataProvider.getNodeData(e.target()).getType().value() ==
            (byte) NodeDataType.RECURSIVE_EDGE_DUMMY.value()) {
      return false;
    }

    // find the directedness of the edge
    double directedness = edgeDirectedness == null ? 1.0 : edgeDirectedness.getDouble(e);
    // Undirected edges have no wrong direction, so they never get temporary constraints.
    if (directedness == 0) {
      return false;
    }
    // Example: source in layer 3, target in layer 1 and directedness 1 give deltaLayer -2, so the
    // edge is reversed. Edges inside one layer (delta 0) never count.
    int deltaLayer = nodeMap.getInt(e.target()) - nodeMap.getInt(e.source());
    if ((directedness > 0 && deltaLayer < 0) || (directedness < 0 && deltaLayer > 0)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Orders label layout data by preferred placement. Labels at the source come first and labels at
   * the target come last. Among equal along-edge placements, left-of-edge precedes right-of-edge,
   * which precedes any other side.
   */
  private static class LabelPlacementComparator implements Comparator {
    public boolean reversed;

    public LabelPlacementComparator(boolean reversed) {
      this.reversed = reversed;
    }

    @Override
    public int compare(Object a, Object b) {
      PreferredPlacementDescriptor pdA, pdB;
      // Swapping the two descriptors inverts every result, so the reversed comparator yields the
      // opposite order.
      if (reversed) {
        pdB = ((LabelLayoutData)a).getPreferredPlacementDescriptor();
        pdA = ((LabelLayoutData)b).getPreferredPlacementDescriptor();
        if(AbstractDrawer.stopFlag) {
          pdA = ((LabelLayoutData)a).getPreferredPlacementDescriptor();
          pdB = ((LabelLayoutData)b).getPreferredPlacementDescriptor();
        }
      } else {
        pdA = ((LabelLayoutData)a).getPreferredPlacementDescriptor();
        pdB = ((LabelLayoutData)b).getPreferredPlacementDescriptor();
      }

      byte edgeSideA = (byte) pdA.getSideOfEdge().value();
      byte edgeSideB = (byte) pdB.getSideOfEdge().value();
      byte alongA = (byte) pdA.getPlaceAlongEdge().value();
      byte alongB = (byte) pdB.getPlaceAlongEdge().value();

      // Example: two labels both at the source, A left and B right of the edge, give -1, so A
      // sorts first. A label that is neither at source nor target, compared with one at the
      // target, also gives -1.
      if (alongA == alongB) {
        if(edgeSideA ==edgeSideB) {
          return 0;
        } else if(edgeSideA == (byte) LabelPlacements.LEFT_OF_EDGE.value()) {
          return -1;
        } else if(edgeSideB == (byte) LabelPlacements.LEFT_OF_EDGE.value()) {
          return 1;
        } else if(edgeSideA== (byte) LabelPlacements.RIGHT_OF_EDGE.value()) {
          return -1;
        } else if(edgeSideB == (byte) LabelPlacements.RIGHT_OF_EDGE.value()) {
          return 1;
        } else return 0;
      } else if(alongA == (byte) LabelPlacements.AT_SOURCE.value()) {
        return -1;
      } else if(alongA == (byte) LabelPlacements.AT_TARGET.value()) {
        return 1;
      } else if(alongB == (byte) LabelPlacements.AT_SOURCE.value()) {
        return 1;
      } else if(alongB == (byte) LabelPlacements.AT_TARGET.value()) {
        return -1;
      } else return 0;
    }
  }
}
