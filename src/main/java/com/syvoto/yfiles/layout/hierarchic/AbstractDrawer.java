/*
 * Provides the shared state and geometry for hierarchic drawers: spacing parameters, a map marking
 * dummy nodes, and per-node horizontal gaps. The public assignCoordinates first stores the graph.
 * It then fills distanceToNextNode from a NODE_DISTANCE provider or a DistanceComputer, adding the
 * facing borders, and runs the subclass's abstract assignCoordinates. Afterwards it drops the
 * gaps, so getDistanceToNextNode works only inside that call. The border and extent helpers read
 * DrawerKeys border providers from the stored graph and treat dummy nodes as borderless.
 * assignYCoords stacks layers from the top down and uses its graph argument rather than the field.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Abstract base class for {@link com.syvoto.yfiles.layout.hierarchic.IDrawer} implementations.
 * Stores the global drawer parameters and implements some simple geometry helper methods.
 * The geometry helper methods are based on the node borders provided for
 * the {@link com.syvoto.yfiles.layout.hierarchic.DrawerKeys} keys.
 */
public abstract class AbstractDrawer implements IDrawer
{
  /**
   * Base gap between neighbouring nodes in a layer, before borders are added; passed to
   * DistanceComputer when no NODE_DISTANCE provider exists.
   */
  protected double minimalNodeDistance = 20;
  /**
   * Lower bound on the space between the bottom of one layer and the top of the next in
   * assignYCoords; outgoing edge lengths can raise it.
   */
  protected double minimalLayerDistance = 60;
  /**
   * Passed to DistanceComputer together with the node distance when the gaps are computed.
   */
  protected double minimalEdgeDistance = 5;
  protected double minimalMultiEdgeDistance = 0;
  
  /**
   * A non-null entry marks a node as a dummy; the border getters then return 0, and the map is
   * also handed to DistanceComputer.
   */
  protected INodeMap dummyMap;

  /**
   * Gets the minimal distance between edges.
   * @return The minimal distance between edges
   */
  public double getMinimalEdgeDistance()
  {
    return minimalEdgeDistance;
  }

  /**
   * Sets the minimal distance between edges.
   * @param edgeDistance The minimal distance between edges.
   */
  @Override
  public void setMinimalEdgeDistance(double edgeDistance)
  {
    minimalEdgeDistance = edgeDistance;
  }

  /**
   * Gets the minimal distance between multi edges that connect the same ports.
   * @return The minimal distance between multi edges that connect the same ports
   */
  public double getMinimalMultiEdgeDistance()
  {
    return minimalMultiEdgeDistance;
  }

  /**
   * Sets the minimal distance between multi edges
   * that connect same the ports.
   * @param value The minimal distance between multi edges that connect the same ports
   */
  @Override
  public void setMinimalMultiEdgeDistance(double value)
  {
    minimalMultiEdgeDistance = value;
  }

  /**
   * Gets the minimal distance between two adjacent nodes in one layer.
   * @return The minimal distance between two adjacent nodes in one layer
   */
  public double getMinimalNodeDistance()
  {
    return minimalNodeDistance;
  }

  /**
   * Sets the minimal distance between two adjacent nodes in one layer.
   * @param nodeDistance The minimal distance between two adjacent nodes in one layer.
   */
  @Override
  public void setMinimalNodeDistance(double nodeDistance)
  {
    minimalNodeDistance = nodeDistance;
  }

  /**
   * Returns the minimal distance between two adjacent
   * layers of nodes.
   * @return The minimal distance between two adjacent layers of nodes
   */
  public double getMinimalLayerDistance()
  {
    return minimalLayerDistance;
  }

  /**
   * Sets the minimal distance between two adjacent layers of nodes.
   * @param layerDistance The minimal distance between two adjacent layers of nodes.
   */
  @Override
  public void setMinimalLayerDistance(double layerDistance)
  {
    minimalLayerDistance = layerDistance;
  }

  @Override
  public void setDummyMap(INodeMap map)
  {
    dummyMap = map;
  }

  /**
   * Set by assignCoordinates(LayoutGraph, ...) and read by every border and extent helper, so
   * those helpers need that call to have run.
   */
  protected LayoutGraph graph;
  /**
   * Per node, the horizontal space to its right neighbour in the same layer, including both facing
   * borders; it exists only between initializeDistancesToNextNode and dispose.
   */
  protected INodeMap distanceToNextNode;
  public static boolean abortRequested;

  /**
   * Debugging switch of the layout code; it stays false.
   */
  public static boolean stopFlag;

  /**
   * Key of an optional edge data provider whose values can widen the space below a layer in
   * assignYCoords; while null, that check is off.
   */
  protected Object edgeLengthKey;

