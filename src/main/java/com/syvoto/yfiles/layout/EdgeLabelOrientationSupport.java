/*
 * Helps the label placers of the layout algorithms with preferred placement descriptors. A placer
 * needs one place along the edge and one side, while a descriptor may allow several;
 * createNonAmbiguous picks one of each. preProcessLabel gives a label such a descriptor for the
 * time it is placed on a segment and turns its box to the preferred angle, measured from the
 * direction of the segment where the angle is relative to the edge flow; postProcessLabel gives the
 * label its own descriptor back. replaceAmbiguousLabelDescriptors and
 * resetAmbiguousLabelDescriptors do the same for all edge labels of a graph at once.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.YPoint;

import java.util.HashMap;
import java.util.Map;

public class EdgeLabelOrientationSupport {
  /**
   * The labels' own descriptors, for as long as they carry replaced ones.
   */
  private final Map<LabelLayoutData, PreferredPlacementDescriptor> originals =
      new HashMap<LabelLayoutData, PreferredPlacementDescriptor>();

  public EdgeLabelOrientationSupport() {
  }

  /**
   * Tells whether the given orientation is mirrored by the mirror modes.
   */
  public static boolean isOrientationMirrored(LayoutOrientation orientation, MirrorModes mirrorModes) {
    switch (orientation) {
      case TOP_TO_BOTTOM:
        return (mirrorModes.value() & MirrorModes.TOP_TO_BOTTOM.value()) != 0;
      case RIGHT_TO_LEFT:
        return (mirrorModes.value() & MirrorModes.RIGHT_TO_LEFT.value()) != 0;
      case BOTTOM_TO_TOP:
        return (mirrorModes.value() & MirrorModes.BOTTOM_TO_TOP.value()) != 0;
      case LEFT_TO_RIGHT:
        return (mirrorModes.value() & MirrorModes.LEFT_TO_RIGHT.value()) != 0;
      default:
        return false;
    }
  }

  /**
   * Returns a changeable copy of the descriptor with one place along the edge and one side: the
   * center before the source, the target and then the ports; on the edge before left and then
   * right.
   */
  protected PreferredPlacementDescriptor createNonAmbiguous(PreferredPlacementDescriptor descriptor) {
    PreferredPlacementDescriptor result = new PreferredPlacementDescriptor(descriptor);
    if (descriptor.isAtCenter()) {
      result.setPlaceAlongEdge(LabelPlacements.AT_CENTER);
    } else if (descriptor.isAtSource()) {
      result.setPlaceAlongEdge(LabelPlacements.AT_SOURCE);
    } else if (descriptor.isAtTarget()) {
      result.setPlaceAlongEdge(LabelPlacements.AT_TARGET);
    } else if (descriptor.isAtSourcePort()) {
      result.setPlaceAlongEdge(LabelPlacements.AT_SOURCE_PORT);
    } else if (descriptor.isAtTargetPort()) {
      result.setPlaceAlongEdge(LabelPlacements.AT_TARGET_PORT);
    }
    if (descriptor.isOnEdge()) {
      result.setSideOfEdge(LabelPlacements.ON_EDGE);
    } else if (descriptor.isLeftOfEdge()) {
      result.setSideOfEdge(LabelPlacements.LEFT_OF_EDGE);
    } else if (descriptor.isRightOfEdge()) {
      result.setSideOfEdge(LabelPlacements.RIGHT_OF_EDGE);
    }
    return result;
  }

  /**
   * Prepares the label for its placement on a segment running in the given direction.
   */
  public void preProcessLabel(LayoutGraph graph, LabelLayoutData label, Direction segmentDirection) {
    PreferredPlacementDescriptor original = originals.get(label);
    if (original == null) {
      original = label.getPreferredPlacementDescriptor();
      if (original == null) {
        return;
      }
      originals.put(label, original);
    }
    label.setPreferredPlacementDescriptor(createNonAmbiguous(original));
    double angle = original.getAngle();
    if (original.isAngleRelativeToEdgeFlow()) {
      angle += flowAngle(segmentDirection);
    }
    YPoint center = label.getBounds().getCenter();
    label.getBounds().setAngle(angle);
    label.getBounds().setCenter(center);
  }

  /**
   * Gives the label its own descriptor back.
   */
  public void postProcessLabel(LayoutGraph graph, LabelLayoutData label) {
    PreferredPlacementDescriptor original = originals.remove(label);
    if (original != null) {
      label.setPreferredPlacementDescriptor(original);
    }
  }

  /**
   * Gives every edge label registered under LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY a descriptor
   * with one place and one side.
   */
  public void replaceAmbiguousLabelDescriptors(LayoutGraph graph) {
    IDataProvider dp = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
    if (dp == null) {
      return;
    }
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      LabelLayoutData[] labels = (LabelLayoutData[]) dp.get(ec.edge());
      if (labels == null) {
        continue;
      }
      for (int i = 0; i < labels.length; i++) {
        PreferredPlacementDescriptor original = labels[i].getPreferredPlacementDescriptor();
        if (original != null && !originals.containsKey(labels[i])) {
          originals.put(labels[i], original);
          labels[i].setPreferredPlacementDescriptor(createNonAmbiguous(original));
        }
      }
    }
  }

  /**
   * Gives every edge label of the graph its own descriptor back.
   */
  public void resetAmbiguousLabelDescriptors(LayoutGraph graph) {
    IDataProvider dp = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
    if (dp == null) {
      return;
    }
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      LabelLayoutData[] labels = (LabelLayoutData[]) dp.get(ec.edge());
      if (labels == null) {
        continue;
      }
      for (int i = 0; i < labels.length; i++) {
        postProcessLabel(graph, labels[i]);
      }
    }
  }

  /**
   * Returns the clockwise turn from the downward flow of a top-to-bottom layout to the direction.
   */
  private static double flowAngle(Direction direction) {
    switch (direction) {
      case LEFT:
        return Math.PI * 0.5;
      case UP:
        return Math.PI;
      case RIGHT:
        return Math.PI * 1.5;
      default:
        return 0;
    }
  }
}
