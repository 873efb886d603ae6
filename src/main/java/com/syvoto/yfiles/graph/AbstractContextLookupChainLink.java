package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.Internal;

/**
 * Abstract convenience implementation for the interface {@link com.syvoto.yfiles.graph.IContextLookupChainLink} that handles the chaining.
 * 
 * This implementation implements the interface {@link com.syvoto.yfiles.graph.IContextLookupChainLink#setNext(IContextLookup) setNext(IContextLookup)}
 * to store the next {@link com.syvoto.yfiles.graph.IContextLookup} in the context
 * lookup chain.
 * @deprecated Class AbstractContextLookupChainLink is deprecated
 */
@Deprecated()
@Internal()
public abstract class AbstractContextLookupChainLink implements IContextLookupChainLink {
  /**
   * Null until setNext is called; while null, lookup answers null for every query instead of
   * failing.
   */
  private IContextLookup nextLookup;

  /**
   * Provides the next {@link com.syvoto.yfiles.graph.IContextLookup} in the context
   * lookup chain.
   * 
   * @param lookup the next {@link com.syvoto.yfiles.graph.IContextLookup} in the context
   * lookup chain
   * @see {@link com.syvoto.yfiles.graph.IContextLookupChainLink#setNext(IContextLookup) IContextLookupChainLink.setNext(IContextLookup)}
   */
  @Override
  public final void setNext(IContextLookup lookup) {
    // Replaces any earlier link, and null is accepted, which ends the chain at this instance.
    nextLookup = lookup;
  }

  /**
   * Returns the lookup value of the next {@link com.syvoto.yfiles.graph.IContextLookup}
   * in the chain, or <code>null</code> if there is none.
   */
  @Override
  public Object lookup(Object context, Class type) {
    // Subclasses that override lookup can call this as the fallback after handling their own
    // types.
    if (nextLookup != null) {
      return nextLookup.lookup(context, type);
    } else {
      return null;
    }
  }
}
