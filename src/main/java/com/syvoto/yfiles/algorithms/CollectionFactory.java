/*
 * Static factories that return new, empty or copied ArrayList, HashSet and TreeSet instances typed
 * as plain Collection. Callers get either a fresh empty collection or a shallow copy of the one
 * passed in.
 */
package com.syvoto.yfiles.algorithms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.TreeSet;

public final class CollectionFactory {
  private CollectionFactory() {
  }
  
  public static final Collection createArrayList() {
    return new ArrayList();
  }
  
  public static final Collection createArrayList(Collection c) {
    return new ArrayList(c);
  }
  
  public static final Collection createHashSet() {
    return new HashSet();
  }
  
  public static final Collection createHashSet(Collection c) {
    return new HashSet(c);
  }
  
  public static final Collection createTreeSet() {
    return new TreeSet();
  }
  
  /**
   * The elements are ordered by their natural ordering, so each must be Comparable to the others,
   * or TreeSet throws ClassCastException.
   */
  public static final Collection createTreeSet(Collection c) {
    return new TreeSet(c);
  }
}
