package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.IModelItemCollector;
import com.syvoto.yfiles.view.input.IReshapeHandler;

/**
 * Reshape handler that sets the bounds of a node and adjusts the bends adjacent
 * to its ports while the node is resized.
 */
final class AdjustBendsReshapeHandler implements IReshapeHandler 
{
  private final LinkedGraphStructure.LinkedNode node;
  private AdjustPortAdjacentBendsContext adjustContext;

  /**
   * Initializes a new instance of the {@link AdjustBendsReshapeHandler} class.
   * @param node Specifies the node to reshape.
   */
  public AdjustBendsReshapeHandler(final INode node) {
    // The cast assumes a LinkedNode and throws ClassCastException otherwise.
    this.node = (LinkedGraphStructure.LinkedNode)node;
  }

  /**
   * Gets the layout of the node.
   */
  final public IRectangle getBounds() {
    return node.getLayout();
  }

  /**
   * This method will be called when resizing this IShape.
   * <p>
   * This implementation registers the node with the model item collector, if any,
   * and creates the context that adjusts the port adjacent bends.
   * </p>
   * @param inputModeContext The context in which this handler is used.
   */
  final public void initializeReshape(final IInputModeContext inputModeContext) {
    // Registers the node with the collector, if any, so the input mode counts it as a changed
    // item.
    IModelItemCollector modelCollector = LookupExtensions.lookup(IModelItemCollector.class, inputModeContext);
    if (modelCollector != null) {
      modelCollector.add(node);
    }
    // The bend context is created once per reshape. It is null only if create returns null.
    adjustContext = AdjustPortAdjacentBendsContext.createForNode(inputModeContext, node, false);
  }

  /**
   * This method will be called when this IShape is resized.
   * <p>
   * This implementation updates the bounds of the reshape node and adjusts
   * the port adjacent bends if necessary.
   * </p>
   * @param reshapeContext The context in which this handler is used.
   * @param originalBounds The bounds of the node before this reshape operation.
   * @param newBounds the new bounds of the node.
   */
  final public void handleReshape(final IInputModeContext reshapeContext, final RectD originalBounds, final RectD newBounds) {
    // The layout is set before the bends are adjusted, so the adjustment sees the node's new
    // bounds and ports.
    node.setLayout(newBounds.x, newBounds.y, newBounds.width, newBounds.height);
    if (adjustContext != null) {
      adjustContext.handleMove();
    }
  }

  /**
   * This method will be called when this IShape is resized, and the
   * resize operation is canceled by the user.
   * <p>
   * This implementation resets the node bounds and resets the port locations if necessary.
   * </p>
   * @param reshapeContext The context in which this handler is used.
   * @param originalBounds The bounds of the node before this reshape operation.
   */
  final public void cancelReshape(final IInputModeContext reshapeContext, final RectD originalBounds) {
    // The layout is restored to the original bounds even when there is no bend context.
    node.setLayout(originalBounds.x, originalBounds.y, originalBounds.width, originalBounds.height);

    if (adjustContext != null) {
      // reset the port locations if necessary
      adjustContext.cancelDrag();
      // Clearing the field after cancel or finish prevents a later call from using a context that
      // has already ended.
      adjustContext = null;
    }

  }

  /**
   * This method will be called when this IShape was resized interactively
   * by the user.
   * <p>
   * This implementation finalizes the adjustment of the port adjacent bends if necessary.
   * </p>
   * @param reshapeContext The context in which this handler is used.
   * @param originalBounds The original bounds before the reshape.
   * @param newBounds the new bounds of the node.
   */
  final public void reshapeFinished(final IInputModeContext reshapeContext, final RectD originalBounds, final RectD newBounds) {
    // The node layout is set to the final bounds before the bend adjustment is finalized.
    node.setLayout(newBounds.x, newBounds.y, newBounds.width, newBounds.height);
    if (adjustContext != null) {
      adjustContext.dragFinished();
      adjustContext = null;
    }
  }
}
