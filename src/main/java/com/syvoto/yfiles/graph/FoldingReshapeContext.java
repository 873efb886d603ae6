package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.utils.StringExtensions;
import com.syvoto.yfiles.view.CanvasControl;
import com.syvoto.yfiles.view.input.IInputMode;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.IReshapeHandler;

/**
 * Input mode context that is passed to the reshape handler of a node while nested reshape
 * operations are running. Unless the context is used explicitly, the node is reshaped to the
 * bounds that enclose the minimum enclosed area of the node.
 */
final class FoldingReshapeContext implements IInputModeContext
{
  private final INode node;
  private final FoldingCoordinator manager;
  private int depth;
  private IReshapeHandler reshapeHandler;
  private RectD currentBounds;
  private RectD initialBounds;
  private IInputModeContext parentContext;
  private boolean explicitlyUsed;

  /**
   * Queries information from the context or the containing {@link IInputMode}.
   * @param t The type of information that is queried.
   * @return Returns an instance of the requested type or <code>null</code> if no information
   *   of the requested type is available.
   */
  final public <TLookup> TLookup lookup(final Class<TLookup> t) {
    // Answers lookups for its own type so nested handlers can detect it. Every other type is
    // passed on to the parent context, which is null when the node has no reshape handler.
    if (t == FoldingReshapeContext.class) {
      return (TLookup)this;
    }
    return parentContext.lookup(t);
  }

  /**
   * Gets or sets the explicit counter; raising it marks the context as explicitly used.
   */
  private int explicitCounter;
  final public int getExplicitCounter() { return this.explicitCounter; }
  final public void setExplicitCounter(int value) {
    // Only raising the counter marks the context as explicitly used. Lowering it later does not
    // clear the flag during this session.
    if (value > explicitCounter ) {
      explicitlyUsed = true;
    }

    explicitCounter = value;
  }
  /**
   * Delegates to the underlying input mode context.
   */
  final public double getZoom() {
    return parentContext.getZoom();
  }
  /**
   * Delegates to the underlying input mode context.
   */
  final public double getHitTestRadius() {
    return parentContext.getHitTestRadius();
  }
  /**
   * Delegates to the underlying input mode context.
   */
  final public CanvasControl getCanvasControl() {
    return parentContext.getCanvasControl();
  }
  /**
   * Delegates to the underlying input mode context.
   */
  final public IInputMode getParentInputMode() {
    return parentContext.getParentInputMode();
  }

  /**
   * Creates a context that a reshape handler can access to manage possible size changes.
   */
  public FoldingReshapeContext(final INode node, final FoldingCoordinator manager) {
    this.currentBounds = new RectD();
    this.initialBounds = new RectD();
    this.node = node;
    this.manager = manager;

  }

  /**
   * Gets or sets the usage count of this context.
   */
  private int usageCount;
  final public int getUsageCount() { return this.usageCount; }
  final public void setUsageCount(int value) { this.usageCount = value; }

  /**
   * Gets the node supported by this folding reshape context.
   */
  final public INode getNode() {
    return this.node;
  }

  /**
   * Enter the interactive mode that may resize the node.
   * <p>
   * This passes the context to the handler of the node if such a handler exists.
   * </p>
   * @param parent The context passed on to the node.
   */
  final public void enter(final IInputModeContext parent) {
    // Depth counts nested enter calls. Only the first one looks up the handler and snapshots the
    // bounds; later ones only increase the count.
    if (depth++ == 0) {
      reshapeHandler = LookupExtensions.lookup(IReshapeHandler.class, node);
      // Explicit use is decided fresh for each outermost session from the current counter.
      explicitlyUsed = getExplicitCounter() > 0;
      if (reshapeHandler != null) {
        parentContext = parent;
        reshapeHandler.initializeReshape(this);

        // The bounds are read after initializeReshape, so any changes the handler makes during
        // initialization are included.
        initialBounds = RectangleExtensions.toRectD(reshapeHandler.getBounds());
        currentBounds = initialBounds;
      } else {
        parentContext = null;
      }
    }
  }

  /**
   * Reshapes the node to the calculated bounds if they changed, unless the
   * context has been used explicitly.
   */
  final public void updateReshape() {
    if (reshapeHandler != null && !explicitlyUsed) {
      RectD bounds = calculateBounds();
      // The handler is called only when the computed bounds actually change, to avoid redundant
      // reshape calls.
      if (RectD.notEquals(bounds, currentBounds)) {
        reshapeHandler.handleReshape(this, initialBounds, currentBounds = bounds);
      }
    }
  }

  /**
   * Calculates the new bounds based on a minimum area.
   */
  private RectD calculateBounds() {
    RectD rectangle = GroupedGraphExtensions.getGroupingSupport(manager.getGraph())
            .calculateMinimumEnclosedArea(node);
    // The result is the union of the minimum enclosed area and the initial bounds, so the node
    // only grows and never shrinks below its start size.
    return RectD.add(rectangle, initialBounds);
  }

  /**
   * Cancel the interactive mode that may resize the node.
   * <p>
   * This passes the cancel event on to the node if the top level interactive
   * mode cancelled.
   * </p>
   */
  final public void leaveCancelled() {
    // Only the outermost leave ends the session. An unmatched leave drives the depth negative.
    if (--depth == 0 && reshapeHandler != null) {
      // Communicate cancelled event to delegate
      reshapeHandler.cancelReshape(this, initialBounds);
      reshapeHandler = null;
    }
  }

  /**
   * Finish the interactive mode that may resize the node.
   * <p>
   * This forwards the finished event to the reshape handler, if one is
   * available, when the top level invocation finished.
   * </p>
   */
  final public void leaveFinished(final boolean isGroupNode) {
    if (--depth == 0 && reshapeHandler != null) {
      // Communicate finished event to delegate
      reshapeHandler.reshapeFinished(this, initialBounds, currentBounds);
      reshapeHandler = null;
    }
  }

  @Override
  public String toString() {
    return StringExtensions.format(
        "ExplicitlyUsed: {0}, ExplicitCounter: {1}, UsageCount: {2}, Node: {3}",
        explicitlyUsed, getExplicitCounter(), getUsageCount(), node);
  }
}
