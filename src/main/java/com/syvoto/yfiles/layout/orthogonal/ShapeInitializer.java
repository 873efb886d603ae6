package com.syvoto.yfiles.layout.orthogonal;

/**
 * Sets up a {@link QuasiOrthogonalShape} and the channel maps of its two compaction directions.
 */
interface ShapeInitializer {

  public void setup(QuasiOrthogonalShape shape, ChannelMap primaryMap, ChannelMap secondaryMap);
}
