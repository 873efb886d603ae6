/*
 * Supplies resize handles for one node, all backed by the reshape handler passed in. The supported
 * handle positions are fixed at construction, while the size limits and the minimum enclosed area
 * are read from the provider each time a handle is created.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.input.HandlePositions;
import com.syvoto.yfiles.input.IHandle;
import com.syvoto.yfiles.input.IInputModeContext;
import com.syvoto.yfiles.input.IReshapeHandler;
import com.syvoto.yfiles.input.NodeReshapeHandle;
import com.syvoto.yfiles.input.ReshapeHandleProvider;

/**
 * A reshape handle provider that supports the reshaping of {@link INode}s.
 */
@Deprecated
@Internal
public final class NodeReshapeHandles extends ReshapeHandleProvider
{
  private final IReshapeHandler reshapeHandler;
  private final INode node;

  /**
   * Creates and initializes a new {@link NodeReshapeHandles} instance.
   * @param reshapeHandler The reshape handler used to implement the resizing behavior.
   * @param supportedHandles {@link HandlePositions} denoting the supported resize handles.
   * @param node The node to handle.
   */
  public NodeReshapeHandles(IReshapeHandler reshapeHandler, HandlePositions supportedHandles, INode node)
  {
    this.reshapeHandler = reshapeHandler;
    this.node = node;
    this.setHandlePositions(supportedHandles);
  }

  /**
   * Returns an {@link IHandle} instance for the given resize position.
   * @param positions The relative position for which to create a reshape handle.
   * @param context the input mode context
   * @return A reshape handle instance for the given position.
   */
  @Override
  public IHandle getHandle(IInputModeContext context, HandlePositions positions)
  {
    // A new handle is built on every call, so changes to the minimum size, maximum size or
    // enclosed area reach only the handles created after the change.
    NodeReshapeHandle handle = new NodeReshapeHandle(positions, reshapeHandler, this.getMinimumSize(), this.getMaximumSize(), this.node);
    handle.setMinimumEnclosedArea(this.getMinimumEnclosedArea());
    return handle;
  }
}
