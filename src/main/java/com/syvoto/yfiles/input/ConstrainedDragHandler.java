package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;

/**
 * Wraps another drag handler and restricts its moves: every new location is passed through
 * {@link #constrainNewLocation} before the wrapped handler gets it.
 * @param <TWrapped> the type of the wrapped handler
 */
public abstract class ConstrainedDragHandler<TWrapped extends IDragHandler> implements IDragHandler {
  private final TWrapped delegateHandler;
  private PointD lastLocation;

  protected ConstrainedDragHandler(TWrapped delegateHandler) {
    this.delegateHandler = delegateHandler;
  }

  /**
   * Returns the wrapped handler.
   */
  protected final TWrapped getDelegateHandler() {
    return delegateHandler;
  }

  /**
   * Returns the location the wrapped handler is moved to instead of the new location.
   * @param context the context of the drag
   * @param originalLocation the location the drag started at
   * @param newLocation the location the mouse has been moved to
   * @return the allowed location
   */
  protected abstract PointD constrainNewLocation(IInputModeContext context, PointD originalLocation, PointD newLocation);

  @Override
  public IPoint getLocation() {
    return delegateHandler.getLocation();
  }

  @Override
  public void initializeDrag(IInputModeContext context) {
    lastLocation = null;
    delegateHandler.initializeDrag(context);
  }

  /**
   * Moves the wrapped handler to the constrained location; a move that the constraint reduces to
   * the last location is not passed on.
   */
  @Override
  public boolean handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation) {
    PointD constrained = constrainNewLocation(context, originalLocation, newLocation);
    if (lastLocation != null && lastLocation.equals(constrained)) {
      return false;
    }
    lastLocation = constrained;
    return delegateHandler.handleMove(context, originalLocation, constrained);
  }

  @Override
  public void cancelDrag(IInputModeContext context, PointD originalLocation) {
    lastLocation = null;
    delegateHandler.cancelDrag(context, originalLocation);
  }

  @Override
  public void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation) {
    lastLocation = null;
    delegateHandler.dragFinished(context, originalLocation, constrainNewLocation(context, originalLocation, newLocation));
  }
}
