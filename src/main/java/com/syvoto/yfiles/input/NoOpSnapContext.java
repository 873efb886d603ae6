/*
 * A snap context that never snaps: it starts disabled, ignores all drag notifications, and returns
 * the given location unchanged from handleMove and dragFinished.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.PointD;

/** 
 A no-op snap context that can be used when snapping is not supported.
 */
final class NoOpSnapContext extends SnapContext {
  /** 
   Creates a disabled snap context.
   */
  public NoOpSnapContext() {
    // The enabled field is inherited from SnapContext and is switched off for every instance.
    enabled = false;
  }
  
  @Override
  public void initializeDrag(IInputModeContext context, PointD location) {
  }
  
  @Override
  public void dragInitialized() {
  }
  
  @Override
  public boolean isSnapping() {
    return false;
  }
  
  @Override
  public void dragged(PointD startLocation, SnapState snapState) {
  }
  
  @Override
  public SnapState handleMove(PointD currentLocation) {
    // The snap state simply holds the current location, so callers move exactly to where the
    // pointer is.
    return new SnapState(currentLocation);
  }
  
  @Override
  public SnapState dragFinished(PointD endLocation) {
    return new SnapState(endLocation);
  }
  
  @Override
  public void cancelDrag() {
  }
}
