/*
 * Gives input modes a context that reads zoom and hit-test radius from the canvas, reports the
 * parent mode it was given, and forwards every lookup to the wrapped lookup.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.view.CanvasControl;

/**
 * An input mode context for a canvas and a parent mode that answers lookups from a given lookup.
 */
class DefaultInputModeContext implements IInputModeContext {
  private final CanvasControl canvas;
  private final IInputMode parentInputMode;
  private final ILookup lookup;

  DefaultInputModeContext(CanvasControl canvas, IInputMode parentInputMode, ILookup lookup) {
    this.canvas = canvas;
    this.parentInputMode = parentInputMode;
    this.lookup = lookup;
  }

  @Override
  public double getZoom() {
    // The zoom is read from the canvas on each call rather than stored, so it follows zoom changes
    // during a gesture.
    return canvas.getZoom();
  }

  @Override
  public double getHitTestRadius() {
    return canvas.getCanvasContext().getHitTestRadius();
  }

  @Override
  public CanvasControl getCanvasControl() {
    return canvas;
  }

  @Override
  public IInputMode getParentInputMode() {
    return parentInputMode;
  }

  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    return lookup.lookup(type);
  }
}
