/*
 * Callback interface for port location parameter changes, plus a nested Delegate that plugs
 * listeners into the AbstractDelegate machinery so that several listeners can be combined and
 * raised as one. Delegate.create wraps a plain listener, or passes an existing Delegate through
 * unchanged. When the event is raised, the typed callback packs its two arguments into
 * dynamicInvoke, and dynamicInvokeImpl unpacks them in the same order for each handler.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.annotation.Internal;

/**
 A listener interface to be notified whenever the
 {@link IPortLocationModelParameter location parameter} of a {@link IPort port} changes.
 */

public interface PortLocationModelParameterChangeListener {
    /**
     Notifies this listener that the location parameter of the port has changed.
     @param port the port whose location parameter changed
     @param newLocationParameter the new location parameter
     */
    void onPortLocationModelParameterChanged(IPort port, IPortLocationModelParameter newLocationParameter);

    @Internal
    final class Delegate extends AbstractDelegate<Delegate, PortLocationModelParameterChangeListener> implements PortLocationModelParameterChangeListener {
        /**
         * create passes the listener as both target and listener, with a null method.
         */
        public Delegate(Object target, Object method, PortLocationModelParameterChangeListener listener) {
            super(target, method, listener);
        }

        /**
         * Used only by createDelegateImpl, which the base class calls to build a combined delegate
         * from several delegates.
         */
        private Delegate(final Delegate[] delegates) {
            super(delegates);
        }

        @Override
        protected PortLocationModelParameterChangeListener[] createHandlerArray(final int count) {
            // Java cannot create an array of a generic type parameter, so the base class asks for
            // correctly typed handler arrays through this factory.
            return new PortLocationModelParameterChangeListener[count];
        }

        @Override
        protected Delegate createDelegateImpl(final Delegate[] delegates) {
            return new Delegate(delegates);
        }

        @Override
        @Internal
        public void onPortLocationModelParameterChanged(
                final IPort port,
                final IPortLocationModelParameter newLocationParameter) {
            dynamicInvoke(port, newLocationParameter);
        }

        @Override
        protected Object dynamicInvokeImpl(
                final PortLocationModelParameterChangeListener handler,
                final Object[] args) {
            // Index 0 must be the port and index 1 the parameter, matching the order passed to
            // dynamicInvoke above. The null return stands for the void callback.
            handler.onPortLocationModelParameterChanged((IPort) args[0], (IPortLocationModelParameter) args[1]);
            return null;
        }

        @Internal
        public static Delegate create(final PortLocationModelParameterChangeListener listener) {
            // A null listener gives null, and an existing Delegate is returned as is rather than
            // wrapped a second time.
            return (!(listener instanceof Delegate) && null != listener) ? new Delegate(listener, null, listener) : (Delegate) listener;
        }
    }
}
