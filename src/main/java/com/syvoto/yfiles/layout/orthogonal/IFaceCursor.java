package com.syvoto.yfiles.layout.orthogonal;

/**
 * Cursor over the faces of a {@link SimplePlanarInformation}.
 */
interface IFaceCursor extends com.syvoto.yfiles.layout.planar.IFaceCursor {

  /**
   * Returns the face at the current position of the cursor, or null if the cursor is invalid.
   */
  @Override
  public Face getFace();
}
