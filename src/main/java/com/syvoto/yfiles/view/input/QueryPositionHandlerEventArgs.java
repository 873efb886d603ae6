/*
 * Event args through which listeners supply an IPositionHandler for a fixed world location;
 * assigning a handler also marks the event as handled.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.utils.ExceptionHelper;

/**
 * Event args for obtaining a position handler for a particular location in world coordinates.
 */
public class QueryPositionHandlerEventArgs extends InputModeEventArgs {
  private IPositionHandler positionHandler;
  /**
   * The constructor replaces this default, and because the setter is private the location cannot
   * change afterwards.
   */
  private PointD queryLocation = new PointD();
  private boolean handled;

  public QueryPositionHandlerEventArgs(IInputModeContext context, PointD queryLocation) {
    super(context);
    setQueryLocation(queryLocation);
  }

  /**
   * Gets the position handler for the provided location.
   */
  public final IPositionHandler getPositionHandler() {
    return positionHandler;
  }

  /**
   * Sets  the position handler for the provided location.
   */
  public final void setPositionHandler(IPositionHandler value) {
    // Null is rejected, so once a handler is set it can be replaced but never cleared.
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }

    // Assigning the same instance again leaves handled untouched, so a flag that was reset to
    // false stays false.
    if (positionHandler != value) {
      positionHandler = value;
      setHandled(true);
    }
  }

  /**
   * Gets the location for which a handler should be obtained.
   */
  public final PointD getQueryLocation() {
    return queryLocation;
  }

  private void setQueryLocation(PointD value) {
    queryLocation = value;
  }

  /**
   * Gets or sets whether this event has been handled.
   * The default is <code>false</code>.
   */
  public final boolean isHandled() {
    return handled;
  }

  public final void setHandled(boolean value) {
    handled = value;
  }
}
