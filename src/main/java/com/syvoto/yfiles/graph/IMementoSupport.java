package com.syvoto.yfiles.graph;

/**
 * Reads and restores the state of an item, so that an undo can bring it back.
 */
public interface IMementoSupport
{
  /**
   * Gets the current state of the item.
   */
  Object getState(Object context);

  /**
   * Restores a state that {@link #getState(Object)} returned.
   */
  void applyState(Object context, Object state);

  /**
   * Determines whether two states are equal.
   */
  boolean stateEquals(Object state0, Object state1);
}
