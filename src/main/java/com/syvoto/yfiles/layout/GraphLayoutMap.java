package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Rectangle;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YPoint;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stores node, edge and label layouts in hash maps keyed by graph item, so layout code can read
 * them through IGraphLayout. It also computes an integer bounding box over the stored nodes and
 * edge control points. Node and edge label arrays share the one labelLayouts map, so the same key
 * must not be used for both kinds: the later put replaces the earlier array, and the other
 * getter's cast then throws ClassCastException.
 */
class GraphLayoutMap implements IGraphLayout
{
  /**
   * Stores the NodeLayout objects for each node.
   */
  Map<Object, Object> nodeLayouts;

  /**
   * Stores the EdgeLayout objects for each edge.
   */
  Map<Object, Object> edgeLayouts;

  /**
   * Stores the label layout arrays for each node and edge.
   */
  Map<Object, Object> labelLayouts;

  /**
   * Creates a GraphLayoutMap using three hash maps for
   * node and edge layouts as well as label layouts.
   */
  public GraphLayoutMap()
  {
    nodeLayouts = new HashMap<Object, Object>();
    edgeLayouts = new HashMap<Object, Object>();
    labelLayouts = new HashMap<Object, Object>();
  }

  /**
   * Stores the specified layout for the given node in this GraphLayoutMap.
   */
  public void putNodeLayout(Object node, INodeLayout layout)
  {
    nodeLayouts.put(node, layout);
  }

  public void putEdgeLayout(Object edge, IEdgeLayout layout)
  {
    edgeLayouts.put(edge, layout);
  }


  @Override
  public IEdgeLayout getEdgeLayout(Object edge)
  {
    // Returns null for an edge without a stored layout; the node and label getters behave the same
    // way.
    return (IEdgeLayout) edgeLayouts.get(edge);
  }

  @Override
  public INodeLayout getNodeLayout(Object node)
  {
    return (INodeLayout) nodeLayouts.get(node);
  }

  public void putNodeLabelLayouts(Object node, INodeLabelLayout[] label_layouts)
  {
    labelLayouts.put(node, label_layouts);
  }

  @Override
  public INodeLabelLayout[] getNodeLabelLayout(Object node)
  {
    return (INodeLabelLayout[])labelLayouts.get(node);
  }

  public void putEdgeLabelLayouts(Object edge, IEdgeLabelLayout[] label_layouts)
  {
    labelLayouts.put(edge, label_layouts);
  }

  @Override
  public IEdgeLabelLayout[] getEdgeLabelLayout(Object edge)
  {
    return (IEdgeLabelLayout[])labelLayouts.get(edge);
  }
  /**
   * Computes and returns the bounding rectangle of this graph. This
   * contains all nodes and edge bends of this graph.
   * @return the bounding rectangle of this graph
   */
  Rectangle computeBoundingRectangle()
  {
    // The bounds start as an inverted range, so the first coordinate seen sets both the minimum
    // and the maximum.
    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    // Only node boxes and edge control points enter the result; label layouts and edge end points
    // are not read.
    Iterator e = nodeLayouts.values().iterator();
    while (e.hasNext()) {
      INodeLayout il = (INodeLayout)(e.next());
      double cx,cy,cw,ch;
      cx = il.getX();
      cy = il.getY();
      cw = il.getWidth();
      ch = il.getHeight();
      minX = Math.min(cx, minX);
      minY = Math.min(cy, minY);
      maxX = Math.max(cx + cw, maxX);
      maxY = Math.max(cy + ch, maxY);
    }
    e = edgeLayouts.values().iterator();
    while (e.hasNext()) {
      IEdgeLayout el = (IEdgeLayout)(e.next());
      for (int i = 0; i < el.pointCount(); i++) {
        YPoint lp = el.getPoint(i);
        minX = Math.min(lp.getX(), minX);
        minY = Math.min(lp.getY(), minY);
        maxX = Math.max(lp.getX(), maxX);
        maxY = Math.max(lp.getY(), maxY);
      }
    }
    // If nothing was stored, the empty rectangle (0, 0, -1, -1) is returned.
    if (minX == Double.MAX_VALUE && minY == Double.MAX_VALUE) {
      // no point found
      return new Rectangle(0,0,-1,-1);
    }
    // Return the minimum bounding rectangle
    minX = Math.floor(minX);
    minY = Math.floor(minY);
    maxX = Math.ceil(maxX);
    maxY = Math.ceil(maxY);
    return new Rectangle((int) minX, (int) minY, (int) (maxX - minX), (int) (maxY - minY));
  }

  @Override
  public final Rectangle2D getBoundingBox()
  {
    // The integer Rectangle serves as the Rectangle2D result and is recomputed on every call.
    return computeBoundingRectangle();
  }

}
