/*
 * Stores per-item layouts in hash maps keyed by the node or edge object, and computes a bounding
 * box over them. Setting a layout again for the same key replaces the earlier one, and looking up
 * an unknown key returns null. The bounding box reads node rectangles and edge bend points from
 * the stored layouts and rounds outward to integer coordinates.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.geom.Rectangle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Default implementation of {@link IGraphLayout}.
 */
public class DefaultGraphLayout implements IGraphLayout
{

	Map nodeLayouts = new HashMap();
	Map edgeLayouts = new HashMap();
	/**
	 * Node and edge label arrays share this map, so nodes and edges must be distinct key objects.
	 * A key set through both setters keeps only the last array, and reading it through the other
	 * getter's array cast throws ClassCastException.
	 */
	Map labelLayouts = new HashMap();

	/**
	 * Sets <code>layout</code> as the node layout for the specified <code>node</code>.
	 * @param node
	 *            the node for which a <code>layout</code> should be set
	 * @param layout
	 *            the <code>INodeLayout</code> to set for the specified <code>node</code>
	 */
	public void setNodeLayout(Object node, INodeLayout layout)
	{
		nodeLayouts.put(node, layout);
	}

	/**
	 * Sets <code>layout</code> as the edge layout for the specified <code>edge</code>.
	 * @param edge
	 *            the edge for which a <code>layout</code> should be set
	 * @param layout
	 *            the <code>IEdgeLayout</code> to set for the specified <code>edge</code>
	 */
	public void setEdgeLayout(Object edge, IEdgeLayout layout)
	{
		edgeLayouts.put(edge, layout);
	}

	/**
	 * Returns the <code>IEdgeLayout</code> for the specified <code>edge</code>.
	 * 
	 * @param edge
	 *            the edge for which a layout should be returned
	 * @return the <code>IEdgeLayout</code> for the specified <code>edge</code> or <code>null</code>
	 *         if no such layout could be found
	 */
	public IEdgeLayout getEdgeLayout(Object edge)
	{
		return (IEdgeLayout) edgeLayouts.get(edge);
	}

	/**
	 * Returns the <code>INodeLayout</code> for the specified <code>node</code>.
	 * 
	 * @param node
	 *            the node for which a layout should be returned
	 * @return the <code>INodeLayout</code> for the specified <code>node</code> or <code>null</code>
	 *         if no such layout could be found
	 */
	public INodeLayout getNodeLayout(Object node)
	{
		return (INodeLayout) nodeLayouts.get(node);
	}

	/**
	 * Sets <code>layout</code> as the node label layout for the specified <code>node</code>.
	 * @param node
	 *            the node for which a <code>layout</code> should be set
	 * @param layout
	 *            the <code>INodeLabelLayout</code> to set for the specified <code>node</code>
	 */
	public void setNodeLabelLayout(Object node, INodeLabelLayout[] layout)
	{
		labelLayouts.put(node, layout);
	}

	/**
	 * Returns the <code>INodeLabelLayout</code> for the specified <code>node</code>.
	 * @param node
	 *            the node for which a layout should be returned
	 * @return the <code>INodeLabelLayout</code> for the specified <code>node</code> or
	 *         <code>null</code> if no such label layout could be found
	 */
	public INodeLabelLayout[] getNodeLabelLayout(Object node)
	{
		return (INodeLabelLayout[]) labelLayouts.get(node);
	}

	/**
	 * Sets <code>layout</code> as the edge label layout for the specified <code>edge</code>.
	 * @param edge
	 *            the edge for which a <code>layout</code> should be set
	 * @param layout
	 *            the <code>IEdgeLabelLayout</code> to set for the specified <code>edge</code>
	 */
	public void setEdgeLabelLayout(Object edge, IEdgeLabelLayout[] layout)
	{
		labelLayouts.put(edge, layout);
	}

	/**
	 * Returns the <code>IEdgeLabelLayout</code> for the specified <code>edge</code>.
	 * @param edge
	 *            the edge for which a layout should be returned
	 * @return the <code>IEdgeLabelLayout</code> for the specified <code>edge</code> or
	 *         <code>null</code> if no such label layout could be found
	 */
	public IEdgeLabelLayout[] getEdgeLabelLayout(Object edge)
	{
		return (IEdgeLabelLayout[]) labelLayouts.get(edge);
	}

	/**
	 * Returns a bounding box for all edges and nodes related to this graph layout.
	 * 
	 * @return a bounding box for all edges and nodes related to this graph layout. For an empty
	 *         graph this method returns an empty rectangle: <code>new Rectangle(0,0,-1,-1)</code>.
	 */
	public Rectangle getBoundingBox_2()
	{
		// The extremes start at opposite ends so that the first item processed sets them.
		// -Double.MAX_VALUE is used because Double.MIN_VALUE is the smallest positive double, not
		// the most negative one.
		double x1 = Double.MAX_VALUE;
		double y1 = Double.MAX_VALUE;
		double x2 = -Double.MAX_VALUE;
		double y2 = -Double.MAX_VALUE;

		for(Iterator it = nodeLayouts.values().iterator();it.hasNext();)
		{
			INodeLayout layout = (INodeLayout)it.next();
			double nx = layout.getX();
			double ny = layout.getY();
			double nw = layout.getWidth();
			double nh = layout.getHeight();
			x1 = Math.min(nx, x1);
			y1 = Math.min(ny, y1);
			// The right and bottom edges come from position plus size, so a node of width 0 still
			// contributes its x.
			x2 = Math.max(nx + nw, x2);
			y2 = Math.max(ny + nh, y2);
		}

		// Only bend points count. The source and target points of edges are not read, so an edge
		// without bends adds nothing to the box.
		for(Iterator it = edgeLayouts.values().iterator();it.hasNext();)
		{
			IEdgeLayout layout = (IEdgeLayout)it.next();
			for (int i = 0; i < layout.pointCount(); i++)
			{
				YPoint point = layout.getPoint(i);
				x1 = Math.min(point.getX(), x1);
				y1 = Math.min(point.getY(), y1);
				x2 = Math.max(point.getX(), x2);
				y2 = Math.max(point.getY(), y2);
			}
		}

		// Both minima are still at their start value only when no node and no bend point was seen,
		// as with an empty graph or one holding only straight edges.
		if(x1 == Double.MAX_VALUE && y1 == Double.MAX_VALUE)
		{
			return new Rectangle(0, 0, -1, -1);
		}
		// Rounds outward so every point stays inside. For example, a node at (1.5, 2.2) of size 3
		// by 4 plus one bend at (10.4, -1) give x1 1.5, y1 -1, x2 10.4 and y2 6.2. These round to
		// 1, -1, 11 and 7, giving Rectangle(1, -1, 10, 8).
		x1 = Math.floor(x1);
		y1 = Math.floor(y1);
		x2 = Math.ceil(x2);
		y2 = Math.ceil(y2);
		return new Rectangle((int)x1, (int)y1, (int)(x2 - x1), (int)(y2 - y1));
	}

	/**
	 * The same box as {@link #getBoundingBox_2()}.
	 */
	public Rectangle getBoundingBox()
	{
		return getBoundingBox_2();
	}
}
