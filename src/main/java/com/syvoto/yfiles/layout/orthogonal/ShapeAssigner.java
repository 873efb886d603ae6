package com.syvoto.yfiles.layout.orthogonal;

/**
 * Interface for shape setup methods.
 */
interface ShapeAssigner {

  /**
   * Initialize the given shape with the two channel maps.
   */
  public void assign(QuasiOrthogonalShape shape, ChannelMap mark, ChannelMap markb);
}
