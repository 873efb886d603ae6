package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.YList;

/**
 * An element of a chain: a {@link NodeChain} or a {@link ChainConnector}. It holds a segment in
 * each of its two slots, 0 (start) and 1 (end), and keeps segments that lost their slot until they
 * are detached.
 */
abstract class ChainBase
{
  /**
   * The indices occupied at this element by the connectors routed over it.
   */
  protected ChainOccupancy occupancy = new ChainOccupancy( );

  private final ChainSegment[] slots = new ChainSegment[2];

  /**
   * Segments still attached to this element but held in no slot.
   */
  private final YList remaining = new YList( );

  abstract int getIndex( );

  String toIndexString( )
  {
    return String.valueOf( getIndex( ) );
  }

  /**
   * Returns this element as node chain, or <code>null</code> if it is none.
   */
  NodeChain asChain( )
  {
    return null;
  }

  /**
   * Returns the segment in slot <code>dir</code> (0 or 1), or <code>null</code>.
   */
  ChainSegment getSegment( int dir )
  {
    return slots[dir];
  }

  /**
   * Returns the slot that holds <code>seg</code>, trying <code>side</code> first, or -1 if neither
   * slot holds it.
   */
  int getSlot( ChainSegment seg, int side )
  {
    if( slots[side] == seg )
    {
      return side;
    }
    if( slots[1 ^ side] == seg )
    {
      return 1 ^ side;
    }
    return -1;
  }

  /**
   * Puts <code>seg</code> into the given slot; a segment held there before stays attached as
   * remaining segment. Any other slot value attaches it as remaining segment.
   */
  void attach( ChainSegment seg, int slot )
  {
    if( slot == 0 || slot == 1 )
    {
      if( slots[slot] != null && slots[slot] != seg )
      {
        remaining.addLast( slots[slot] );
      }
      slots[slot] = seg;
    } else
    {
      remaining.addLast( seg );
    }
  }

  /**
   * Returns the oldest segment that is attached to this element without a slot, or
   * <code>null</code>.
   */
  ChainSegment getRemainingSegment( )
  {
    return remaining.isEmpty( ) ? null : ( ChainSegment ) remaining.first( );
  }

  /**
   * Detaches <code>seg</code> from this element, which is the segment's start.
   */
  void detachAtStart( ChainSegment seg )
  {
    detach( seg );
    seg.clearEnd( this );
  }

  /**
   * Detaches <code>seg</code> from this element, which is the segment's end.
   */
  void detachAtEnd( ChainSegment seg )
  {
    detach( seg );
    seg.clearEnd( this );
  }

  void detach( ChainSegment seg )
  {
    for( int i = 0; i < 2; i++ )
    {
      if( slots[i] == seg )
      {
        slots[i] = null;
      }
    }
    remaining.remove( seg );
  }
}
