/*
 * Supplies a new ReshapeableHandle for each requested position of one rectangle and reshape
 * target, copying the provider's current minimum size, maximum size and enclosed area into each
 * handle.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.IMutableRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.IReshapeable;

/**
  * Provider for {@link ReshapeableHandle}s that resize an {@link com.syvoto.yfiles.geometry.IReshapeable}
  * with the bounds of an {@link com.syvoto.yfiles.geometry.IRectangle}.
  */
public class ReshapeableHandles extends ReshapeHandleProvider
{
  protected final IRectangle rectangle;
  protected final IReshapeable reshapeable;

  /**
    * Initializes a {@link ReshapeableHandles} instance for the given mutable rectangle.
    *
    * @param rect The rectangle.
    */
  public ReshapeableHandles(IMutableRectangle rect)
  {
    // Uses the rectangle as its own reshape target and shows the BORDER set of positions.
    this(rect, (IReshapeable) rect, RectangleHandle.BORDER);
  }

  /**
    * Initializes a {@link ReshapeableHandles} instance with the given parameters.
    *
    * @param rect The rectangle.
    * @param reshapeable An object that can be reshaped.
    * @param position The position of the displayed handles.
    * @see #setHandlePositions(HandlePositions)
    */
  public ReshapeableHandles(IRectangle rect, IReshapeable reshapeable, HandlePositions position)
  {
    super();
    this.rectangle = rect;
    this.reshapeable = reshapeable;
    setHandlePositions(position);
  }

  @Override
  public IHandle getHandle(IInputModeContext context, HandlePositions position) {
    // A new handle is made on every call, so limits changed on the provider later apply only to
    // handles created after that.
    ReshapeableHandle handle = ReshapeableHandle.create(position, rectangle, reshapeable);
    handle.setMinimumSize(getMinimumSize());
    handle.setMaximumSize(getMaximumSize());
    handle.setMinimumEnclosedArea(getMinimumEnclosedArea());
    return handle;

  }


}
