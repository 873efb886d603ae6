/*
 * Presents an iterable of a subtype R as an enumerable of its supertype T. Every enumerator or
 * iterator request asks the source for a new enumerator, so later changes to the source show in
 * later iterations.
 */
package com.syvoto.yfiles.support;

import com.syvoto.util.Bridge;
import com.syvoto.util.CollectionExtensions;
import com.syvoto.util.Enumerable;
import com.syvoto.util.Enumerator;

import java.util.Iterator;

/**
 * A simple Enumerable implementation that returns a casted enumerator for the given source enumerable.
 */
public final class CastingEnumerable<R extends T, T> implements Enumerable<T> {
	private final Iterable<R> source;

	public CastingEnumerable( Iterable<R> source ) {
		this.source = source;
	}

	public final Enumerator<T> enumerator_2() {
		return Bridge.castEnumerator2(CollectionExtensions.getEnumerator(this.source));
	}

	/**
	 * Returns the untyped source enumerator as is, without the typed wrapper.
	 */
	public final Enumerator objectEnumerator() {
		return CollectionExtensions.getEnumerator(this.source);
	}

	/**
	 * Returns an {@link java.util.Iterator} instance.
	 */
	public Iterator<T> iterator() {
		return Bridge.wrapEnumerator(enumerator_2());
	}
}
