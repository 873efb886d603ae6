package com.syvoto.yfiles.view;

import java.util.IdentityHashMap;
import java.util.Map;

import javafx.scene.Node;

/**
 * Holds the callbacks that are told when the renderer drops a visual of a canvas object.
 */
class DisposeCallbackRegistry {
  private final Map<Node, IDisposeVisualCallback> callbacks = new IdentityHashMap<Node, IDisposeVisualCallback>();

  /**
   * Registers the callback for the visual; <code>null</code> removes the registered one.
   */
  public final void setDisposeCallback(Node visual, IDisposeVisualCallback callback) {
    if (callback != null) {
      callbacks.put(visual, callback);
    } else {
      callbacks.remove(visual);
    }
  }

  /**
   * Tells the callback of the visual, if any, that the visual is dropped, and forgets it.
   */
  final void dispose(IRenderContext context, Node visual) {
    IDisposeVisualCallback callback = callbacks.remove(visual);
    if (callback != null) {
      callback.dispose(context, visual, false);
    }
  }
}