  public void setEdgeLengthKey(Object key)
  {
    edgeLengthKey = key;
  }

  /**
   * Assigns the Y coordinates for the nodes of the specified layers
   * by forwarding the node cursors of the layers to {@link #assignYCoords(LayoutGraph, INodeCursor[])}.
   */
  public void assignYCoords(LayoutGraph graph, NodeList[] layers)
  {
    // One cursor per layer in the same order, so index 0 stays the top layer.
    INodeCursor[] layerNodes = new INodeCursor[layers.length];
    for (int l = 0;l < layers.length;++l)
    {
      layerNodes[l] = layers[l].nodes();
    }
    assignYCoords(graph, layerNodes);
  }

  /**
   * Assigns the Y coordinates for the nodes of the specified layers.
   * This method begins at 0 for the y-coordinate of the upper border
   * of the highest layer and places the layers as tight as possible
   * with the constraint of observing the minimum distance between layers.
   * The nodes are centered vertically within their layer.
   * @param graph The layouter graph.
   * @param layers Array of cursors for the nodes of all layers o which Y coordinates
   * are to be set.
   */
  public void assignYCoords(LayoutGraph graph, INodeCursor[] layers)
  {
    // Holds the tallest node height of each layer; a layer without nodes gets 0 and adds only the
    // layer distance.
    double[] layerHeight = new double[layers.length]; // maximal node height in a each layer
    // Top of the current layer; the first layer starts at 0.
    double y = 0.0;

    // we do a nested loop here

    for (int layerIndex = 0;layerIndex < layers.length;++layerIndex)
    {
      // first find out maximal node height within current layer

      double halfLayerHeight = 0.0;
      // The same cursor is walked several times, so each pass starts with toFirst.
      INodeCursor nc = layers[layerIndex];
      for (nc.toFirst();nc.ok();nc.next())
      {
        halfLayerHeight = Math.max(halfLayerHeight, graph.getHeight(nc.node()));
      }
      layerHeight[layerIndex] = halfLayerHeight;

      // now assign Y-coordinates to all nodes of this layer

      for (nc.toFirst();nc.ok();nc.next())
      {
        // Centers each node vertically: in a layer of height 50, a node of height 30 gets padding
        // 10, so with the layer top at 0 its top goes to 10.
        double topBottomPadding = (layerHeight[layerIndex] - graph.getHeight(nc.node())) / 2;
        // Keeps the existing x coordinate; only y changes here.
        graph.setLocation(nc.node(), new YPoint(
          graph.getX(nc.node()), y + topBottomPadding));
      }

      // provide minimal space between layer borders

      double ladj = getMinimalLayerDistance();

      // The gap starts at the minimal layer distance and can only grow: with 60 as the minimum and
      // one outgoing edge of required length 80, the gap becomes 80, and a layer of height 50 at y
      // 0 puts the next layer at 130 instead of 110.
      if (edgeLengthKey != null)
      {
         IDataProvider dpLength = graph.getDataProvider(edgeLengthKey);
         if (dpLength != null)
         {
            // examine all edges that originate from nodes of the current layer
            // for a larger required edge length
            for (nc.toFirst();nc.ok();nc.next())
            {
               // Only out-edges are examined, so a length is charged to the layer holding the
               // edge's source node.
               IEdgeCursor ec = nc.node().getOutEdgeCursor();
               for (;ec.ok();ec.next())
               {
                  ladj = Math.max(ladj, dpLength.getDouble(ec.edge()));
               }
            }
         }
      }

      // and get highest y-position for next layer
      y = y + layerHeight[layerIndex] + ladj;
      // Rewinds the cursor so that the caller's cursor points at the first node again after this
      // call.
      nc.toFirst();
    }
  }

  /**
   * Initializes the distances to the next node, forwards to
   * {@link #assignCoordinates(NodeList[], IDataProvider)} and disposes the distances afterwards.
   */
  @Override
  public void assignCoordinates(LayoutGraph _graph, NodeList[] sequence, IDataProvider selectedLayers)
  {
    // Must be stored first, because the distance setup and all border helpers read this field.
    this.graph = _graph;
    initializeDistancesToNextNode(sequence);
    assignCoordinates(sequence, selectedLayers);
    // Clears the gaps once the subclass is done, so getDistanceToNextNode is usable only from
    // within the abstract assignCoordinates.
    dispose();
  }

  /**
   * Assigns coordinates to the nodes of the given layers.
   *
   * @param sequence the sequence of layers. Sequence[0] is the top layer.
   * @param selectedLayers the data provider passed to
   * {@link #assignCoordinates(LayoutGraph, NodeList[], IDataProvider)}.
   */
  protected abstract void assignCoordinates(NodeList[] sequence, IDataProvider selectedLayers);


