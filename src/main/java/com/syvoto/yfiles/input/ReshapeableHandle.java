/*
 * Turns drags of one point into resizes of a rectangle-like object. The handle is itself the
 * mutable point that getLocation returns, so setX, setY, set and handleMove all end in moveBy.
 * moveBy uses the position's index to pick the edges to change. The clamp and compute helpers then
 * derive changes to left, top, width and height, limited by minimumSize, maximumSize and
 * minimumEnclosedArea, and moveBy applies them in one reshape call based on rect's current bounds.
 * No drag state is kept: each move reads location and rect afresh, so both should follow the
 * reshaped object, as they do when rect and reshapeable are the same rectangle.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.DoubleReference;
import com.syvoto.yfiles.canvas.CanvasCursor;
import com.syvoto.yfiles.canvas.ICanvasCursor;
import com.syvoto.yfiles.geometry.IMovable;
import com.syvoto.yfiles.geometry.IMutablePoint;
import com.syvoto.yfiles.geometry.IMutableRectangle;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.IReshapeable;
import com.syvoto.yfiles.geometry.ISize;
import com.syvoto.yfiles.geometry.ImmutableRectangle;
import com.syvoto.yfiles.geometry.ImmutableSize;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.system.PointExtensions;
import com.syvoto.yfiles.system.RectangleExtensions;

/**
 * An {@link com.syvoto.yfiles.input.IHandle handle} that can be used to resize an
 * {@link com.syvoto.yfiles.geometry.IReshapeable object}.
 * Instances of this class can be used for resizing {@link com.syvoto.yfiles.geometry.IMutableRectangle rectangles} or
 * rectangle like objects that implement {@link com.syvoto.yfiles.geometry.IReshapeable}.
 * This class manages a certain {@link #getLocation() position}
 * (defined by a {@link com.syvoto.yfiles.geometry.IPoint},
 * a {@link com.syvoto.yfiles.input.HandlePositions instance} of HandlePositions,
 * and a {@link com.syvoto.yfiles.geometry.IRectangle rectangle}); the HandlePositions are used for determining the
 * {@link #getCursor() cursor}.
 * Furthermore, it has a reference to an {@link com.syvoto.yfiles.geometry.IReshapeable object}.
 * Furthermore, this class provides support for
 * {@link #getMinimumSize()},
 * {@link #getMaximumSize()}
 * and {@link #getMinimumEnclosedArea()}.
 */
public class ReshapeableHandle implements IMutablePoint, IMovable, IHandle
{private ICanvasCursor cursor;
  /**
   * Decides which edges a move changes, and at construction the cursor and handle type; all of
   * these go through RectangleHandle.getIndex.
   */
  protected final HandlePositions position;
  /**
   * Source of this handle's coordinates; getX and getY only read it, and moves are expressed as
   * differences from its current value.
   */
  protected final IPoint location;
  /**
   * Read on every move as the base for the bounds passed to reshape.
   */
  protected final IRectangle rect;

  /**
   * Object that gets reshaped; when it is null, moveBy changes nothing and returns false.
   */
  protected final IReshapeable reshapeable;

  /**
   * A negative width or height turns off that minimum check in the helpers.
   */
  private ISize minimumSize;
  /**
   * A width or height of Double.MAX_VALUE or more turns off that maximum check.
   */
  private ISize maximumSize;
  /**
   * Shrinking may not cut into this area: the left or top edge stops at its x or y, and the right
   * or bottom edge stops at its right or bottom. A negative width or height turns off the check
   * for that axis.
   */
  private IRectangle minimumEnclosedArea = ImmutableRectangle.EMPTY;
  /**
   * Replaced in the constructor by the type derived from the position index.
   */
  private HandleType type = HandleType.INVISIBLE;


  /**
  * Instantiates a new {@code ReshapeableHandle} with proper cursor.
  *
  * @param position the handle position, specifies what kind of resize this handle actually controls
  * @param rectangle the mutable rectangle that will be resized by this handle
  */
  public static final ReshapeableHandle create( HandlePositions position,
  IMutableRectangle rectangle) {
   // The rectangle serves both as the bounds to read and as the object to reshape, so each reshape
   // is seen by the next move.
   return ReshapeableHandle.create(position, rectangle, (IReshapeable)rectangle);
  }

  /**
  * Gets the minimum size of the object when resizing.
  * @see #setMinimumSize(com.syvoto.yfiles.geometry.ISize)
  * @return The minimum size the object after resizing.
  */
  public final ISize getMinimumSize() {
    return minimumSize;
  }

