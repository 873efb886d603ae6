package com.syvoto.yfiles.layout.hierarchic.incremental;

/**
 * Records constraints on the order of nodes within their layers; the sequencer reads them through
 * the memento.
 */
public interface ISequenceConstraintFactory {
  /**
   * Returns the object that holds the recorded constraints.
   */
  Object getMemento();

  /**
   * Drops all constraints and unregisters the memento.
   */
  void dispose();

  /**
   * Places the second node before the reference node.
   */
  void addPlaceNodeBeforeConstraint(Object reference, Object before);

  /**
   * Places the second node after the reference node.
   */
  void addPlaceNodeAfterConstraint(Object reference, Object after);

  /**
   * Places the node at the head of its layer.
   */
  void addPlaceNodeAtHeadConstraint(Object node);

  /**
   * Places the node at the tail of its layer.
   */
  void addPlaceNodeAtTailConstraint(Object node);
}
