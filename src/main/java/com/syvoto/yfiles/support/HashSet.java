package com.syvoto.yfiles.support;

/**
 * A set of items, compared with <code>equals</code>.
 * @param <T> The type of the items.
 */
public class HashSet<T> extends java.util.HashSet<T>
{
  public HashSet() {
  }
}
