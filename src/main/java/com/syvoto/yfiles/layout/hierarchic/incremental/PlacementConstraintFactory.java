/*
 * Records layer constraints for nodes. Each add method builds a PlaceNodeConstraint of the
 * matching type and appends it to that node's YList in a hashed IDataMap. The same map is returned
 * as the memento. When a graph is given, the map is also published on the graph through a constant
 * data provider under LAYER_CONSTRAINTS_MEMENTO_DPKEY, so readers of that key see every constraint
 * added later. Constraints for one node build up in insertion order, and removeConstraints drops
 * all of them at once. After dispose the map reference is null, so no add or remove call may
 * follow it.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.YList;

/**
 Layer constraint factory that keeps the constraints of each node in a
 {@link YList}. These lists are stored per node in a hashed
 {@link IDataMap}, which also serves as the memento of this factory.
 */
class PlacementConstraintFactory implements ILayerConstraintFactory {
  /**
   Creates a factory for the given {@link Graph}.
   <P>
   If the graph is not null, a constant data provider returning the
   constraints map is registered with the graph under
   {@link LayerConstraintFactoryCompanion#LAYER_CONSTRAINTS_MEMENTO_DPKEY}.
   </P>
   */
  public PlacementConstraintFactory(Graph graph) {
    this.graph = graph;
    // The map is created before it is registered, so the graph's provider and getMemento always
    // hand out the same instance.
    this.memento = Maps.createHashedDataMap();
    if (graph != null) {
      // The provider is constant and returns the map itself, so later additions are visible
      // through the graph without registering again.
      graph.addDataProvider(LayerConstraintFactoryCompanion.LAYER_CONSTRAINTS_MEMENTO_DPKEY, DataProviders.createConstantDataProvider(memento));
    }
  }

  @Override
  public Object getMemento() {
    // Returns the live map from node to YList of PlaceNodeConstraint; it is null after dispose.
    return memento;
  }

  @Override
  public void dispose() {
    if (graph != null) {
      // Removal happens only when a graph was given, matching the registration in the constructor;
      // clearing graph makes a second dispose leave the graph alone.
      graph.removeDataProvider(LayerConstraintFactoryCompanion.LAYER_CONSTRAINTS_MEMENTO_DPKEY);
      graph = null;
    }
    memento = null;
  }

  @Override
  public ILayerConstraint addPlaceNodeBelowConstraint(Object target, Object node) {
    // The weight is stored as the constraint's index; without an explicit weight it is 1, and the
    // offset is 0 through the three-argument constructor.
    PlaceNodeConstraint constraint = new PlaceNodeConstraint(PlaceNodeConstraint.BELOW, target, 1);
    registerConstraint(node, constraint);
    return constraint;
  }

  @Override
  public ILayerConstraint addPlaceNodeBelowConstraint(Object target, Object node, int weight) {
    PlaceNodeConstraint constraint = new PlaceNodeConstraint(PlaceNodeConstraint.BELOW, target, weight);
    registerConstraint(node, constraint);
    return constraint;
  }

  @Override
  public ILayerConstraint addPlaceNodeBelowConstraint(Object target, Object node, int weight, int offset) {
    // The weight goes into the constraint's index field and the offset into its offset field.
    PlaceNodeConstraint constraint = new PlaceNodeConstraint(PlaceNodeConstraint.BELOW, target, weight, offset);
    registerConstraint(node, constraint);
    return constraint;
  }

  @Override
  public ILayerConstraint addPlaceNodeAboveConstraint(Object target, Object node) {
    PlaceNodeConstraint constraint = new PlaceNodeConstraint(PlaceNodeConstraint.ABOVE, target, 1);
    registerConstraint(node, constraint);
    return constraint;
  }

  @Override
  public ILayerConstraint addPlaceNodeAboveConstraint(Object target, Object node, int weight) {
    PlaceNodeConstraint constraint = new PlaceNodeConstraint(PlaceNodeConstraint.ABOVE, target, weight);
    registerConstraint(node, constraint);
    return constraint;
  }

  @Override
  public ILayerConstraint addPlaceNodeAboveConstraint(Object target, Object node, int weight, int offset) {
    PlaceNodeConstraint constraint = new PlaceNodeConstraint(PlaceNodeConstraint.ABOVE, target, weight, offset);
    registerConstraint(node, constraint);
    return constraint;
  }

  @Override
  public ILayerConstraint addPlaceNodeInSameLayerConstraint(Object target, Object node) {
    // Same-layer constraints carry index 0 instead of a weight.
    PlaceNodeConstraint constraint = new PlaceNodeConstraint(PlaceNodeConstraint.SAME_LAYER, target, 0);
    registerConstraint(node, constraint);
    return constraint;
  }

  @Override
  public ILayerConstraint addPlaceNodeAtTopConstraint(Object node) {
    // Top and bottom constraints have no target, so target is null and index 0.
    PlaceNodeConstraint constraint = new PlaceNodeConstraint(PlaceNodeConstraint.AT_TOP, null, 0);
    registerConstraint(node, constraint);
    return constraint;
  }

  @Override
  public ILayerConstraint addPlaceNodeAtBottomConstraint(Object node) {
    PlaceNodeConstraint constraint = new PlaceNodeConstraint(PlaceNodeConstraint.AT_BOTTOM, null, 0);
    registerConstraint(node, constraint);
    return constraint;
  }

  @Override
  public void removeConstraints(Object node) {
    // Storing null drops the node's whole list, and the next registerConstraint for that node
    // starts a fresh one; a node without constraints just gets null stored.
    this.memento.set(node, null);
  }

  /**
   Adds the given <code>constraint</code> to the {@link YList} stored for
   the <code>node</code> in the constraints map. If there is no list for
   the node yet, a new one is created and stored.
   */
  private void registerConstraint(Object node, PlaceNodeConstraint constraint) {
    // Within this class the map only receives YList values or null, from this method and
    // removeConstraints.
    YList list = (YList) memento.get(node);
    if (list == null) {
      list = new YList();
      memento.set(node, list);
    }
    // Duplicates are not checked, so adding the same constraint kind twice gives two entries.
    list.add(constraint);
  }


  private Graph graph;
  private IDataMap memento;
}
