/*
 * Gives access to layer constraints for the older layerers: createConstraintFactory returns a
 * factory that records, for each node, the list of its constraints in insertion order in a hashed
 * map (as RelativeLayerConstraints, through the newer LayerConstraintFactory). The map is the
 * memento; with a graph it is also published on the graph under LAYER_CONSTRAINTS_MEMENTO_DPKEY
 * until the factory is disposed.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Graph;

/**
 * Layer constraints: nodes placed above, below or in the layer of other nodes, or at the top or
 * bottom of the drawing.
 */
public class ConstraintLayerer {
  /**
   * Key under which a constraint factory publishes its memento on a graph.
   */
  public static final Object LAYER_CONSTRAINTS_MEMENTO_DPKEY = "y.layout.hierarchic.ConstraintLayerer.LAYER_CONSTRAINTS_MEMENTO_DPKEY";

  /**
   * Creates a factory for layer constraints; with a graph, the factory publishes its memento on
   * it.
   */
  public static IConstraintFactory createConstraintFactory(Graph graph) {
    return new ConstraintFactory(graph);
  }

  /**
   * Records layer constraints for nodes.
   */
  public interface IConstraintFactory {
    /**
     * Returns the object that holds the recorded constraints.
     */
    Object getMemento();

    /**
     * Drops all constraints and unregisters the memento.
     */
    void dispose();

    void addPlaceNodeBelowConstraint(Object reference, Object node);

    void addPlaceNodeBelowConstraint(Object reference, Object node, int weight);

    void addPlaceNodeBelowConstraint(Object reference, Object node, int weight, int offset);

    void addPlaceNodeAboveConstraint(Object reference, Object node);

    void addPlaceNodeAboveConstraint(Object reference, Object node, int weight);

    void addPlaceNodeAboveConstraint(Object reference, Object node, int weight, int offset);

    void addPlaceNodeInSameLayerConstraint(Object reference, Object node);

    void addPlaceNodeAtTopConstraint(Object node);

    void addPlaceNodeAtBottomConstraint(Object node);

    /**
     * Removes all constraints of node.
     */
    void removeConstraints(Object node);
  }

  private static final class ConstraintFactory implements IConstraintFactory {
    private final LayerConstraintFactory factory;

    ConstraintFactory(Graph graph) {
      factory = new LayerConstraintFactory(graph, LAYER_CONSTRAINTS_MEMENTO_DPKEY);
    }

    @Override
    public Object getMemento() {
      return factory.getMemento();
    }

    @Override
    public void dispose() {
      factory.dispose();
    }

    @Override
    public void addPlaceNodeBelowConstraint(Object reference, Object node) {
      factory.addPlaceNodeBelowConstraint(reference, node);
    }

    @Override
    public void addPlaceNodeBelowConstraint(Object reference, Object node, int weight) {
      factory.addPlaceNodeBelowConstraint(reference, node, weight);
    }

    @Override
    public void addPlaceNodeBelowConstraint(Object reference, Object node, int weight, int offset) {
      factory.addPlaceNodeBelowConstraint(reference, node, weight, offset);
    }

    @Override
    public void addPlaceNodeAboveConstraint(Object reference, Object node) {
      factory.addPlaceNodeAboveConstraint(reference, node);
    }

    @Override
    public void addPlaceNodeAboveConstraint(Object reference, Object node, int weight) {
      factory.addPlaceNodeAboveConstraint(reference, node, weight);
    }

    @Override
    public void addPlaceNodeAboveConstraint(Object reference, Object node, int weight, int offset) {
      factory.addPlaceNodeAboveConstraint(reference, node, weight, offset);
    }

    @Override
    public void addPlaceNodeInSameLayerConstraint(Object reference, Object node) {
      factory.addPlaceNodeInSameLayerConstraint(reference, node);
    }

    @Override
    public void addPlaceNodeAtTopConstraint(Object node) {
      factory.addPlaceNodeAtTopConstraint(node);
    }

    @Override
    public void addPlaceNodeAtBottomConstraint(Object node) {
      factory.addPlaceNodeAtBottomConstraint(node);
    }

    @Override
    public void removeConstraints(Object node) {
      factory.removeConstraints(node);
    }
  }
}
