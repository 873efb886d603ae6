/*
 * Holds the per-node state of a chain while chains and segments are rewired: the node, an index
 * with lowest-index and low-link values, a port pair, an entry segment, incoming and outgoing
 * segment lists, optional transit connectors and optional input edges. The two low values start at
 * the index and can only decrease through minimum updates. Together with the port pair's
 * connectors they drive the blocked, connected and free tests. connectEdges merges a connector's
 * segment with one of this chain's segments into a new segment, then adjusts the occupancy
 * inherited from ChainBase by the connector's range.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;

import java.util.Iterator;

/**
 * A chain that is assigned to a node.
 *
 */
class NodeChain extends ChainBase
{
  /**
   * The node assigned to this chain.
   */
  private Node node = null;

  /**
   * This chain's index.
   */
  private int index = -1;

  /**
   * The lowest index reported to this chain.
   */
  private int lowestIndex = Integer.MAX_VALUE;

  /**
   * The low link value of this chain.
   */
  private int lowLink = Integer.MAX_VALUE;

  /**
   * The port pair at the node.
   */
  private PortPair portPair = new PortPair();

  /**
   * List of transit edges routed over this chain (if any).
   */
  private YList transitEdges;

  /**
   * The entry segment of this chain.
   */
  private ChainSegment entry;

  /**
   * The outgoing copypaths.
   */
  private YList outgoingChains = new YList();

  /**
   * The currently available incoming copypaths.
   */
  private YList incomingChains = new YList();

  /**
   * The edges this chain belongs to (if any). This list may be <code>null</code>.
   */
  private YList edges = null;

  /**
   * Constructs a new node chain for the given arguments.
   *
   * @param node  the node assigned to this chain.
   * @param index this chain's index.
   * @param entry the entry segment.
   */
  NodeChain( Node node, int index, ChainSegment entry )
  {
    this.node = node;
    this.index = index;
    // lowLink and lowestIndex start at the index itself so later min updates can only lower them;
    // reset repeats the same initialization.
    this.lowLink = index;
    this.lowestIndex = index;
    this.entry = entry;
  }

  /**
   * Returns the information about the chain as a string.
   */
  @Override
  public String toString( )
  {
    // occupancy comes from ChainBase and may be null, in which case only the index is printed.
    if( occupancy != null )
    {
      return String.valueOf( getIndex( ) ) + ": " + occupancy.toString( );
    } else
    {
      return String.valueOf( getIndex( ) );
    }
  }

  /**
   * Returns the index as a string.
   */
  @Override
  String toIndexString( )
  {
    return String.valueOf( getIndex( ) );
  }

  /**
   * Returns this {@link ChainBase} element, always as {@link NodeChain}.
   */
  @Override
  NodeChain asChain( )
  {
    return this;
  }

  /**
   * Returns the first port of the port pair for the given connector.
   * @param c the connector
   * @return the first port for c.
   */
  Port2 getFirstPort( ChainConnector c )
  {
    return portPair.getFirstPort( c );
  }

  /**
   * Returns the second port of the port pair for the given connector.
   * @param c the connector
   * @return the second port for c.
   */
  Port2 getSecondPort( ChainConnector c )
  {
    return portPair.getSecondPort( c );
  }

  /**
   * Returns the port pair of this node (see {@link PortPair}).
   */
  PortPair getPortPair( )
  {
    return portPair;
  }

  /**
   * Returns the outgoing copypaths.
   */
  YList getOutgoingChains( )
  {
    return outgoingChains;
  }

