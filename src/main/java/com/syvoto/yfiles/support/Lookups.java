package com.syvoto.yfiles.support;

import com.syvoto.util.ILookup;

/**
 * Ready-made lookups and helpers for {@link ILookup} and {@link IContextLookup}.
 */
public final class Lookups
{
  private Lookups() {
  }

  /**
   * A lookup that finds nothing.
   */
  public static final ILookup EMPTY = new ILookup() {
    public <TLookup> TLookup lookup(Class<TLookup> type) {
      return null;
    }
  };

  /**
   * A context lookup that finds nothing.
   */
  public static final IContextLookup EMPTY_CONTEXT_LOOKUP = new IContextLookup() {
    public Object lookup(Object subject, Class type) {
      return null;
    }
  };

  /**
   * Looks the given type up in the given lookup.
   * @return The result, or <code>null</code> if the lookup is <code>null</code>.
   */
  public static <T> T get(Class<T> type, ILookup lookup) {
    return lookup != null ? lookup.lookup(type) : null;
  }

  /**
   * Creates a lookup that answers requests for exactly the given type with the given instance.
   * @param instance The instance to return.
   * @param type The type the instance is returned for.
   */
  public static ILookup single(final Object instance, final Class type) {
    return new ILookup() {
      @SuppressWarnings("unchecked")
      public <TLookup> TLookup lookup(Class<TLookup> requested) {
        return requested == type ? (TLookup) instance : null;
      }
    };
  }

  /**
   * Creates a lookup that asks the first lookup and, when it finds nothing, the second.
   * @param first The lookup asked first.
   * @param second The lookup asked second.
   */
  public static ILookup wrapped(final ILookup first, final ILookup second) {
    return new ILookup() {
      public <TLookup> TLookup lookup(Class<TLookup> type) {
        TLookup result = first != null ? first.lookup(type) : null;
        return result != null ? result : (second != null ? second.lookup(type) : null);
      }
    };
  }
}