  /**
  * Sets the minimum size of the object when resizing.
  * @see #getMinimumSize()
  * @param minimumSize The minimum size the object after resizing.
  */
  public final void setMinimumSize(ISize minimumSize) {
    this.minimumSize = minimumSize;
  }

  /**
  * Gets the area that should be always occupied by the original object. <p> By default,
  * this area is set to {@link com.syvoto.yfiles.geometry.ImmutableRectangle#EMPTY} until {@link #setMinimumEnclosedArea(com.syvoto.yfiles.geometry.IRectangle)} is called.
  * </p>
  * @see #setMinimumEnclosedArea(com.syvoto.yfiles.geometry.IRectangle)
  */
  public final IRectangle getMinimumEnclosedArea() {
    return minimumEnclosedArea;
  }

  /**
  * Sets the area that should be always occupied by the original object.
  * @see #getMinimumEnclosedArea()
  */
  public final void setMinimumEnclosedArea(IRectangle minimumEnclosedArea) {
    this.minimumEnclosedArea = minimumEnclosedArea;
  }

  /**
  * Gets the maximum size of the rectangle in case of resizing.
  * The factory methods without size parameters set this size to {@link com.syvoto.yfiles.geometry.ImmutableSize#UNBOUND}.
  *
  * @see #setMaximumSize(com.syvoto.yfiles.geometry.ISize)
  */
  public final ISize getMaximumSize() {
    return maximumSize;
  }

  /**
  * Sets the maximum size of the rectangle in case of resizing.
  * @see #getMaximumSize()
  */
  public final void setMaximumSize(ISize maximumSize) {
    this.maximumSize = maximumSize;
  }

  /**
   * Derives the location from the rectangle and position with RectangleExtensions.getDynamicPoint,
   * and uses ImmutableSize.EMPTY as minimum and ImmutableSize.UNBOUND as maximum.
   */
  public static final ReshapeableHandle create( HandlePositions position,
  IRectangle rectangle,
  IReshapeable reshapeable) {
    return new ReshapeableHandle(position,
               RectangleExtensions.getDynamicPoint(rectangle, position),
               rectangle,
               reshapeable,
               ImmutableSize.EMPTY,
               ImmutableSize.UNBOUND);
  }

  /**
  * Instantiates a new {@code ReshapeableHandle} with proper cursor.
  *
  * @param position the handle position, specifies what kind of resize this handle actually controls
  * @param reshapeable the {@link com.syvoto.yfiles.geometry.IReshapeable item} that should be resized
  * @param location the location of the point that controls the resize
  * @param rectangle the rectangle that will be resized by this handle
  */
  public static final ReshapeableHandle create( HandlePositions position,
   IPoint location,
   IRectangle rectangle,
   IReshapeable reshapeable) {
    // Same default limits; the caller's location is used as is, so it has to move with the
    // rectangle for later deltas to be correct.
    return new ReshapeableHandle(position,
               location,
               rectangle,
               reshapeable,
               ImmutableSize.EMPTY,
               ImmutableSize.UNBOUND);
  }

  /**
  * Instantiates a new {@code ReshapeableHandle} with proper cursor.
  *
  * @param position the handle position, specifies what kind of resize this handle actually controls
  * @param reshapeable the {@link com.syvoto.yfiles.geometry.IReshapeable item} that should be resized
  * @param location the location of the point that controls the resize
  * @param rectangle the rectangle that will be resized by this handle
  */
  public static final ReshapeableHandle create( HandlePositions position,
   IPoint location,
   IRectangle rectangle,
   IReshapeable reshapeable,
   ISize minimumSize,
   ISize maximumSize) {
    // The given limits can be replaced later through the setters, and the helpers read them anew
    // on every move.
    return new ReshapeableHandle(position,
               location,
               rectangle,
               reshapeable,
               minimumSize,
               maximumSize);
  }


