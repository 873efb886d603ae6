/*
 * The layer constraint factory of HierarchicLayout: the memento maps each node id to the list of
 * its RelativeLayerConstraints in insertion order. With a graph, the memento is published on it
 * under HierarchicLayout.LAYER_CONSTRAINTS_MEMENTO_DPKEY (or the key given) until the factory is
 * disposed. The older ConstraintLayerer's factory records its constraints through this one.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.YList;

/**
 * Records layer constraints relative to partner nodes.
 */
class LayerConstraintFactory implements ILayerConstraintFactory {
  private final Graph graph;
  private final Object mementoKey;
  private IDataMap memento = Maps.createHashedDataMap();

  LayerConstraintFactory(Graph graph) {
    this(graph, HierarchicLayout.LAYER_CONSTRAINTS_MEMENTO_DPKEY);
  }

  /**
   * With a graph, the memento is published on it under the given key.
   */
  LayerConstraintFactory(Graph graph, Object mementoKey) {
    this.graph = graph;
    this.mementoKey = mementoKey;
    if (graph != null) {
      graph.addDataProvider(mementoKey, DataProviders.createConstantDataProvider(memento));
    }
  }

  @Override
  public Object getMemento() {
    return memento;
  }

  @Override
  public void dispose() {
    if (graph != null) {
      graph.removeDataProvider(mementoKey);
    }
    memento = Maps.createHashedDataMap();
  }

  @Override
  public ILayerConstraint addPlaceNodeBelowConstraint(Object reference, Object node) {
    return addPlaceNodeBelowConstraint(reference, node, 1, 1);
  }

  @Override
  public ILayerConstraint addPlaceNodeBelowConstraint(Object reference, Object node, int weight) {
    return addPlaceNodeBelowConstraint(reference, node, weight, 1);
  }

  @Override
  public ILayerConstraint addPlaceNodeBelowConstraint(Object reference, Object node, int weight, int offset) {
    return add(node, new RelativeLayerConstraint(reference, RelativeLayerConstraint.BELOW, weight, Math.max(1, offset)));
  }

  @Override
  public ILayerConstraint addPlaceNodeAboveConstraint(Object reference, Object node) {
    return addPlaceNodeAboveConstraint(reference, node, 1, 1);
  }

  @Override
  public ILayerConstraint addPlaceNodeAboveConstraint(Object reference, Object node, int weight) {
    return addPlaceNodeAboveConstraint(reference, node, weight, 1);
  }

  @Override
  public ILayerConstraint addPlaceNodeAboveConstraint(Object reference, Object node, int weight, int offset) {
    return add(node, new RelativeLayerConstraint(reference, RelativeLayerConstraint.ABOVE, weight, Math.max(1, offset)));
  }

  @Override
  public ILayerConstraint addPlaceNodeInSameLayerConstraint(Object reference, Object node) {
    return add(node, new RelativeLayerConstraint(reference, RelativeLayerConstraint.SAME_LAYER, 0, 0));
  }

  @Override
  public ILayerConstraint addPlaceNodeAtTopConstraint(Object node) {
    return add(node, new RelativeLayerConstraint(null, RelativeLayerConstraint.AT_TOP, 0, 0));
  }

  @Override
  public ILayerConstraint addPlaceNodeAtBottomConstraint(Object node) {
    return add(node, new RelativeLayerConstraint(null, RelativeLayerConstraint.AT_BOTTOM, 0, 0));
  }

  @Override
  public void removeConstraints(Object node) {
    memento.set(node, null);
  }

  private ILayerConstraint add(Object node, RelativeLayerConstraint constraint) {
    YList list = (YList) memento.get(node);
    if (list == null) {
      list = new YList();
      memento.set(node, list);
    }
    list.add(constraint);
    return constraint;
  }
}
