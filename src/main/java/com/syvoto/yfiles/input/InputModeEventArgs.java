/*
 * Event arguments carrying only the input mode context of the raising mode; the context is fixed
 * at construction and exposed read-only.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.EventArgs;

public class InputModeEventArgs implements EventArgs {
    /**
     * The input mode context the mode is attached to.
     */
    private final IInputModeContext context;

    /**
     * The input mode context the mode is attached to.
     *
     * @return the input mode context
     */
    public final IInputModeContext getContext() {
        return context;
    }

    public InputModeEventArgs(IInputModeContext context) {
        this.context = context;
    }
}
