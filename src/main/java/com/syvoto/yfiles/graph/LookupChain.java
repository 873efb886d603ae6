package com.syvoto.yfiles.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * A chain of {@link IContextLookupChainLink}s. A request goes to the link added last; each link
 * passes what it does not answer to the link added before it, and the first link to nothing.
 */
public class LookupChain implements IContextLookup
{
  private final List<IContextLookupChainLink> links = new ArrayList<IContextLookupChainLink>();

  /**
   * Adds a link at the top of the chain, so that it is asked before all links added earlier.
   * @param link The link to add.
   */
  public void add(IContextLookupChainLink link) {
    link.setNext(this.links.isEmpty() ? null : this.links.get(this.links.size() - 1));
    this.links.add(link);
  }

  /**
   * Takes a link out of the chain; the link above it then passes on to the link below it.
   * @param link The link to remove.
   */
  public void remove(IContextLookupChainLink link) {
    int index = this.links.indexOf(link);
    if (index < 0) {
      return;
    }
    this.links.remove(index);
    if (index < this.links.size()) {
      this.links.get(index).setNext(index > 0 ? this.links.get(index - 1) : null);
    }
    link.setNext(null);
  }

  /**
   * Asks the top link; an empty chain answers <code>null</code>.
   */
  public Object lookup(Object subject, Class type) {
    return this.links.isEmpty() ? null : this.links.get(this.links.size() - 1).lookup(subject, type);
  }
}
