/*
 * Keeps the geometry of one edge as a list of bend points plus separate source and target points,
 * which are never part of that list. Bend points are read and written by index, built up with
 * addPoint and reset with clearPoints. Source and target start at YPoint.ORIGIN until set. The
 * copy constructor takes over the bends and end points of another edge layout.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YPoint;

import java.util.ArrayList;

/**
 * Default implementation of {@link IEdgeLayout}.
 */
public class DefaultEdgeLayout implements IEdgeLayout
{

	/**
	 * Holds only YPoint objects, which getPoint casts back. Indices run from 0 to pointCount minus
	 * 1.
	 */
	private ArrayList points;
	private YPoint sourcePoint = YPoint.ORIGIN;
	private YPoint targetPoint = YPoint.ORIGIN;

	/**
	 * Instantiates a new edge layout.
	 */
	public DefaultEdgeLayout()
	{
		// This is only the starting capacity, not a limit on the number of bends.
		points = new ArrayList(5);
	}

	/**
	 * Instantiates a new edge layout from existing edge layout.
	 */
	public DefaultEdgeLayout(IEdgeLayout layout)
	{
		this();
		// Copies the point references in order into this layout's own list, so later additions or
		// replacements here leave the source layout's list unchanged.
		for (int i = 0; i < layout.pointCount(); i++)
		{
			points.add(layout.getPoint(i));
		}
		this.sourcePoint = layout.getSourcePoint();
		this.targetPoint = layout.getTargetPoint();
	}

	/**
	 * Returns the number of bend points on this edge.
	 * 
	 * @return the number of bend points on this edge
	 * @see #getSourcePoint()
	 * @see #getTargetPoint()
	 */
	public int pointCount()
	{
		return points.size();
	}

	/**
	 * Returns the bend point with the specified index. The source and target points are not
	 * contained in the list of bend points.
	 * 
	 * @param index
	 *            the number of the bend point which should be returned
	 * @return the bend point with the specified index
	 * @see #getSourcePoint()
	 * @see #getTargetPoint()
	 */
	public YPoint getPoint(int index)
	{
		return (YPoint) points.get(index);
	}

	/**
	 * Sets the location of the bend point with the specified index.
	 * 
	 * @param index
	 *            the index of the bend point which should be modified
	 * @param x
	 *            the new x coordinate for the bend point
	 * @param y
	 *            the new y coordinate for the bend point
	 */
	public void setPoint(int index, double x, double y)
	{
		// Replaces the entry instead of growing the list, so the index must already exist. An
		// index of pointCount or more throws IndexOutOfBoundsException; use addPoint to extend the
		// list.
		points.set(index, new YPoint(x, y));
	}

	/**
	 * Adds a bend point to the end of this edge's list of bend points. This can be used to construct
	 * the geometries of edges from scratch.
	 * 
	 * @param x
	 *            the x coordinate of the new bend point
	 * @param y
	 *            the y coordinate of the new bend point
	 */
	public void addPoint(double x, double y)
	{
		points.add(new YPoint(x, y));
	}

	/**
	 * Clears the internal list of bend points. This prepares this edge to receive a new set of bend
	 * points.
	 */
	public void clearPoints()
	{
		// Only the bends are removed; the source and target points keep their values.
		points.clear();
	}

	/**
	 * Returns the source point of this edge. A new edge layout uses <code>YPoint.ORIGIN</code> for
	 * both the source and the target point.
	 * 
	 * @return the source point of this edge
	 * @see #getTargetPoint()
	 * @see #setSourcePoint(YPoint)
	 * @see #getPoint(int)
	 */
	public YPoint getSourcePoint()
	{
		return sourcePoint;
	}

	/**
	 * @see #getSourcePoint()
	 */
	public void setSourcePoint(YPoint sourcePoint)
	{
		this.sourcePoint = sourcePoint;
	}

	/**
	 * Returns the target point of this edge. A new edge layout uses <code>YPoint.ORIGIN</code> for
	 * both the source and the target point.
	 * 
	 * @return the target point of this edge
	 * @see #getSourcePoint()
	 * @see #setTargetPoint(YPoint)
	 * @see #getPoint(int)
	 */
	public YPoint getTargetPoint()
	{
		return targetPoint;
	}

	/**
	 * @see #getTargetPoint()
	 */
	public void setTargetPoint(YPoint targetPoint)
	{
		this.targetPoint = targetPoint;
	}
}
