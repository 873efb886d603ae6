/*
 * Resizes a node during a reshape gesture and keeps the bends of orthogonal edges at its ports in
 * step. The calls must come in order: initializeReshape looks up the node's IReshapeable and, if
 * it finds one, sets up an AdjustPortAdjacentBendsContext. handleReshape then runs once per step,
 * and the gesture ends with either cancelReshape or reshapeFinished, both of which drop the
 * context. If the node offers no IReshapeable, every later step does nothing and handleReshape
 * reports no change.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.IReshapeable;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.input.IInputModeContext;
import com.syvoto.yfiles.input.IReshapeHandler;
import com.syvoto.yfiles.system.RectangleExtensions;

/**
 * An {@link IReshapeHandler} implementation that can handle {@link INode}s.
 * Supports node reshaping and adjusts the bends of adjacent orthogonal edges.
 */
@Deprecated
@Internal
public final class NodeReshapeHandler implements IReshapeHandler
{
  private final INode node;
  /**
   * Null until initializeReshape runs, and still null afterwards when the node has no
   * IReshapeable.
   */
  private IReshapeable reshapeable;
  /**
   * Created only when reshapeable was found; reset to null when the gesture is cancelled or
   * finished.
   */
  private com.syvoto.yfiles.input.AdjustPortAdjacentBendsContext adjustPortAdjacentBendsContext;

  /**
   * Initializes a new instance of the {@link NodeReshapeHandler} class.
   * @param node The node to handle.
   */
  public NodeReshapeHandler(INode node)
  {
    this.node = node;
  }

  /**
   * The current bounds of the item to be resized.
   * @return The current bounds of the item to be resized.
   */
  @Override
  public final IRectangle getBounds()
  {
    // Returns the node's layout object itself, not a RectD snapshot of it.
    return this.node.getLayout();
  }

  /**
   * Initializes the handler.
   * This method is called once when the gesture for resizing is initiated.
   * @param context The context for this operation.
   */
  @Override
  public final void initializeReshape(IInputModeContext context)
  {
    reshapeable = this.node.lookup(IReshapeable.class);
    if (reshapeable != null) {
      adjustPortAdjacentBendsContext = com.syvoto.yfiles.input.AdjustPortAdjacentBendsContext.initializeOrthogonalEdges(context, node, false);
    }
    else {
      adjustPortAdjacentBendsContext = null;
    }
  }

  /**
   * Applies the desired layout to the item that is currently resized.
   * This method is called once for each step during the resizing gesture.
   * @param context The context for this operation.
   * @param oldBounds The bounds before the operation.
   * @param newBounds The suggested bounds.
   * @return Whether the bounds of the node have changed.
   */
  @Override
  public final boolean handleReshape(IInputModeContext context, RectD oldBounds, RectD newBounds)
  {
    if (reshapeable != null) {
      IRectangle previousBounds = this.node.getLayout();
      // A RectD snapshot taken before reshaping, kept for comparison with the layout afterwards.
      RectD prevBounds = RectangleExtensions.toRectD(previousBounds);
      reshapeable.reshape(newBounds.x, newBounds.y, newBounds.width, newBounds.height);
      if (adjustPortAdjacentBendsContext != null) {
        // Runs after every reshape step so the adjacent orthogonal bends follow the node's bounds
        // for that step.
        adjustPortAdjacentBendsContext.handleMove();
      }

      // True when x, y, width or height read from the layout after the reshape differs from the
      // snapshot; for example, reshaping a 30 by 30 node to 40 by 30 gives true.
      return (
        prevBounds.x != previousBounds.getX() || prevBounds.y != previousBounds.getY() ||
          prevBounds.width != previousBounds.getWidth() ||
          prevBounds.height != previousBounds.getHeight()
      );
    }

    return false;
  }

  /**
   * Cancels the resizing and applies the specified original size.
   * This method is called when the gesture to resize the item has been aborted and we want to restore the original
   * state.
   * @param context The context for this operation.
   * @param originalBounds Bounds before the drag operation.
   */
  @Override
  public final void cancelReshape(IInputModeContext context, RectD originalBounds)
  {
    if (reshapeable != null) {
      // The node is restored first, and then the bend context undoes its own changes through
      // cancelDrag.
      reshapeable.reshape(originalBounds.x, originalBounds.y, originalBounds.width, originalBounds.height);
      if (adjustPortAdjacentBendsContext != null) {
        adjustPortAdjacentBendsContext.cancelDrag();
        adjustPortAdjacentBendsContext = null;
      }
    }
  }

  /**
   * Finishes the reshape gesture and cleans up the handler.
   * This method is called once when the resizing gesture is finished.
   * @param context The context for this operation.
   * @param oldBounds The old bounds before the operation.
   * @param newBounds The actual new bounds.
   */
  @Override
  public final void reshapeFinished(IInputModeContext context, RectD oldBounds, RectD newBounds)
  {
    // The node is reshaped to the final bounds before the bend context is completed and released.
    if (reshapeable != null) {
      reshapeable.reshape(newBounds.x, newBounds.y, newBounds.width, newBounds.height);
    }
    if (adjustPortAdjacentBendsContext != null) {
      adjustPortAdjacentBendsContext.dragFinished();
      adjustPortAdjacentBendsContext = null;
    }
  }
}
