/*
 * Resizes a node from one of eight handle positions. The position decides which sides a drag
 * moves, and it also sets the handle's location on the current bounds and its cursor.
 * initializeDrag must run first: it takes a snapshot of the bounds into originalBox, and
 * handleMove, dragFinished and cancelDrag all work from that snapshot. Each move computes the new
 * box from the total offset since the drag began, not by adding steps. computeBox clamps the moved
 * sides to the minimum and maximum size and pushes them out to cover the minimum enclosed area.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.canvas.CanvasCursor;
import com.syvoto.yfiles.canvas.ICanvasCursor;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.ISize;
import com.syvoto.yfiles.geometry.ImmutablePoint;
import com.syvoto.yfiles.geometry.ImmutableRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.INode;

/**
 * A handle at one of the eight border positions of a node that resizes the node through its
 * {@link IReshapeHandler}. Dragging moves the sides that the position touches; the new box keeps
 * within the minimum and maximum size and keeps covering the minimum enclosed area.
 */
public class NodeReshapeHandle implements IHandle {
  private final HandlePositions position;
  private final IReshapeHandler reshapeHandler;
  private final ISize minimumSize;
  private final ISize maximumSize;
  private final INode node;
  /**
   * Only takes effect when its width and height are both non-negative; computeBox checks this on
   * every call.
   */
  private IRectangle minimumEnclosedArea = ImmutableRectangle.EMPTY;
  /**
   * Null until initializeDrag runs; every drag callback reads it.
   */
  private RectD originalBox;

  public NodeReshapeHandle(HandlePositions position, IReshapeHandler reshapeHandler, ISize minimumSize, ISize maximumSize, INode node) {
    this.position = position;
    this.reshapeHandler = reshapeHandler;
    this.minimumSize = minimumSize;
    this.maximumSize = maximumSize;
    this.node = node;
  }

  public final IRectangle getMinimumEnclosedArea() {
    return minimumEnclosedArea;
  }

  public final void setMinimumEnclosedArea(IRectangle value) {
    // A null argument is stored as EMPTY, so computeBox can read the area without a null check.
    minimumEnclosedArea = value != null ? value : ImmutableRectangle.EMPTY;
  }

  /**
   * Returns the node this handle resizes.
   */
  public final INode getNode() {
    return node;
  }

  private boolean has(HandlePositions... positions) {
    for (HandlePositions p : positions) {
      if (position.equals(p)) {
        return true;
      }
    }
    return false;
  }

  private boolean movesWest() {
    return has(HandlePositions.NORTH_WEST, HandlePositions.WEST, HandlePositions.SOUTH_WEST);
  }

  private boolean movesEast() {
    return has(HandlePositions.NORTH_EAST, HandlePositions.EAST, HandlePositions.SOUTH_EAST);
  }

  private boolean movesNorth() {
    return has(HandlePositions.NORTH_WEST, HandlePositions.NORTH, HandlePositions.NORTH_EAST);
  }

  private boolean movesSouth() {
    return has(HandlePositions.SOUTH_WEST, HandlePositions.SOUTH, HandlePositions.SOUTH_EAST);
  }

  /**
   * Returns the point on the border of the node's current bounds that this handle sits at.
   */
  @Override
  public IPoint getLocation() {
    IRectangle bounds = reshapeHandler.getBounds();
    // West positions take the left edge, east positions the right edge, and the rest the middle.
    // For example, with bounds (10,20,40,30) a NORTH handle sits at (30,20) and a SOUTH_EAST
    // handle at (50,50).
    double x = movesWest() ? bounds.getX() : movesEast() ? bounds.getX() + bounds.getWidth() : bounds.getX() + bounds.getWidth() / 2;
    double y = movesNorth() ? bounds.getY() : movesSouth() ? bounds.getY() + bounds.getHeight() : bounds.getY() + bounds.getHeight() / 2;
    return new ImmutablePoint(x, y);
  }

  @Override
  public HandleType getType() {
    return HandleType.RESIZE;
  }

