package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.utils.Internal;

import javafx.scene.Node;

/**
 * A helper class that provides methods to meddle with the {@link IRenderContext} in a friendly way.
 *
 * @deprecated The functionality is delegated to {@link DisposeCallbackRegistry} and {@link VisualChildTracker}.
 */
@Deprecated
@Internal
public final class RenderContextExtensions {
    /**
     * Do not allow instantiation.
     */
    private RenderContextExtensions() {

    }

    /**
     * Set a dispose callback for a visual, if the context provides a {@link DisposeCallbackRegistry}.
     *
     * @param context The context to look up the registry from.
     * @param child The visual this dispose callback belongs to.
     * @param callback The callback to invoke when disposing a visual.
     */
    public static final void setDisposeCallback(IRenderContext context, Node child, IDisposeVisualCallback callback) {
        // Does nothing when the context has no registry, so the callback is dropped without
        // notice.
        DisposeCallbackRegistry registry = LookupExtensions.lookup(DisposeCallbackRegistry.class, context);
        if(registry != null) {
            registry.setDisposeCallback(child, callback);
        }
    }

    /**
     * Notifies the {@link VisualChildTracker} of the given render context, if there is one,
     * that the given visual has been removed. Does nothing if {@code node} is null.
     *
     * @param context The render context.
     * @param node The removed visual.
     */
    public static final void childVisualRemoved(IRenderContext context, Node node) {
        if(node == null) {
            return;
        }
        // Does nothing when the context provides no tracker.
        VisualChildTracker tracker = LookupExtensions.lookup(VisualChildTracker.class, context);
        if(tracker != null) {
            tracker.childVisualRemoved(context, node);
        }
    }

    /**
     * Registers the given node and callback with the {@link VisualChildTracker} of the given render context,
     * if there is one. Does nothing if {@code node} is null.
     *
     * @param context The current render context.
     * @param node The node to track.
     * @param callback The dispose callback for the node.
     */
    public static final void registerForChildrenIfNecessary(IRenderContext context, Node node, IDisposeVisualCallback callback) {
        if(node == null) {
            return;
        }
        VisualChildTracker tracker = LookupExtensions.lookup(VisualChildTracker.class, context);
        if(tracker != null) {
            tracker.registerForChildren(node, callback);
        }
    }

}