  /**
   * Get the x-coordinate of the left side of node including its left border
   * (in the same direction as
   * the node itself, i.e. independent of layouter orientation).
   * @param node the node
   * @return the left x-coordinate including the border
   */
  public double getLeftX(Node node)
  {
    // The node's x is its left edge, so the border is subtracted: x 100 with left border 5 gives
    // 95.
    return graph.getX(node) - getLeftBorder(node);
  }

  /**
   * Get the x-coordinate of the right side of node including its right border
   * (in the same direction as
   * the node itself, i.e. independent of layouter orientation).
   * @param node the node
   * @return the right x-coordinate including the border
   */
  public double getRightX(Node node)
  {
    // Left edge plus width gives the right edge: x 100, width 40 and right border 3 give 143.
    return graph.getX(node) + graph.getWidth(node) + getRightBorder(node);
  }

  /**
   * Get the y-coordinate of the top side of node including its top border
   * (in the same direction as
   * the node itself, i.e. independent of layouter orientation).
   * @param node the node
   * @return the top y-coordinate including the border
   */
  public double getTopY(Node node)
  {
    // The node's y is its top edge: y 50 with top border 4 gives 46.
    return graph.getY(node) - getTopBorder(node);
  }

  /**
   * Get the y-coordinate of the bottom side of node including its bottom border
   * (in the same direction as
   * the node itself, i.e. independent of layouter orientation).
   * @param node the node
   * @return the bottom y-coordinate including the border
   */
  public double getBottomY(Node node)
  {
    // y 50, height 30 and bottom border 2 give 82.
    return graph.getY(node) + graph.getHeight(node) + getBottomBorder(node);
  }

  /**
   * Get the full width of node, i.e. including its borders
   * (in the same direction as
   * the node itself, i.e. independent of layouter orientation)
   * @param node the node
   * @return the full width of node
   */
  public double getFullWidth(Node node)
  {
    // Width 40 with borders 5 and 3 gives a full width of 48.
    return graph.getWidth(node) + getLeftBorder(node) + getRightBorder(node);
  }

  /**
   * Get the full height of node, i.e. including its borders
   * (in the same direction as
   * the node itself, i.e. independent of layouter orientation)
   * @param node the node
   * @return the full height of node
   */
  public double getFullHeight(Node node)
  {
    return graph.getHeight(node) + getTopBorder(node) + getBottomBorder(node);
  }

  /**
   * Get the size of the left border
   * (in the same direction as
   * the node itself, i.e. independent of layouter orientation).
   * Dummy nodes have no border.
   * @param node the node to check
   * @return the size of the left border of node
   */
  public double getLeftBorder(Node node)
  {
    // The dummy check comes first, so border providers are never consulted for dummy nodes.
    if (dummyMap.get(node) != null) {
	  return 0;
    }
    IDataProvider dp = graph.getDataProvider(DrawerKeys.NODE_BORDER_LEFT);
    // A missing provider means no node has that border, giving 0.
    return dp != null ? dp.getDouble(node) : 0;
  }

  /**
   * Get the size of the right border
   * (in the same direction as
   * the node itself, i.e. independent of layouter orientation).
   * Dummy nodes have no border.
   * @param node the node to check
   * @return the size of the right border of node
   */
  public double getRightBorder(Node node)
  {
    // Same rule as the left border: dummies and a missing provider both give 0.
    if (dummyMap.get(node) != null) {
	  return 0;
    }
    IDataProvider dp = graph.getDataProvider(DrawerKeys.NODE_BORDER_RIGHT);
    return dp != null ? dp.getDouble(node) : 0;
  }

  /**
   * Get the size of the top border
   * (in the same direction as
   * the node itself, i.e. independent of layouter orientation).
   * Dummy nodes have no border.
   * @param node the node to check
   * @return the size of the top border of node
   */
  public double getTopBorder(Node node)
  {
    if (dummyMap.get(node) != null) {
	  return 0;
    }
    IDataProvider dp = graph.getDataProvider(DrawerKeys.NODE_BORDER_TOP);
    return dp != null ? dp.getDouble(node) : 0;
  }

  /**
   * Get the size of the bottom border
   * (in the same direction as
   * the node itself, i.e. independent of layouter orientation).
   * Dummy nodes have no border.
   * @param node the node to check
   * @return the size of the bottom border of node
   */
  public double getBottomBorder(Node node)
  {
    if (dummyMap.get(node) != null) {
	  return 0;
    }
    IDataProvider dp = graph.getDataProvider(DrawerKeys.NODE_BORDER_BOTTOM);
    return dp != null ? dp.getDouble(node) : 0;
  }

