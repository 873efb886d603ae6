package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.view.input.AbstractReshapeHandleProvider;
import com.syvoto.yfiles.view.input.HandlePositions;
import com.syvoto.yfiles.view.input.IHandle;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.IReshapeHandler;

/**
 * Creates reshape handles for a folding node that all drive the given original reshape handler.
 */
final class FoldingReshapeHandleProvider extends AbstractReshapeHandleProvider
{
  /**
   * The original reshape handler.
   */
  private final IReshapeHandler reshapeHandler;
  private final LinkedGraphStructure.LinkedNode node;

  /**
   * Creates a new instance.
   */
  public FoldingReshapeHandleProvider(final IReshapeHandler reshapeHandler, final HandlePositions handles, final INode node) {
    this.reshapeHandler = reshapeHandler;
    // The cast assumes the node is a LinkedNode and throws ClassCastException otherwise.
    this.node = (LinkedGraphStructure.LinkedNode)node;
    setHandlePositions(handles);
  }

  /**
   * Creates a handle for the given position that uses the original reshape handler.
   * @param context The context
   * @param handlePosition The handle position.
   * @return The {@link ReshapeHandle} for the given position.
   */
  @Override
  public IHandle getHandle(final IInputModeContext context, final HandlePositions handlePosition) {
    // Each call creates a new handle that takes the current minimum and maximum size. The minimum
    // enclosed area is copied in as well, so it limits how far the handle can shrink the node.
    ReshapeHandle handle = new ReshapeHandle(handlePosition, reshapeHandler, getMinimumSize(), getMaximumSize(), node);
    handle.setMinimumEnclosedArea(getMinimumEnclosedArea());
    return handle;
  }
}
