package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.GraphChecker;
import com.syvoto.yfiles.algorithms.GraphHider;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Trees;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.geom.Rectangle;
import com.syvoto.yfiles.algorithms.geom.Rectangle2D;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.ILayoutStage;
import com.syvoto.yfiles.layout.ILayouter;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.SelfLoopLayouter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lays out the tree components of a graph individually using the tree component core layouter.
 * Each tree component with more than two nodes is then represented by a dummy node that is connected
 * to the component's first node, and the remaining graph is laid out using the core layouter.
 * Afterwards the tree components are moved (and possibly mirrored) to the locations of their dummy nodes.
 * <p>
 * If the whole graph is a single tree, only the tree component core layouter is used.
 * </p>
 */
public class TreeComponentLayouter implements ILayoutStage
{
  private ILayouter coreLayouter;
  private ILayouter treeComponentCoreLayouter;
  private boolean orientationOptimizationEnabled;

  /**
   * Creates a new instance and sets the core layouter intended to be used solely for tree components
   * to the given value.
   * No general non-tree components can be layouted with such a configuration.
   * @param treeComponentCoreLayouter the core layouter to be used for tree components.
   */
  public TreeComponentLayouter(final ILayouter treeComponentCoreLayouter)
  {
    this.treeComponentCoreLayouter = treeComponentCoreLayouter;
  }

  public boolean canLayout(final LayoutGraph graph)
  {
    // Both layouters are required, even though a pure tree input uses only the tree component
    // layouter.
    return coreLayouter != null && treeComponentCoreLayouter != null;
  }

  public void doLayout(final LayoutGraph graph)
  {
    // Each returned list is one tree component. A single list holding every node means the whole
    // graph is one tree, so only the tree component layouter runs.
    NodeList[] components = Trees.getTreeNodes(graph);
    if (components.length == 1 && components[0].size() == graph.nodeCount())
    {
      // just one component that is a tree
      if (GraphChecker.isSelfLoopFree(graph))
      {
        treeComponentCoreLayouter.doLayout(graph);
      }
      else
      {
        // account for possible self-loops
        new SelfLoopLayouter(treeComponentCoreLayouter).doLayout(graph);
      }
      return;
    }

    if (GraphChecker.isTree(graph))
    {
      // just one component --- a tree
      treeComponentCoreLayouter.doLayout(graph);
      return;
    }

    // reverse all edges
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next())
    {
      graph.reverseEdge(ec.edge());
    }

    // find components in reversed graph
    NodeList[] reversedComponents = Trees.getTreeNodes(graph);

