package com.syvoto.yfiles.layout.hierarchic;

/**
 * Records constraints on the order of nodes within their layers, for nodes given by their ids.
 * The constraints are kept in the memento, which a layout reads under
 * HierarchicLayout.SEQUENCE_CONSTRAINTS_MEMENTO_DPKEY.
 */
public interface ISequenceConstraintFactory {
  Object getMemento();

  /**
   * Drops all constraints and unregisters the memento.
   */
  void dispose();

  /**
   * Places the node before the reference node in their layer.
   */
  void addPlaceBeforeConstraint(Object reference, Object node);

  /**
   * Places the node after the reference node in their layer.
   */
  void addPlaceAfterConstraint(Object reference, Object node);

  /**
   * Places the node at the head of its layer.
   */
  void addPlaceAtHeadConstraint(Object node);

  /**
   * Places the node at the tail of its layer.
   */
  void addPlaceAtTailConstraint(Object node);
}
