package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.ILookup;

/**
 * Base class of the markup extensions, which create values while GraphML is read.
 */
public abstract class MarkupExtension {
  /**
   * Always <code>false</code>; the loops that read it never break early.
   */
  public static boolean controlFlag;

  /**
   * Creates the value this extension stands for.
   * @param serviceProvider answers the requests for the services of the parse
   * @return the value
   */
  public abstract Object provideValue(ILookup serviceProvider);
}
