package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Places the children of a node in a row below it so that all nodes of one depth of the tree lie
 * in one layer: the layers are as high as their highest node and a layer spacing apart, and each
 * node lies in its layer as the vertical alignment says (0 top, 1 bottom). In the dendrogram style
 * all leaves lie in the lowest layer. Orthogonal edges go over a bus in the gap below the parent's
 * layer, at the bus alignment (0 top of the gap, 1 bottom).
 * <p/>
 * The layers are measured for the whole tree by a processor that the layouter asks for before the
 * placement.
 */
public class LayeredNodePlacer extends AbstractRotatableNodePlacer {
  private double layerSpacing = 20;
  private LayeredRoutingStyle routingStyle = LayeredRoutingStyle.ORTHOGONAL;
  private double busAlignment = 0.3;
  private double verticalAlignment = 0.5;
  private boolean polylineLabeling;
  private boolean dendrogramStyle;

  private final Map<Node, Integer> layers = new IdentityHashMap<Node, Integer>();
  private double[] layerTops = new double[0];
  private double[] layerHeights = new double[0];

  /**
   * @param modificationMatrix the matrix of the placer's coordinates
   * @param childMatrix the matrix of the children's placers, which is the same here
   */
  public LayeredNodePlacer(Matrix modificationMatrix, Matrix childMatrix) {
    super(modificationMatrix);
  }

  public void setLayerSpacing(double layerSpacing) {
    this.layerSpacing = layerSpacing;
  }

  public LayeredRoutingStyle getRoutingStyle() {
    return routingStyle;
  }

  public void setRoutingStyle(LayeredRoutingStyle routingStyle) {
    this.routingStyle = routingStyle;
  }

  public double getBusAlignment() {
    return busAlignment;
  }

  public void setBusAlignment(double busAlignment) {
    this.busAlignment = busAlignment;
  }

  public double getVerticalAlignment() {
    return verticalAlignment;
  }

  public void setVerticalAlignment(double verticalAlignment) {
    this.verticalAlignment = verticalAlignment;
  }

  public void setPolylineLabelingEnabled(boolean polylineLabeling) {
    this.polylineLabeling = polylineLabeling;
  }

  public void setDendrogramStyleEnabled(boolean dendrogramStyle) {
    this.dendrogramStyle = dendrogramStyle;
  }

  @Override
  protected ParentConnectorDirection determineChildConnector(Node child) {
    return ParentConnectorDirection.NORTH;
  }

  /**
   * Returns, for the root of the tree, a processor that measures the layers of the whole tree;
   * when the root has another placer, the children are placed one layer spacing below their parent.
   */
  @Override
  public IProcessor createProcessor(GenericTreeLayouter layouter, LayoutGraph graph, Node root) {
    if (root.inDegree() > 0) {
      return null;
    }
    return new IProcessor() {
      public void preProcess(IDataMap nodePlacers, IDataMap portAssignments, IDataMap childComparators) {
        measureLayers(root);
      }

      public void postProcess() {
        layers.clear();
      }
    };
  }

  /**
   * Gives every node of the tree its layer, its depth or, for leaves in the dendrogram style, the
   * deepest one, and sums up the layer heights.
   */
  private void measureLayers(Node root) {
    LayoutGraph g = (LayoutGraph) root.getGraph();
    layers.clear();
    List<Node> leaves = new ArrayList<Node>();
    NodeList queue = new NodeList();
    queue.add(root);
    layers.put(root, 0);
    int depth = 0;
    while (!queue.isEmpty()) {
      Node n = queue.popNode();
      int layer = layers.get(n);
      depth = Math.max(depth, layer);
      if (n.outDegree() == 0) {
        leaves.add(n);
      }
      for (Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        layers.put(e.target(), layer + 1);
        queue.add(e.target());
      }
    }
    if (dendrogramStyle) {
      for (Node leaf : leaves) {
        layers.put(leaf, depth);
      }
    }
    layerHeights = new double[depth + 1];
    for (Map.Entry<Node, Integer> entry : layers.entrySet()) {
      int layer = entry.getValue();
      layerHeights[layer] = Math.max(layerHeights[layer], g.getHeight(entry.getKey()));
    }
    layerTops = new double[depth + 1];
    for (int i = 1; i <= depth; i++) {
      layerTops[i] = layerTops[i - 1] + layerHeights[i - 1] + layerSpacing;
    }
  }

  /**
   * Returns the top of the node in the layer coordinates, where the first layer starts at 0.
   */
  private double nodeTop(Node node) {
    Integer layer = layers.get(node);
    if (layer == null) {
      return 0;
    }
    return layerTops[layer] + verticalAlignment * (layerHeights[layer] - graph.getHeight(node));
  }

  @Override
  protected SubtreeShapeRotated placeSubtree(Node root, ParentConnectorDirection direction) {
    RotatedSubtreeShape rootShape = getNodeShape(root);
    if (root.outDegree() > 0) {
      // the layer coordinates of the root's node top are at rootTop in the shape's coordinates
      double offset = rootShape.getNodeBounds().getY() - nodeTop(root);
      BorderLine east = null;
      for (Edge e = root.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        Node child = e.target();
        RotatedSubtreeShape shape = getSubtreeShape(child);
        double wanted = layers.containsKey(child) ? offset + nodeTop(child) : rootShape.getMaxY() + layerSpacing;
        shape.move(0, wanted - shape.getNodeBounds().getY());
        if (east == null) {
          east = shape.getBorderLine(1).createCopy(false, false);
        } else {
          shape.placeEastOf(east, getSpacing());
          shape.mergeEastBorderInto(east);
        }
      }
      AbstractRotatableNodePlacer.RootAlignment.CENTER.placeParentNode(rootShape, createdChildren, getSpacing());
      Integer layer = layers.get(root);
      double layerBottom = layer == null ? rootShape.getMaxY() : offset + layerTops[layer] + layerHeights[layer];
      double busY = layerBottom + busAlignment * layerSpacing;
      for (Edge e = root.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        RotatedSubtreeShape shape = getSubtreeShape(e.target());
        AbstractPointRouter.ChildEdgeRouter router = createChildEdgeRouter(e, shape);
        if (routingStyle == LayeredRoutingStyle.ORTHOGONAL) {
          router.addRoutingBounds(new AbstractPointRouter.RoutingBound(new YPoint(0, busY)));
          router.routeNorth(1);
          router.routeWest(0);
        }
        router.appendTargetPoints();
        rootShape.mergeWith(shape);
      }
    }
    if (root.firstInEdge() != null) {
      createParentEdgeRouter(root, rootShape).routeNorth(1);
      rootShape.updateConnectorShape();
    }
    return rootShape;
  }
}
