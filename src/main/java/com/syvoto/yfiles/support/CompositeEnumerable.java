/*
 * Joins two iterables, whose element types R and S both extend T, into one enumerable of T.
 * Nothing is read at construction. Each enumerator or iterator request takes new enumerators from
 * both sources and combines them, so every iteration sees the sources' current contents.
 */
package com.syvoto.yfiles.support;

import com.syvoto.util.Bridge;
import com.syvoto.util.CollectionExtensions;
import com.syvoto.util.Enumerable;
import com.syvoto.util.Enumerator;

import java.util.Iterator;

/**
 * An enumerable implementation that returns a composite enumerator for the given enumerables.
 */
public final class CompositeEnumerable<T, R extends T, S extends T> implements Enumerable<T> {
	private final Iterable<R> firstSource;
	private final Iterable<S> secondSource;

	/**
	 * Create a new instance.
	 *
	 * @param firstSource   The first source enumerable to use.
	 * @param secondSource The second source enumerable to use.
	 */
	public CompositeEnumerable( Iterable<R> firstSource, Iterable<S> secondSource ) {
		this.firstSource = firstSource;
		this.secondSource = secondSource;
	}

	public final Enumerator<T> enumerator_2() {
		return new CompositeEnumerator<>(CollectionExtensions.getEnumerator(this.firstSource), CollectionExtensions.getEnumerator(this.secondSource));
	}

	public final Enumerator objectEnumerator() {
		// The untyped view is built from the same pair of source enumerators as the typed one.
		return new CompositeEnumerator<>(CollectionExtensions.getEnumerator(this.firstSource), CollectionExtensions.getEnumerator(this.secondSource));
	}

	public Iterator<T> iterator() {
		// Adapts the typed enumerator to java.util.Iterator, so the joined sources work in
		// for-each loops.
		return Bridge.wrapEnumerator(enumerator_2());
	}
}
