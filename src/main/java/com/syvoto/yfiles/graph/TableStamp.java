package com.syvoto.yfiles.graph;

/**
 * A table's stamp that changes whenever the arrangement of its stripes changes, so that stripes can
 * tell when their layout has to be computed again.
 */
public final class TableStamp
{
  private long stamp;

  /**
   * Gets the current stamp.
   */
  public long getStamp() {
    return stamp;
  }
}
