package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.ISize;
import com.syvoto.yfiles.geometry.ImmutableRectangle;
import com.syvoto.yfiles.geometry.SizeD;

/**
 * The base of the providers of reshape handles: it offers the handles at its handle positions
 * and keeps the size limits that the handles it creates respect.
 */
public abstract class AbstractReshapeHandleProvider implements IReshapeHandleProvider {
  private HandlePositions handlePositions = HandlePositions.NONE;
  private ISize minimumSize = SizeD.ZERO;
  private ISize maximumSize = SizeD.INFINITE;
  private IRectangle minimumEnclosedArea = ImmutableRectangle.EMPTY;

  protected AbstractReshapeHandleProvider() {
  }

  /**
   * Gets the positions at which handles are offered.
   */
  public final HandlePositions getHandlePositions() {
    return handlePositions;
  }

  public final void setHandlePositions(HandlePositions value) {
    handlePositions = value;
  }

  /**
   * Gets the size below which the handles do not shrink the item.
   */
  public final ISize getMinimumSize() {
    return minimumSize;
  }

  public final void setMinimumSize(ISize value) {
    minimumSize = value;
  }

  /**
   * Gets the size beyond which the handles do not grow the item.
   */
  public final ISize getMaximumSize() {
    return maximumSize;
  }

  public final void setMaximumSize(ISize value) {
    maximumSize = value;
  }

  /**
   * Gets the area that the item keeps covering while it is reshaped.
   */
  public final IRectangle getMinimumEnclosedArea() {
    return minimumEnclosedArea;
  }

  public final void setMinimumEnclosedArea(IRectangle value) {
    minimumEnclosedArea = value;
  }

  @Override
  public HandlePositions getAvailableHandles(IInputModeContext context) {
    return handlePositions;
  }

  @Override
  public abstract IHandle getHandle(IInputModeContext context, HandlePositions position);
}
