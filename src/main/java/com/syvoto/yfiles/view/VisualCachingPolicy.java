/*
 * Enumerates three caching policies for visuals, each with an integer code that value returns and
 * fromOrdinal maps back.
 */
package com.syvoto.yfiles.view;

/**
 * Describes a caching policy for visuals.
 */
public enum VisualCachingPolicy {
  /**
   * No caching.
   */
  NEVER(0),

  /**
   * Caching based on {@link java.lang.ref.WeakReference weak references}.
   */
  WEAK(1),

  /**
   * Caching based on strong references.
   */
  STRONG(2);

  private final int code;

  VisualCachingPolicy( int code ) {
    this.code = code;
  }

  public int value() {
    return this.code;
  }

  /**
   * Matches by code, not by position; here codes equal ordinals. An unmatched code such as 3
   * throws IllegalArgumentException.
   */
  public static final VisualCachingPolicy fromOrdinal( int code ) {
    for (VisualCachingPolicy c : VisualCachingPolicy.values()) {
      if (code == c.code) {
        return c;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + code);
  }
}
