package com.syvoto.util;

/**
 * Answers requests for implementations of a type. It is the newer generation's lookup as well, so
 * the older items serve where the newer code asks a {@link com.syvoto.yfiles.graph.ILookup}.
 */
public interface ILookup extends com.syvoto.yfiles.graph.ILookup {
  /**
   * Returns an instance that implements the given type, or <code>null</code> if there is none.
   * @param type the type the result must implement.
   */
  <TLookup> TLookup lookup(Class<TLookup> type);
}
