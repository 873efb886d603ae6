package com.syvoto.yfiles.layout.orthogonal;

/**
 * The four directions of an orthogonal drawing, indexed clockwise from UP; y grows downwards.
 */
enum Direction2 {

  UP( 0 ),

  RIGHT( 1 ),

  DOWN( 2 ),

  LEFT( 3 );

  /** The direction given to the edge at which the assignment of directions starts. */
  public static final Direction2 INITIAL = UP;

  private final int index;

  Direction2( int index ) {
    this.index = index;
  }

  /**
   * Returns the number of clockwise quarter turns from UP to this direction.
   */
  public int getIndex() {
    return index;
  }

  /**
   * Returns the direction with the given index; indices are taken modulo 4.
   */
  public static final Direction2 fromIndex( int index ) {
    return values()[((index % 4) + 4) % 4];
  }

  /**
   * Returns the direction reached by turning <code>quarterTurns</code> quarter turns clockwise;
   * negative values turn counterclockwise.
   */
  public Direction2 rotate( int quarterTurns ) {
    return fromIndex(index + quarterTurns);
  }

  public Direction2 opposite() {
    return rotate(2);
  }

  /**
   * Whether this and the given direction point the same way.
   */
  public boolean isSame( Direction2 other ) {
    return other != null && index == other.index;
  }

  /**
   * Whether this and the given direction point the same way.
   */
  public boolean matches( Direction2 other ) {
    return isSame(other);
  }
}
