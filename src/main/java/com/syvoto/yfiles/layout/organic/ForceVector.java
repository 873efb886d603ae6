package com.syvoto.yfiles.layout.organic;

/**
 * The vector a {@link Force} writes its result into.
 */
interface ForceVector extends Vector3 {
  /**
   * Sets the force and the offset back to zero.
   */
  void reset();

  /**
   * Adds a force; the engine limits the resulting step by the current temperature.
   */
  void add(double dx, double dy, double dz);

  /**
   * Adds an offset that the engine applies to the node as it is, without the temperature limit.
   */
  void addOffset(double dx, double dy, double dz);
}
