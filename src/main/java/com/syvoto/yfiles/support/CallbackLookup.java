/*
 * Answers lookups by passing a stored subject and the requested type to a replaceable callback.
 * Both the subject and the handler can change at any time, and each lookup reads their current
 * values.
 */
package com.syvoto.yfiles.support;

import com.syvoto.util.ILookup;

/**
 * A lookup implementation that uses {@link LookupCallback} for lookup operations.
 */
public class CallbackLookup implements ILookup {

	private Object subject;
	private LookupCallback handler;

	/**
	 * Leaves the subject null until setSubject is called, so the callback receives null as its
	 * subject until then.
	 */
	public CallbackLookup( LookupCallback handler ) {
		this.handler = handler;
	}

	public CallbackLookup( LookupCallback handler, Object subject ) {
		this.subject = subject;
		this.handler = handler;
	}

	/**
	 * Gets the subject for which context information will be queried by lookup operations.
	 */
	public final Object getSubject() {
		return subject;
	}

	/**
	 * Sets the subject for which context information will be queried by lookup operations.
	 */
	public final void setSubject( Object subject ) {
		this.subject = subject;
	}

	/**
	 * Gets this lookup's lookup callback.
	 */
	public final LookupCallback getHandler() {
		return this.handler;
	}

	/**
	 * Sets this lookup's lookup callback.
	 */
	public final void setHandler( LookupCallback handler ) {
		this.handler = handler;
	}

	/* (non-Javadoc)
	 * @see com.syvoto.util.ILookup#lookup(java.lang.Class)
	 */
	public final <TLookup> TLookup lookup( Class<TLookup> type ) {
		// With no handler the result is null. Otherwise the callback's answer is cast unchecked,
		// so an answer of the wrong type fails only where the caller uses it.
		return this.handler != null ? (TLookup) this.handler.lookup(this.subject, type) : null;
	}
}
