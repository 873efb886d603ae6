/*
 * Groups the labels attached to one layout node into a single block placed along a horizontal edge
 * segment between p1 and p2. The constructor lays the labels out once. It stores each label's
 * offset inside the block in positions and the block's width and side extents in bounds, and it
 * decides from space, placement preferences and sizes whether placement is possible at all. A
 * caller then uses placeBetween to find a free x range between sorted obstacle coordinates, and
 * placeAt to fix the y of the edge line, which writes the final label locations.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.EdgeLabelOrientationSupport;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelPlacements;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Wrapper for edge labels that describes the position of the labels in terms of a coordinate, spacing and size.
 */
class EdgeLabelCandidate {
  private final ArrayList labels;
  private boolean placed;
  private final LayoutGraph layoutGraph;
  /**
   * Offset of each label from the block's top-left corner (labelX, labelY); filled by layoutLabels
   * and read by applyLocations.
   */
  private final HashMap positions;
  private final Node node;
  private final LabelBounds bounds;
  /**
   * Segment end x values oriented by reverseD, so placeBetween always walks from the source end
   * toward the target end.
   */
  private final double sourceX;
  private final double targetX;
  /**
   * Block's top-left corner: labelX is set by placeBetween and labelY by placeAt, and both stay 0
   * until then.
   */
  private double labelX;
  private double labelY;
  private double labelSpacing;
  private double labelMargin;

  EdgeLabelCandidate(Node node, ILayoutDataProvider layoutDataProvider, YPoint p1, YPoint p2, boolean reverseD, SegmentLabelSettings labelSettings, Edge dummyEdge) {
    this.layoutGraph = (LayoutGraph) node.getGraph();
    // Without settings, both margin and spacing default to 10.
    this.labelMargin = labelSettings == null ? 10 : labelSettings.getMargin();
    this.labelSpacing = labelSettings == null ? 10 : labelSettings.getSpacing();
    this.node = node;
    this.positions = new HashMap();
    this.labels = SegmentLabelSettings.getLabels(node);
    final boolean reverseL = hasReversedEdge(node, layoutDataProvider);
    final boolean reverseEP = p1.x < p2.x;
    // layoutLabels reads labels, positions and layoutGraph, so it must run after they are assigned
    // above.
    this.bounds = layoutLabels(reverseL, reverseEP, dummyEdge, layoutDataProvider);

    // The block sits at the target end when the label reversal flag matches reverseD, otherwise at
    // the source end.
    final byte location = reverseL == reverseD ? (byte) LabelPlacements.AT_TARGET.value() : (byte) LabelPlacements.AT_SOURCE.value();
    // Horizontal room needed is the block width plus a margin on each side, e.g. width 80 and
    // margin 10 need 100.
    double length = bounds.getWidth() + 2 * labelMargin;
    // Placement requires a segment span strictly larger than that room, every label allowing the
    // chosen end, no label angled relative to edge flow, and a block with positive height and
    // width.
    placed = Math.abs(p1.x - p2.x) > length &&
        allowsPlacement(location) &&
        !hasAngleRelativeToFlow() &&
        (bounds.getHeight() > 0) &&
        (bounds.getWidth() > 0);

    this.sourceX = reverseD ? p1.x : p2.x;
    this.targetX = reverseD ? p2.x : p1.x;

  }

  /**
   * Lets a caller withdraw the candidate; nothing here sets placed back to true.
   */
  void invalidate() {
    placed = false;
  }

  public boolean isPlaced() {
    return placed;
  }

  public Node getNode() {
    return node;
  }

  /**
   * Block metrics: above holds the total width, center the extent from the block top down to the
   * edge line, and below the extent on the other side; the height is center plus below.
   */
  private static class LabelBounds {
    private final double above;
    private final double below;
    private final double center;
    private final double total;

      LabelBounds(double above, double below, double center) {
      this.above = above;
      this.below = below;
      this.center = center;
      this.total = center + below;
    }

    public double getCenter() {
      return center;
    }

      public double getBelow() {
      return below;
    }

    public double getHeight() {
      return total;
    }

    public double getWidth() {
      return above;
    }
  }

