package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.YRectangle;

/**
 * An obstacle of the graph partition: a rectangle whose borders subdivide the partition, with the
 * data of the extension that created it.
 */
public class Obstacle {
  private final YRectangle bounds;
  private final Object data;

  public Obstacle(YRectangle bounds, Object data) {
    this.bounds = bounds;
    this.data = data;
  }

  public YRectangle getBounds() {
    return bounds;
  }

  public Object getData() {
    return data;
  }

  @Override
  public String toString() {
    return "Obstacle[" + bounds + ", " + data + "]";
  }
}
