/*
 * Wraps a raw Enumerator so that it serves both as a typed Enumerator and as a java.util.Iterator.
 * The Enumerator methods forward directly. The Iterator methods bridge the two protocols by
 * calling moveNext ahead of time in hasNext and remembering the answer in peeked and peekResult,
 * so hasNext can be called any number of times without skipping an element. Use one protocol per
 * instance: a direct moveNext after hasNext advances past the element that was peeked.
 */
package com.syvoto.yfiles.support;

import com.syvoto.util.Enumerator;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A simple {@link com.syvoto.util.Enumerator} and {@link java.util.Iterator} implementation that delegates to another enumerator and casts the elements.
 *
 * @see CastingEnumerator2
 */
public final class CastingEnumerator<T> implements Enumerator<T>, Iterator<T> {

	// the enumerator this enumerator delegates to
	private final Enumerator enumerator;

	/**
	 * True when moveNext has already been called for the element the next call to next() will
	 * return; that call's result is held in peekResult.
	 */
	private boolean peeked;
	private boolean peekResult;

	/**
	 * Creates a new instance.
	 *
	 * @param enumerator The enumerator to be casted by this enumerator.
	 */
	public CastingEnumerator( Enumerator enumerator ) {
		this.enumerator = enumerator;
	}

	/**
	 * Get the current element in the collection.
	 * This simply delegates to the underlying enumerator.
	 */
	public final T current() {
		// The cast is unchecked, so an element of the wrong type fails only where the caller uses
		// it.
		return (T) this.enumerator.current();
	}

	/**
	 * Does nothing; the underlying enumerator is not disposed.
	 */
	public final void dispose() {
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
		// Advances only if hasNext has not already done so. For example, hasNext followed by next
		// calls moveNext once, and next on its own calls it itself.
		if( !this.peeked ) {
			this.peeked = true;
			this.peekResult = this.moveNext();
		}
		if( this.peekResult ) {
			// Clearing peeked makes the following hasNext or next advance again.
			this.peeked = false;
			return this.current();
		} else {
			// peeked stays true with a false result, so later calls keep throwing without touching
			// the underlying enumerator again.
			throw new NoSuchElementException();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean hasNext() {
		// Repeated hasNext calls return the stored answer without advancing; only a successful
		// next clears peeked.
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
