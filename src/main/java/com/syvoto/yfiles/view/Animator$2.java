/*
 * Event callback holding an Animator and a WaitInputMode; each event it receives switches that
 * mode into its waiting state.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.view.input.WaitInputMode;

// Starts waiting only if the wait mode currently allows it.
class Animator$2 implements IEventHandler<IEventArgs> {

    final WaitInputMode waitMode;
    final Animator animator;

    Animator$2(Animator animator, WaitInputMode mode) {
        this.animator = animator;
        waitMode = mode;
    }

    @Override
    public void onEvent(Object o, IEventArgs eventArgs) {
        // The event sender and arguments are ignored, so only the mode's own state decides.
        if (waitMode.canStartWaiting()) {
            waitMode.setWaiting(true);
        }
    }
}
