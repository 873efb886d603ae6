package com.syvoto.yfiles.layout.orthogonal;

/**
 * What a {@link QuasiOrthogonalShape} holds for one edge: the direction in which it leaves its
 * source, its bends as a string of turns ('&lt;' a left turn, '&gt;' a right turn) and the number
 * of quarter turns between it and the edge before it around its source.
 */
class EdgeTupel {
  private final QuasiOrthogonalShape shape;
  private Direction2 direction;
  private String bends = "";
  private int routeCount = 1;

  EdgeTupel(QuasiOrthogonalShape shape) {
    this.shape = shape;
  }

  public QuasiOrthogonalShape getShape() {
    return shape;
  }

  public Direction2 getDirection() {
    return direction;
  }

  public void setDirection(Direction2 direction) {
    this.direction = direction;
  }

  public String getBends() {
    return bends;
  }

  public void setBends(String bends) {
    this.bends = bends != null ? bends : "";
  }

  public int getRouteCount() {
    return routeCount;
  }

  public void setRouteCount(int routeCount) {
    this.routeCount = routeCount;
  }

  /**
   * Returns the direction in which the edge enters its target: its direction turned by its
   * bends.
   */
  public Direction2 getEndDirection() {
    if (direction == null) {
      return null;
    }
    int turns = 0;
    for (int i = 0; i < bends.length(); i++) {
      turns += bends.charAt(i) == '>' ? 1 : -1;
    }
    return direction.rotate(turns);
  }
}