  /**
   * Connects the segments of the given connector and of this chain.
   *
   * @return the segment created.
   */
  ChainSegment connectEdges( ChainConnector c1, int dir1, int dir2 )
  {
    // The connector's segment on side dir1 and its far end n1 form one end of the merged segment;
    // 1 ^ dir1 flips 0 and 1, so the slot is taken on the opposite side.
    ChainSegment seg1 = c1.getSegment( dir1 );

    ChainBase n1 = seg1.getOpposite( c1 );
    int i1 = n1.getSlot( seg1, 1 ^ dir1 );

    // The same is done for this chain's segment on side dir2, giving the other end n2 and slot i2;
    // n2's remaining segment is read before createSegment runs.
    ChainSegment seg2 = this.getSegment( dir2 );
    ChainBase n2 = seg2.getOpposite( this );
    ChainSegment remaining = n2.getRemainingSegment( );
    int i2 = n2.getSlot( seg2, 1 ^ dir2 );

    // do the connections
    ChainSegment ret = SegmentFactory.createSegment( n1, n2, i1, i2, seg1.getLength( ) + seg2.getLength( ) );

    // The merged segment's length is the sum of both lengths. If n2 had a remaining segment, it is
    // detached at the start for slot 0 and at the end for slot 1; any other slot leaves it
    // attached.
    if( remaining != null )
    {
      if( i2 == 0 )
      {
        n2.detachAtStart( remaining );
      } else if( i2 == 1 )
      {
        n2.detachAtEnd( remaining );
      }
    }

    // The connector is always disconnected but invalidated only when both directions match, e.g.
    // dir1 = dir2 = 1.
    c1.disconnect( );
    if( dir1 == dir2 )
    {
      c1.invalidate( );
    }

    // update occupancy according to the direction
    if( dir2 == 0 )
    {
      // dir2 of 0 adds the connector's range to this chain's occupancy and any other dir2 removes
      // it, so occupancy must be non-null here.
      this.occupancy.addRange( c1.getRange( ) );
    } else
    {
      this.occupancy.removeRange( c1.getRange( ) );
    }
    return ret;
  }

  /**
   * Adds a transit edge to this chain.
   */
  void addTransitEdge( ChainConnector con )
  {
    // The list is created on first use, so getTransitEdges returns null until a connector has been
    // added.
    if( transitEdges == null )
    {
      transitEdges = new YList( );
    }
    transitEdges.add( con );
  }

  /**
   * Removes the ranges of the transit edges from the occupancy and disconnects them.
   */
  void clearTransitEdges( )
  {
    // Does nothing when no transit connector was ever added; the connectors are not removed from
    // the list.
    if( transitEdges != null )
    {
      for( Iterator it = transitEdges.iterator( ); it.hasNext( ); )
      {
        ChainConnector con = ( ChainConnector ) it.next( );
        // Each connector's range leaves the occupancy before the connector is disconnected.
        occupancy.removeRange( con.getRange( ) );
        con.disconnect( );
      }
    }
  }

  /**
   * Returns the transit edges on this node chain.
   */
  YList getTransitEdges( )
  {
    return transitEdges;
  }

  /**
   * Returns this chain's index.
   */
  @Override
  int getIndex( )
  {
    return index;
  }

  /**
   * Resets the index of this chain and the chain it refers.
   *
   * @param newIndex the new index mapped to this chain.
   * @param entry    the entry segment of this node.
   */
  void reset( int newIndex, ChainSegment entry )
  {
    // Reassigns the index and restarts both low values at it, dropping any lower values reported
    // earlier; node, ports and segment lists are kept.
    this.index = newIndex;
    this.lowestIndex = newIndex;
    this.lowLink = newIndex;
    this.entry = entry;
  }

  /**
   * Returns the assigned node of this chain.
   */
  Node getNode( )
  {
    return node;
  }

  /**
   * Returns the entry segment of this chain.
   */
  ChainSegment getEntry( )
  {
    return entry;
  }

  /**
   * Returns the index of this chains entry segment.
   */
  int getEntryIndex( )
  {
    // Returns -1 without an entry segment; otherwise the index of the chain at the entry segment's
    // other end, not this chain's own index.
    if( entry == null )
    {
      return -1;
    } else
    {
      return entry.getOpposite( this ).getIndex( );
    }
  }

  /**
   * Updates the lowest index from a new index.
   */
  void updateLow( int newLow )
  {
    // lowestIndex takes the smaller value and lowLink is then pulled down to it, so lowLink never
    // exceeds lowestIndex; e.g. lowestIndex 5, lowLink 3 and newLow 2 give 2 and 2.
    lowestIndex = Math.min( lowestIndex, newLow );
    lowLink = Math.min( lowestIndex, lowLink );
  }

  /**
   * Updates the lowlink from a new index.
   */
  void updateLowLink( int newLowLink )
  {
    // Only lowLink is lowered; lowestIndex, which isBlockedBy reads, stays unchanged.
    lowLink = Math.min( lowLink, newLowLink );
  }

  /**
   * Returns the lowLink index.
   */
  int getLowLink( )
  {
    return lowLink;
  }

  /**
   * Adds a new outgoing "copypath" to this chain.
   */
  void addOutgoingChain( ChainSegment seg )
  {
    outgoingChains.addLast( seg );
  }

