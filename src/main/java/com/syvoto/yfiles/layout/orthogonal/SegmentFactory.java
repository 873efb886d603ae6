package com.syvoto.yfiles.layout.orthogonal;

/**
 * Creates the segments of chains.
 */
final class SegmentFactory
{
  private SegmentFactory( )
  {
  }

  /**
   * Creates a segment from <code>origin</code> to <code>end</code> and attaches it to slot
   * <code>originSlot</code> of the origin and slot <code>endSlot</code> of the end.
   */
  static ChainSegment createSegment( ChainBase origin, ChainBase end, int originSlot, int endSlot, int length )
  {
    ChainSegment seg = new ChainSegment( origin, end, length );
    origin.attach( seg, originSlot );
    end.attach( seg, endSlot );
    return seg;
  }
}