  /**
  * Constructs a {@link ReshapeableHandle} with the specified
  * type ,
  * {@link com.syvoto.yfiles.geometry.IPoint location}
  * and {@link com.syvoto.yfiles.geometry.IRectangle rectangle}.
  *
  * @param position the handle position, specifies what kind of resize this handle actually controls
  * @param location the point whose
  * {@link com.syvoto.yfiles.geometry.IPoint#getX()}
  * and
  * {@link com.syvoto.yfiles.geometry.IPoint#getY()}
  * methods will be called to determine the location of this
  * handle.
  * @param rect the rectangle that will be resized by this handle
  * @param reshapeable the {@link com.syvoto.yfiles.geometry.IReshapeable item} that should be resized
  * @param minimumSize the minimum size this ReshapeableHandle can assume while resizing
  * @param maximumSize the maximum size this ReshapeableHandle can assume while resizing
  */
  protected ReshapeableHandle(HandlePositions position,
   IPoint location,
   IRectangle rect,
   IReshapeable reshapeable,
   ISize minimumSize,
   ISize maximumSize) {
    this.position = position;
    this.location = location;
    this.rect = rect;
    this.reshapeable = reshapeable;
    this.minimumSize = minimumSize;
    this.maximumSize = maximumSize;
    // Index 0 to 8 runs row by row from top-left to bottom-right, as the case labels in moveBy
    // show; 4 is the center.
    byte cursorIndex = RectangleHandle.getIndex(position);
    type = RectangleHandle.getHandleType(cursorIndex, HandleType.RESIZE);
    // Opposite corners share a diagonal cursor and opposite edges share an axis cursor; for
    // example, index 2 (top-right) and index 6 (bottom-left) both get the NE-SW cursor. The center
    // and any other index get the move-all cursor.
    switch(cursorIndex) {
    case 0:
    case 8:
      this.cursor = CanvasCursor.getSizeNWSE();
      break;
    case 1:
    case 7:
      this.cursor = CanvasCursor.getSizeNS();
      break;
    case 2:
    case 6:
      this.cursor = CanvasCursor.getSizeNESW();
      break;
    case 3:
    case 5:
      this.cursor = CanvasCursor.getSizeWE();
      break;
    case 4:
    default:
      this.cursor = CanvasCursor.getSizeAll();
    }
  }

  /**
  * Returns this instance. This class has the location point at the heart of this instance.
  * The coordinates of this instance are the ones of the {@link com.syvoto.yfiles.geometry.IPoint point}
  * provided at construction.
  */
  @Override
  public final IPoint getLocation() { return this; }

  @Override
  public final HandleType getType() {
    return type;
  }

  /**
   * Replaces the type derived in the constructor; it does not change how moves resize.
   */
  public final void setType(HandleType type) {
    this.type = type;
  }

  /**
  * Returns the cursor that is displayed when this resize handle is hovered over with the mouse pointer during drags.
  */
  @Override
  public final ICanvasCursor getCursor() {
    return cursor;
  }

  /**
  * Sets the cursor that is displayed when this resize handle is hovered over with the mouse pointer during drags.
  */
  public final void setCursor(ICanvasCursor cursor) {
    // Replaces the cursor chosen from the position index; moves are unaffected.
    this.cursor = cursor;
  }

  /** Does nothing.
   */
  @Override
  public void initializeDrag( IInputModeContext context) {
  }

  /**
   * Reads through to the location point, so a new coordinate shows only once that point follows
   * the reshaped bounds.
   */
  @Override
  public final double getX() {
      return location.getX();
  }

  /**
  * Implements the interface to resize the {@code reshapeable}.
  * This interface is used for controlling the resize operation by keyboard or mouse, for example.
  * @param value The new x-coordinate of the location of this handle.
  */
  @Override
  public final void setX(double value) {
    // Turns the absolute x into a horizontal-only delta; the location is not written, and the new
    // x is reached only as far as the limits allow.
    moveBy(new PointD(value - location.getX(), 0));
  }

  @Override
  public final double getY() {
    return location.getY();
  }

  /**
  * Implements the interface to resize the {@code reshapeable}.
  * This interface is used for controlling the resize operation by keyboard or mouse, for example.
  * @param value The new y-coordinate of the location of this handle.
  */
  @Override
  public final void setY(double value) {
    // Same for y, using a vertical-only delta.
    moveBy(new PointD(0, value - location.getY()));
  }

