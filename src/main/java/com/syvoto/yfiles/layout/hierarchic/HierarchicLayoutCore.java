/*
 * The core of the newer layered layout: the switches that the layout code reads, the keys under
 * which the per-item descriptors and the helpers of one layout run are published on the graph,
 * and the incremental hints.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.NodeDpKey;

/**
 * The core of the newer layered layout, with the switches and keys that the layout code reads.
 */
public class HierarchicLayoutCore {
  /**
   * Debugging and abort switches of the layout code; they stay false unless a caller sets them.
   */
  public static boolean z;
  public static boolean loopBreak;
  public static boolean guard;
  public static boolean abortRequested;

  /**
   * Key of a node provider of the NodeLayoutDescriptor of each node.
   */
  public static final NodeDpKey<NodeLayoutDescriptor> NODE_LAYOUT_DESCRIPTOR_DPKEY =
      new NodeDpKey<NodeLayoutDescriptor>(HierarchicLayoutCore.class, "NodeLayoutDescriptorDpKey");

  /**
   * Key of an edge provider of the EdgeLayoutDescriptor of each edge.
   */
  public static final EdgeDpKey<EdgeLayoutDescriptor> EDGE_LAYOUT_DESCRIPTOR_DPKEY =
      new EdgeDpKey<EdgeLayoutDescriptor>(HierarchicLayoutCore.class, "EdgeLayoutDescriptorDpKey");

  /**
   * Key under which the NodeGridSnapper of the current layout run is published on the graph.
   */
  static final Object uqb = "y.layout.hierarchic.HierarchicLayoutCore.NODE_GRID_SNAPPER_DPKEY";

  /**
   * Key under which the grouping support of the current layout run is published on the graph.
   */
  public static final Object GROUPING_SUPPORT_DP_KEY = "y.layout.hierarchic.HierarchicLayoutCore.GROUPING_SUPPORT_DPKEY";
  static final Object gqb = GROUPING_SUPPORT_DP_KEY;

  /**
   * The hint that tells how an item is inserted into an existing layout; type holds the code of
   * its IncrementalHintType.
   */
  public static final class IncrementalHint {
    /**
     * The hint of items laid out from scratch.
     */
    public static final IncrementalHint NONE = new IncrementalHint(IncrementalHintType.NONE);

    /**
     * The hint of items that keep their layer and are put into a suitable position within it.
     */
    public static final IncrementalHint SEQUENTIAL_HINT = new IncrementalHint(IncrementalHintType.SEQUENCE_INCREMENTALLY);

    final byte type;

    IncrementalHint(IncrementalHintType type) {
      this.type = (byte) type.value();
    }

    public IncrementalHintType getType() {
      return IncrementalHintType.fromOrdinal(type);
    }
  }

  /**
   * The incremental hints of the nodes and edges of one layout run; items without a hint are laid
   * out from scratch.
   */
  static final class IncrementalHintMap {
    private final IDataMap hints = Maps.createHashedDataMap();

    void setHint(Object item, IncrementalHint hint) {
      hints.set(item, hint);
    }

    Object get(Object item) {
      Object hint = hints.get(item);
      return hint != null ? hint : IncrementalHint.NONE;
    }
  }
}
