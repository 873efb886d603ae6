/*
 * Callback interface for label preferred-size changes, together with a nested Delegate that lets
 * such listeners be combined and invoked through AbstractDelegate. It uses the same wrap, pack and
 * unpack scheme as the port location parameter listener, with the label and the new size as its
 * two arguments.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.geometry.SizeD;

/**
 A listener interface to be notified whenever the preferred size of an {@link ILabel} changes.
 */

public interface PreferredSizeChangeListener {
    /**
     Notifies this listener that the preferred size of the label has changed.
     @param label the label whose preferred size changed
     @param newPreferredSize the new preferred size
     */
    void onPreferredSizeChanged(ILabel label, SizeD newPreferredSize);

    @Internal
    final class Delegate extends AbstractDelegate<Delegate, PreferredSizeChangeListener> implements PreferredSizeChangeListener {
        public Delegate(Object target, Object method, PreferredSizeChangeListener listener) {
            super(target, method, listener);
        }

        private Delegate(final Delegate[] delegates) {
            super(delegates);
        }

        @Override
        protected PreferredSizeChangeListener[] createHandlerArray(final int count) {
            // This factory supplies the typed array that the generic base class cannot create
            // itself.
            return new PreferredSizeChangeListener[count];
        }

        @Override
        protected Delegate createDelegateImpl(final Delegate[] delegates) {
            return new Delegate(delegates);
        }

        @Override
        @Internal
        public void onPreferredSizeChanged(final ILabel label, final SizeD newPreferredSize) {
            dynamicInvoke(label, newPreferredSize);
        }

        @Override
        protected Object dynamicInvokeImpl(final PreferredSizeChangeListener handler, final Object[] args) {
            // The argument order must match the dynamicInvoke call above: the label at index 0 and
            // the size at index 1.
            handler.onPreferredSizeChanged((ILabel) args[0], (SizeD) args[1]);
            return null;
        }

        @Internal
        public static Delegate create(final PreferredSizeChangeListener listener) {
            // Null stays null and a Delegate is not re-wrapped; any other listener becomes a new
            // Delegate whose target is the listener itself.
            return (!(listener instanceof Delegate) && null != listener) ? new Delegate(listener, null, listener) : (Delegate) listener;
        }
    }
}
