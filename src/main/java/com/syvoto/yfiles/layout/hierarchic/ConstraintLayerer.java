/*
 * Gives access to layer constraints for the older layerers: createConstraintFactory returns a
 * factory that records, for each node, the list of its constraints in insertion order in a hashed
 * map. The map is the memento; with a graph it is also published on the graph under
 * LAYER_CONSTRAINTS_MEMENTO_DPKEY until the factory is disposed.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.YList;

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

  /**
   * One recorded constraint: its kind, the reference node, the weight and the minimum layer
   * offset.
   */
  static final class Constraint {
    static final byte SAME_LAYER = 0;
    static final byte ABOVE = -1;
    static final byte BELOW = 1;
    static final byte AT_TOP = 2;
    static final byte AT_BOTTOM = -2;

    final byte type;
    final Object reference;
    final int weight;
    final int offset;

    Constraint(byte type, Object reference, int weight, int offset) {
      this.type = type;
      this.reference = reference;
      this.weight = weight;
      this.offset = offset;
    }
  }

  private static final class ConstraintFactory implements IConstraintFactory {
    private Graph graph;
    private IDataMap memento;

    ConstraintFactory(Graph graph) {
      this.graph = graph;
      this.memento = Maps.createHashedDataMap();
      if (graph != null) {
        graph.addDataProvider(LAYER_CONSTRAINTS_MEMENTO_DPKEY, DataProviders.createConstantDataProvider(memento));
      }
    }

    @Override
    public Object getMemento() {
      return memento;
    }

    @Override
    public void dispose() {
      if (graph != null) {
        graph.removeDataProvider(LAYER_CONSTRAINTS_MEMENTO_DPKEY);
        graph = null;
      }
      memento = null;
    }

    @Override
    public void addPlaceNodeBelowConstraint(Object reference, Object node) {
      add(node, new Constraint(Constraint.BELOW, reference, 1, 1));
    }

    @Override
    public void addPlaceNodeBelowConstraint(Object reference, Object node, int weight) {
      add(node, new Constraint(Constraint.BELOW, reference, weight, 1));
    }

    @Override
    public void addPlaceNodeBelowConstraint(Object reference, Object node, int weight, int offset) {
      add(node, new Constraint(Constraint.BELOW, reference, weight, offset));
    }

    @Override
    public void addPlaceNodeAboveConstraint(Object reference, Object node) {
      add(node, new Constraint(Constraint.ABOVE, reference, 1, 1));
    }

    @Override
    public void addPlaceNodeAboveConstraint(Object reference, Object node, int weight) {
      add(node, new Constraint(Constraint.ABOVE, reference, weight, 1));
    }

    @Override
    public void addPlaceNodeAboveConstraint(Object reference, Object node, int weight, int offset) {
      add(node, new Constraint(Constraint.ABOVE, reference, weight, offset));
    }

    @Override
    public void addPlaceNodeInSameLayerConstraint(Object reference, Object node) {
      add(node, new Constraint(Constraint.SAME_LAYER, reference, 0, 0));
    }

    @Override
    public void addPlaceNodeAtTopConstraint(Object node) {
      add(node, new Constraint(Constraint.AT_TOP, null, 0, 0));
    }

    @Override
    public void addPlaceNodeAtBottomConstraint(Object node) {
      add(node, new Constraint(Constraint.AT_BOTTOM, null, 0, 0));
    }

    @Override
    public void removeConstraints(Object node) {
      memento.set(node, null);
    }

    private void add(Object node, Constraint constraint) {
      YList list = (YList) memento.get(node);
      if (list == null) {
        list = new YList();
        memento.set(node, list);
      }
      list.add(constraint);
    }
  }
}
