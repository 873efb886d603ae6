/*
 * A point handle that snaps each drag location to a grid. initializeDrag fetches an
 * IGridConstraintProvider from the context once per drag. handleMove copies the location into a
 * mutable Point, asks the provider to snap both axes to the nearest grid position for the user
 * object, and writes the result through set. cancelDrag and dragFinished drop the provider, so it
 * is held only between the start and end of one drag. Without a provider or a user object,
 * locations pass through unchanged.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.canvas.CanvasCursor;
import com.syvoto.yfiles.canvas.ICanvasCursor;
import com.syvoto.yfiles.geometry.IMutablePoint;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IPointSetter;
import com.syvoto.yfiles.geometry.Point;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.system.PointExtensions;

/**
 * A handle for points. Can be snapped to a given grid.
 * @param <T> The type of item to snap to the constraint provider.
 */
class GridConstrainedPointHandle<T> extends PointHandle
{
  /**
   * Item passed to the grid provider; when null, snapping is skipped and raw locations are used.
   */
  private final T userObject;

  /**
   * Non-null only during a drag, and only if the context supplied a provider.
   */
  private IGridConstraintProvider<T> gridConstraintProvider;

  /**
   * Creates an instance for the given point.
   *
   * @param point The starting point.
   * @param userObject The item to snap to the constraint provider.
   */
  public static final <T> GridConstrainedPointHandle<T> create4(final IMutablePoint point, final T userObject) {
    // Uses the arrow cursor and a MOVE handle; the point also serves as its own setter, so it must
    // implement IPointSetter or the cast throws ClassCastException.
    return new GridConstrainedPointHandle<T>(CanvasCursor.getArrow(), point, (IPointSetter) point, HandleType.MOVE, userObject);
  }
  /**
   * Same cast requirement as create4, but the caller picks the cursor and handle type.
   */
  public static final <T> GridConstrainedPointHandle<T> create5(final IMutablePoint pointModel, final ICanvasCursor cursor, final HandleType type, final T userObject) {
    return new GridConstrainedPointHandle<T>(cursor, pointModel, (IPointSetter) pointModel, type, userObject);
  }
  /**
   * Takes the getter and setter separately, so no cast is needed.
   */
  public static final <T> GridConstrainedPointHandle<T> create3(IPoint pointModel, IPointSetter pointSetter, final ICanvasCursor cursor, final HandleType type, final T userObject) {
    return new GridConstrainedPointHandle<T>(cursor, pointModel, pointSetter, type, userObject);
  }

  /**
   * Initializes a new instance of the {@link GridConstrainedPointHandle} class.
   * @param cursor The cursor to display if the user hovers over the handle.
   * @param pointModel The handle model, the location of the handle.
   * @param pointSetter The setter method of the model.
   * @param handleType The type of handle to display. The visual representation if the handle is different, depending on the handle type.
   * @param userObject The item to snap to the constraint provider.
   */
  protected GridConstrainedPointHandle(final ICanvasCursor cursor, final IPoint pointModel, final IPointSetter pointSetter, final HandleType handleType, final T userObject) {
    super(cursor, pointModel, pointSetter, handleType);
    this.userObject = userObject;
  }

  /**
   * Initializes the drag and collects {@link IGridConstraintProvider} from the specified context.
   * @param context The context.
   */
  @Override
  public void initializeDrag(IInputModeContext context) {
    // Looked up fresh at each drag start; a null result means the drag is unconstrained.
    this.gridConstraintProvider = context.lookup(IGridConstraintProvider.class);
    super.initializeDrag(context);
  }

  /**
   * Snaps both axes with TO_NEAREST; the provider adjusts pt in place, and pt is used only when
   * snapToGrid reports that it snapped. The boolean returned by set is passed back to the caller.
   */
  @Override
  public boolean handleMove(IInputModeContext context, PointD originalLocation, PointD location) {
    if (gridConstraintProvider != null && userObject != null) {
      // A mutable copy lets the provider adjust the position without touching the caller's
      // location.
      Point pt = new Point(location.x, location.y);
      boolean snappedToGrid = gridConstraintProvider.snapToGrid(context, userObject, pt, SnapPolicy.TO_NEAREST, SnapPolicy.TO_NEAREST);
      if(snappedToGrid) {
        return set(PointExtensions.toPointD(pt));
      } else {
        // Not snapped: a clone of the raw location is stored, so the handle does not share the
        // caller's instance.
        return set(location.clone());
      }
    } else {
      return set(location.clone());
    }
  }

  /**
   * Cancels the drag and clears the grid constraint provider field.
   * @param context The input mode context.
   * @param originalLocation The original location.
   */
  @Override
  public void cancelDrag(IInputModeContext context, PointD originalLocation) {
    super.cancelDrag(context, originalLocation);
    // The provider is dropped so the next drag looks it up again.
    this.gridConstraintProvider = null;
  }

  /**
   * Finishes the drag and clears the grid constraint provider field.
   * @param context The input mode context.
   * @param originalLocation The original location.
   * @param newLocation The current location.
   */
  @Override
  public void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation) {
    super.dragFinished(context, originalLocation, newLocation);
    // Cleared for the same reason as in cancelDrag.
    this.gridConstraintProvider = null;
  }
}
