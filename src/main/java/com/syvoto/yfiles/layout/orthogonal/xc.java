package com.syvoto.yfiles.layout.orthogonal;

/**
 * The direction of an edge of a {@link QuasiOrthogonalShape} as the label placement reads it:
 * <code>i</code> up, <code>d</code> right, <code>f</code> down and <code>b</code> left.
 */
final class xc {

  static final xc i = new xc(Direction2.UP);
  static final xc d = new xc(Direction2.RIGHT);
  static final xc f = new xc(Direction2.DOWN);
  static final xc b = new xc(Direction2.LEFT);

  private final Direction2 direction;

  private xc(Direction2 direction) {
    this.direction = direction;
  }

  /**
   * Returns the representation of the given direction, or <code>null</code> for none.
   */
  static xc of(Direction2 direction) {
    if (direction == null) {
      return null;
    }
    switch (direction) {
      case UP:
        return i;
      case RIGHT:
        return d;
      case DOWN:
        return f;
      default:
        return b;
    }
  }

  /**
   * Whether <code>other</code> points the way this direction does.
   */
  boolean d(xc other) {
    return other != null && other.direction == direction;
  }

  /**
   * Whether this direction is horizontal.
   */
  boolean f() {
    return direction == Direction2.RIGHT || direction == Direction2.LEFT;
  }
}
