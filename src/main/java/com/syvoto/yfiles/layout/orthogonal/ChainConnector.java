package com.syvoto.yfiles.layout.orthogonal;

/**
 * Connects chains across a range of chain indices. It occupies the indices at both ends of its
 * range and blocks those in between.
 */
class ChainConnector extends ChainBase
{
  private final ChainRange range;
  private boolean valid = true;

  ChainConnector( int from, int to )
  {
    this.range = new ChainRange( from, to );
  }

  /**
   * Returns the lower end of the range.
   */
  @Override
  int getIndex( )
  {
    return range.getFrom( );
  }

  ChainRange getRange( )
  {
    return range;
  }

  boolean isValid( )
  {
    return valid;
  }

  /**
   * Marks this connector as no longer usable; its range no longer blocks or occupies indices.
   */
  void invalidate( )
  {
    valid = false;
  }

  /**
   * Detaches the segments of both slots from this connector and from their other ends.
   */
  void disconnect( )
  {
    for( int dir = 0; dir < 2; dir++ )
    {
      ChainSegment seg = getSegment( dir );
      if( seg != null )
      {
        ChainBase other = seg.getOpposite( this );
        if( other != null )
        {
          other.detach( seg );
          seg.clearEnd( other );
        }
        detach( seg );
        seg.clearEnd( this );
      }
    }
  }

  boolean isBlocking( int index )
  {
    return valid && range.getFrom( ) < index && index < range.getTo( );
  }

  boolean occupiesIndex( int index )
  {
    return valid && ( index == range.getFrom( ) || index == range.getTo( ) );
  }

  @Override
  public String toString( )
  {
    return "connector " + range;
  }
}
