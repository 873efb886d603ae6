/*
 * Defines a callback that creates the edge connecting a source port and a target port, given the
 * context, graph and style. The nested Delegate adapts single callbacks and combined arrays of
 * them to the AbstractDelegate machinery. In it, createEdge packs its arguments into an array for
 * dynamicInvoke, and dynamicInvokeImpl unpacks them for each wrapped handler.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.drawing.IEdgeStyle;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IPort;

/**
 * Used to create edges between two ports in a graph.
 */
public interface PortBasedEdgeCreationCallback {
  /**
   * Returns the created edge; the delegate hands back whatever dynamicInvoke yields, cast to
   * IEdge.
   */
  IEdge createEdge(IInputModeContext context, IGraph graph, IPort sourcePort, IPort targetPort, IEdgeStyle edgeStyle);




  @Internal
  final class Delegate extends AbstractDelegate<PortBasedEdgeCreationCallback.Delegate, PortBasedEdgeCreationCallback> implements PortBasedEdgeCreationCallback  
  {
    /**
     * Wraps a single handler; create passes the listener both as the handler and as the first
     * argument, with a null second argument.
     */
    public Delegate(Object m, Object t, PortBasedEdgeCreationCallback h) { super(m,t,h); }
    /**
     * Builds a delegate from several existing delegates; it is reached only through
     * createDelegateImpl.
     */
    private Delegate(PortBasedEdgeCreationCallback.Delegate[] l) { super(l); }
    
    @Override
    protected PortBasedEdgeCreationCallback[] createHandlerArray(int size) {
      return new PortBasedEdgeCreationCallback[size];
    }
     
    @Override
    protected PortBasedEdgeCreationCallback.Delegate createDelegateImpl(PortBasedEdgeCreationCallback.Delegate[] l) {
      return new PortBasedEdgeCreationCallback.Delegate(l);
    }
  
    @Override
    @com.syvoto.util.annotation.Internal
    public IEdge createEdge(IInputModeContext context, IGraph graph, IPort sourcePort, IPort targetPort, IEdgeStyle edgeStyle) {
      // The argument order here must match the indices read in dynamicInvokeImpl: context, graph,
      // source port, target port, style.
      return (IEdge) dynamicInvoke(context, graph, sourcePort, targetPort, edgeStyle);
    }
  
    @Override
    protected Object dynamicInvokeImpl(PortBasedEdgeCreationCallback handler, Object[] args) {
      return handler.createEdge((IInputModeContext)args[0], (IGraph)args[1], (IPort)args[2], (IPort)args[3], (IEdgeStyle)args[4]);
    }
  
    /**
     * Wraps <code>listener</code> in a new delegate, unless it is <code>null</code> or already a delegate,
     * in which case it is returned as is.
     */
    @com.syvoto.util.annotation.Internal
    public static PortBasedEdgeCreationCallback.Delegate create(PortBasedEdgeCreationCallback listener) {
      // Keeps wrapping idempotent: passing a delegate returns it unchanged, and null returns null
      // rather than an empty delegate.
      if(listener instanceof PortBasedEdgeCreationCallback.Delegate || listener == null) {
        return (PortBasedEdgeCreationCallback.Delegate) listener;
      }
      return new PortBasedEdgeCreationCallback.Delegate(listener, null, listener);
    }
  }
}
