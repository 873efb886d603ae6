/*
 * The layered layout the program applies. It hands the layout to an incremental HierarchicLayouter
 * and creates the constraint factories through it. The keys below name the data providers through
 * which callers pass swim lanes, critical edges and sequence constraints to the layout.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.layout.ILayouter;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.hierarchic.incremental.HierarchicLayouter;
import com.syvoto.yfiles.layout.hierarchic.incremental.ILayerConstraintFactory;
import com.syvoto.yfiles.layout.hierarchic.incremental.ISequenceConstraintFactory;

/**
 * Lays a graph out in layers: every edge points from a layer to a later one where possible, the
 * nodes of each layer are ordered and placed without overlaps, and the edges are routed between
 * the layers.
 */
public class IncrementalHierarchicLayouter implements ILayouter {
  /**
   * Key of a node provider that assigns a swim lane descriptor to each node.
   */
  public static final Object SWIMLANE_DESCRIPTOR_DPKEY = "y.layout.hierarchic.IncrementalHierarchicLayouter.SWIMLANE_DESCRIPTOR_DPKEY";

  /**
   * Key of an integer edge provider that gives the priority of edges to be drawn straight.
   */
  public static final Object CRITICAL_EDGE_DPKEY = "y.layout.hierarchic.IncrementalHierarchicLayouter.CRITICAL_EDGE_DPKEY";

  /**
   * Key under which a sequence constraint factory publishes its memento.
   */
  public static final Object SEQUENCE_CONSTRAINTS_MEMENTO_DPKEY = "y.layout.hierarchic.incremental.SequenceConstraintFactory.SEQUENCE_CONSTRAINTS_MEMENTO_DPKEY";

  private final HierarchicLayouter hierarchicLayouter = new HierarchicLayouter();

  public IncrementalHierarchicLayouter() {
  }

  /**
   * Creates a factory for layer constraints of this layout; with a graph, the factory publishes
   * its memento on it.
   */
  public ILayerConstraintFactory createLayerConstraintFactory(Graph graph) {
    return hierarchicLayouter.createLayerConstraintFactory(graph);
  }

  /**
   * Creates a factory for sequence constraints of this layout; with a graph, the factory publishes
   * its memento on it.
   */
  public ISequenceConstraintFactory createSequenceConstraintFactory(Graph graph) {
    return hierarchicLayouter.createSequenceConstraintFactory(graph);
  }

  /**
   * Sets whether the layers and the order within them are taken from the current drawing instead
   * of being computed.
   */
  public void setFromSketch(boolean fromSketch) {
    hierarchicLayouter.setFromSketch(fromSketch);
  }

  @Override
  public boolean canLayout(LayoutGraph graph) {
    return hierarchicLayouter.canLayout(graph);
  }

  @Override
  public void doLayout(LayoutGraph graph) {
    hierarchicLayouter.doLayout(graph);
  }
}
