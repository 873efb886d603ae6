package com.syvoto.yfiles.system;

import com.syvoto.util.ILookup;

import java.util.NoSuchElementException;

/**
 * Helpers for lookups.
 */
public final class LookupExtensions {
  private LookupExtensions() {
  }

  /**
   * Returns the implementation of the type that the lookup yields.
   * @throws NoSuchElementException if the lookup yields none.
   */
  public static <T> T safeGet(Class<T> type, ILookup lookup) {
    T result = lookup.lookup(type);
    if (result == null) {
      throw new NoSuchElementException("Lookup did not yield an entry for " + type);
    }
    return result;
  }
}
