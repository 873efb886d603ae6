/*
 * Wraps another IHandle so that subclasses can restrict its drag; the handle type and cursor come
 * from the wrapped handle, and the drag calls come from the ConstrainedDragHandler base.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.canvas.ICanvasCursor;

/**
 * Base class for all types of {@link IHandle} aware constrained drag handlers.
 * <p>
 * This class can be used to enforce restrictions for another {@link IHandle}. This class wraps another handle
 * and forwards all calls to it.
 * </p>
 */
public abstract class ConstrainedHandle extends ConstrainedDragHandler<IHandle> implements IHandle
{
	/**
	 * Creates a new instance of {@link ConstrainedHandle} that delegates all behavior
	 * related to the {@link IHandle} interface to the given <code>handle</code>.
	 * @param handle The <b>IHandle</b> instance to delegate all {@link IHandle} calls to.
	 */
	protected ConstrainedHandle(IHandle handle)
	{
		super(handle);
	}

	/**
	 * Gets the {@link IHandle#getType() type of the delegate handle}.
	 */
	@Override
	public HandleType getType()
	{
		// Reads the delegate on every call, so the wrapped handle's current type is reported.
		return getDelegateHandler().getType();
	}

	/**
	 * Gets the {@link IHandle#getCursor() cursor of the delegate handle}.
	 */
	@Override
	public ICanvasCursor getCursor()
	{
		return getDelegateHandler().getCursor();
	}

}
