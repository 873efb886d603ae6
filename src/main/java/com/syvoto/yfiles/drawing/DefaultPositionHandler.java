/*
 * Moves a point or rectangle to a requested location. It either sets the coordinates through an
 * IPointSetter or, for a rectangle, reshapes it at the same size. Drag callbacks route into
 * applyPosition, and cancelling a drag writes the original location back.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.geometry.IMutablePoint;
import com.syvoto.yfiles.geometry.IMutableRectangle;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IPointSetter;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.IReshapeable;
import com.syvoto.yfiles.input.IInputModeContext;
import com.syvoto.yfiles.input.IPositionHandler;

/**
 * Implementation of {@link IPositionHandler} that implements the {@link IPositionHandler} by
 * delegating to an {@link IPointSetter} or an {@link IReshapeable}.
 */
public class DefaultPositionHandler
    implements IPositionHandler
{
  private final IPoint location;
  private final IPointSetter pointSetter;
  private IReshapeable reshapeable;

  public DefaultPositionHandler(IMutablePoint location)
  {
    // The cast requires the point to also be an IPointSetter, otherwise it throws
    // ClassCastException.
    this(location, (IPointSetter) location);
  }

  public DefaultPositionHandler(IMutableRectangle location)
  {
    // The same cast applies to rectangles, so they move through setX and setY rather than reshape.
    this(location, (IPointSetter) location);
  }

  public DefaultPositionHandler(IPoint location, IPointSetter pointSetter)
  {
    this.location = location;
    this.pointSetter = pointSetter;
  }

  public DefaultPositionHandler(IRectangle location, IReshapeable reshapeable)
  {
    this.location = location;
    this.pointSetter = null;
    // Leaving pointSetter null is what makes applyPosition take the reshape path.
    this.reshapeable = reshapeable;
  }

  public boolean applyPosition(com.syvoto.yfiles.geometry.PointD position)
  {
    if(this.pointSetter != null)
    {
      // Returns true only when a coordinate changed, so repeating the current position does
      // nothing and reports false.
      if(this.location.getX() != position.x || this.location.getY() != position.y)
      {
        pointSetter.setX(position.x);
        pointSetter.setY(position.y);
        return true;
      }
    }
    else if(this.location.getX() != position.x || this.location.getY() != position.y)
    {
      // Example: a 30 by 20 rectangle at (10, 10) moved to (15, 10) is reshaped to (15, 10, 30,
      // 20), keeping its size.
      reshapeable.reshape(position.x, position.y, ((IRectangle) this.location).getWidth(), ((IRectangle) this.location).getHeight());
      return true;
    }
    return false;
  }

  public final double getX()
  {
    return this.location.getX();
  }

  public final double getY()
  {
    return this.location.getY();
  }

  public final IPoint getLocation()
  {
    return this.location;
  }

  public void setPosition(com.syvoto.yfiles.geometry.PointD position)
  {
    applyPosition(position);
  }

  public void initializeDrag(IInputModeContext context)
  {
    //nothing to do here
  }

  public boolean handleMove(IInputModeContext context, com.syvoto.yfiles.geometry.PointD originalLocation, com.syvoto.yfiles.geometry.PointD newLocation)
  {
    return applyPosition(newLocation);
  }

  public void cancelDrag(IInputModeContext context, com.syvoto.yfiles.geometry.PointD originalLocation)
  {
    // Restores the start location; whether anything changed is not reported.
    setPosition(originalLocation);
  }

  public void dragFinished(IInputModeContext context, com.syvoto.yfiles.geometry.PointD originalLocation, com.syvoto.yfiles.geometry.PointD newLocation)
  {
    //nothing to do here
  }
}
