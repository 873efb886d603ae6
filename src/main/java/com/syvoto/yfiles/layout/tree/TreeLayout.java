package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataAcceptor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraintKeys;

/**
 * The newer name of the {@link GenericTreeLayouter}: its node placers are asked through
 * {@link INodePlacer#placeSubtree} and {@link INodePlacer#createProcessor(TreeLayout, LayoutGraph, Node)}.
 * {@link TreeLayout.SubtreeShape} is the shape of the older layouter.
 */
public class TreeLayout extends GenericTreeLayouter {

  /**
   * Key of the data provider that tells, for each node, whether it is placed in the layer of its
   * children instead of above them.
   */
  public static final Object PLACE_IN_CHILD_LAYER_DPKEY = "y.layout.tree.TreeLayout.PLACE_IN_CHILD_LAYER_DPKEY";

  private IEdgeMap sourcePortConstraints;

  /**
   * Returns where processors store the source port constraints of the edges during a run; the
   * graph's constraints are copied into it first and are back when the run ends.
   */
  public IDataAcceptor getSourcePortConstraintDataAcceptor() {
    return sourcePortConstraints;
  }

  @Override
  public void doLayoutCore(LayoutGraph graph) {
    IDataProvider old = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
    sourcePortConstraints = graph.createEdgeMap();
    if (old != null) {
      for (Edge e : graph.getEdgeArray()) {
        sourcePortConstraints.set(e, old.get(e));
      }
    }
    graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY, sourcePortConstraints);
    try {
      super.doLayoutCore(graph);
    } finally {
      if (old != null) {
        graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY, old);
      } else {
        graph.removeDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
      }
      graph.disposeEdgeMap(sourcePortConstraints);
      sourcePortConstraints = null;
    }
  }

  /**
   * Returns whether the node is to be placed in the layer of its children, as
   * {@link #PLACE_IN_CHILD_LAYER_DPKEY} tells.
   */
  public static boolean isPlacedInChildLayer(Node node, LayoutGraph graph) {
    IDataProvider dp = graph.getDataProvider(PLACE_IN_CHILD_LAYER_DPKEY);
    return dp != null && dp.getBool(node);
  }
}
