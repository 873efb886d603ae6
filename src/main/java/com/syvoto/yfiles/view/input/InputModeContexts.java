package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.CallbackLookup;
import com.syvoto.yfiles.graph.IContextLookup;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.view.CanvasControl;

/**
 * Factories for implementations of {@link IInputModeContext}.
 */
final class InputModeContexts {
    /**
     * Holds only static factories and is never instantiated.
     */
    private InputModeContexts() {}

    /**
     * Returns a new instance of {@link IInputModeContext} for the given input mode and lookup.
     */
    static IInputModeContext createContext(IInputMode mode, ILookup lookup) {
        // A null lookup makes the context answer from the mode's own input mode context instead.
        return new LookupInputModeContext(mode, lookup);
    }

    /**
     * Returns a new instance of {@link IInputModeContext} for the given input mode and a context lookup callback.
     */
    static IInputModeContext createContext(IInputMode mode, IContextLookup lookupCallback) {
        // The callback lookup is bound to the mode, which serves as the context object passed to
        // the callback.
        return new LookupInputModeContext(mode, new CallbackLookup(lookupCallback, mode));
    }

    /**
     * Returns a new instance of {@link IInputModeContext} that chains a given input mode context with an additional lookup.
     */
    static IInputModeContext createContext(IInputMode mode, IInputModeContext parentInputModeContext, ILookup lookup) {
        // The given lookup is asked first, and the parent context only when it returns null.
        return new ChainedInputModeContext(mode, parentInputModeContext, lookup);
    }

    /**
     * Returns a new instance of {@link IInputModeContext} that chains a given input mode context with an additional context lookup callback.
     */
    static IInputModeContext createContext(IInputMode mode, IInputModeContext parentInputModeContext, IContextLookup lookupCallback) {
        return new ChainedInputModeContext(mode, parentInputModeContext, new CallbackLookup(lookupCallback));
    }


    /**
     * Convenience method for creating a context for the given parent {@link IInputMode}.
     */
    static IInputModeContext createContext(CanvasControl canvas, IInputMode parentInputMode, ILookup lookup) {
        // A null lookup is replaced by ILookup.EMPTY, so the context never holds null.
        return new DefaultInputModeContext(canvas, parentInputMode, lookup != null ? lookup : ILookup.EMPTY);
    }

    /**
     * Returns an empty input mode context.
     */
    static IInputModeContext createEmptyContext() {
        // Has no canvas and no parent mode; any use of the canvas control or zoom through it
        // fails.
        return new DefaultInputModeContext(null, null, ILookup.EMPTY);
    }

    /**
     * An input mode context that wraps a parent context and does a chained lookup on either another parent lookup
     * or the parent context if that fails.
     */
    private static class ChainedInputModeContext implements IInputModeContext {
        private final IInputMode parentMode;
        private final IInputModeContext context;
        private final ILookup lookup;

        ChainedInputModeContext(IInputMode parentMode, IInputModeContext context, ILookup lookup) {
            this.parentMode = parentMode;
            this.context = context;
            this.lookup = lookup;
        }

        @Override
        public double getZoom() {
            // Zoom and hit test radius both need the wrapped context to supply a canvas control.
            return this.getCanvasControl().getZoom();
        }

        @Override
        public double getHitTestRadius() {
            return getCanvasControl().getCanvasContext().getHitTestRadius();
        }

        @Override
        public CanvasControl getCanvasControl() {
            return context.getCanvasControl();
        }

        @Override
        public IInputMode getParentInputMode() {
            return this.parentMode;
        }

        @Override
        public final <TLookup> TLookup lookup(Class<TLookup> type) {

            // When the lookup is the parent context itself, it is queried only once. The parent
            // mode is then used as a last resort if it matches the requested type.
            if (lookup == context) {
                TLookup result = context.lookup(type);
                // fall back to the parent input mode itself
                if (result == null && (type.isInstance(parentMode))) {
                    return (TLookup) parentMode;
                }
                return result;
            }

            // The own lookup wins; the parent context only fills in types it returns null for. In
            // this branch the parent mode is never returned.
            TLookup result1 = lookup.lookup(type);
            if (result1 == null) {
                result1 = context.lookup(type);
            }
            return result1;
        }
    }

    /**
     * An input mode context that uses the given lookup or, if there is none, the context of the parent input mode.
     */
    private static class LookupInputModeContext implements IInputModeContext {
        private final IInputMode parentMode;
        private final ILookup lookup;

        LookupInputModeContext(IInputMode parentMode, ILookup lookup) {
            this.parentMode = parentMode;
            this.lookup = lookup;
        }

        @Override
        public double getZoom() {
            return this.getCanvasControl().getZoom();
        }

        @Override
        public double getHitTestRadius() {
            return getCanvasControl().getCanvasContext().getHitTestRadius();
        }

        @Override
        public CanvasControl getCanvasControl() {
            // The canvas comes from the parent mode's context, so the parent mode must already be
            // installed and have one.
            return this.parentMode.getInputModeContext().getCanvasControl();
        }

        @Override
        public IInputMode getParentInputMode() {
            return this.parentMode;
        }

        @Override
        public final <TLookup> TLookup lookup(Class<TLookup> type) {
            // A non-null lookup answers alone: its null results are returned as they are, with no
            // fallback.
            if (lookup != null) {
                return lookup.lookup(type);
            } else {
                IInputModeContext context = this.parentMode.getInputModeContext();
                if (context != null) {
                    TLookup result = context.lookup(type);
                    // If nothing else supplies the type, the parent mode itself is returned when
                    // it is an instance of it.
                    if (result == null && (type.isInstance(parentMode))) {
                        return (TLookup) parentMode;
                    }
                    return result;
                } else {
                    return null;
                }
            }
        }
    }
}
