/*
 * Event callback that ends the wait mode's waiting state, then passes the same event on to an
 * optional follow-up handler.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.view.input.WaitInputMode;

    class Animator$3 implements IEventHandler<IEventArgs> {

    final WaitInputMode waitMode;

    final IEventHandler handler;
    final Animator animator;
    Animator$3(Animator animator, WaitInputMode mode,IEventHandler handler) {
        this.animator = animator;
        waitMode = mode;
        this.handler=handler;
    }

    @Override
    public void onEvent(Object o, IEventArgs eventArgs) {
        // Waiting is cleared before forwarding, so the follow-up handler runs with the mode no
        // longer waiting.
        waitMode.setWaiting(false);

        // A null handler just skips forwarding.
        if (handler != null) {
            handler.onEvent(o, eventArgs);
        }
    }
}
