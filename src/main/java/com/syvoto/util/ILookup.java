package com.syvoto.util;

/**
 * Answers requests for implementations of a type.
 */
public interface ILookup {
  /**
   * Returns an instance that implements the given type, or <code>null</code> if there is none.
   * @param type the type the result must implement.
   */
  <TLookup> TLookup lookup(Class<TLookup> type);
}
