/*
 * Places edges one after another along a side at fixed intervals and leaves the mapping of
 * positions to points to subclasses. Edges go into a lazily created list whose size n drives the
 * width and bound results, which grow by (n-1) times spacing or step. Two running cursors hand out
 * consecutive positions: getExtent starts at startOffset+innerOffset and adds spacing per call,
 * and getLowerBound starts at originX+size and adds step. Every setter resets both cursors, so
 * changing a parameter mid-sequence restarts the enumeration.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.YPoint;

/**
 * Common functionality for all port offset lists.
 * This implementation is a straightforward model for edges at ports
 */
abstract class AbstractPortLocation implements PortOffsetList {
  /**
   * Defaults are origin 0, step 10, size 20, start 0, spacing 10 and inner 0; tailOffset and
   * headOffset start at 0 as Java field defaults.
   */
  protected double originX = 0;
  protected double step = 10;
  protected double size = 20;
  protected double startOffset = 0;
  protected double spacing = 10;
  protected double innerOffset = 0;
  protected double tailOffset;
  protected double headOffset;
	
  // running positions used by getExtent() and getLowerBound()
  private double nextPosition;
  private double nextExtent;
  private EdgeList edges;

  /**
   * Instantiates a new AbstractPortLocation object.
   */
  public AbstractPortLocation( ) {
    // Aligns the cursors with the default fields before the first getExtent or getLowerBound call.
    updateRunningPositions();
  }

  
  /**
   * Returns {@link #startOffset}, plus {@link #innerOffset} and the spacing between the edges if there are edges.
   */
  @Override
  public double getWidth() {
    final int edgeCount = this.getEdgeCount();
    // Example: startOffset 5, innerOffset 2, spacing 10 and three edges give 5+2+2*10 = 27;
    // without edges innerOffset is left out.
    if (edgeCount < 1) {
      return startOffset;
    } else {
      return this.startOffset + this.innerOffset + (edgeCount-1)*this.spacing;
    }
  }
  
  
  /**
   * Returns originX, plus size and the spacing between the edges if there are edges.
   */
  @Override
  public double getMaximum() {
    final int edgeCount = this.getEdgeCount();
    if (edgeCount < 1) {
      return this.originX;
    } else  {
      // Example with defaults: two edges give 0+20+1*10 = 30.
      return this.originX + this.size + (edgeCount-1)*this.spacing;
    }
  }
    
  
  /**
   * Returns {@link #getWidth()} plus {@link #tailOffset} if there are edges.
   */
  @Override
  public double getSpacing() {
    final int edgeCount = this.getEdgeCount();
    if (edgeCount < 1) {
      return startOffset;
    } else  {
      // Same sum as getWidth plus tailOffset; with the values of the getWidth example and
      // tailOffset 4 the result is 31.
      return startOffset + innerOffset + (edgeCount-1)*spacing + tailOffset;
    }
  }

  /**
   * Returns originX, plus size, the steps between the edges and headOffset if there are edges.
   */
  @Override
  public double getUpperBound() {
    final int edgeCount = this.getEdgeCount();
    if (edgeCount < 1) {
      return this.originX;
    } else  {
      // Uses step rather than spacing, so it can differ from getMaximum even with equal origin and
      // size.
      return this.originX + this.size + (edgeCount-1)*this.step + this.headOffset;
    }
  }  

  /**
   * Resets the running positions returned by getExtent() and getLowerBound().
   */
  public void updateRunningPositions() {
    nextPosition = startOffset + innerOffset;
    nextExtent = originX + size;
  }

  
  /**
   * Returns the current running position and advances it by spacing.
   */  
  @Override
  public double getExtent() {
    double retVal = nextPosition;
    // Each call moves the cursor on; with defaults successive calls return 0, 10, 20.
    nextPosition += spacing;
    return retVal;
  }

  /**
   * Returns the current running extent and advances it by step.
   */
  @Override
  public double getLowerBound() {
    double retVal = nextExtent;
    // With defaults successive calls return 20, 30, 40.
    nextExtent += step;
    return retVal;
  }

  /**
   * @see #getWidth()
   */
  @Override
  public void setMaximum(double startPosition) {
    this.innerOffset = startPosition;
    updateRunningPositions();
  }

  
  /**
   * Sets the size.
   */
  @Override
  public void setUpperBound(double rightRight) {
    size = rightRight;
    updateRunningPositions();
  }


  /**
   * @see #getWidth()
   */
  @Override
  public void setMinimum(double innerStart) {
    startOffset = innerStart;
    updateRunningPositions();
  }


  /**
   * Sets tail and spacing to value. 
   */
  @Override
  public void setWidth(double value) {
    tailOffset = value;
    spacing = value;
    updateRunningPositions();
  }

 
  /**
   * @see #getSpacing()
   */
  @Override
  public void setSpacing(double spacing) {
    this.tailOffset = spacing;
    updateRunningPositions();
  }

  @Override
  public void setMargin(double d) {
    this.originX = d;
    updateRunningPositions();
  }

  
  @Override
  public void setOffset(double offsetOut) {
    this.headOffset = offsetOut;
    // One value sets both headOffset and step, so getUpperBound and getLowerBound both change.
    this.step = offsetOut;
    updateRunningPositions();
  }

  @Override
  public void setExtent(double outRight) {
    this.headOffset = outRight;
    updateRunningPositions();
  }

  
  @Override
  public void addEdge(Edge e) {
    // getEdges creates the list on first use, so adding works on a fresh instance.
    getEdges().addLast(e);
  }


  /**
   * Returns the number of edges at this location.
   * @return {@link #edges}.size().
   */
  @Override
  public int getEdgeCount() {
    // Does not create the list, so counting never allocates; an instance without edges counts 0.
    return (edges != null ? edges.size() : 0);
  }


  /**
   * Returns edges, the list of edges placed at this location. Creates a new instance if needed.
   */
  @Override
  public EdgeList getEdges() {
    if (edges == null) {
      edges = new EdgeList();
    }
    return edges;
  }


  
  /**
   * Returns the point given by {@link #distanceAlong(double, double)} and
   * {@link #distanceAcross(double, double)}.
   */
  @Override
  public YPoint toPoint(double alongPosition, double acrossPosition) {
    return new YPoint(distanceAlong(alongPosition, acrossPosition), distanceAcross(alongPosition, acrossPosition));
  }

  
  /**
   * Inserts the edge at the head of the edge list.
   */
  @Override
  public void removeEdge(Edge edge) {
    getEdges().addFirst(edge);
  }

  /**
   * Subclasses supply the geometry that turns along and across positions into coordinates.
   */
  @Override
  public abstract YPoint pointAt(double distanceAlong, double distanceAcross);

  @Override
  public abstract double distanceAlong(double alongPosition, double acrossPosition);
  
  @Override
  public abstract double distanceAcross(double alongPosition, double acrossPosition);
}
