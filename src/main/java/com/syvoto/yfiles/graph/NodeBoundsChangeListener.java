/*
 * Declares the callback for node bounds changes, together with a Delegate that lets several such
 * listeners be combined and called through a single NodeBoundsChangeListener. Storing and invoking
 * the targets is left to AbstractDelegate. onNodeBoundsChanged packs its arguments into
 * dynamicInvoke, and dynamicInvokeImpl unpacks them again for each target listener.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.geometry.RectD;

/**
 * A handler that is called when the bounds of a node have changed.
 * The node itself and its previous bounds are passed as arguments.
 */
public interface NodeBoundsChangeListener {
  /**
   * Called when a node's layout has changed.
   * @param node The node that changed.
   * @param oldBounds the old bounds of the node
   */
  void onNodeBoundsChanged(INode node, RectD oldBounds);

  @Internal
  final class Delegate extends AbstractDelegate<Delegate, NodeBoundsChangeListener> implements NodeBoundsChangeListener
  {
    public Delegate( Object target, Object methodOrName, NodeBoundsChangeListener listener )
    {
      super(target, methodOrName, listener);
    }
    /**
     * Builds a combined delegate from existing delegates; it is reached only through
     * createDelegateImpl.
     */
    private Delegate( Delegate[] source )
    {
      super(source);
    }
    @Override
    protected NodeBoundsChangeListener[] createHandlerArray( int length )
    {
      return new NodeBoundsChangeListener[length];
    }
    @Override
    protected Delegate createDelegateImpl( Delegate[] source )
    {
      return new Delegate( source );
    }

    /**
     * Called when a node's layout has changed.
     * @param node The node that changed.
     * @param oldBounds the old bounds of the node
     */
    @Override
    @Internal
    public void onNodeBoundsChanged(INode node, RectD oldBounds)
    {
      dynamicInvoke(node, oldBounds);
    }
    @Override 
    final protected Object dynamicInvokeImpl(NodeBoundsChangeListener target, Object[] args)
    {
      // The argument order must match the dynamicInvoke call in onNodeBoundsChanged: the node
      // first, then the old bounds.
      target.onNodeBoundsChanged((INode) args[0], (RectD) args[1]);
      return null;
    }
    @Internal
    public static Delegate create( NodeBoundsChangeListener handler )
    {
      // A handler that is already a Delegate, or is null, is returned unchanged, so create(null)
      // yields null. Any other listener is wrapped with itself as target and a null method.
      if ( handler instanceof Delegate || null == handler )
      {
        return (Delegate) handler;
      }
      else
      {
        return new Delegate( handler,null,handler );
      }
    }
  }
}
