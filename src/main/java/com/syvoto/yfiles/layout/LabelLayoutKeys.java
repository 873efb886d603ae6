/*
 * Data provider keys for label layout data: the LabelLayoutData arrays of nodes and edges, and the
 * labels that label placement should leave alone.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.ObjectDpKey;

public final class LabelLayoutKeys {
  private LabelLayoutKeys() {
  }

  /**
   * Gives every edge the LabelLayoutData array of its labels.
   */
  public static final EdgeDpKey<LabelLayoutData[]> EDGE_LABEL_LAYOUT_DPKEY =
      new EdgeDpKey<LabelLayoutData[]>(LabelLayoutKeys.class, "EdgeLabelLayoutDpKey");

  /**
   * Gives every node the LabelLayoutData array of its labels.
   */
  public static final NodeDpKey<LabelLayoutData[]> NODE_LABEL_LAYOUT_DPKEY =
      new NodeDpKey<LabelLayoutData[]>(LabelLayoutKeys.class, "NodeLabelLayoutDpKey");

  /**
   * Marks with true the label layouts that are to be ignored.
   */
  public static final ObjectDpKey<Boolean> IGNORED_LABELS_DPKEY =
      new ObjectDpKey<Boolean>(LabelLayoutKeys.class, "IgnoredLabelsDpKey");
}
