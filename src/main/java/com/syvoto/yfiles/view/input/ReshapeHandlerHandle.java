package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.ISize;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;

import javafx.scene.Cursor;

/**
 * A handle at a position of the bounds of an item (a corner or the middle of a side) that reshapes
 * the item through its {@link IReshapeHandler}: dragging the handle moves the sides of the bounds
 * at that position, while the opposite sides stay. The bounds keep at least the minimum and at
 * most the maximum size and always enclose the minimum enclosed area.
 */
public class ReshapeHandlerHandle implements IHandle {
  private final HandlePositions position;
  private final IReshapeHandler reshapeHandler;
  private final ISize minimumSize;
  private final ISize maximumSize;
  private IRectangle minimumEnclosedArea = RectD.EMPTY;
  private RectD originalBounds;

  public ReshapeHandlerHandle(HandlePositions position, IReshapeHandler reshapeHandler, ISize minimumSize, ISize maximumSize) {
    this.position = position;
    this.reshapeHandler = reshapeHandler;
    this.minimumSize = minimumSize;
    this.maximumSize = maximumSize;
  }

  /**
   * Gets the size that the bounds keep at least; <code>null</code> for none.
   */
  public ISize getMinimumSize() {
    return minimumSize;
  }

  /**
   * Gets the size that the bounds keep at most; <code>null</code> for none.
   */
  public ISize getMaximumSize() {
    return maximumSize;
  }

  /**
   * Gets the area that the bounds always enclose; empty for none.
   */
  public IRectangle getMinimumEnclosedArea() {
    return minimumEnclosedArea;
  }

  public void setMinimumEnclosedArea(IRectangle value) {
    minimumEnclosedArea = value;
  }

  public HandleTypes getType() {
    return HandleTypes.RESIZE;
  }

  public Cursor getCursor() {
    if (HandlePositions.NORTH_WEST.equals(position)) {
      return Cursor.NW_RESIZE;
    } else if (HandlePositions.NORTH.equals(position)) {
      return Cursor.N_RESIZE;
    } else if (HandlePositions.NORTH_EAST.equals(position)) {
      return Cursor.NE_RESIZE;
    } else if (HandlePositions.WEST.equals(position)) {
      return Cursor.W_RESIZE;
    } else if (HandlePositions.EAST.equals(position)) {
      return Cursor.E_RESIZE;
    } else if (HandlePositions.SOUTH_WEST.equals(position)) {
      return Cursor.SW_RESIZE;
    } else if (HandlePositions.SOUTH.equals(position)) {
      return Cursor.S_RESIZE;
    } else if (HandlePositions.SOUTH_EAST.equals(position)) {
      return Cursor.SE_RESIZE;
    }
    return Cursor.MOVE;
  }

  /**
   * Gets the point of the present bounds at the handle's position.
   */
  public IPoint getLocation() {
    return new IPoint() {
      public double getX() {
        IRectangle bounds = reshapeHandler.getBounds();
        return bounds.getX() + bounds.getWidth() * (movesWest() ? 0 : movesEast() ? 1 : 0.5);
      }

      public double getY() {
        IRectangle bounds = reshapeHandler.getBounds();
        return bounds.getY() + bounds.getHeight() * (movesNorth() ? 0 : movesSouth() ? 1 : 0.5);
      }
    };
  }

  public void initializeDrag(IInputModeContext context) {
    reshapeHandler.initializeReshape(context);
    originalBounds = RectangleExtensions.toRectD(reshapeHandler.getBounds());
  }

  public void handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation) {
    reshapeHandler.handleReshape(context, originalBounds, computeBounds(originalLocation, newLocation));
  }

  public void cancelDrag(IInputModeContext context, PointD originalLocation) {
    reshapeHandler.cancelReshape(context, originalBounds);
  }

  public void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation) {
    reshapeHandler.reshapeFinished(context, originalBounds, computeBounds(originalLocation, newLocation));
  }

  private boolean movesWest() {
    return HandlePositions.NORTH_WEST.equals(position) || HandlePositions.WEST.equals(position) || HandlePositions.SOUTH_WEST.equals(position);
  }

  private boolean movesEast() {
    return HandlePositions.NORTH_EAST.equals(position) || HandlePositions.EAST.equals(position) || HandlePositions.SOUTH_EAST.equals(position);
  }

  private boolean movesNorth() {
    return HandlePositions.NORTH_WEST.equals(position) || HandlePositions.NORTH.equals(position) || HandlePositions.NORTH_EAST.equals(position);
  }

  private boolean movesSouth() {
    return HandlePositions.SOUTH_WEST.equals(position) || HandlePositions.SOUTH.equals(position) || HandlePositions.SOUTH_EAST.equals(position);
  }

  /**
   * Moves the sides at the handle's position of the original bounds by the drag, within the
   * limits.
   */
  private RectD computeBounds(PointD originalLocation, PointD newLocation) {
    double dx = newLocation.x - originalLocation.x;
    double dy = newLocation.y - originalLocation.y;
    double[] horizontal = moveSides(originalBounds.x, originalBounds.x + originalBounds.width, dx, movesWest(), movesEast(),
        minimumSize != null ? minimumSize.getWidth() : 0, maximumSize != null ? maximumSize.getWidth() : Double.POSITIVE_INFINITY,
        minimumEnclosedArea.getX(), minimumEnclosedArea.getX() + minimumEnclosedArea.getWidth(), minimumEnclosedArea.getWidth() >= 0);
    double[] vertical = moveSides(originalBounds.y, originalBounds.y + originalBounds.height, dy, movesNorth(), movesSouth(),
        minimumSize != null ? minimumSize.getHeight() : 0, maximumSize != null ? maximumSize.getHeight() : Double.POSITIVE_INFINITY,
        minimumEnclosedArea.getY(), minimumEnclosedArea.getY() + minimumEnclosedArea.getHeight(), minimumEnclosedArea.getHeight() >= 0);
    return new RectD(horizontal[0], vertical[0], horizontal[1] - horizontal[0], vertical[1] - vertical[0]);
  }

  /**
   * Moves the low or the high side of an extent by the delta, keeping the extent between the
   * minimum and the maximum (the side that does not move stays) and around the enclosed range.
   */
  private static double[] moveSides(double low, double high, double delta, boolean lowMoves, boolean highMoves, double min, double max, double enclosedLow, double enclosedHigh, boolean enclosing) {
    double newLow = lowMoves ? low + delta : low;
    double newHigh = highMoves ? high + delta : high;
    double size = Math.max(min, Math.min(max, newHigh - newLow));
    if (lowMoves) {
      newLow = newHigh - size;
    } else {
      newHigh = newLow + size;
    }
    if (enclosing) {
      newLow = Math.min(newLow, enclosedLow);
      newHigh = Math.max(newHigh, enclosedHigh);
    }
    return new double[] { newLow, newHigh };
  }
}
