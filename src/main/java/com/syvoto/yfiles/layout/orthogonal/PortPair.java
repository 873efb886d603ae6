package com.syvoto.yfiles.layout.orthogonal;

/**
 * The two ports of a {@link NodeChain}: the first (side 0), used by the connector that enters the
 * chain, and the second (side 1).
 */
class PortPair
{
  private final Port2 first = new Port2( 0 );
  private final Port2 second = new Port2( 1 );

  ChainConnector getFirstConnector( )
  {
    return first.getConnector( );
  }

  ChainConnector getSecondConnector( )
  {
    return second.getConnector( );
  }

  /**
   * Returns the port that <code>c</code> uses. A connector that uses neither port takes the first
   * free one; the first port is returned while both are taken by others.
   */
  Port2 getFirstPort( ChainConnector c )
  {
    if( c != null && first.getConnector( ) != c && second.getConnector( ) != c )
    {
      if( first.getConnector( ) == null )
      {
        first.setConnector( c );
      } else if( second.getConnector( ) == null )
      {
        second.setConnector( c );
      }
    }
    return c != null && c == second.getConnector( ) ? second : first;
  }

  /**
   * Returns the port of the pair that <code>c</code> does not use.
   */
  Port2 getSecondPort( ChainConnector c )
  {
    return getFirstPort( c ) == first ? second : first;
  }
}
