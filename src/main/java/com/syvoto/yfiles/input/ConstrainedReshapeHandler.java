/*
 * Wraps an IReshapeHandler and passes every new bounds through the abstract constrainNewBounds
 * before forwarding them. lastBounds keeps the most recent constrained bounds. initializeReshape
 * seeds it from the delegate and handleReshape updates it. reshapeFinished hands it to the
 * delegate instead of the caller's layout, so the reshape ends where the last constrained step
 * left it. The protected hooks run after each delegated call and receive clones of the rectangles.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.system.RectangleExtensions;

/**
 * Base class for all types of {@link IReshapeHandler reshape aware} constrained drag handlers.
 * <p>
 * This class can be used to enforce restrictions for another {@link IReshapeHandler}. This class wraps another handler
 * and forwards all calls to it. The new bounds passed to the delegate are first
 * constrained by {@link #constrainNewBounds(IInputModeContext, RectD, RectD) constrainNewBounds}, which subclasses implement.
 * </p>
 */
public abstract class ConstrainedReshapeHandler implements IReshapeHandler
{
	private final IReshapeHandler delegateHandler;
	/**
	 * The last bounds handed to the delegate; an empty RectD until initializeReshape replaces it
	 * with the delegate's bounds.
	 */
	private RectD lastBounds;

	/**
	 * Initializes a new instance of {@link ConstrainedReshapeHandler}
	 * @param delegateHandler The handler to delegate all calls to.
	 */
	protected ConstrainedReshapeHandler(IReshapeHandler delegateHandler) {
		lastBounds = new RectD();
		this.delegateHandler = delegateHandler;
	}

	/**
	 * Gets the handler all calls are delegated to.
	 */
	protected final IReshapeHandler getDelegateHandler()
	{
		return delegateHandler;
	}

	/**
	 * Gets the bounds of the delegate handler.
	 */
	@Override
	public final IRectangle getBounds()
	{
		return delegateHandler.getBounds();
	}

	/**
	 * Initializes the delegate handler and stores its current bounds.
	 * @param context The <b>IInputModeContext</b> corresponding to the <b>InputMode</b> this handler belongs to.
	 */
	@Override
	public final void initializeReshape(IInputModeContext context)
	{
		// The delegate is initialized first, so the stored bounds are read after its own setup.
		delegateHandler.initializeReshape(context);
		lastBounds = RectangleExtensions.toRectD(delegateHandler.getBounds());
		onInitialized(context, lastBounds.clone());
	}

	/**
	 * Constrains the new bounds and passes them to the delegate handler.
	 * @param context The <b>IInputModeContext</b> corresponding to the <b>InputMode</b> this handler belongs to.
	 * @param originalBounds The original bounds in world coordinates.
	 * @param newBounds The new bounds in world coordinates.
	 * @return The result of the delegate handler.
	 */
	@Override
	public final boolean handleReshape(IInputModeContext context, RectD originalBounds, RectD newBounds)
	{
		// The steps run in order: constrain, delegate, store, hook, so the delegate and the hook
		// only ever see constrained bounds. A subclass that clamps width to 100 would turn a
		// requested 150-wide rectangle into a 100-wide one before the delegate sees it.
		newBounds = constrainNewBounds(context, originalBounds, newBounds);
		// Each receiver gets its own clone, so one receiver's changes to its copy do not reach
		// lastBounds or the caller's rectangles.
		boolean result = delegateHandler.handleReshape(context, originalBounds.clone(), newBounds.clone());
		lastBounds = newBounds.clone();
		onReshaped(context, originalBounds.clone(), lastBounds.clone());
		return result;
	}

	/**
	 * Invoked by {@link #handleReshape(IInputModeContext, RectD, RectD)} to give implementations a chance
	 * to constrain the new bounds.
	 * @param context The <b>IInputModeContext</b> corresponding to the <b>InputMode</b> this handler belongs to.
	 * @param originalBounds The original bounds in world coordinates.
	 * @param newBounds The new bounds in world coordinates.
	 * @return Returns the adjusted newBounds.
	 */
	protected abstract RectD constrainNewBounds(IInputModeContext context, RectD originalBounds, RectD newBounds);

	/**
	 * Cancels the reshape of the delegate handler.
	 * @param context The <b>IInputModeContext</b> corresponding to the <b>InputMode</b> this handler belongs to.
	 * @param originalBounds The original bounds in world coordinates.
	 */
	@Override
	public final void cancelReshape(IInputModeContext context, RectD originalBounds)
	{
		// Cancelling leaves lastBounds as it is; the next initializeReshape resets it.
		delegateHandler.cancelReshape(context, originalBounds.clone());
		onCanceled(context, originalBounds.clone());
	}

	/**
	 * Invoked after the delegate handler has reshaped to the constrained bounds.
	 * @param context The <b>IInputModeContext</b> corresponding to the <b>InputMode</b> this handler belongs to.
	 * @param originalBounds The original bounds in world coordinates.
	 * @param newBounds The new bounds in world coordinates.
	 */
	protected void onReshaped(IInputModeContext context, RectD originalBounds, RectD newBounds)
	{
	}

	/**
	 * Invoked when the reshape of the wrapped handler has been initialized.
	 * @param context The <b>IInputModeContext</b> corresponding to the <b>InputMode</b> this handler belongs to.
	 * @param initialBounds The original bounds in world coordinates.
	 */
	protected void onInitialized(IInputModeContext context, RectD initialBounds)
	{
	}

	/**
	 * Invoked when the reshape of the wrapped handler has been cancelled.
	 * @param context The <b>IInputModeContext</b> corresponding to the <b>InputMode</b> this handler belongs to.
	 * @param originalBounds The original bounds in world coordinates.
	 */
	protected void onCanceled(IInputModeContext context, RectD originalBounds)
	{
	}

	/**
	 * Invoked when the reshape of the wrapped handler has been finished.
	 * @param context The <b>IInputModeContext</b> corresponding to the <b>InputMode</b> this handler belongs to.
	 * @param originalBounds The original bounds in world coordinates.
	 * @param layout The last constrained bounds.
	 */
	protected void onFinished(IInputModeContext context, RectD originalBounds, RectD layout)
	{
	}

	/**
	 * Finishes the delegate with lastBounds rather than the given layout; if no handleReshape ran,
	 * these are the bounds read at initializeReshape. onFinished receives the same bounds.
	 */
	@Override
	public final void reshapeFinished(IInputModeContext context, RectD originalBounds, RectD layout)
	{
		delegateHandler.reshapeFinished(context, originalBounds.clone(), lastBounds.clone());
		onFinished(context, originalBounds.clone(), lastBounds.clone());
	}

}
