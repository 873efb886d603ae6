package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.IReshapeHandler;

/**
 * Reshape handler that wraps another handler and keeps the folding reshape context
 * of the node informed about the reshape operation.
 */
final class FoldingReshapeHandler implements IReshapeHandler
{
  /**
   * Wraps another reshape handler and tells the folding coordinator and the node's folding reshape
   * context when a reshape starts, changes and ends.
   */
  private final FoldingCoordinator manager;
  private final INode node;
  private final IReshapeHandler delegate;
  private FoldingReshapeContext foldingContext;
  private boolean nested;

  /**
   * Creates a new instance of this IReshapeHandler.
   * @param node The Node to resize
   * @param delegate The IReshapeHandler to delegate to.
   */
  public FoldingReshapeHandler(final FoldingCoordinator manager, final INode node, final IReshapeHandler delegate) {
    this.manager = manager;
    this.node = node;
    this.delegate = delegate;
  }

  /**
   * Returns the bounds of the delegate.
   * @return The bounds of the delegate.
   */
  final public IRectangle getBounds() {
    return delegate.getBounds();
  }

  /**
   * Notifies the {@link #foldingContext}, if any, about interactive reshaping.
   * Then performs interactive reshaping by delegating to the {@link #delegate}.
   * @param inputModeContext The context in which this wrapper is used.
   */
  final public void initializeReshape(final IInputModeContext inputModeContext) {
    // A FoldingReshapeContext found in the incoming context means this reshape runs inside an
    // outer one. In that case only the outermost handler calls beginReshape and endReshape on the
    // coordinator.
    this.nested = inputModeContext.lookup(FoldingReshapeContext.class) instanceof FoldingReshapeContext;
    this.foldingContext = manager.getReshapeContext(node);
    if (this.foldingContext != null) {
      // The context is entered before the delegate starts, so a nested handler already sees it
      // during its own initialization.
      this.foldingContext.enter(inputModeContext);
    }
    if (!this.nested) {
      manager.beginReshape(node);
    }
    delegate.initializeReshape(inputModeContext);
  }

  /**
   * Delegates to the decorated handler.
   * @param reshapeContext The context in which this wrapper is used
   * @param originalBounds The original bounds of this item.
   * @param modifiedBounds the new bounds of this item after the reshape operation.
   */
  final public void handleReshape(final IInputModeContext reshapeContext, final RectD originalBounds, final RectD modifiedBounds) {
    delegate.handleReshape(reshapeContext, originalBounds, modifiedBounds);
    // Runs after the delegate so the context computes its bounds from the geometry that was just
    // applied.
    if (this.foldingContext != null) {
      this.foldingContext.updateReshape();
    }
  }

  /**
   * Behaves like the delegate of this implementation, if the reshape
   * operation had been canceled.
   * @param reshapeContext The context in which this wrapper is used
   * @param originalBounds The original bounds of this item.
   */
  final public void cancelReshape(final IInputModeContext reshapeContext, final RectD originalBounds) {
    delegate.cancelReshape(reshapeContext, originalBounds);
    if (this.foldingContext != null) {
      // Passing false tells the coordinator the operation was cancelled. Clearing the field stops
      // a second leave if the handler is reused.
      manager.leaveReshapeContext(this.foldingContext, node, false);
      this.foldingContext = null;
    }
    if (!this.nested) {
      manager.endReshape(node);
    }
  }

  /**
   * Delegates to the decorated handler and lets the manager finish the folding context.
   * @param reshapeContext The context in which this wrapper is used
   * @param originalBounds The original bounds of this item.
   * @param newBounds the new bounds of this item after the reshape operation.
   */
  final public void reshapeFinished(final IInputModeContext reshapeContext, final RectD originalBounds, final RectD newBounds) {
    delegate.reshapeFinished(reshapeContext, originalBounds, newBounds);
    if (this.foldingContext != null) {
      // Passing true tells the coordinator the operation finished; the field is then cleared as in
      // the cancel path.
      manager.leaveReshapeContext(this.foldingContext, node, true);
      this.foldingContext = null;
    }
    if (!this.nested) {
      manager.endReshape(node);
    }
  }
}
