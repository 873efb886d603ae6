package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IMutablePoint;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;

import javafx.scene.Cursor;

/**
 * A handle that lets the user drag a single point: it reads its location from a mutable point and
 * writes every move back to it.
 */
public class PointHandle implements IHandle {
  private final IMutablePoint point;
  private final HandleTypes type;
  private final Cursor cursor;

  /**
   * Creates a handle for the given point.
   * @param point the point that is read and moved
   * @param type the type of the handle
   * @param cursor the cursor shown over the handle
   */
  public PointHandle(IMutablePoint point, HandleTypes type, Cursor cursor) {
    this.point = point;
    this.type = type;
    this.cursor = cursor;
  }

  @Override
  public IPoint getLocation() {
    return point;
  }

  @Override
  public HandleTypes getType() {
    return type;
  }

  @Override
  public Cursor getCursor() {
    return cursor;
  }

  /**
   * Nothing is captured when a drag starts, since every move carries the absolute location.
   */
  @Override
  public void initializeDrag(IInputModeContext context) {
  }

  @Override
  public void handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation) {
    set(newLocation);
  }

  @Override
  public void cancelDrag(IInputModeContext context, PointD originalLocation) {
    set(originalLocation);
  }

  @Override
  public void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation) {
    set(newLocation);
  }

  /**
   * Writes both coordinates, but only if at least one of them differs from the current location.
   */
  private void set(PointD location) {
    if (point.getX() != location.getX() || point.getY() != location.getY()) {
      point.setX(location.getX());
      point.setY(location.getY());
    }
  }
}
