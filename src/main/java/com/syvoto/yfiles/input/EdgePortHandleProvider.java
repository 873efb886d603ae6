/*
 * A deprecated, replaceable singleton that answers every request for an edge-end handle by calling
 * the port relocation handle factory from Dependencies.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.graph.Dependencies;
import com.syvoto.yfiles.graph.IEdge;

/**
 * Implements an {@link IEdgePortHandleProvider} that provides a port relocation handle for
 * the edge's ports.
 * @deprecated
 */
@Deprecated
@Internal
public final class EdgePortHandleProvider implements IEdgePortHandleProvider
{

  public final IHandle getHandle(IInputModeContext context, IEdge edge, boolean sourcePort) {
    // The graph argument is passed as null, so the created handle has to find its graph from the
    // input mode context.
    return Dependencies.getInstance().getPortRelocationHandleFactory().createPortRelocationHandle(null, edge, sourcePort);
  }

  private static IEdgePortHandleProvider instance = new EdgePortHandleProvider();

  /**
   * Returns the static instance of this class.
   */
  public static final IEdgePortHandleProvider getInstance()
  {
    return instance;
  }

  public static final void setInstance(IEdgePortHandleProvider value)
  {
    // Replaces the shared instance returned by getInstance; the new instance is seen from the next
    // call onward.
    instance = value;
  }
}
