/*
 * Describes a segment that starts at an origin node and holds an ordered chain of nodes, with an
 * optional target node. It carries an index and a left or right kind fixed at construction. It
 * also keeps links to a previous and a next segment, and a position, rank and order that callers
 * set and read. Apart from the toString text, the class computes nothing; it is a mutable record
 * that other code fills in step by step.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;

import java.util.Iterator;

class Segment {
  /**
   * Rank and order start at 0; position also starts at 0, and target, previous and next stay null
   * until set. The node list starts empty, and the origin is not added to it.
   */
  public Segment( Node u, int index, short kind ) {
    rank = 0;
    order = 0;
    origin = u;
    this.index = index;
    this.kind = kind;
    nodes = new YList();
  }

  //------------------------------------------------------------------------------------------------------

  public void addNode( Node u ) {
    // Appends at the end, so the first node added becomes getFirstNode and the latest becomes
    // getLastNode.
    nodes.add(u);
  }

  //------------------------------------------------------------------------------------------------------

  public Node getTarget() {
    return target;
  }

  //------------------------------------------------------------------------------------------------------

  public void setTarget( Node target ) {
    this.target = target;
  }

  //------------------------------------------------------------------------------------------------------

  public Node getOrigin() {
    return origin;
  }

  //------------------------------------------------------------------------------------------------------

  public int getIndex() {
    return index;
  }

  //------------------------------------------------------------------------------------------------------

  public short getKind() {
    return kind;
  }

  //------------------------------------------------------------------------------------------------------

  public boolean isRight() {
    // True only for kind 1, TYPE_RIGHT; a kind other than 0 or 1 is neither right nor left.
    return kind == 1;
  }

  //------------------------------------------------------------------------------------------------------

  public boolean isLeft() {
    return kind == 0;
  }

  //------------------------------------------------------------------------------------------------------

  public void setNeighbors( Segment previous, Segment next ) {
    // Sets only this segment's links; the neighbours' own previous and next links are left
    // unchanged.
    this.previous = previous;
    this.next = next;
  }

  //------------------------------------------------------------------------------------------------------

  public Segment getPrevious() {
    return previous;
  }

  //------------------------------------------------------------------------------------------------------

  public Segment getNext() {
    return next;
  }

  //------------------------------------------------------------------------------------------------------

  public Node getFirstNode() {
    return (Node)nodes.first();
  }

  //------------------------------------------------------------------------------------------------------

  public Node getLastNode() {
    return (Node)nodes.last();
  }

  //------------------------------------------------------------------------------------------------------

  public YList getNodes() {
    // Returns the internal list itself, so changes made by the caller alter this segment's nodes.
    return nodes;
  }

  //------------------------------------------------------------------------------------------------------

  /**
   * Gets the position of the segment.
   */
  public int getPosition() {
    return position;
  }

  //------------------------------------------------------------------------------------------------------

  public void setPosition( int position ) {
    this.position = position;
  }

  //------------------------------------------------------------------------------------------------------

  @Override
  public String toString() {
    boolean flag = PlanarInformation.earlyExit;
    StringBuilder sb = new StringBuilder();
    String delim = "";
    // Joins the nodes' strings with "-", so nodes a, b, c give "a-b-c" and an empty segment gives
    // an empty string.
    for(Iterator it = nodes.iterator(); it.hasNext();) {
      sb.append(delim);
      sb.append(it.next());
      delim = "-";
      if(flag)
        break;
    }

    return sb.toString();
  }

  public int getRank() {
    return rank;
  }

  public void setRank( int rank ) {
    this.rank = rank;
  }

  public int getOrder() {
    return order;
  }

  public void setOrder( int order ) {
    this.order = order;
  }


  //------------------------------------------------------------------------------------------------------

  /** Constant for left type of segment. */
  public static final short TYPE_LEFT = 0;
  /** Constant for right type of segment. */
  public static final short TYPE_RIGHT = 1;
  /**
   * Set only by the constructor.
   */
  private Node origin;
  private Node target;
  /** Index of the segment. */
  private int index;
  /** Left/right type of the segment. */
  private short kind;
  /** The previous segment. */
  private Segment previous;
  /**
   * The following segment, or null until setNeighbors is called.
   */
  private Segment next;
  private YList nodes;
  /**
   * Zero until setPosition is called.
   */
  private int position;
  /** ranking */
  private int rank;
  /** ordering */
  private int order;

}
