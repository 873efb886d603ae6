package com.syvoto.yfiles.system;

/**
 * The common dash styles.
 */
public final class DashStyles {
  private static final DashStyle SOLID = new DashStyle(new double[0], 0);
  private static final DashStyle DASH = new DashStyle(new double[]{2, 2}, 1);

  private DashStyles() {
  }

  /**
   * Gets the style without dashes.
   */
  public static DashStyle getSolid() {
    return SOLID;
  }

  /**
   * Gets the style of dashes and gaps twice as long as the stroke is thick.
   */
  public static DashStyle getDash() {
    return DASH;
  }
}
