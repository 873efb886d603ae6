/*
 * Defines a single yes/no test over a sender and event arguments. It also supplies a multicast
 * Delegate wrapper that keeps a target object and a method id next to the wrapped callback. The
 * Delegate answers isRecognized through the inherited dynamicInvoke, which calls dynamicInvokeImpl
 * for each handler, and create adapts plain callbacks to that wrapper.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.EventArgs;
import com.syvoto.util.annotation.Internal;

/**
 * Represents a method that can be called to determine whether a gesture was detected.
 * 
 */
public interface EventRecognizerCallback {
    /**
     * Returns whether the gesture was recognized or not.
     * @param {Object} sender the sender of the gesture.
     * @param {EventArgs} args the arguments specifying the gesture in detail.
     */
    boolean isRecognized(Object sender, EventArgs args);

    @Internal
    final class Delegate extends AbstractDelegate<Delegate, EventRecognizerCallback> implements EventRecognizerCallback {
        /**
         * Stores the target and method id with the callback; EventRecognizers uses this
         * constructor to build id-keyed delegates such as ALWAYS and NEVER.
         */
        public Delegate(Object target, Object methodId, EventRecognizerCallback callback) {
            super(target, methodId, callback);
        }

        /**
         * Used by createDelegateImpl to build one delegate from several handlers.
         */
        private Delegate(Delegate[] d) {
            super(d);
        }

        @Override
        protected EventRecognizerCallback[] createHandlerArray(int size) {
            return new EventRecognizerCallback[size];
        }

        @Override
        protected Delegate createDelegateImpl(Delegate[] handlers) {
            return new Delegate(handlers);
        }

        @Override
        @Internal
        public boolean isRecognized(Object sender, EventArgs args) {
            // Arguments go in as sender then args, matching the indices read back in
            // dynamicInvokeImpl; the result is unboxed, so a null result would throw
            // NullPointerException.
            return (Boolean)dynamicInvoke(sender, args);
        }

        @Override
        protected Object dynamicInvokeImpl(EventRecognizerCallback callback, Object[] args) {
            return callback.isRecognized(args[0], (EventArgs)args[1]);
        }

        @Internal
        public static Delegate create(EventRecognizerCallback callback) {
            // An existing Delegate is returned unchanged and null stays null; any other callback
            // is wrapped with itself as target and no method id.
            return callback instanceof Delegate || null == callback ? (Delegate)callback : new Delegate(callback, null, callback);
        }
    }
}
