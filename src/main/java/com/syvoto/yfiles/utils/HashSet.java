/*
 * Keeps distinct elements as keys of a HashMap that maps each element to itself, and records a
 * null element in a separate flag so the map never gets a null key. Each public method checks for
 * null first, size counts the flag as one extra element, and copyTo and enumerator put null after
 * the map's keys.
 */
package com.syvoto.yfiles.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * This class provides a minimal set collection that also supports a <code>null</code> element.
 * Make sure that your code is not dependent on specific ordering of elements in this collection.
 *
 */
@Deprecated
@Internal
public class HashSet<T> implements ICollection<T> {
  private final HashMap<T, T> map;
  private boolean hasNull;

  public HashSet() {
    map = new HashMap<T, T>();
  }

  public HashSet(final Iterable<T> values) {
    //Now insert into the backing map with add(..) as just defined
    map = new HashMap<T, T>();
    for (T i : values) {
      this.add(i);
    }
  }

  @Override
  public final boolean add(T value) {
    if (value == null) {
      boolean result = !hasNull;
      hasNull = true;
      return result;
    }
    // put returns the previous mapped value, which is the equal stored element and so non-null
    // when present; adding "a" twice returns true, then false.
    return map.put(value, value) == null;
  }

  @Override
  public final void clear() {
    hasNull = false;
    map.clear();
  }

  @Override
  public final boolean contains(final Object value) {
    if (value == null) {
      return hasNull;
    }
    return map.containsKey(value);
  }

  public void addRange(final Iterable<T> values) {
    for (T edge : values) {
      this.add(edge);
    }
  }

  /**
   * The array needs size() free slots from startingIndex: three keys plus null written at index 2
   * fill slots 2 through 5, with null last.
   */
  public final void copyTo(final T[] array, int startingIndex) {
    for (Map.Entry<T, T> entry : map.entrySet()) {
      array[startingIndex++] = entry.getKey();
    }
    if (hasNull) {
      array[startingIndex] = null;
    }
  }

  @Override
  public final boolean remove(final Object value) {
    if (value == null) {
      if (hasNull) {
        hasNull = false;
        return true;
      } else {
        return false;
      }
    }
    if (map.containsKey(value)) {
      map.remove(value);
      return true;
    }
    return false;
  }

  @Override
  public final int size() {
    return map.size() + (hasNull ? 1 : 0);
  }

  @Override
  public final IEnumerator<T> enumerator() {
    if (hasNull) {
      return IEnumerable.concat(map.keySet(), IEnumerable.create((T) null)).enumerator();
    }
    return CollectionExtensions.getEnumerator(map.keySet());
  }

  public final void unionWith(final Iterable<T> values) {
    for (T edge : values) {
      this.add(edge);
    }
  }

  @Override
  public Stream<T> parallelStream() {
    return ICollection.super.parallelStream();
  }

  @Override
  public Stream<T> stream() {
    return ICollection.super.stream();
  }
}
