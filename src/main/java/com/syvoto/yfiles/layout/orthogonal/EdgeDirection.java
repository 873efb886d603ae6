package com.syvoto.yfiles.layout.orthogonal;

/**
 * The direction of an edge of a {@link QuasiOrthogonalShape} as the label placement reads it:
 * {@link #UP}, {@link #RIGHT}, {@link #DOWN} and {@link #LEFT}.
 */
final class EdgeDirection {

  static final EdgeDirection UP = new EdgeDirection(Direction2.UP);
  static final EdgeDirection RIGHT = new EdgeDirection(Direction2.RIGHT);
  static final EdgeDirection DOWN = new EdgeDirection(Direction2.DOWN);
  static final EdgeDirection LEFT = new EdgeDirection(Direction2.LEFT);

  private final Direction2 direction;

  private EdgeDirection(Direction2 direction) {
    this.direction = direction;
  }

  /**
   * Returns the representation of the given direction, or <code>null</code> for none.
   */
  static EdgeDirection of(Direction2 direction) {
    if (direction == null) {
      return null;
    }
    switch (direction) {
      case UP:
        return UP;
      case RIGHT:
        return RIGHT;
      case DOWN:
        return DOWN;
      default:
        return LEFT;
    }
  }

  /**
   * Whether <code>other</code> points the way this direction does.
   */
  boolean matches(EdgeDirection other) {
    return other != null && other.direction == direction;
  }

  /**
   * Whether this direction is horizontal.
   */
  boolean isHorizontal() {
    return direction == Direction2.RIGHT || direction == Direction2.LEFT;
  }
}
