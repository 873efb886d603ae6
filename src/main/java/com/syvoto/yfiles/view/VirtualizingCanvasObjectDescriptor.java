/*
 * Wraps another canvas object descriptor and forwards every call to it, except visibility testing,
 * which depends on the canvas zoom compared with the manager's virtualization threshold.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.view.input.IHitTestable;

/**
 * An element descriptor that provides special support for virtualization.
 */
class VirtualizingCanvasObjectDescriptor implements ICanvasObjectDescriptor {
  /**
   * The descriptor that all calls are forwarded to, except for the visibility test below the
   * virtualization zoom threshold.
   */
  private ICanvasObjectDescriptor delegate;
  /**
   * The manager that manages the virtualization.
   */
  private GraphModelManager manager;
  /**
   * The canvas control to test the current zoom level.
   */
  private CanvasControl canvas;

  /**
   * Creates a new instance with the given defaults set.
   */
  public VirtualizingCanvasObjectDescriptor(
          ICanvasObjectDescriptor delegate,
          GraphModelManager manager,
          CanvasControl canvas) {
    this.delegate = delegate;
    this.manager = manager;
    this.canvas = canvas;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IVisualCreator getVisualCreator(Object item) {
    return delegate.getVisualCreator(item);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isDirty(ICanvasContext context, ICanvasObject canvasObject) {
    return delegate.isDirty(context, canvasObject);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IBoundsProvider getBoundsProvider(Object item) {
    return delegate.getBoundsProvider(item);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IVisibilityTestable getVisibilityTestable(Object item) {
    // The threshold is read on every call, so a change on the manager takes effect at the next
    // query. Below it, every item counts as visible whatever the viewport; at or above it, the
    // wrapped descriptor decides. With a threshold of 0.5, zoom 0.3 yields ALWAYS, while zoom 0.5
    // already uses the delegate.
    double virtualizationZoomThreshold = manager.getVirtualizationZoomThreshold();
    if (canvas.getZoom() < virtualizationZoomThreshold) {
      return IVisibilityTestable.ALWAYS;
    } else {
      return delegate.getVisibilityTestable(item);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IHitTestable getHitTestable(Object item) {
    return delegate.getHitTestable(item);
  }
}