  /**
   *
   * @param delta the change of the position of this handle
   * @return boolean true if the delta was applied, in case of no change false is returned
   */
  @Override
  public boolean moveBy(PointD delta) {
    if (reshapeable == null) {
      return false;
    }
    // All four start at zero, so edges that this position does not control stay where they are in
    // the reshape call below.
    DoubleReference leftChange = new DoubleReference(0);
    DoubleReference topChange = new DoubleReference(0);
    DoubleReference widthChange = new DoubleReference(0);
    DoubleReference heightChange = new DoubleReference(0);
    // Bottom or right edges only change the size (clamp helpers). Top or left edges move the
    // origin and change the size by the opposite amount (compute helpers), which keeps the
    // opposite edge fixed. Corners combine one helper per axis.
    switch (RectangleHandle.getIndex(position)) {
      case 7: //bottom
        clampHeightChange(delta.y, heightChange);
        break;
      case 6: //bottom-left
        computeWidthChange(delta.x, leftChange, widthChange);
        clampHeightChange(delta.y, heightChange);
        break;
      case 5: //right
        clampWidthChange(delta.x, widthChange);
        break;
      case 4: //center
        // The center handle never resizes.
        return false;
      case 3: //left
        computeWidthChange(delta.x, leftChange, widthChange);
        break;
      case 2: //top-right
        computeHeightChange(delta.y, topChange, heightChange);
        clampWidthChange(delta.x, widthChange);
        break;
      case 1: //top
        computeHeightChange(delta.y, topChange, heightChange);
        break;
      case 0: //top-left
        computeWidthChange(delta.x, leftChange, widthChange);
        computeHeightChange(delta.y, topChange, heightChange);
        break;
      case 8: //bottom-right
        clampWidthChange(delta.x, widthChange);
        clampHeightChange(delta.y, heightChange);
        break;
      default:
        break;
    }

    // A zero delta, or a move fully absorbed by the limits, makes no reshape call and reports
    // false.
    if (widthChange.value != 0 || heightChange.value != 0 || leftChange.value != 0 || topChange.value != 0) {
      // Example with no limits active: rect (0, 0, 100, 80), top-left handle, delta (10, -5) gives
      // left +10, width -10, top -5, height +5, so the new bounds are (10, -5, 90, 85).
      reshapeable.reshape(rect.getX() + leftChange.value, rect.getY() + topChange.value, rect.getWidth() + widthChange.value, rect.getHeight() + heightChange.value);
      return true;
    }
    return false;
  }

  /**
   * Bottom edge. Shrinking is limited first by the minimum height and then by the bottom of the
   * enclosed area, which wins when both apply; growing is capped at the maximum height; a zero
   * delta leaves the change at zero. Example: y 0, height 100, minimum height 30, enclosed area y
   * 10 height 50, delta -80. The minimum gives -70, but the new bottom 30 lies before the enclosed
   * bottom 60, so the change becomes -40 and the height ends at 60.
   */
  private final void clampHeightChange(double delta, DoubleReference heightChange) {
    if (delta < 0) {
      double minimumHeight = minimumSize.getHeight();
      if (minimumHeight >= 0 && rect.getHeight() + delta < minimumHeight) {
        heightChange.value = minimumHeight - rect.getHeight();
      } else {
        heightChange.value = delta;
      }
      if (minimumEnclosedArea.getHeight() >= 0 && rect.getY() + rect.getHeight() + heightChange.value < minimumEnclosedArea.getY() + minimumEnclosedArea.getHeight()) {
        heightChange.value = minimumEnclosedArea.getY() + minimumEnclosedArea.getHeight() - (rect.getY() + rect.getHeight());
      }
    }
    if (delta > 0) {
      double maximumHeight = maximumSize.getHeight();
      if (maximumHeight < Double.MAX_VALUE && rect.getHeight() + delta > maximumHeight) {
        heightChange.value = maximumHeight - rect.getHeight();
      } else {
        heightChange.value = delta;
      }
    }
  }

  /**
   * Right edge, the mirror of clampHeightChange: shrinking respects the minimum width and then the
   * enclosed area's right edge, and growing respects the maximum width. Example: width 100,
   * maximum 150, delta 80 gives a change of 50.
   */
  private final void clampWidthChange(double delta, DoubleReference widthChange) {
    if (delta < 0) {
      double minimumWidth = minimumSize.getWidth();
      if (minimumWidth >= 0 && rect.getWidth() + delta < minimumWidth) {
        widthChange.value = minimumWidth - rect.getWidth();
      } else {
        widthChange.value = delta;
      }
      if (minimumEnclosedArea.getWidth() >= 0 && rect.getX() + rect.getWidth() + widthChange.value < minimumEnclosedArea.getX() + minimumEnclosedArea.getWidth()) {
        widthChange.value = minimumEnclosedArea.getX() + minimumEnclosedArea.getWidth() - (rect.getX() + rect.getWidth());
      }
    }
    if (delta > 0) {
      double maximumWidth = maximumSize.getWidth();
      if (maximumWidth < Double.MAX_VALUE && rect.getWidth() + delta > maximumWidth) {
        widthChange.value = maximumWidth - rect.getWidth();
      } else {
        widthChange.value = delta;
      }
    }
  }

