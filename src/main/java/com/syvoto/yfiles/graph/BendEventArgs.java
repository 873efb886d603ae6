/*
 * Carries the event data for a bend event: the bend itself goes to the base item-event class,
 * while the owning edge and the bend's position in that edge are stored alongside and exposed
 * read-only.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.ItemEventArgs;

/**
 * Provides data for the bend-related events of {@link IGraph}.
 * <p>
 * This class provides extended event data in addition to the affected bend and the
 * event source.
 * </p>
 *
 * @see BendEventArgs#getItem()
 */
public final class BendEventArgs extends ItemEventArgs<IBend> {
  private final IEdge __owner;
  /**
   * Position of the bend within its owner's bends as given by whoever raises the event; it is
   * stored without any range check.
   */
  private final int __index;

  /**
   * Creates a new instance of this class.
   * @param item The bend at which the event is raised.
   * @param owner The edge owning the bend.
   * @param index The index of the bend in the owner.
   */
  public BendEventArgs(IBend item, IEdge owner, int index) {
    super(item);
    this.__owner = owner;
    this.__index = index;
  }

  /**
   * The edge owning the bend.
   */
  public final IEdge getOwner() {
    return this.__owner;
  }

  /**
   * The index of the bend in the owner.
   */
  public final int getIndex() {
    return this.__index;
  }
}
