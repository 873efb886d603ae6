/*
 * Event data for node changes, carrying the node through ItemEventArgs plus the parent and the
 * group flag given at construction; all three are fixed once the object is built.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.ItemEventArgs;

/**
 * Stores information about node related events.
 */
public final class NodeEventArgs extends ItemEventArgs<INode>
{
  /**
   * Stored exactly as passed, with no null check, so the event can report a null parent.
   */
  private final INode parent;
  private final boolean groupNode;

  /**
   * Initializes a new instance of the {@link NodeEventArgs} class.
   * @param item The node of the event.
   * @param parent The parent node of the node.
   * @param isGroupNode Whether the node is a group node.
   */
  public NodeEventArgs(INode item, final INode parent, final boolean isGroupNode) {
    super(item);
    this.parent = parent;
    this.groupNode = isGroupNode;
  }

  /**
   * Gets the parent node of this event.
   * @return The parent node of this event.
   */
  public final INode getParent() {
    return parent;
  }

  /**
   * Returns whether the node of this event is a group node.
   * @return {@code true} if the node is a group node.
   */
  public final boolean isGroupNode() {
    return groupNode;
  }
}
