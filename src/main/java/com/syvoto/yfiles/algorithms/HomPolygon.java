package com.syvoto.yfiles.algorithms;

import java.math.BigInteger;

/**
 * A closed polygon given by its corners in homogeneous coordinates.
 */
public class HomPolygon {
  private final HomPoint[] corners;
  private final IKernel kernel;

  /**
   * @param corners the corners in order
   * @param copy whether the array is copied; otherwise later changes to it change the polygon
   * @param kernel the kernel that decides orientations
   */
  public HomPolygon(final HomPoint[] corners, final boolean copy, final IKernel kernel) {
    this.corners = copy ? corners.clone() : corners;
    this.kernel = kernel;
  }

  /**
   * Tells where <code>p</code> lies: 1 inside, -1 outside, 0 on the border. The inside is
   * decided by the winding number, so the corners may be given in either order.
   */
  public int sideOf(final HomPoint p) {
    int winding = 0;
    final int n = corners.length;
    for (int i = 0; i < n; i++) {
      final HomPoint a = corners[i];
      final HomPoint b = corners[(i + 1) % n];
      final int side = kernel.orientation(a, b, p);
      if (side == 0 && new HomSegment(a, b, kernel).contains(p)) {
        return 0;
      }
      if (compareY(a, p) <= 0) {
        if (compareY(b, p) > 0 && side > 0) {
          ++winding;
        }
      } else if (compareY(b, p) <= 0 && side < 0) {
        --winding;
      }
    }
    return winding != 0 ? 1 : -1;
  }

  private static int compareY(final HomPoint a, final HomPoint b) {
    final BigInteger ay = a.getY().multiply(b.getW());
    return ay.compareTo(b.getY().multiply(a.getW()));
  }
}
