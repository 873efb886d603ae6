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

  /**
   * Creates a lookup that asks <code>decorator</code> first and <code>lookup</code> for what it
   * doesn't find; either may be <code>null</code>.
   */
  static com.syvoto.util.ILookup createWrapped(final ILookup lookup, final ILookup decorator) {
    return new com.syvoto.util.ILookup() {
      public <TLookup> TLookup lookup(Class<TLookup> type) {
        TLookup result = decorator != null ? decorator.lookup(type) : null;
        return result != null || lookup == null ? result : lookup.lookup(type);
      }
    };
  }

  /**
   * Creates a lookup that finds only the given instance, when asked for exactly the given type.
   */
  static <T> ILookup createSingle(final T instance, final Class<T> type) {
    return new ILookup() {
      public <TLookup> TLookup lookup(Class<TLookup> requested) {
        return requested == type ? requested.cast(instance) : null;
      }
    };
  }
}