  /**
   * Looks for a gap of at least length between sourceX and targetX, starting at the source end;
   * obstacles must be sorted ascending for binarySearch. On success it sets labelX and returns
   * true; otherwise labelX is unchanged. Equal source and target x always fail.
   */
  public boolean placeBetween(double[] obstacles) {
    boolean residue = HierarchicLayoutCore.stopFlag;
    double length = bounds.getWidth() + 2 * labelMargin;
    int idx = Arrays.binarySearch(obstacles, sourceX);
    if (idx < 0) {
      // A missing key yields -(insertion point) - 1, so this recovers the index of the first
      // obstacle greater than sourceX.
      idx = -idx - 1;
    }
    double labelStart = sourceX;
    if (sourceX < targetX) {
      int cmp3;
      // Each obstacle before targetX either closes a wide enough gap or becomes the new gap start.
      // Example: sourceX 0, targetX 100, length 50, obstacles {20, 90}: the gap 0-20 is too small,
      // so the start moves to 20; the gap 20-90 fits and labelX becomes 30.
      for (int i = idx; i < obstacles.length; i++) {
        cmp3 = obstacles[i] < targetX ? -1 : (obstacles[i] == targetX ? 0 : 1);
        if (residue) {
          break;
        }
        if (cmp3 < 0) {
          if (obstacles[i] - labelStart >= length) {
            labelX = labelStart + labelMargin;
            return true;
          } else {
            labelStart = obstacles[i];
          }
        }
      }
      // still not possible with current extent, but maybe an extended area could do
      // use space to the targetX
      cmp3 = targetX - labelStart > length ? 1 : (targetX - labelStart == length ? 0 : -1);
      // The last gap runs up to targetX itself, and a gap of exactly length is enough here.
      if (cmp3 >= 0) {
        labelX = labelStart + labelMargin;
        return true;
      } else {
        return false;
      }
    } else if (sourceX > targetX) {
      int cmp2;
      // Mirrors the forward case while walking toward lower x; labelX is the block's left edge, so
      // the width is subtracted from the gap's right end.
      for (int i = idx < obstacles.length && obstacles[idx] == sourceX ? idx : idx - 1; i >= 0; i--) {
        cmp2 = obstacles[i] > targetX ? 1 : (obstacles[i] == targetX ? 0 : -1);
        if (residue) {
          break;
        }

        if (cmp2 > 0) {
          if ((labelStart - obstacles[i]) >= length) {
            labelX = labelStart - bounds.getWidth() - labelMargin;
            return true;
          } else {
            labelStart = obstacles[i];
          }
        }
      }
      // still not possible with current extent, but maybe an extended area could do
      // use space to the targetX
      cmp2 = labelStart - targetX > length ? 1 : (labelStart - targetX == length ? 0 : -1);
      if (cmp2 >= 0) {
        labelX = labelStart - bounds.getWidth() - labelMargin;
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * True only when the node has an associated edge and that edge's data is marked reversed; a node
   * without one counts as not reversed.
   */
  private static boolean hasReversedEdge(Node node, ILayoutDataProvider layoutDataProvider) {
    final INodeData model = layoutDataProvider.getNodeData(node);
    final Edge e = model.getAssociatedEdge();
    return e != null && layoutDataProvider.getEdgeData(e).isReversed();
  }

  private boolean allowsPlacement(byte location) {
    return (getPlacementMask() & location) != 0;
  }

  public double getWidth() {
    return bounds.getWidth();
  }

  /**
   * The distance from the top of the label block to the edge line.
   */
  public double getCenterOffset() {
    return bounds.getCenter();
  }

  /**
   * Returns the extent stored as below in bounds, the side away from the block top, not the center
   * extent.
   */
  public double getAboveExtent() {
    return bounds.getBelow();
  }

  public void placeAt(double Y) {
    // Shifts by the center extent so that the block's edge line lands at Y.
    labelY = Y - bounds.getCenter();
    applyLocations();
  }

  /**
   * Sets each label's absolute location to the block corner plus its stored offset. When the graph
   * provides orientation support, that support post-processes each label after it moves.
   */
  private void applyLocations() {
    final boolean residue = HierarchicLayoutCore.stopFlag;

    final EdgeLabelOrientationSupport support = SegmentLabelSettings.getOrientationSupport(layoutGraph);

    for (final Iterator iterator = labels.iterator(); iterator.hasNext();) {
      final LabelLayoutData label = (LabelLayoutData) iterator.next();
      final YPoint position = (YPoint) positions.get(label);
      label.setLocation(labelX + position.getX(), labelY + position.getY());

      if (support != null) {
        support.postProcessLabel(layoutGraph, label);
      }
      if (residue) {
        break;
      }
    }
  }

  private LabelBounds layoutLabels(boolean reverseL, boolean reverseEP, Edge dummyEdge, ILayoutDataProvider layoutDataProvider) {
    final boolean residue = HierarchicLayoutCore.stopFlag;

    // The side preference flips when the label reversal and the segment direction disagree.
    final Direction locationPref = reverseL == reverseEP ? Direction.LEFT : Direction.RIGHT;

    final EdgeLabelOrientationSupport support = SegmentLabelSettings.getOrientationSupport(layoutGraph);
    double left = 0;
    double right = 0;

    for (final Iterator iterator = labels.iterator(); iterator.hasNext();) {
      final LabelLayoutData label = (LabelLayoutData) iterator.next();
      if (support != null) {
        support.preProcessLabel(layoutGraph, label, locationPref);
        SegmentLabelSettings.adjustSideForReversedEdge(label.getPreferredPlacementDescriptor(), dummyEdge, layoutDataProvider);
      }
      final PreferredPlacementDescriptor descriptor = label.getPreferredPlacementDescriptor();
      // first, get total size of part for either side of the edge
      if (descriptor.isOnEdge()) {
        double halfLabelHeight = label.getHeight() / 2;
        left = Math.max(left, halfLabelHeight);
        right = Math.max(right, halfLabelHeight);
      } else {
        // The XOR chooses the top side: a left-of-edge label goes there when the preference is
        // RIGHT, and any other side label goes there when it is LEFT.
        if ((descriptor.isLeftOfEdge() ^ Direction.LEFT.equals(locationPref))) {
          left = Math.max(left, label.getHeight() + getEdgeDistance(label));
          if (residue) {
            right = Math.max(right, label.getHeight() + getEdgeDistance(label));
          }
        } else {
          right = Math.max(right, label.getHeight() + getEdgeDistance(label));
        }
      }
      if (residue) {
        break;
      }
    }

    ArrayList centeredLabels = new ArrayList(labels.size());
    double lx = 0.0d;
    double rx = 0.0d;
    // Side labels are laid out left to right in list order, with labelSpacing between neighbours;
    // y is measured from the block top, where the edge line sits at y = left.
    for (final Iterator iterator = labels.iterator(); iterator.hasNext();) {
      final LabelLayoutData label = (LabelLayoutData) iterator.next();
      final PreferredPlacementDescriptor descriptor = label.getPreferredPlacementDescriptor();
      // now place each label along one side
      if (descriptor.isOnEdge()) {
        centeredLabels.add(label);
      } else if (descriptor.isLeftOfEdge() ^ Direction.LEFT.equals(locationPref)) {
        if (lx > 0) {
          lx += labelSpacing;
        }

        // The label's bottom stays its edge distance above the line.
        positions.put(label, new YPoint(lx, left - label.getHeight() - getEdgeDistance(label)));
        lx += label.getWidth();
      } else {
        if (rx > 0) {
          rx += labelSpacing;
        }

        positions.put(label, new YPoint(rx, left + getEdgeDistance(label)));
        rx += label.getWidth();
      }
      if (residue) {
        break;
      }
    }
    // Centered labels start after the longer of the two side rows, so they never overlap side
    // labels horizontally.
    double offset = Math.max(lx, rx);
    // now center them
    for (int i = 0; i < centeredLabels.size(); i++) {
      if (offset > 0) {
        offset += labelSpacing;
      }
      final LabelLayoutData label = (LabelLayoutData) centeredLabels.get(i);
      positions.put(label, new YPoint(offset, left - label.getHeight() / 2));
      offset += label.getWidth();
      if (residue) {
        break;
      }
    }

    // Example with spacing 10: a top-side label 40 wide, 20 high, distance 5, and an on-edge label
    // 30 wide, 10 high, give left 25 and right 5. The on-edge label goes at (50, 20), so the block
    // is 80 wide and 30 high.
    return new LabelBounds(offset, right, left);
  }

  /**
   * Only left or right labels have an edge distance, and negative distances count as 0.
   */
  private static double getEdgeDistance(LabelLayoutData label) {
    final PreferredPlacementDescriptor descriptor = label.getPreferredPlacementDescriptor();
    return descriptor.isLeftOfEdge() || descriptor.isRightOfEdge() ? Math.max(0.0d, descriptor
        .getDistanceToEdge()) : 0.0d;
  }

  /**
   * One such label is enough; with no labels the result is false.
   */
  private boolean hasAngleRelativeToFlow() {
    final boolean residue = HierarchicLayoutCore.stopFlag;

    for (final Iterator iterator = labels.iterator(); iterator.hasNext();) {
      final LabelLayoutData label = (LabelLayoutData) iterator.next();
      if (label.getPreferredPlacementDescriptor().isAngleRelativeToEdgeFlow()) {
        return true;
      }
      if (residue) {
        break;
      }
    }
    return false;
  }

  /**
   * Intersects every label's place-along-edge bits for the source and target ends, and the loop
   * stops once both ends are ruled out. With no labels both ends stay allowed; if neither
   * survives, the mask is AT_CENTER.
   */
  private byte getPlacementMask() {
    final boolean residue = HierarchicLayoutCore.stopFlag;

    boolean allowsPlaceAtSource = true;
    boolean allowsPlaceAtTarget = true;
    for (final Iterator iterator = labels.iterator(); iterator.hasNext() &&
        (allowsPlaceAtSource || allowsPlaceAtTarget);) {
      final LabelLayoutData label = (LabelLayoutData) iterator.next();
      final byte placement = (byte) label.getPreferredPlacementDescriptor().getPlaceAlongEdge().value();
      allowsPlaceAtSource &= (placement & (byte) LabelPlacements.AT_SOURCE.value()) != 0;
      allowsPlaceAtTarget &= (placement & (byte) LabelPlacements.AT_TARGET.value()) != 0;
      if (residue) {
        break;
      }
    }

    if (allowsPlaceAtSource && allowsPlaceAtTarget) {
      return (byte) (LabelPlacements.AT_SOURCE.value() | LabelPlacements.AT_TARGET.value());
    }
    if (allowsPlaceAtSource) {
      return (byte) LabelPlacements.AT_SOURCE.value();
    }
    if (allowsPlaceAtTarget) {
      return (byte) LabelPlacements.AT_TARGET.value();
    }
    return (byte) LabelPlacements.AT_CENTER.value();
  }
}
