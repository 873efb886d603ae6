package com.syvoto.yfiles.graphml;

/**
 * Base class of the markup extensions, which create values while GraphML is read.
 */
public abstract class MarkupExtension {
  /**
   * Always <code>false</code>; the loops that read it never break early.
   */
  public static boolean controlFlag;
}