    // undo reversal
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next())
    {
      graph.reverseEdge(ec.edge());
    }

    // The graph is one tree when read with reversed edges. It is still laid out as a whole with
    // the original edge directions.
    if (reversedComponents.length == 1 && reversedComponents[0].size() == graph.nodeCount())
    {
      if (GraphChecker.isSelfLoopFree(graph))
      {
        treeComponentCoreLayouter.doLayout(graph);
      }
      else
      {
        // account for possible self-loops
        new SelfLoopLayouter(treeComponentCoreLayouter).doLayout(graph);
      }
      return;
    }

    GraphHider hider = new GraphHider(graph);

    Set dummyNodes = new HashSet();
    // Edge lists are taken while everything is visible. After hideAll the components cannot be
    // queried this way.
    EdgeList[] edges = Trees.getTreeEdges(graph, components);

    // store info on the components with more than 2 nodes
    List componentInfos = new ArrayList();

    // hide all components
    hider.hideAll();

    // layout nontrivial components
    for (int i = 0; i < components.length; i++)
    {
      NodeList component = components[i];
      EdgeList edgeList = edges[i];
      component.firstNode();

      // show it
      if (component.size() > 2)
      {
        // Only this component's edges and their end nodes become visible. The tree layouter
        // therefore sees just this component.
        GraphHider.unhideSubgraph(graph, edgeList.edges());
        // The box is taken before the tree layout. The dummy then starts where the component was
        // before.
        Rectangle bounds = graph.getBoundingBox();
        treeComponentCoreLayouter.doLayout(graph);

        // compute bounds of the laid out drawing, ignoring the first node of the component
        double componentMinX = Double.MAX_VALUE;
        double componentMinY = Double.MAX_VALUE;
        double componentMaxX = -Double.MAX_VALUE;
        double componentMaxY = -Double.MAX_VALUE;
        INodeCursor nodeCursor = component.nodes();
        // The leading next() skips the first node. That node stays in the core graph as the
        // connector, so it is left out of the bounds.
        for (nodeCursor.next(); nodeCursor.ok(); nodeCursor.next())
        {
          INodeLayout layout = graph.getNodeLayout(nodeCursor.node());
          componentMinX = Math.min(componentMinX, layout.getX());
          componentMinY = Math.min(componentMinY, layout.getY());
          componentMaxX = Math.max(componentMaxX, layout.getX() + layout.getWidth());
          componentMaxY = Math.max(componentMaxY, layout.getY() + layout.getHeight());
        }

        // Bend points count toward the extent, so routed edges stay inside the reserved area.
        for (IEdgeCursor edgeCursor = edgeList.edges(); edgeCursor.ok(); edgeCursor.next())
        {
          IEdgeLayout layout = graph.getEdgeLayout(edgeCursor.edge());
          for (int idx = 0; idx < layout.pointCount(); ++idx)
          {
            YPoint p = layout.getPoint(idx);
            componentMinX = Math.min(componentMinX, p.x);
            componentMinY = Math.min(componentMinY, p.y);
            componentMaxX = Math.max(componentMaxX, p.x);
            componentMaxY = Math.max(componentMaxY, p.y);
          }
        }

        component.nodes().next();

        // place surrogate at the former location of the component
        Node dummyNode = graph.createNode();
        dummyNodes.add(dummyNode);
        INodeLayout dummyLayout = graph.getNodeLayout(dummyNode);
        // The dummy reserves exactly the component's extent in the core layout. For example, nodes
        // spanning x 10..90 and y 0..40 give an 80 x 40 dummy.
        dummyLayout.setSize(componentMaxX - componentMinX, componentMaxY - componentMinY);
        dummyLayout.setLocation(bounds.x, bounds.y);

        // connect dummy
        Edge dummyEdge = graph.createEdge(component.firstNode(), dummyNode);

        // hide laid out component
        hider.hide(component);
        // Hiding everything again means the next component is laid out alone.
        hider.hideAll();

        // store info on the laid out component
        ComponentInfo info = new ComponentInfo();
        info.edge = dummyEdge;
        info.dummyNode = dummyNode;
        info.bounds = new Rectangle2D.Double(componentMinX, componentMinY,
                                             componentMaxX - componentMinX, componentMaxY - componentMinY);
        info.nodes = component;
        info.edges = edges[i];

        componentInfos.add(info);
      }
    }

    hider.unhideAll();

    // hide all nodes of the laid out components except their first node
    for (int i = 0; i < componentInfos.size(); i++)
    {
      INodeCursor nc = ((ComponentInfo)componentInfos.get(i)).nodes.nodes();
      for (nc.next(); nc.ok(); nc.next())
      {
        hider.hide(nc.node());
      }
    }

    // now layout graph with dummy nodes for the components
    doLayoutUsingDummies(graph, new NodeSetProvider(dummyNodes));

    int offsetX = 0;
    int offsetY = 0;

    // unhide all components
    hider.unhideAll();
    for (int i = 0; i < componentInfos.size(); i++)
    {
      // retrieve data about the component
      ComponentInfo info = (ComponentInfo)componentInfos.get(i);

      // store source point of the dummy edge
      YPoint dummyPoint = graph.getEdgeLayout(info.edge).getSourcePoint();

      // The dominant axis of the edge's first segment decides whether the reinserted bend makes a
      // horizontal or a vertical elbow.
      IEdgeLayout tmp = graph.getEdgeLayout(info.edge);
      boolean horizontal = false;
      if (tmp.pointCount() > 0)
      {
        // check for nearest sides of the component (right/left or top/bottom)
        YPoint targetPointAbs = graph.getSourcePointAbs(info.edge);
        YPoint firstBend = tmp.getPoint(0);
        horizontal = Math.abs(targetPointAbs.x - firstBend.x) > Math.abs(targetPointAbs.y - firstBend.y);
      }
      else
      {
        YPoint targetPointAbs = graph.getSourcePointAbs(info.edge);
        YPoint sourcePointAbs = graph.getTargetPointAbs(info.edge);
        horizontal = Math.abs(targetPointAbs.x - sourcePointAbs.x) > Math.abs(targetPointAbs.y - sourcePointAbs.y);
      }

      // store dummy position
      INodeLayout dummyLayout = graph.getNodeLayout(info.dummyNode);

      double dummyCenterX = info.bounds.getCenterX();
      double dummyCenterY = info.bounds.getCenterY();

      // This is the center the core layouter gave the dummy. The component is recentered on it.
      double cx = dummyLayout.getX() + dummyLayout.getWidth() / 2.0;
      double cy = dummyLayout.getY() + dummyLayout.getHeight() / 2.0;

      // move component to the dummy location
      INodeCursor nc = info.nodes.nodes();
      INodeLayout nodeLayout = graph.getNodeLayout(nc.node());
      // mirror the component if the dummy edge points left or up
      boolean flippedX = graph.getTargetPointAbs(info.edge).x < graph.getSourcePointAbs(info.edge).x;
      boolean flippedY = graph.getTargetPointAbs(info.edge).y < graph.getSourcePointAbs(info.edge).y;

      // The dummy edge is removed before the component edges are rewritten. Its source point was
      // already saved in dummyPoint.
      graph.removeEdge(info.edge);

      // compute offset of the layout in case of mirroring
      offsetX += flippedX ? -info.nodes.size() : info.nodes.size();
      offsetY += flippedY ? -info.nodes.size() : info.nodes.size();

      for (nc.next(); nc.ok(); nc.next())
      {
        // move node
        nodeLayout = graph.getNodeLayout(nc.node());
        double x = nodeLayout.getX() + nodeLayout.getWidth() / 2.0;
        double y = nodeLayout.getY() + nodeLayout.getHeight() / 2.0;
        if (flippedX)
        {
          // This reflects about the dummy center. With cx = 100, dummyCenterX = 50 and x = 60, the
          // result is 100 - 10 = 90.
          x = cx - (x - dummyCenterX);
        }
        else
        {
          x = cx + (x - dummyCenterX);
        }

        if (flippedY)
        {
          y = cy - (y - dummyCenterY);
        }
        else
        {
          y = cy + (y - dummyCenterY);
        }

        nodeLayout.setLocation(x - nodeLayout.getWidth() / 2.0, y - nodeLayout.getHeight() / 2.0);
      }

      // move the edge bends as well
      List pathPoints = new ArrayList(6);
      for (IEdgeCursor ec = info.edges.edges(); ec.ok(); ec.next())
      {
        pathPoints.clear();

        // set mirrored edge points
        IEdgeLayout layout = graph.getEdgeLayout(ec.edge());

        pathPoints.clear();
        for (int j = 0; j < layout.pointCount(); ++j)
        {
          YPoint point = layout.getPoint(j);
          double x = point.x;
          double y = point.y;
          if (flippedX)
          {
            x = cx - (x - dummyCenterX);
          }
          else
          {
            x = cx + (x - dummyCenterX);
          }

          if (flippedY)
          {
            y = cy - (y - dummyCenterY);
          }
          else
          {
            y = cy + (y - dummyCenterY);
          }

          pathPoints.add(new YPoint(x, y));
        }
        // Points are replaced in the same order, so the path sequence is kept.
        layout.clearPoints();
        for (int j = 0; j < pathPoints.size(); ++j)
        {
          YPoint point = (YPoint)pathPoints.get(j);
          layout.addPoint(point.x, point.y);
        }

        // Update edge to previous position and direction
        if (ec.edge().source() == info.nodes.firstNode())
        {
          // Port points are offsets from the node center, so mirroring negates their components.
          YPoint p = layout.getTargetPoint();
          layout.setTargetPoint(new YPoint(flippedX ? -p.x : p.x,
                                           flippedY ? -p.y : p.y));
          layout.setSourcePoint(dummyPoint);

          YPoint targetAbs = graph.getSourcePointAbs(ec.edge());
          YPoint sourceAbs = layout.pointCount() > 0 ? layout.getPoint(0) :
                             graph.getTargetPointAbs(ec.edge());

          YList newPath = graph.getPointList(ec.edge());

          // reinsert single edge bend to form 90 degrees angle
          if (horizontal)
          {
            newPath.addFirst(new YPoint(sourceAbs.x, targetAbs.y));
          }
          else
          {
            newPath.addFirst(new YPoint(targetAbs.x, sourceAbs.y));
          }
          graph.setPoints(ec.edge(), newPath);
        }
        else
        {
          YPoint p = layout.getSourcePoint();
          // Ports of edges not starting at the connector node are only mirrored and keep their
          // position.
          layout.setSourcePoint(new YPoint(flippedX ? -p.x : p.x,
                                           flippedY ? -p.y : p.y));
          YPoint t = layout.getTargetPoint();
          layout.setTargetPoint(new YPoint(flippedX ? -t.x : t.x,
                                           flippedY ? -t.y : t.y));
        }
      }

      // remove dummy node
      graph.removeNode(info.dummyNode);
    }

    // Mirroring the whole drawing happens only when mirrored components outweigh unmirrored ones
    // on that axis.
    if (isOrientationOptimizationEnabled() &&
        (offsetX < 0 || offsetY < 0))
    {
      for (INodeCursor nodes = graph.getNodeCursor(); nodes.ok(); nodes.next())
      {
        Node n = nodes.node();
        INodeLayout layout = graph.getNodeLayout(n);

        if (offsetX < 0)
        {
          // Using -x - width mirrors the whole box, not just its corner. For example, x = 10 and
          // width 20 (10..30) becomes -30 (-30..-10).
          layout.setLocation(-layout.getX() - layout.getWidth(), layout.getY());
        }
        if (offsetY < 0)
        {
          layout.setLocation(layout.getX(), -layout.getY() - layout.getHeight());
        }

        // Only out-edges are visited, so every edge is mirrored exactly once across the node loop.
        for (IEdgeCursor adjacentEdges = n.getOutEdgeCursor(); adjacentEdges.ok(); adjacentEdges.next())
        {
          Edge e = adjacentEdges.edge();
          IEdgeLayout edgeLayout = graph.getEdgeLayout(e);
          YPoint source = edgeLayout.getSourcePoint();
          // Port offsets are relative to the node center, so negating them matches the mirrored
          // node.
          edgeLayout.setSourcePoint(new YPoint(offsetX < 0 ? -source.x : source.x, offsetY < 0 ? -source.y : source.y));

          YPoint target = edgeLayout.getTargetPoint();
          edgeLayout.setTargetPoint(new YPoint(offsetX < 0 ? -target.x : target.x, offsetY < 0 ? -target.y : target.y));

          YList path = graph.getPointList(e);
          // Bends are absolute coordinates and are reflected around the origin, like the node
          // boxes.
          for (ListCell cell = path.firstCell(); cell != null; cell = cell.succ())
          {
            YPoint bend = (YPoint)cell.getInfo();
            cell.setInfo(new YPoint(offsetX < 0 ? -bend.x : bend.x,
                                    offsetY < 0 ? -bend.y : bend.y));
          }
          graph.setPoints(e, path);
        }
      }
    }
    // clean up
    componentInfos.clear();
  }

  /**
   * Hilfsmethode, die den Layout-Vorgang mit registriertem Dummy-Knoten-Provider
   * abwickelt. Kann in Subklassen überschrieben werden, um die Art des
   * Layout-Vorganges zu ändern.
   */
  protected void doLayoutUsingDummies(final LayoutGraph graph, final IDataProvider dummyNodes)
  {
    ILayouter coreLay = getCoreLayouter();
    // The key is registered only while the core layouter runs. Removing it afterwards keeps the
    // marker from staying on the graph.
    graph.addDataProvider(DUMMY_NODE_DPKEY, dummyNodes);
    coreLay.doLayout(graph);
    graph.removeDataProvider(DUMMY_NODE_DPKEY);
  }

  /**
   * The data provider key that should be used to indicate a node is a dummy node used during the layout process.
   * Such a node gets assigned the value <code>true</code>.
   */
  public static final Object DUMMY_NODE_DPKEY = "y.layout.tree.TreeComponentLayouter.DUMMY_NODE_DPKEY";

  /**
   * Returns the core layouter that is used to layout the graph in which the tree components are
   * replaced by dummy nodes.
   * The default is <code>null</code>.
   * @see #setCoreLayouter(com.syvoto.yfiles.layout.ILayouter)
   * @return the core layouter or <code>null</code> if none is set
   */
  public ILayouter getCoreLayouter()
  {
    return coreLayouter;
  }

  /**
   * Sets the core layouter that is used to layout the graph in which the tree components are
   * replaced by dummy nodes.
   * @param layouter the core layouter to use
   * @see #getCoreLayouter()
   */
  public void setCoreLayouter(final ILayouter layouter)
  {
    coreLayouter = layouter;
  }

  /**
   * Returns the core layouter that is used for the tree components of the graph.
   * @return the tree component core layouter or <code>null</code> if none is set
   * @see #setTreeComponentCoreLayouter(com.syvoto.yfiles.layout.ILayouter) 
   */
  public ILayouter getTreeComponentCoreLayouter()
  {
    return treeComponentCoreLayouter;
  }

  /**
   * Sets the core layouter that is used to layout the tree components.
   * @param treeComponentCoreLayouter the tree component core layouter to use
   * @see #getTreeComponentCoreLayouter()
   */
  public void setTreeComponentCoreLayouter(final ILayouter treeComponentCoreLayouter)
  {
    this.treeComponentCoreLayouter = treeComponentCoreLayouter;
  }

  /**
   * Gets whether the whole drawing is mirrored when most nodes of the tree components were placed mirrored.
   * @return <code>true</code> if the drawing is mirrored horizontally and/or vertically in that case.
   * @see #setOrientationOptimizationEnabled(boolean)
   */
  public boolean isOrientationOptimizationEnabled()
  {
    return orientationOptimizationEnabled;
  }

  /**
   * Sets whether the whole drawing is mirrored when most nodes of the tree components were placed mirrored.
   * The default is <code>false</code>.
   * @param orientationOptimization whether the drawing should be mirrored in that case.
   * @see #isOrientationOptimizationEnabled()
   */
  public void setOrientationOptimizationEnabled(final boolean orientationOptimization)
  {
    this.orientationOptimizationEnabled = orientationOptimization;
  }

  /**
   * Hilfsklasse, die die Dummy-Knoten anhand eines Knotensatzes
   * kennzeichnet.
   */
  static final class NodeSetProvider implements IDataProvider
  {
    private Set dummyNodes;

    public NodeSetProvider(Set dummyNodes)
    {
      this.dummyNodes = dummyNodes;
    }

    @Override
    final public Object get(Object dataHolder)
    {
      // Only getBool is supported. Dummy membership is a pure set lookup, and other value types
      // are rejected.
      throw new UnsupportedOperationException("Objects not supported!");
    }

    @Override
    final public boolean getBool(Object dataHolder)
    {
      // A node is a dummy exactly when it is in the set.
      return dummyNodes.contains(dataHolder);
    }

    @Override
    final public double getDouble(Object dataHolder)
    {
      throw new UnsupportedOperationException("doubles not supported!");
    }

    @Override
    final public int getInt(Object dataHolder)
    {
      throw new UnsupportedOperationException("ints not supported!");
    }
  }

  static final class ComponentInfo
  {
    public Node dummyNode;
    public Edge edge;
    public Rectangle2D bounds;
    public NodeList nodes;
    public EdgeList edges;
  }
}
