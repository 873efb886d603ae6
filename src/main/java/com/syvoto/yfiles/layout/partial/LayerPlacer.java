/*
 * Finds the layers a partial component can be put on. The nodes outside the component that lie in
 * the search rectangle form layers: their vertical extents, merged where they lie less than the
 * spacing apart. Candidate heights for the center of the component are the preferred height, if
 * the component fits there without coming closer than the spacing to a layer, the heights within
 * the gaps between layers (and above and below them) that come closest to the preferred height,
 * where the component fits into the gap, and, if asked for, the middles of the layers themselves.
 * Each candidate becomes a range across the search rectangle whose priority is its distance from
 * the preferred height.
 */
package com.syvoto.yfiles.layout.partial;

import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

class LayerPlacer {

  private LayerPlacer() {
  }

  /**
   * Creates the layer ranges for the given component.
   *
   * @param graph the graph
   * @param nodes the nodes of the component to place
   * @param component the component to place
   * @param rect the search rectangle, whose vertical extent bounds the center of the component,
   *             and the preferred point
   * @param targetPoint the point the component is placed near
   * @param withExistingLayers whether the middles of the layers of other nodes are offered too
   * @param spacing the minimum distance between the component and a layer
   * @return the ranges, sorted by {@link RangeUtils.LayerRange#COMPARATOR}
   */
  static SortedSet createLayers(LayoutGraph graph, NodeList nodes, PartialComponent component,
      Layerfinder.RectangleWithPreferredPoint rect, YPoint targetPoint, boolean withExistingLayers, double spacing) {
    Set<Node> own = new HashSet<Node>();
    for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      own.add(nc.node());
    }
    for (INodeCursor nc = component.getNodes().nodes(); nc.ok(); nc.next()) {
      own.add(nc.node());
    }
    Rectangle2D box = LayoutGraphUtilities.getBoundingBox(graph, component.getNodes().nodes());
    double halfHeight = 0.5 * box.getHeight();
    double minY = rect.getY();
    double maxY = rect.getY() + rect.getHeight();
    double left = rect.getX();
    double right = rect.getX() + rect.getWidth();
    double preferredY = rect.getPreferredPoint() != null ? rect.getPreferredPoint().getY() : targetPoint.getY();

    // the vertical extents of the other nodes within reach, merged into layers
    List<double[]> extents = new ArrayList<double[]>();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      if (own.contains(n)) {
        continue;
      }
      double top = graph.getY(n);
      double bottom = top + graph.getHeight(n);
      double x = graph.getX(n);
      if (bottom + halfHeight + spacing < minY || top - halfHeight - spacing > maxY
          || x + graph.getWidth(n) < left || x > right) {
        continue;
      }
      extents.add(new double[]{top, bottom});
    }
    Collections.sort(extents, (a, b) -> Double.compare(a[0], b[0]));
    List<double[]> layers = new ArrayList<double[]>();
    for (double[] extent : extents) {
      double[] last = layers.isEmpty() ? null : layers.get(layers.size() - 1);
      if (last != null && extent[0] - last[1] < spacing) {
        last[1] = Math.max(last[1], extent[1]);
      } else {
        layers.add(new double[]{extent[0], extent[1]});
      }
    }

    SortedSet<RangeUtils.LayerRange> ranges = new TreeSet<RangeUtils.LayerRange>(RangeUtils.LayerRange.COMPARATOR);
    // the gaps between the layers, each as the interval its center may take
    double gapTop = -Double.MAX_VALUE;
    for (int i = 0; i <= layers.size(); i++) {
      double gapBottom = i < layers.size() ? layers.get(i)[0] : Double.MAX_VALUE;
      double lowest = gapTop == -Double.MAX_VALUE ? -Double.MAX_VALUE : gapTop + spacing + halfHeight;
      double highest = gapBottom == Double.MAX_VALUE ? Double.MAX_VALUE : gapBottom - spacing - halfHeight;
      lowest = Math.max(lowest, minY);
      highest = Math.min(highest, maxY);
      if (lowest <= highest) {
        double y = Math.min(Math.max(preferredY, lowest), highest);
        addRange(ranges, left, right, y, preferredY);
      }
      if (i < layers.size()) {
        double[] layer = layers.get(i);
        double middle = 0.5 * (layer[0] + layer[1]);
        if (withExistingLayers && middle >= minY && middle <= maxY) {
          addRange(ranges, left, right, middle, preferredY);
        }
        gapTop = layer[1];
      }
    }
    return ranges;
  }

  private static void addRange(SortedSet<RangeUtils.LayerRange> ranges, double left, double right, double y, double preferredY) {
    int priority = (int) Math.round(Math.min(Math.abs(y - preferredY), Integer.MAX_VALUE));
    ranges.add(new RangeUtils.LayerRange(new YPoint(left, y), new YPoint(right, y), priority));
  }
}
