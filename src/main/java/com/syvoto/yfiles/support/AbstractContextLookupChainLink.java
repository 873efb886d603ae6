/*
 * Forms one link of a lookup chain: any query this link does not answer goes to the successor set
 * through setNext. Subclasses can override lookup and call this implementation to hand unanswered
 * queries on down the chain.
 */
package com.syvoto.yfiles.support;

/**
 * A skeletal implementation of {@link IContextLookupChainLink} and its {@link IContextLookupChainLink#setNext(IContextLookup) setNext} method.
 * This implementation defines the lookup functionality in terms of a delegate to the next successor in the lookup chain.
 * If there is no successor, lookups yield <code>null</code>.
 */
public abstract class AbstractContextLookupChainLink implements IContextLookupChainLink {

	private IContextLookup next;

	/* (non-Javadoc)
	 * @see com.syvoto.yfiles.support.IContextLookupChainLink#setNext(com.syvoto.yfiles.support.IContextLookup) */
	public final void setNext( IContextLookup next ) {
		this.next = next;
	}

	public Object lookup( Object subject, Class type ) {
		// With no successor (the initial state, or after setNext(null)), every query yields null
		// instead of failing.
		return next != null ? this.next.lookup(subject, type) : null;
	}
}
