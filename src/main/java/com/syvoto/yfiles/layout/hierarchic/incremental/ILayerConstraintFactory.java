package com.syvoto.yfiles.layout.hierarchic.incremental;

/**
 * Records constraints on the layers of nodes; the layerer reads them through the memento.
 */
public interface ILayerConstraintFactory {
  /**
   * Returns the object that holds the recorded constraints.
   */
  Object getMemento();

  /**
   * Drops all constraints and unregisters the memento.
   */
  void dispose();

  /**
   * Places node in a layer below the layer of reference.
   */
  ILayerConstraint addPlaceNodeBelowConstraint(Object reference, Object node);

  /**
   * Places node in a layer below the layer of reference, with the given weight.
   */
  ILayerConstraint addPlaceNodeBelowConstraint(Object reference, Object node, int weight);

  /**
   * Places node at least offset layers below the layer of reference, with the given weight.
   */
  ILayerConstraint addPlaceNodeBelowConstraint(Object reference, Object node, int weight, int offset);

  /**
   * Places node in a layer above the layer of reference.
   */
  ILayerConstraint addPlaceNodeAboveConstraint(Object reference, Object node);

  /**
   * Places node in a layer above the layer of reference, with the given weight.
   */
  ILayerConstraint addPlaceNodeAboveConstraint(Object reference, Object node, int weight);

  /**
   * Places node at least offset layers above the layer of reference, with the given weight.
   */
  ILayerConstraint addPlaceNodeAboveConstraint(Object reference, Object node, int weight, int offset);

  /**
   * Places node in the layer of reference.
   */
  ILayerConstraint addPlaceNodeInSameLayerConstraint(Object reference, Object node);

  /**
   * Places node in the topmost layer.
   */
  ILayerConstraint addPlaceNodeAtTopConstraint(Object node);

  /**
   * Places node in the bottommost layer.
   */
  ILayerConstraint addPlaceNodeAtBottomConstraint(Object node);

  /**
   * Removes all constraints of node.
   */
  void removeConstraints(Object node);
}
