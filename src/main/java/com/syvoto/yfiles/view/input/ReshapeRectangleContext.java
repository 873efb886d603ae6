/*
 * Holds the values that bound one rectangle reshape: the bounds before the reshape, the minimum
 * and maximum size, an area the result must enclose, the handle position being dragged, and three
 * change factors. Every value is passed to the constructor and can only be read afterwards,
 * because all setters are private. The class stores these values and never computes with them or
 * checks them.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.ISize;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;

/**
 * This class provides information relevant for reshaping a rectangle like shaped object.
 */
public final class ReshapeRectangleContext
{
  /**
   * Bounds before the reshape; the constructor first sets an empty RectD, then replaces it with
   * the argument.
   */
  private RectD initialBounds;
  private ISize minimumSize;
  private ISize maximumSize;
  private IRectangle minimumEnclosedArea;
  /**
   * Defaults to NONE, but the constructor always overwrites it, so a null argument leaves it null.
   */
  private HandlePositions reshapePosition = HandlePositions.NONE;
  /**
   * This field and the two below hold the change factors exactly as given; nothing in this class
   * applies them.
   */
  private PointD topLeftChangeFactor;
  private PointD bottomRightChangeFactor;
  private SizeD sizeChangeFactor;


  /**
   * Initializes a new instance of the {@link ReshapeRectangleContext} class.
   * @param initialBounds The initial bounds of the rectangle before the reshape operation.
   * @param minimumSize The minimum size to which the rectangle may be resized.
   * @param maximumSize The maximum size to which the rectangle may be resized.
   * @param minimumEnclosedArea The minimum rectangle that must be completely in the interior of the resized rectangle.
   * @param reshapePosition The position of the handle used for reshape.
   * @param topLeftChangeFactor The top left change factor.
   * @param bottomRightChangeFactor The bottom right change factor.
   * @param sizeChangeFactor The size change factor.
   */
  public ReshapeRectangleContext(RectD initialBounds, ISize minimumSize, ISize maximumSize, IRectangle minimumEnclosedArea, HandlePositions reshapePosition, PointD topLeftChangeFactor, PointD bottomRightChangeFactor, SizeD sizeChangeFactor)
  {
    // The setters below replace these defaults with the arguments in parameter order, storing each
    // reference as passed without copying or validating it.
    this.initialBounds = new RectD();

    this.reshapePosition = HandlePositions.NONE;

    setInitialBounds(initialBounds);
    setMinimumSize(minimumSize);
    setMaximumSize(maximumSize);
    setMinimumEnclosedArea(minimumEnclosedArea);
    setReshapePosition(reshapePosition);
    setTopLeftChangeFactor(topLeftChangeFactor);
    setBottomRightChangeFactor(bottomRightChangeFactor);
    setSizeChangeFactor(sizeChangeFactor);
  }


  /**
   * Gets the initial bounds of the rectangle before the reshape operation.
   */
  public final RectD getInitialBounds()
  {
    return initialBounds;
  }


  /**
   * Private setters mean a context cannot be changed once it has been constructed.
   */
  private final void setInitialBounds(RectD value)
  {
    initialBounds = value;
  }


  /**
   * Gets the minimum size to which the rectangle may be resized.
   */
  public final ISize getMinimumSize()
  {
    // Returns the same reference that was passed to the constructor, not a copy.
    return minimumSize;
  }


  private final void setMinimumSize(ISize value)
  {
    minimumSize = value;
  }


  /**
   * Gets the maximum size to which the rectangle may be resized.
   */
  public final ISize getMaximumSize()
  {
    return maximumSize;
  }


  private final void setMaximumSize(ISize value)
  {
    maximumSize = value;
  }


  /**
   * Gets the minimum rectangle that must be completely in the interior of the resized rectangle.
   */
  public final IRectangle getMinimumEnclosedArea()
  {
    // May be null if the constructor received null, since no check is made.
    return minimumEnclosedArea;
  }


  private final void setMinimumEnclosedArea(IRectangle value)
  {
    minimumEnclosedArea = value;
  }


  /**
   * Gets the position of the handle used for reshape.
   */
  public final HandlePositions getReshapePosition()
  {
    return reshapePosition;
  }


  private final void setReshapePosition(HandlePositions value)
  {
    reshapePosition = value;
  }


  /**
   * Gets the top left change factor.
   */
  public final PointD getTopLeftChangeFactor()
  {
    return topLeftChangeFactor;
  }


  private final void setTopLeftChangeFactor(PointD value)
  {
    topLeftChangeFactor = value;
  }


  /**
   * Gets the bottom right change factor.
   */
  public final PointD getBottomRightChangeFactor()
  {
    return bottomRightChangeFactor;
  }


  private final void setBottomRightChangeFactor(PointD value)
  {
    bottomRightChangeFactor = value;
  }


  /**
   * Gets the size change factor.
   */
  public final SizeD getSizeChangeFactor()
  {
    return sizeChangeFactor;
  }


  private final void setSizeChangeFactor(SizeD value)
  {
    sizeChangeFactor = value;
  }
}
