package com.syvoto.yfiles.layout.organic;

/**
 * A read-only three-dimensional vector: a node center or a calculated force.
 */
interface Vector3 {
  double getX();

  double getY();

  double getZ();
}
