/*
 * Adapts an enumerator over subtype R into one over its supertype T that also serves as a
 * java.util.Iterator. Since R extends T, the cast in current is only an upcast. The Iterator side
 * works ahead: hasNext calls moveNext once and keeps the answer in peeked and peekResult until
 * next consumes it. Unlike the raw-enumerator variant, dispose passes through, so this wrapper
 * owns its delegate.
 */
package com.syvoto.yfiles.support;

import com.syvoto.util.Enumerator;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A simple {@link com.syvoto.util.Enumerator} and {@link java.util.Iterator} implementation that delegates to another enumerator and casts the elements.
 *
 * @see CastingEnumerator
 */
public final class CastingEnumerator2<R extends T, T> implements Enumerator<T>, Iterator<T> {

	// the enumerator this enumerator delegates to
	private final Enumerator<R> enumerator;

	/**
	 * True while a moveNext result is stored in peekResult and not yet consumed by next().
	 */
	private boolean peeked;
	private boolean peekResult;

	/**
	 * Creates a new instance.
	 *
	 * @param enumerator The enumerator to be casted by this enumerator.
	 */
	public CastingEnumerator2( Enumerator<R> enumerator ) {
		this.enumerator = enumerator;
	}

	/**
	 * Get the current element in the collection.
	 * This simply delegates to the underlying enumerator.
	 */
	public final T current() {
		return (T) this.enumerator.current();
	}

	/**
	 * Bridge for {@link #current()}.
	 */
	public final Object currentObject() {
		// Returns the element untyped, for callers that use the raw Enumerator view.
		return this.enumerator.current();
	}

	/**
	 * Disposes the delegate enumerator.
	 */
	public final void dispose() {
		// Ownership passes to this wrapper: disposing it also disposes the delegate.
		this.enumerator.dispose();
	}

	/**
	 * Moves (to the) next element.
	 * This simply delegates to the underlying enumerator.
	 */
	public final boolean moveNext() {
		return this.enumerator.moveNext();
	}

	/**
	 * Reset the enumerator so that it can be used again.
	 * This delegates to the underlying enumerator.
	 */
	public final void reset() {
		this.enumerator.reset();
	}

	// ITERATOR IMPLEMENTATION

	/**
	 * {@inheritDoc}
	 */
	public T next() {
		// Advances only if hasNext has not already done so, so hasNext followed by next moves the
		// delegate exactly once.
		if( !this.peeked ) {
			this.peeked = true;
			this.peekResult = this.moveNext();
		}
		if( this.peekResult ) {
			// Clearing peeked makes the following hasNext or next advance again.
			this.peeked = false;
			return this.current();
		} else {
			// peeked stays true with a false result, so later calls keep throwing without
			// advancing the delegate.
			throw new NoSuchElementException();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean hasNext() {
		if( !this.peeked ) {
			this.peeked = true;
			this.peekResult = this.moveNext();
		}
		return this.peekResult;
	}

	/**
	 * {@inheritDoc}
	 */
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