  @Override
  public ICanvasCursor getCursor() {
    // The diagonal pairs come before the straight ones, and every one of the eight positions is
    // matched before the fallback.
    if (has(HandlePositions.NORTH_WEST, HandlePositions.SOUTH_EAST)) {
      return CanvasCursor.getSizeNWSE();
    }
    if (has(HandlePositions.NORTH_EAST, HandlePositions.SOUTH_WEST)) {
      return CanvasCursor.getSizeNESW();
    }
    if (has(HandlePositions.NORTH, HandlePositions.SOUTH)) {
      return CanvasCursor.getSizeNS();
    }
    if (has(HandlePositions.EAST, HandlePositions.WEST)) {
      return CanvasCursor.getSizeWE();
    }
    return CanvasCursor.getSizeAll();
  }

  @Override
  public void initializeDrag(IInputModeContext context) {
    IRectangle bounds = reshapeHandler.getBounds();
    // Copies the bounds, so later changes that the handler makes to its bounds do not move the
    // reference box.
    originalBox = new RectD(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
    reshapeHandler.initializeReshape(context);
  }

  /**
   * Computes the box for the dragged handle: the sides the handle touches move by the drag, limited
   * by the size constraints and the minimum enclosed area.
   */
  RectD computeBox(PointD originalLocation, PointD newLocation) {
    // The offset is measured from the drag origin, so repeated moves never add up.
    double dx = newLocation.x - originalLocation.x;
    double dy = newLocation.y - originalLocation.y;
    double minX = originalBox.x;
    double minY = originalBox.y;
    double maxX = originalBox.x + originalBox.width;
    double maxY = originalBox.y + originalBox.height;
    // A missing size constraint puts no limit on that side, using zero and infinity.
    double minWidth = minimumSize != null ? minimumSize.getWidth() : 0;
    double minHeight = minimumSize != null ? minimumSize.getHeight() : 0;
    double maxWidth = maximumSize != null ? maximumSize.getWidth() : Double.POSITIVE_INFINITY;
    double maxHeight = maximumSize != null ? maximumSize.getHeight() : Double.POSITIVE_INFINITY;
    boolean enclose = minimumEnclosedArea.getWidth() >= 0 && minimumEnclosedArea.getHeight() >= 0;
    if (movesWest()) {
      // The left edge may move only as far as keeps the width between min and max. For example,
      // with box x 0 to 100, minWidth 20 and maxWidth 150, a drag of +90 gives 90, clamped to 80,
      // and a drag of -80 gives -80, clamped to -50.
      minX = clamp(minX + dx, maxX - maxWidth, maxX - minWidth);
      if (enclose) {
        // Pulls the edge out to the area's left side if the drag would cut into the area; this can
        // exceed the maximum size.
        minX = Math.min(minX, minimumEnclosedArea.getX());
      }
    } else if (movesEast()) {
      maxX = clamp(maxX + dx, minX + minWidth, minX + maxWidth);
      if (enclose) {
        maxX = Math.max(maxX, minimumEnclosedArea.getX() + minimumEnclosedArea.getWidth());
      }
    }
    // Vertical edges are handled independently of horizontal ones, so corner handles change both
    // axes.
    if (movesNorth()) {
      minY = clamp(minY + dy, maxY - maxHeight, maxY - minHeight);
      if (enclose) {
        minY = Math.min(minY, minimumEnclosedArea.getY());
      }
    } else if (movesSouth()) {
      maxY = clamp(maxY + dy, minY + minHeight, minY + maxHeight);
      if (enclose) {
        maxY = Math.max(maxY, minimumEnclosedArea.getY() + minimumEnclosedArea.getHeight());
      }
    }
    return new RectD(minX, minY, maxX - minX, maxY - minY);
  }

  /**
   * When min exceeds max, Math.max makes min win.
   */
  private static double clamp(double value, double min, double max) {
    return Math.max(min, Math.min(max, value));
  }

  @Override
  public boolean handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation) {
    // Passes the untouched snapshot and the new box to the handler; the handler's answer is
    // returned.
    return reshapeHandler.handleReshape(context, originalBox, computeBox(originalLocation, newLocation));
  }

  @Override
  public void cancelDrag(IInputModeContext context, PointD originalLocation) {
    // The handler gets the snapshot so it can restore the size that the node had when the drag
    // began.
    reshapeHandler.cancelReshape(context, originalBox);
  }

  @Override
  public void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation) {
    // The final box is computed like any move, from the release location.
    reshapeHandler.reshapeFinished(context, originalBox, computeBox(originalLocation, newLocation));
  }
}
