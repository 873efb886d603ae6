package com.syvoto.yfiles.layout.hierarchic;

/**
 * The core of the newer layered layout, with the switches that the layout code reads.
 */
public class HierarchicLayoutCore {
  /**
   * Debugging and abort switches of the layout code; they stay false unless a caller sets them.
   */
  public static boolean z;
  public static boolean loopBreak;
  public static boolean guard;
  public static boolean abortRequested;
}
