package com.syvoto.yfiles.layout.orthogonal;

/**
 * A port of a {@link NodeChain}: the connector that uses it and the side (0 or 1) of the node at
 * which it lies.
 */
class Port2
{
  private ChainConnector connector;
  private final int side;

  Port2( int side )
  {
    this.side = side;
  }

  int getSide( )
  {
    return side;
  }

  ChainConnector getConnector( )
  {
    return connector;
  }

  void setConnector( ChainConnector connector )
  {
    this.connector = connector;
  }
}
