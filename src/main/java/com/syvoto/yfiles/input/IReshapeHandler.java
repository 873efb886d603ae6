/*
 * Defines the callbacks through which an element takes part in an interactive resize. It reports
 * its bounds and is prepared with the input mode context. It then receives each step as an
 * original and a new RectD, and finally learns whether the gesture was cancelled or finished.
 * cancelReshape gets the same original box that handleReshape was given, so an implementation can
 * restore the element from it.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.RectD;

public interface IReshapeHandler {
    /**
     * Supplies the element's current bounds as an IRectangle, separate from the RectD boxes passed
     * to the reshape callbacks.
     */
    IRectangle getBounds();

    /**
     * Takes only the context and no boxes; the starting geometry reaches the handler later as the
     * originalBox argument of the other callbacks.
     */
    void initializeReshape(IInputModeContext context);

    /**
     * Called to allow the model to react to an interactive change in size.
     * Implementations should return <code>true</code> if the change was handled and
     * can be notified when the change was finished or cancelled.
     * If the change was not handled, return <code>false</code>.
     *
     * @param context     the current context
     * @param originalBox the original size of the handle when the interactive resize started
     * @param newBox      the new size of the handle for this interaction step
     * @return true if the change was handled, false otherwise
     * @see #cancelReshape(IInputModeContext, RectD)
     * @see #reshapeFinished(IInputModeContext, RectD, RectD)
     */
    boolean handleReshape(IInputModeContext context, RectD originalBox, RectD newBox);

    /**
     * Called when an interactive resize was canceled for this handler. In this case, {@link #handleReshape(IInputModeContext, RectD, RectD)} was called
     * with the same <code>originalBox</code> argument.
     *
     * @param context     the current context
     * @param originalBox the original size of the gesture
     */
    void cancelReshape(IInputModeContext context, RectD originalBox);

    /**
     * Called to notify that this element has been resized successfully.
     *
     * @param context     the current context
     * @param originalBox the original size of the gesture
     * @param newBox      the new size of the gesture (in world coordinates)
     */
    void reshapeFinished(IInputModeContext context, RectD originalBox, RectD newBox);
}
