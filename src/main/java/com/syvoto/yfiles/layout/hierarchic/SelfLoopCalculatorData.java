/*
 * Holds per-item settings for the self-loop calculator and hands them to the layout run. There is
 * an edge set of octilinear edges, a per-node distance mapping, and per-edge mappings for edge
 * distance, first, last and octilinear segment lengths. Each getter creates an empty container on
 * first access, so callers can fill it directly without constructing one. Each setter replaces the
 * container outright. apply then registers every container with the algorithm under the matching
 * SelfLoopCalculator data provider key.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.layout.CopiedLayoutGraph;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.ItemCollection;
import com.syvoto.yfiles.layout.ItemMapping;
import com.syvoto.yfiles.layout.LayoutData;
import com.syvoto.yfiles.layout.LayoutGraphAdapter;

/**
 * Layout data for the {@link SelfLoopCalculator self-loop calculator}.
 */
public class SelfLoopCalculatorData extends LayoutData {
  /**
   * Each of these six fields stays null until its getter or setter is called. apply reads the
   * fields directly, so that null state is what reaches apply for settings that were never
   * touched.
   */
  private ItemCollection<IEdge> octilinearEdges;
  private ItemMapping<INode, java.lang.Double> minimumNodeDistances;
  private ItemMapping<IEdge, java.lang.Double> minimumEdgeDistances;
  private ItemMapping<IEdge, java.lang.Double> minimumFirstSegmentLengths;
  private ItemMapping<IEdge, java.lang.Double> minimumLastSegmentLengths;
  private ItemMapping<IEdge, java.lang.Double> minimumOctilinearSegmentLengths;

  /**
   * Gets the edges which are positioned octilinear around the node.
   * @return the edges which are positioned octilinear around the node
   */
  public final ItemCollection<IEdge> getOctilinearEdges() {
    // Lazy creation makes repeated calls return the same instance. Items added to the result
    // therefore stay visible to later calls and to apply.
    if (octilinearEdges != null) {
      return octilinearEdges;
    } else {
      octilinearEdges = new ItemCollection<IEdge>();
      return octilinearEdges;
    }
  }

  /**
   * @see #getOctilinearEdges()
   */
  public final void setOctilinearEdges(ItemCollection<IEdge> value) {
    // Replaces any container built earlier by the getter, and earlier additions to it are dropped.
    // Passing null resets the field, so the next getter call creates a fresh empty collection.
    octilinearEdges = value;
  }

  /**
   * Gets minimum distances of the nodes of this graph to the edges.
   * @return minimum distances of the nodes to the edges
   */
  public final ItemMapping<INode, java.lang.Double> getMinimumNodeDistances() {
    if (minimumNodeDistances != null) {
      return minimumNodeDistances;
    } else {
      minimumNodeDistances = new ItemMapping<INode, java.lang.Double>();
      return minimumNodeDistances;
    }
  }

  /**
   * @see #getMinimumNodeDistances()
   */
  public final void setMinimumNodeDistances(ItemMapping<INode, java.lang.Double> value) {
    minimumNodeDistances = value;
  }

  /**
   * Gets minimum distances of the edges in this graph to the edges.
   * @return minimum distances of the edges to the edges
   */
  public final ItemMapping<IEdge, java.lang.Double> getMinimumEdgeDistances() {
    if (minimumEdgeDistances != null) {
      return minimumEdgeDistances;
    } else {
      minimumEdgeDistances = new ItemMapping<IEdge, java.lang.Double>();
      return minimumEdgeDistances;
    }
  }

  /**
   * @see #getMinimumEdgeDistances()
   */
  public final void setMinimumEdgeDistances(ItemMapping<IEdge, java.lang.Double> value) {
    minimumEdgeDistances = value;
  }

  /**
   * Gets minimum first segment length of the edges in this graph.
   * @return minimum first segments length
   */
  public final ItemMapping<IEdge, java.lang.Double> getMinimumFirstSegmentLengths() {
    if (minimumFirstSegmentLengths != null) {
      return minimumFirstSegmentLengths;
    } else {
      minimumFirstSegmentLengths = new ItemMapping<IEdge, java.lang.Double>();
      return minimumFirstSegmentLengths;
    }
  }

  /**
   * @see #getMinimumFirstSegmentLengths()
   */
  public final void setMinimumFirstSegmentLengths(ItemMapping<IEdge, java.lang.Double> value) {
    minimumFirstSegmentLengths = value;
  }

  /**
   * Gets minimum last segment length of the edges in this graph.
   * @return minimum last segments length
   */
  public final ItemMapping<IEdge, java.lang.Double> getMinimumLastSegmentLengths() {
    if (minimumLastSegmentLengths != null) {
      return minimumLastSegmentLengths;
    } else {
      minimumLastSegmentLengths = new ItemMapping<IEdge, java.lang.Double>();
      return minimumLastSegmentLengths;
    }
  }

  /**
   * @see #getMinimumLastSegmentLengths()
   */
  public final void setMinimumLastSegmentLengths(ItemMapping<IEdge, java.lang.Double> value) {
    minimumLastSegmentLengths = value;
  }

  /**
   * Gets the minimum length of octilinear segments per edge.
   * @return the minimum length of octilinear segments per edge
   */
  public final ItemMapping<IEdge, java.lang.Double> getMinimumOctilinearSegmentLengths() {
    if (minimumOctilinearSegmentLengths != null) {
      return minimumOctilinearSegmentLengths;
    } else {
      minimumOctilinearSegmentLengths = new ItemMapping<IEdge, java.lang.Double>();
      return minimumOctilinearSegmentLengths;
    }
  }

  /**
   * @see #getMinimumOctilinearSegmentLengths()
   */
  public final void setMinimumOctilinearSegmentLengths(ItemMapping<IEdge, java.lang.Double> value) {
    minimumOctilinearSegmentLengths = value;
  }

  /**
   * Turns the six containers into data providers for the run: one collection and five item
   * mappings, each under its own SelfLoopCalculator key.
   */
  @Override
  public void apply(LayoutGraphAdapter adapter, ILayoutAlgorithm algorithm, CopiedLayoutGraph cGraph) {
    // The fields are read here instead of the getters, so calling apply never creates empty
    // containers as a side effect.
    addCollection(adapter, algorithm, com.syvoto.yfiles.layout.hierarchic.SelfLoopCalculator.OCTILINEAR_EDGES_DPKEY, octilinearEdges);
    addItemMapping(adapter, algorithm, com.syvoto.yfiles.layout.hierarchic.SelfLoopCalculator.MINIMUM_NODE_DISTANCE_DPKEY, minimumNodeDistances);
    addItemMapping(adapter, algorithm, com.syvoto.yfiles.layout.hierarchic.SelfLoopCalculator.MINIMUM_EDGE_DISTANCE_DPKEY, minimumEdgeDistances);
    addItemMapping(adapter, algorithm, com.syvoto.yfiles.layout.hierarchic.SelfLoopCalculator.MINIMUM_FIRST_SEGMENT_LENGTH_DPKEY, minimumFirstSegmentLengths);
    addItemMapping(adapter, algorithm, com.syvoto.yfiles.layout.hierarchic.SelfLoopCalculator.MINIMUM_LAST_SEGMENT_LENGTH_DPKEY, minimumLastSegmentLengths);
    addItemMapping(adapter, algorithm, com.syvoto.yfiles.layout.hierarchic.SelfLoopCalculator.MINIMUM_OCTILINEAR_SEGMENT_LENGTH_DPKEY, minimumOctilinearSegmentLengths);
  }

}
