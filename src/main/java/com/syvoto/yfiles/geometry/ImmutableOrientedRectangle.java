package com.syvoto.yfiles.geometry;

/**
 * Holds the immutable empty {@link IOrientedRectangle}.
 */
public final class ImmutableOrientedRectangle {
  /**
   * The empty oriented rectangle, anchored at <code>(0,0)</code> with width and height
   * <code>-1</code> and up vector <code>(0,-1)</code>.
   */
  public static final IOrientedRectangle EMPTY = IOrientedRectangle.EMPTY;

  private ImmutableOrientedRectangle() {
  }
}
