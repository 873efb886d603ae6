package com.syvoto.yfiles.layout.orthogonal;

/**
 * A step that gives the edges of a {@link QuasiOrthogonalShape} their bends. The two names of the
 * computation and of its result are one: an implementation writes one of each pair.
 */
interface RouterConfig {

  public void setShape(QuasiOrthogonalShape shape);

  /**
   * Computes the bends of the edges of the shape.
   */
  public default void computeBends() {
    assignBends();
  }

  /**
   * Computes the bends of the edges of the shape.
   */
  public default void assignBends() {
    computeBends();
  }

  /**
   * Returns the number of bends of the last computation.
   */
  public default int getTotalLength() {
    return getBendCount();
  }

  /**
   * Returns the number of bends of the last computation.
   */
  public default int getBendCount() {
    return getTotalLength();
  }
}
