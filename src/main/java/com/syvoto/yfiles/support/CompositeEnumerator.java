package com.syvoto.yfiles.support;

import com.syvoto.util.Enumerator;

/**
 * An enumerator that steps through the elements of a first enumerator and then through those of a
 * second one.
 */
public final class CompositeEnumerator<T> implements Enumerator<T> {

	private final Enumerator<? extends T> first;
	private final Enumerator<? extends T> second;

	/**
	 * True while the first enumerator is being walked.
	 */
	private boolean inFirst = true;

	public CompositeEnumerator( Enumerator<? extends T> first, Enumerator<? extends T> second ) {
		this.first = first;
		this.second = second;
	}

	public final boolean moveNext() {
		if( this.inFirst ) {
			if( this.first.moveNext() ) {
				return true;
			}
			this.inFirst = false;
		}
		return this.second.moveNext();
	}

	public final T current() {
		return this.inFirst ? this.first.current() : this.second.current();
	}

	/**
	 * Resets both enumerators and starts again with the first.
	 */
	public final void reset() {
		this.first.reset();
		this.second.reset();
		this.inFirst = true;
	}

	public final void dispose() {
		this.first.dispose();
		this.second.dispose();
	}
}
