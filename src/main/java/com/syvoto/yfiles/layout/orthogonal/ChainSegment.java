package com.syvoto.yfiles.layout.orthogonal;

/**
 * A segment of a chain between two chain elements, its origin and its end, with a length.
 */
class ChainSegment
{
  private ChainBase origin;
  private ChainBase end;
  private final int length;

  ChainSegment( ChainBase origin, ChainBase end, int length )
  {
    this.origin = origin;
    this.end = end;
    this.length = length;
  }

  ChainBase getOrigin( )
  {
    return origin;
  }

  ChainBase getEnd( )
  {
    return end;
  }

  int getLength( )
  {
    return length;
  }

  /**
   * Returns the element at the other end of this segment, seen from <code>element</code>.
   */
  ChainBase getOpposite( ChainBase element )
  {
    return element == origin ? end : origin;
  }

  /**
   * Clears the end at which <code>element</code> sits.
   */
  void clearEnd( ChainBase element )
  {
    if( origin == element )
    {
      origin = null;
    } else if( end == element )
    {
      end = null;
    }
  }

  @Override
  public String toString( )
  {
    return ( origin != null ? origin.toIndexString( ) : "-" ) + " -> "
        + ( end != null ? end.toIndexString( ) : "-" ) + " (" + length + ")";
  }
}
