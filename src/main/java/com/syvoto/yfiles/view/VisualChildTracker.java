package com.syvoto.yfiles.view;

import java.util.IdentityHashMap;
import java.util.Map;

import javafx.scene.Node;

/**
 * Holds the callbacks for child visuals inside the visuals of canvas objects, which are told when
 * such a child is removed.
 */
class VisualChildTracker {
  private final Map<Node, IDisposeVisualCallback> callbacks = new IdentityHashMap<Node, IDisposeVisualCallback>();

  /**
   * Registers the callback for the child visual.
   */
  public final void registerForChildren(Node node, IDisposeVisualCallback callback) {
    callbacks.put(node, callback);
  }

  /**
   * Tells the callback of the removed child visual, if any, and forgets it.
   */
  public final void childVisualRemoved(IRenderContext context, Node node) {
    IDisposeVisualCallback callback = callbacks.remove(node);
    if (callback != null) {
      callback.dispose(context, node, false);
    }
  }
}