  /**
   * Returns the incoming copypaths list.
   */
  YList getIncomingChains( )
  {
    return incomingChains;
  }

  /**
   * Returns the last outgoing copypath.
   */
  ChainSegment getLastOutgoingChain( )
  {
    // No empty check is made here, unlike getLastIncomingChain.
    return ( ChainSegment ) outgoingChains.last( );
  }

  /**
   * Adds a new incoming copypath.
   */
  void addIncomingChain( ChainSegment seg )
  {
    incomingChains.addLast( seg );
  }

  /**
   * Returns the index of the last incoming segment, or -1, if
   * this chain has no incoming chain(segment)s.
   */
  int getLastIncomingIndex( )
  {
    // Segments are appended in order, so the last one's origin index is the most recent; -1 stands
    // for none.
    if( incomingChains.isEmpty( ) )
    {
      return -1;
    }

    return ( ( ChainSegment ) incomingChains.last( ) ).getOrigin( ).getIndex( );
  }

  /**
   * Returns the index of the first incoming segment, or Integer.MAX_VALUE, if
   * this chain has no incoming chain(segment)s.
   */
  int getFirstIncomingIndex( )
  {
    // Integer.MAX_VALUE on empty compares above every real index.
    if( incomingChains.isEmpty( ) )
    {
      return Integer.MAX_VALUE;
    }

    return ( ( ChainSegment ) incomingChains.first( ) ).getOrigin( ).getIndex( );
  }

  /**
   * Removes and returns the last incoming chain from the list.
   */
  ChainSegment popIncomingChain( )
  {
    // Removes from the end addIncomingChain appends to, so the list acts as a stack; null when
    // empty.
    if( incomingChains.isEmpty( ) )
    {
      return null;
    } else
    {
      return ( ChainSegment ) incomingChains.popLast( );
    }
  }

  /**
   * Returns the last incoming chain.
   */
  ChainSegment getLastIncomingChain( )
  {
    if( incomingChains.isEmpty( ) )
    {
      return null;
    }
    return ( ChainSegment ) incomingChains.last( );
  }

  /**
   * Returns <code>true</code> if this chain is blocked at the given index.
   */
  boolean isBlockedBy( int index )
  {
    // Blocked when a lower index was reported than the one asked about, e.g. lowestIndex 2 blocks
    // index 4 but not index 2, or when the port pair's first connector reports blocking at that
    // index.
    return lowestIndex < index
        || ( portPair.getFirstConnector( ) != null && portPair.getFirstConnector( ).isBlocking( index ) );
  }

  /**
   * Returns <code>true</code> if the given connector is the first connector
   * of the port pair at this node.
   */
  boolean isEntryEdge( ChainConnector con )
  {
    // Compares by identity; with no first connector set, only a null argument matches.
    return portPair.getFirstConnector( ) == con;
  }

  /**
   * Returns true, if the second connector of the port pair
   * occupies the given index.
   */
  boolean hasSlotAt( int index )
  {
    // False whenever the port pair has no second connector.
    return portPair.getSecondConnector( ) != null
        && portPair.getSecondConnector( ).occupiesIndex( index );
  }

  /**
   * Returns true, if this node is connected to the incoming segments
   * at incoming connector with index 'index'
   */
  boolean isConnectedAt( int index )
  {
    // Connected through the second port connector, or because the most recent incoming segment
    // originates at the chain with this index.
    return hasSlotAt( index ) || getLastIncomingIndex( ) == index;
  }

  /**
   * Returns true, if this node is neither connected nor blocked at index
   */
  boolean isFree( int index )
  {
    // e.g. an index equal to lowestIndex, unclaimed by the connectors and not the last incoming
    // origin, is free.
    return !isConnectedAt( index ) && !isBlockedBy( index );
  }

  /**
   * Adds an input edge to this chain.
   */
  void addEdge( Edge edge )
  {
    // Created on first use; getEdges returns null until an edge is added or setEdges is called.
    if( edges == null )
    {
      edges = new YList( );
    }
    edges.add( edge );
  }

  /**
   * Returns the edges this chain belongs to (if any).
   *
   * @return the edges
   */
  YList getEdges( )
  {
    return edges;
  }

  /**
   * Sets the edges this chain belongs to.
   *
   * @param edges the edges to set
   */
  void setEdges( YList edges )
  {
    // Stores the given list reference, replacing any list built by addEdge.
    this.edges = edges;
  }
}
