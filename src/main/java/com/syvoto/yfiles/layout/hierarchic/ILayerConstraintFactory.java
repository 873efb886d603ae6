package com.syvoto.yfiles.layout.hierarchic;

/**
 * The newer name of the older layer constraint factory, whose constraints are of the newer
 * {@link ILayerConstraint} type. The constraints are kept in the memento, which a layout reads under
 * HierarchicLayout.LAYER_CONSTRAINTS_MEMENTO_DPKEY.
 */
public interface ILayerConstraintFactory extends com.syvoto.yfiles.layout.hierarchic.incremental.ILayerConstraintFactory {
  @Override
  ILayerConstraint addPlaceNodeBelowConstraint(Object reference, Object node);

  @Override
  ILayerConstraint addPlaceNodeBelowConstraint(Object reference, Object node, int weight);

  @Override
  ILayerConstraint addPlaceNodeBelowConstraint(Object reference, Object node, int weight, int offset);

  @Override
  ILayerConstraint addPlaceNodeAboveConstraint(Object reference, Object node);

  @Override
  ILayerConstraint addPlaceNodeAboveConstraint(Object reference, Object node, int weight);

  @Override
  ILayerConstraint addPlaceNodeAboveConstraint(Object reference, Object node, int weight, int offset);

  @Override
  ILayerConstraint addPlaceNodeInSameLayerConstraint(Object reference, Object node);

  @Override
  ILayerConstraint addPlaceNodeAtTopConstraint(Object node);

  @Override
  ILayerConstraint addPlaceNodeAtBottomConstraint(Object node);
}
