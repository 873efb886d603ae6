/*
 * Drives GridSnapPositionHandler with a hand-made IGridConstraintProvider, found through the
 * context's lookup, that rounds coordinates to a 10-unit grid for one item only. During a drag
 * each move is snapped when the provider accepts the handler's item; after dragFinished, or when
 * the provider refuses the item, moves land at the raw location.
 */
package com.syvoto.yfiles.input;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.util.ILookup;
import com.syvoto.yfiles.geometry.IMutablePoint;
import com.syvoto.yfiles.geometry.MutablePoint;
import com.syvoto.yfiles.geometry.PointD;

import org.junit.jupiter.api.Test;

class GridSnapPositionHandlerTest {

  /** A grid of width 10 that snaps only the item it was made for. */
  private static IInputModeContext contextWithGrid(final Object snappable) {
    final IGridConstraintProvider<Object> grid = new IGridConstraintProvider<Object>() {
      public double getHorizontalGridWidth() { return 10; }
      public double getVerticalGridWidth() { return 10; }
      public PointD getGridOrigin() { return new PointD(0, 0); }
      // For any other item it returns false without touching the location, which the second test
      // relies on; the two snap policies are not consulted.
      public boolean snapToGrid(IInputModeContext context, Object item, IMutablePoint location, SnapPolicy h, SnapPolicy v) {
        if (item != snappable) {
          return false;
        }
        // Rounding x / 10 and multiplying by 10 picks the nearest multiple of 10, so 23 becomes 20
        // and 37 becomes 40.
        location.setX(Math.round(location.getX() / 10) * 10);
        location.setY(Math.round(location.getY() / 10) * 10);
        return true;
      }
    };
    return new SimpleInputModeContext(null, null, new ILookup() {
      public <T> T lookup(Class<T> type) {
        // Only IGridConstraintProvider requests are answered, with the grid above; all other types
        // get null.
        return type == IGridConstraintProvider.class ? (T) grid : null;
      }
    });
  }

  @Test
  void movesSnapToTheGridForTheHandlersItem() {
    Object item = new Object();
    MutablePoint location = new MutablePoint(0, 0);
    GridSnapPositionHandler<Object> handler = new GridSnapPositionHandler<Object>(location, item);
    IInputModeContext context = contextWithGrid(item);
    handler.initializeDrag(context);
    handler.handleMove(context, new PointD(0, 0), new PointD(23, 37));
    assertEquals(20, location.getX());
    assertEquals(40, location.getY());

    // after the drag the provider is dropped and moves are applied unsnapped
    handler.dragFinished(context, new PointD(0, 0), new PointD(23, 37));
    handler.handleMove(context, new PointD(0, 0), new PointD(23, 37));
    assertEquals(23, location.getX());
    assertEquals(37, location.getY());
  }

  @Test
  void providerRefusingTheItemLeavesTheMoveUnsnapped() {
    MutablePoint location = new MutablePoint(0, 0);
    GridSnapPositionHandler<Object> handler = new GridSnapPositionHandler<Object>(location, new Object());
    IInputModeContext context = contextWithGrid(new Object());
    handler.initializeDrag(context);
    // The grid was made for another object, so the handler's item is refused and the move stays at
    // (23, 37).
    handler.handleMove(context, new PointD(0, 0), new PointD(23, 37));
    assertEquals(23, location.getX());
    assertEquals(37, location.getY());
  }
}
