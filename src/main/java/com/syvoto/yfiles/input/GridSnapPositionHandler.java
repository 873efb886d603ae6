/*
 * Moves a point or a layout's position during a drag and snaps every proposed location to the grid
 * of the IGridConstraintProvider found in the drag's context. initializeDrag looks the provider
 * up, handleMove snaps to the nearest grid position for the stored item and applies the result,
 * and cancelDrag and dragFinished drop the provider. Without a provider or snap item, moves pass
 * through unchanged.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.drawing.DefaultPositionHandler;
import com.syvoto.yfiles.geometry.IMutablePoint;
import com.syvoto.yfiles.geometry.IMutableRectangle;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IPointSetter;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.IReshapeable;
import com.syvoto.yfiles.geometry.Point;
import com.syvoto.yfiles.geometry.PointD;

/** 
 A position handler that snaps the new position to the grid of the {@link IGridConstraintProvider}
 found in the input mode context.
 */
class GridSnapPositionHandler<T extends Object> extends DefaultPositionHandler {
  /**
   * Handed to the grid provider as the item being snapped. When null, handleMove never snaps.
   */
  private final T snapItem;
  /**
   * Valid only between initializeDrag and cancelDrag or dragFinished, so each drag uses the
   * provider of its own context.
   */
  private IGridConstraintProvider<T> gridConstraintProvider;
  
  /** 
   Creates a new instance of this handler.
   @param initialPosition The point whose coordinates this handle manipulates.
   @param snapItem The item to use to perform grid snapping.
   */
  public GridSnapPositionHandler(IMutablePoint initialPosition, T snapItem) {
    super(initialPosition);
    this.snapItem = snapItem;
  }
  
  /** 
   Creates a new instance with the given initial position and setter.
   @param initialPosition The initial position that this handler will report.
   @param setter The setter that is responsible for updating the point coordinates.
   @param snapItem The item to use to perform grid snapping.
   */
  public GridSnapPositionHandler(IPoint initialPosition, IPointSetter setter, T snapItem) {
    super(initialPosition, setter);
    this.snapItem = snapItem;
  }
  
  /** 
   Creates a new instance with the given mutable layout.
   @param initialLayout The layout whose position this handler manipulates.
   @param snapItem The item to use to perform grid snapping.
   */
  public GridSnapPositionHandler(IMutableRectangle initialLayout, T snapItem) {
    super(initialLayout);
    this.snapItem = snapItem;
  }
  
  /** 
   Creates a new instance with the given layout and reshapeable.
   @param initialLayout The layout whose position this handler reports.
   @param reshapeable The reshapeable to modify.
   @param snapItem The item to use to perform grid snapping.
   */
  public GridSnapPositionHandler(IRectangle initialLayout, IReshapeable reshapeable, T snapItem) {
    super(initialLayout, reshapeable);
    this.snapItem = snapItem;
  }
  
  @Override
  public void initializeDrag(IInputModeContext context) {
    // The lookup happens at the start of every drag, so a provider added or removed in the context
    // between drags is noticed.
    gridConstraintProvider = context.lookup(IGridConstraintProvider.class);
    super.initializeDrag(context);
  }
  
  @Override
  public boolean handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation) {
    // Without a provider or snap item the proposed location is applied as is. Passing a clone
    // keeps applyPosition from holding on to the caller's PointD.
    if (gridConstraintProvider == null || snapItem == null) {
      return applyPosition(newLocation.clone());
    }
    // A mutable Point is used because snapToGrid adjusts its coordinates in place.
    Point pos = new Point(newLocation.x, newLocation.y);
    // TO_NEAREST on both axes rounds each coordinate independently. For example, with a grid
    // spacing of 10, the point (23,37) becomes (20,40). The adjusted coordinates are applied only
    // when the call reports a snap.
    if (gridConstraintProvider.snapToGrid(context, snapItem, pos, SnapPolicy.TO_NEAREST, SnapPolicy.TO_NEAREST)) {
      return applyPosition(new PointD(pos.getX(), pos.getY()));
    }
    return applyPosition(newLocation.clone());
  }
  
  @Override
  public void cancelDrag(IInputModeContext context, PointD originalLocation) {
    super.cancelDrag(context, originalLocation);
    // Dropping the provider after the base cleanup means a later move outside a drag falls back to
    // the unsnapped path.
    gridConstraintProvider = null;
  }
  
  @Override
  public void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation) {
    super.dragFinished(context, originalLocation, newLocation);
    gridConstraintProvider = null;
  }
}