  /**
   * Left edge. A positive delta moves the edge right and shrinks, limited by the minimum width and
   * then by the enclosed area's x; a negative delta grows, capped at the maximum width. leftChange
   * is always the negative of widthChange, so the right edge stays fixed. Example: x 0, width 100,
   * minimum 20, enclosed x 50, delta 90. The minimum gives left +80 and width -80; 80 passes 50,
   * so left becomes +50 and width -50.
   */
  private final void computeWidthChange(double delta, DoubleReference leftChange, DoubleReference widthChange) {
    if (delta > 0) {
      double minimumWidth = minimumSize.getWidth();
      if (minimumWidth >= 0 && rect.getWidth() - delta < minimumWidth) {
        widthChange.value = minimumWidth - rect.getWidth();
        leftChange.value = -widthChange.value;
      } else {
        widthChange.value = -delta;
        leftChange.value = delta;
      }
      // Only the enclosed area's x is compared; its width just has to be non-negative to turn the
      // check on.
      if (minimumEnclosedArea.getWidth() >= 0 && rect.getX() + leftChange.value > minimumEnclosedArea.getX()) {
        leftChange.value = minimumEnclosedArea.getX() - rect.getX();
        widthChange.value = -leftChange.value;
      }
    }
    if (delta < 0) {
      double maximumWidth = maximumSize.getWidth();
      // Example: width 100, maximum 150, delta -80 gives 180, which exceeds 150, so width +50 and
      // left -50.
      if (maximumWidth < Double.MAX_VALUE && rect.getWidth() - delta > maximumWidth) {
        widthChange.value = maximumWidth - rect.getWidth();
        leftChange.value = -widthChange.value;
      } else {
        leftChange.value = delta;
        widthChange.value = -delta;
      }
    }
  }

  /**
   * Top edge, the vertical counterpart of computeWidthChange. topChange mirrors heightChange so
   * the bottom stays fixed; the minimum height and the enclosed area's y limit shrinking, and the
   * maximum height limits growth.
   */
  private final void computeHeightChange(double delta, DoubleReference topChange,DoubleReference heightChange) {
    if (delta > 0) {
      double minimumHeight = minimumSize.getHeight();
      if (minimumHeight >= 0 && rect.getHeight() - delta < minimumHeight) {
        heightChange.value = minimumHeight - rect.getHeight();
        topChange.value = -heightChange.value;
      } else {
        heightChange.value = -delta;
        topChange.value = delta;
      }
      if (minimumEnclosedArea.getHeight() >= 0 &&rect.getY() + topChange.value > minimumEnclosedArea.getY()) {
        topChange.value = minimumEnclosedArea.getY() - rect.getY();
        heightChange.value = -topChange.value;
      }
    }
    if (delta < 0) {
      double maximumHeight = maximumSize.getHeight();
      if (maximumHeight < Double.MAX_VALUE && rect.getHeight() - delta > maximumHeight) {
        heightChange.value = maximumHeight - rect.getHeight();
        topChange.value = -heightChange.value;
      } else {
        topChange.value = delta;
        heightChange.value = -delta;
      }
    }
  }

  /**
  * Sets the x-coordinate and the y-coordinate of the location point of the resize operation.
  * This uses an absolute location parameter.
  * This interface is used for controlling the resize operation by keyboard or mouse, for example.
  * In the default implementation, this method calls moveBy to set the new location in the border of the item.
  * @param x double the x-coordinate
  * @param y double the y-coordinate
  * @see #moveBy(com.syvoto.yfiles.geometry.PointD)
  */
  public boolean set(double x, double y) {
    // The delta is taken from the current location, so calling again with the same target gives a
    // zero delta once the location has followed a successful move.
    return moveBy(new PointD(x - getX(), y - getY()));
  }

  /**
   * Uses the absolute newLocation, not the offset from originalLocation, so each move is measured
   * from wherever the handle is now.
   */
  @Override
  public boolean handleMove(IInputModeContext context,
                         PointD originalLocation,
                         PointD newLocation) {
    return set(newLocation.x, newLocation.y);
  }

  /**
   * Reverts by moving back to the original location through the same limited path; the result is
   * ignored.
   */
  @Override
  public void cancelDrag(IInputModeContext context,
                         PointD originalLocation) {
    set(originalLocation.x, originalLocation.y);
  }

  /**
   * Nothing to commit here, because every move has already reshaped the object.
   */
  @Override
  public void dragFinished(IInputModeContext context,
                           PointD originalLocation,
                           PointD newLocation) {
  }

  /**
  * Converts this {@link ReshapeableHandle} into a {@link com.syvoto.yfiles.geometry.PointD}.
  * @see com.syvoto.yfiles.system.PointExtensions#toPointD
  */
  @Override
  public PointD toPointD() {
    return PointExtensions.toPointD(this);
  }

}