  /**
   * Get the half width of node plus the size of its left border
   * (in the same direction as
   * the node itself, i.e. independent of layouter orientation).
   * @param node the node to check
   * @return the half width of node plus its left border
   */
  public double getLeftHalf(Node node)
  {
    // Distance from the node's center to its outer left edge: width 40 and left border 5 give 25.
    return graph.getWidth(node) / 2.0 + getLeftBorder(node);
  }

  /**
   * Get the half width of node plus the size of its right border
   * (in the same direction as
   * the node itself, i.e. independent of layouter orientation).
   * @param node the node to check
   * @return the half width of node plus its right border
   */
  public double getRightHalf(Node node)
  {
    return graph.getWidth(node) / 2.0 + getRightBorder(node);
  }

  /**
   * Get the half height of node plus the size of its top border
   * (in the same direction as
   * the node itself, i.e. independent of layouter orientation).
   * @param node the node to check
   * @return the half height of node plus its top border
   */
  public double getTopHalf(Node node)
  {
    // Distance from the center to the outer top edge: height 30 and top border 4 give 19.
    return graph.getHeight(node) / 2.0 + getTopBorder(node);
  }

  /**
   * Get the half height of node plus the size of its bottom border
   * (in the same direction as
   * the node itself, i.e. independent of layouter orientation).
   * @param node the node to check
   * @return the half height of node plus its bottom border
   */
  public double getBottomHalf(Node node)
  {
    return graph.getHeight(node) / 2.0 + getBottomBorder(node);
  }

  /**
   * Initializes the distanceToNextNode map with the sum of left and right border plus distance between each pair of adjacent nodes
   */
  protected void initializeDistancesToNextNode(NodeList[] sequence)
  {
    // Each provider is fetched once here rather than once per node pair; either may be null.
    IDataProvider dpBorderRight = graph.getDataProvider(DrawerKeys.NODE_BORDER_RIGHT);
    IDataProvider dpBorderLeft = graph.getDataProvider(DrawerKeys.NODE_BORDER_LEFT);

    IDataProvider dpDistance = graph.getDataProvider(DrawerKeys.NODE_DISTANCE);

    // One slot per node of the graph, so every node gets an entry, including nodes outside the
    // given layers.
    double[] distances = new double[graph.nodeCount()];
    distanceToNextNode = Maps.createIndexNodeMap(distances);
    // init distances by computing them or by using the distance provider
    if (dpDistance == null)
    {
      // Without a NODE_DISTANCE provider, the base gaps come from DistanceComputer using this
      // drawer's node and edge distances and the dummy map.
      DistanceComputer dc = new DistanceComputer();
      dc.setMinimalEdgeDistance(getMinimalEdgeDistance());
      dc.setMinimalNodeDistance(getMinimalNodeDistance());
      dc.computeDistances(graph, sequence, dummyMap, distanceToNextNode);
    }
    else
    {
      INodeCursor nc = graph.getNodeCursor();
      for (;nc.ok();nc.next())
      {
        // Otherwise the provider's value is copied for every node of the graph as its base gap.
        distanceToNextNode.setDouble(nc.node(), dpDistance.getDouble(nc.node()));
      }
    }

    // now for each layer
    for (int i = 0;i < sequence.length;i++)
    {
			// compute distances to next node
			INodeCursor nc = sequence[i].nodes();
			// An empty layer is skipped, and in a one-node layer that node keeps its base gap
			// unchanged.
			if (nc.ok())
			{
				Node v = nc.node();
				for (nc.next();nc.ok();nc.next())
				{
					Node w = nc.node();
					// The gap belongs to the left node v: a base of 20 plus v's right border 5
					// plus w's left border 3 gives 28; the last node of a layer gets no borders
					// added.
					double d = distanceToNextNode.getDouble(v);
					if (dpBorderRight != null) // adjust distances with border widths if there are any
					{
						d += dpBorderRight.getDouble(v);
					}
					if (dpBorderLeft != null)
					{
						d += dpBorderLeft.getDouble(w);
					}
					distanceToNextNode.setDouble(v, d);
					// Moves the left side of the pair forward, so each pair of neighbours is
					// handled exactly once.
					v = w;
				}
			}
    }
  }

  /**
   * Valid only while distanceToNextNode exists, that is, during the abstract assignCoordinates.
   */
  protected double getDistanceToNextNode(Node v)
  {
    return distanceToNextNode.getDouble(v);
  }

  protected void dispose()
  {
    // Releases only the per-run gap map; the graph field keeps its value.
    distanceToNextNode = null;
  }
}
