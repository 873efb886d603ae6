/*
 * Extra room kept free around a node on each of its four sides. Halos are registered per node
 * under NODE_HALO_DPKEY; a node without one has the empty halo ZERO_HALO.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;

public final class NodeHalo {
  public static final NodeDpKey<NodeHalo> NODE_HALO_DPKEY =
      new NodeDpKey<NodeHalo>(NodeHalo.class, "NodeHaloDpKey");

  public static final NodeHalo ZERO_HALO = new NodeHalo(0, 0, 0, 0);

  public final double top;
  public final double left;
  public final double bottom;
  public final double right;

  private NodeHalo(double top, double left, double bottom, double right) {
    this.top = top;
    this.left = left;
    this.bottom = bottom;
    this.right = right;
  }

  /**
   * Tells whether the graph has halos registered.
   */
  public static boolean hasHalos(Graph graph) {
    return graph.getDataProvider(NODE_HALO_DPKEY) != null;
  }

  /**
   * Returns the halo registered for the node, or ZERO_HALO.
   */
  public static NodeHalo getHalo(Graph graph, Node node) {
    IDataProvider dp = graph.getDataProvider(NODE_HALO_DPKEY);
    NodeHalo halo = dp == null ? null : (NodeHalo) dp.get(node);
    return halo == null ? ZERO_HALO : halo;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof NodeHalo)) {
      return false;
    }
    NodeHalo other = (NodeHalo) o;
    return top == other.top && left == other.left && bottom == other.bottom && right == other.right;
  }

  @Override
  public int hashCode() {
    long h = Double.doubleToLongBits(top);
    h = h * 31 + Double.doubleToLongBits(left);
    h = h * 31 + Double.doubleToLongBits(bottom);
    h = h * 31 + Double.doubleToLongBits(right);
    return (int) (h ^ (h >>> 32));
  }
}
