/*
 * Holds a closed span of chain indices whose ends are sorted at construction, so from never
 * exceeds to.
 */
package com.syvoto.yfiles.layout.orthogonal;

/**
 * The chain indices a {@link ChainConnector} spans, both ends included.
 */
class ChainRange {
  private final int from;
  private final int to;

  ChainRange( int from, int to )
  {
    // Ends given in either order are sorted, so ChainRange(5, 2) spans [2, 5].
    this.from = Math.min( from, to );
    this.to = Math.max( from, to );
  }

  int getFrom( )
  {
    return from;
  }

  int getTo( )
  {
    return to;
  }

  boolean contains( int index )
  {
    return from <= index && index <= to;
  }

  @Override
  public String toString( )
  {
    return "[" + from + ", " + to + "]";
  }
}
