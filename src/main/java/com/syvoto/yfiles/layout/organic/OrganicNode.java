/*
 * Holds the changing state of one graph node during the layout: its fixed size, its center
 * coordinates, the displacement summed during an iteration step, a moved flag, a lower bound for y
 * and the attached LinkData edges. Location and bounding box are built lazily as objects, and
 * every coordinate change drops both caches so the next read rebuilds them. Callers sum into
 * displacement with addDisplacement, and saveDisplacement then moves it into lastDisplacement,
 * zeroes it and clears moved, marking the boundary between iteration steps.
 */
package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.IPlaneObject;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;

import java.util.ArrayList;

/**
 * Facade for node objects in this layout algorithm.
 */
class OrganicNode implements IPlaneObject {
  // node reference
  private final Node node;

  private final boolean fixed;

  // size
  private final double width;
  private final double height;

  // center position
  private double x;
  private double y;
  
  /**
   * Both displacement values start at Double.MAX_VALUE rather than zero, so before the first
   * saveDisplacement they read as unbounded, and lastDisplacement keeps that value until a second
   * save.
   */
  private double displacement;
  private double lastDisplacement; 
  private boolean moved;
  
  // lower bound for the y coordinate
  private double floor;
  
  // edge list for easy traversal
  private ArrayList edges;
  private YPoint cachedLocation;
  private YRectangle cachedBox;

  /**
   * The center's coordinates are copied into x and y, and the floor starts at -Double.MAX_VALUE,
   * so setY accepts any finite value until raiseFloor is called.
   */
  OrganicNode(Node node, boolean fixed, YPoint center, double width, double height) {
    this.node = node;
    this.width = width;
    this.height = height;
    this.x = center.getX();
    this.y = center.getY();
    this.fixed = fixed;
    this.edges = new ArrayList();
    this.displacement = Double.MAX_VALUE;
    this.lastDisplacement =  Double.MAX_VALUE;
    this.floor = -Double.MAX_VALUE;
  }

  public Node getNode() {
    return node;
  }

  /**
   * Retrieves the Displacement, used for the previous
   * spring embedder iteration step.
   * @return the Last Displacement
   */
  public double getLastDisplacement() {
    return lastDisplacement;
  }

  /**
   * Retrieves the Displacement of this node for the current spring embedder iteration step.
   * @return the current Displacement
   */
  public double getDisplacement() {
    return displacement;
  }

  public void addDisplacement(double displacement) {
    this.displacement += displacement;
  }

  /**
   * Writes the current displacement to the last displacement field,
   * resets the displacement to zero and clears the moved state.
   */
  public void saveDisplacement() {
    lastDisplacement = displacement;
    displacement = 0;
    moved = false;
  }


  /**
   * Checks, if the position has been changed. 
   * @return <tt>true</tt> iff the position had been altered.
   */
  public boolean isMoved() {
    return moved;
  }

  /**
   * Sets the moved state.
   * @param moved Whether the node has been moved 
   */
  public void setMoved(boolean moved) {
    this.moved = moved;
  }

  public double getFloor() {
    return floor;
  }

  /**
   * The floor only ever rises, and a node lying below a new floor is pulled up to it: with floor 0
   * and y -3, raiseFloor(10) sets both to 10, and a later raiseFloor(5) changes nothing.
   */
  public void raiseFloor(double d) {
    if(floor < d) {
      this.floor = d;
      if(y < d) {
        this.cachedBox = null;
        this.cachedLocation = null;
        y = d;
      }
    }
  }

  void addEdge(LinkData edge) {
    edges.add(edge);
  }

  void clearEdges() {
    edges.clear();
  }

  public int getEdgeCount() {
    return edges.size();
  }

  public LinkData getEdge(int index) {
    return (LinkData) edges.get(index);
  }

  /**
   * The same YPoint instance is returned until setX, setY or raiseFloor changes a coordinate.
   */
  public YPoint getLocation() {
    if(cachedLocation == null)
      cachedLocation = new YPoint(x,y);
    return cachedLocation;
  }

  public double getY() {
    return y;
  }

  /**
   * A value at or below the floor is ignored rather than clamped: with floor 10, setY(10) and
   * setY(4) both leave y and the caches unchanged.
   */
  public void setY(double y) {
    if(floor < y) {
      this.cachedBox = null;
      this.cachedLocation = null;
      this.y = y;
    }
  }

  public double getX() {
    return x;
  }

  public void setX(double x) {
    this.cachedBox = null;
    this.cachedLocation = null;
    this.x = x;
  }

  public boolean isFixed() {
    return fixed;
  }

  public double getHeight() {
    return height;
  }

  public double getWidth() {
    return width;
  }

  @Override
  public YRectangle getBoundingBox() {
    if(cachedBox == null)
      cachedBox = new YRectangle(x - width / 2.0, y - height / 2.0, width, height);
    return cachedBox;
  }

  /**
   * Compares the two axis-aligned boxes built from center and size, with hw and hh holding b's
   * left and top edges; the strict comparisons mean boxes that only touch do not overlap, e.g. a
   * centered at x 0 and b at x 10, both 10 wide, meet at x 5 and give false.
   */
  public final static boolean overlaps(OrganicNode a, OrganicNode b) {
    double hw;
    double hh;
    double ulx, uly, orx, ory;
    double lrx, lry;
    ulx = a.getX() - a.getWidth() / 2.0;
    uly = a.getY() - a.getHeight() / 2.0;
    hw = b.getX() - b.getWidth() / 2.0;
    hh = b.getY() - b.getHeight() / 2.0;

    orx = ulx + a.getWidth();
    ory = uly + a.getHeight();
    lrx = hw + b.getWidth();
    lry = hh + b.getHeight();

    return ((orx > hw) && (ory > hh) && (lrx > ulx) && (lry >
            uly));
  }
}
