package com.syvoto.yfiles.layout.orthogonal;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Counts for each chain index how many connector ranges cover it. A range added twice must be
 * removed twice before its indices are free again.
 */
class ChainOccupancy {
  private final TreeMap<Integer, Integer> counts = new TreeMap<Integer, Integer>( );

  void addRange( ChainRange range )
  {
    for( int i = range.getFrom( ); i <= range.getTo( ); i++ )
    {
      Integer count = counts.get( Integer.valueOf( i ) );
      counts.put( Integer.valueOf( i ), Integer.valueOf( count == null ? 1 : count.intValue( ) + 1 ) );
    }
  }

  void removeRange( ChainRange range )
  {
    for( int i = range.getFrom( ); i <= range.getTo( ); i++ )
    {
      Integer count = counts.get( Integer.valueOf( i ) );
      if( count == null )
      {
        continue;
      }
      if( count.intValue( ) <= 1 )
      {
        counts.remove( Integer.valueOf( i ) );
      } else
      {
        counts.put( Integer.valueOf( i ), Integer.valueOf( count.intValue( ) - 1 ) );
      }
    }
  }

  boolean isOccupied( int index )
  {
    return counts.containsKey( Integer.valueOf( index ) );
  }

  /**
   * Lists the occupied indices, e.g. <code>{2, 3, 4}</code>.
   */
  @Override
  public String toString( )
  {
    StringBuilder sb = new StringBuilder( "{" );
    for( Iterator<Map.Entry<Integer, Integer>> it = counts.entrySet( ).iterator( ); it.hasNext( ); )
    {
      sb.append( it.next( ).getKey( ) );
      if( it.hasNext( ) )
      {
        sb.append( ", " );
      }
    }
    return sb.append( "}" ).toString( );
  }
}
