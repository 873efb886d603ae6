/*
 * Keys of the partial layout.
 */
package com.syvoto.yfiles.layout.partial;

import com.syvoto.yfiles.algorithms.EdgeDpKey;

public class PartialLayout {

  /**
   * Marks the edges that are directed; the partial components are placed below the sources and
   * above the targets of their directed edges.
   */
  public static final EdgeDpKey<Boolean> DIRECTED_EDGES_DPKEY =
      new EdgeDpKey<Boolean>(PartialLayout.class, "DirectedEdgesDpKey");
}
