/*
 * The core of the newer layered layout: the switches that the layout code reads, the keys under
 * which the per-item descriptors and the helpers of one layout run are published on the graph,
 * and the incremental hints.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.IDataAcceptor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.YList;

/**
 * The core of the newer layered layout, with the switches and keys that the layout code reads.
 */
public class HierarchicLayoutCore {
  /**
   * Debugging and abort switches of the layout code; they stay false unless a caller sets them.
   */
  public static boolean stopFlag;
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
  static final Object NODE_GRID_SNAPPER_DPKEY = "y.layout.hierarchic.HierarchicLayoutCore.NODE_GRID_SNAPPER_DPKEY";

  /**
   * Key under which the grouping support of the current layout run is published on the graph.
   */
  public static final Object GROUPING_SUPPORT_DP_KEY = "y.layout.hierarchic.HierarchicLayoutCore.GROUPING_SUPPORT_DPKEY";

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

  /**
   * Returns the minimum length of the diagonal segments of the edge's octilinear route.
   */
  static double getSegmentLength(IEdgeData data) {
    EdgeLayoutDescriptor descriptor = data.getEdgeLayoutDescriptor();
    return (descriptor != null ? descriptor : DEFAULT_EDGE_LAYOUT_DESCRIPTOR).getMinimumOctilinearSegmentLength();
  }

  private static final EdgeLayoutDescriptor DEFAULT_EDGE_LAYOUT_DESCRIPTOR = new EdgeLayoutDescriptor();

  /**
   * The node data whose swim lane can be set.
   */
  interface SwimlaneNodeData extends INodeData {
    /**
     * Puts the node into the given swim lane.
     */
    void setSwimLaneDescriptor(SwimlaneDescriptor swimLane);
  }

  /**
   * The writable node data of the core.
   */
  interface NodeDataImpl extends SwimlaneNodeData {
  }

  /**
   * The write side of the node data, as the stages that add temporary nodes call it.
   */
  interface WritableNodeData extends NodeDataImpl {
    /**
     * Puts the node into the group of the given group node.
     */
    void setGroupNode(Node groupNode);

    /**
     * Puts the node into the given swim lane.
     */
    default void setSwimLane(SwimlaneDescriptor swimLane) {
      setSwimLaneDescriptor(swimLane);
    }
  }

  /**
   * The item factory of the core, which can also lead the edges at a layer through a layer
   * inserted next to it.
   */
  interface ReroutingItemFactory extends IItemFactory {
    /**
     * Leads each edge that leaves (outgoing) or enters the nodes of the layer and that the filter
     * does not select through a new temporary node in newLayer, and returns the ReroutedEdge record of
     * each such edge, which tells how to undo it.
     */
    YList rerouteEdges(ILayer layer, boolean outgoing, ILayer newLayer, IDataProvider filter);

    /**
     * How an edge was led through a temporary node: its ends before, the temporary node, and the
     * value its data map held for it before.
     */
    final class ReroutedEdge {
      private final Edge edge;
      private final Node source;
      private final Node target;
      private final Node node;
      private final IDataAcceptor dataMap;
      private final Object data;

      ReroutedEdge(Edge edge, Node node, IDataAcceptor dataMap, Object data) {
        this.edge = edge;
        this.source = edge.source();
        this.target = edge.target();
        this.node = node;
        this.dataMap = dataMap;
        this.data = data;
      }

      /**
       * Returns the edge.
       */
      Edge getEdge() {
        return edge;
      }

      /**
       * Returns the source of the edge before it was rerouted.
       */
      Node getOldSource() {
        return source;
      }

      /**
       * Returns the target of the edge before it was rerouted.
       */
      Node getOldTarget() {
        return target;
      }

      /**
       * Returns the temporary node the edge was led through.
       */
      Node getTemporaryNode() {
        return node;
      }

      /**
       * Returns the map of the edge data that was changed for the edge.
       */
      IDataAcceptor getDataMap() {
        return dataMap;
      }

      /**
       * Returns the data the map held for the edge before.
       */
      Object getOldData() {
        return data;
      }
    }
  }
}
