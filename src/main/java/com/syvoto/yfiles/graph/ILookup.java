package com.syvoto.yfiles.graph;

/**
 * Answers requests for implementations of a type.
 */
public interface ILookup
{
  /**
   * A lookup that finds nothing.
   */
  ILookup EMPTY = new ILookup() {
    public <TLookup> TLookup lookup(Class<TLookup> type) {
      return null;
    }
  };

  /**
   * Returns an instance that implements the given type, or <code>null</code> if there is none.
   * @param type The requested type.
   */
  <TLookup> TLookup lookup(Class<TLookup> type);
}
