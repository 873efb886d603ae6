package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;

/**
 * Base class of the drag handlers that restrict where another drag handler may move: every call is
 * forwarded to the wrapped handler, with the new locations first passed through
 * {@link #constrainNewLocation(IInputModeContext, PointD, PointD)}.
 * @param <T> the type of the wrapped handler
 */
public abstract class ConstrainedDragHandler<T extends IDragHandler> implements IDragHandler {
  private final T wrappedHandler;

  /**
   * Creates a handler that constrains the given handler.
   */
  protected ConstrainedDragHandler(T wrappedHandler) {
    this.wrappedHandler = wrappedHandler;
  }

  /**
   * Gets the handler that receives the constrained calls.
   */
  protected final T getWrappedHandler() {
    return wrappedHandler;
  }

  /**
   * Returns the location the wrapped handler is moved to instead of the given new location.
   * @param context the context of the drag
   * @param originalLocation the location when the drag started
   * @param newLocation the location the pointer asks for
   * @return the allowed location
   */
  protected abstract PointD constrainNewLocation(IInputModeContext context, PointD originalLocation, PointD newLocation);

  @Override
  public IPoint getLocation() {
    return wrappedHandler.getLocation();
  }

  @Override
  public void initializeDrag(IInputModeContext context) {
    wrappedHandler.initializeDrag(context);
  }

  @Override
  public void handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation) {
    wrappedHandler.handleMove(context, originalLocation, constrainNewLocation(context, originalLocation, newLocation));
  }

  @Override
  public void cancelDrag(IInputModeContext context, PointD originalLocation) {
    wrappedHandler.cancelDrag(context, originalLocation);
  }

  @Override
  public void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation) {
    wrappedHandler.dragFinished(context, originalLocation, constrainNewLocation(context, originalLocation, newLocation));
  }
}
