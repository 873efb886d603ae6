/*
 * Wraps another IPositionHandler so that subclasses can restrict its drag; setPosition is
 * forwarded unchanged, and the drag calls come from the ConstrainedDragHandler base.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.PointD;

/**
 * Base class for all types of {@link IPositionHandler position handler aware} constrained drag handlers.
 * <p>
 * This class can be used to enforce restrictions for another {@link IPositionHandler}. This class wraps another handler
 * and forwards all calls to it.
 * </p>
 */
public abstract class ConstrainedPositionHandler
		extends ConstrainedDragHandler<IPositionHandler>
		implements IPositionHandler
{
	/**
	 * Creates a new instance of {@link ConstrainedPositionHandler}.
	 * @param handler The <b>IPositionHandler</b> instance to delegate all {@link IPositionHandler} calls to.
	 */
	protected ConstrainedPositionHandler(IPositionHandler handler)
	{
		super(handler);
	}

	/**
	 * Forwards the given position to the delegate handler.
	 */
	@Override
	public void setPosition(PointD position)
	{
		// A position set directly passes no constraint and reaches the delegate as given.
		getDelegateHandler().setPosition(position);
	}

}
