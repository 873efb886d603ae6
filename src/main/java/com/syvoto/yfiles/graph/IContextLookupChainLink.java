package com.syvoto.yfiles.graph;

/**
 * A link of a lookup chain: answers what it can and hands other requests to the next link.
 */
public interface IContextLookupChainLink extends IContextLookup
{
  /**
   * Sets the lookup that requests this link does not answer go to.
   * @param next The next lookup, or <code>null</code>.
   */
  void setNext(IContextLookup next);
}
