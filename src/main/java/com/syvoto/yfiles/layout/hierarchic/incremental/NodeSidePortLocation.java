/*
 * Turns positions along and across one side of a node into offsets from the node centre, and into
 * absolute points. For each side, the along position runs parallel to that side from one corner
 * and the across position moves away from the node. Mirroring reverses only the along direction.
 * pointAt adds these offsets to the centre of the node layout as read at call time.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.INodeLayout;

/**
 * Port location at one side of a node.
 * Positions are interpreted relative to the node center depending on the side of the node
 * and on whether the orientation is mirrored.
 */
class NodeSidePortLocation extends AbstractPortLocation {

  /**
   * Side of the node we work on, 0 to 3.
   */
  protected int side;

  /**
   * Whether the positions are mirrored.
   */
  protected boolean mirrored;

  /**
   * The layout of the node this location belongs to.
   */
  protected INodeLayout node;

	
	/**
	 * Creates a port list for a specific node and side of that node.
	 * @param node the node this location belongs to.
	 * @param side the side of the node, 0 to 3.
	 * @param mirrored whether the positions are mirrored.
	 */
	public NodeSidePortLocation(INodeLayout node, int side, boolean mirrored) {
		super();
		this.node = node;
		this.side = side;
		this.mirrored = mirrored;
	}

	
  /**
  * Returns the horizontal distance of the port from the center of the node.
  * @return the along coordinate of the port.
  */
	@Override
	public double distanceAlong(double alongPosition, double acrossPosition) {
		// Example, side 0, width 40, along 5: not mirrored gives -20+5 = -15, mirrored gives 20-5
		// = 15. On sides 1 and 3 the across position pushes the x offset beyond the half width.
		if (this.mirrored) {
			switch (this.side) {
				case 0 : return node.getWidth()*0.5-alongPosition;
				case 1 : return node.getWidth()*0.5+acrossPosition;
				case 2 : return -0.5*node.getWidth()+alongPosition;
				case 3 : return -0.5*node.getWidth()-acrossPosition;
				// A side outside 0 to 3 is accepted by the constructor and fails only at the first
				// coordinate query.
				default : throw new RuntimeException("Cannot be!");
			}
		} else {
			switch (this.side) {
				case 0 : return -0.5*node.getWidth()+alongPosition;
				case 1 : return node.getWidth()*0.5+acrossPosition;
				case 2 : return +0.5*node.getWidth()-alongPosition;
				case 3 : return -0.5*node.getWidth()-acrossPosition;
				default : throw new RuntimeException("Cannot be!");
			}
		}
	}
	
	
  /**
  * Returns the vertical distance of the port from the center of the node.
  */
	@Override
	public double distanceAcross(double alongPosition, double acrossPosition) {
		// Side 0 sits at -h/2 and side 2 at +h/2, with across pushing further outward; on sides 1
		// and 3 the along position runs between the two half heights, from the opposite end when
		// mirrored.
		if (this.mirrored) {
			switch (this.side) {
				case 0 : return -0.5*node.getHeight()-acrossPosition;
				case 1 : return 0.5*node.getHeight()-alongPosition;
				case 2 : return 0.5*node.getHeight()+acrossPosition;
				case 3 : return -0.5*node.getHeight()+alongPosition;
				default : throw new RuntimeException("Cannot be!");
			}
		} else {
			switch (this.side) {
				case 0 : return -0.5*node.getHeight()-acrossPosition;
				case 1 : return -0.5*node.getHeight()+alongPosition;
				case 2 : return 0.5*node.getHeight()+acrossPosition;
				case 3 : return 0.5*node.getHeight()-alongPosition;
				default : throw new RuntimeException("Cannot be!");
			}
		}
	}

  /**
   * Returns the node center, offset by the distances along and across.
   */
  @Override
  public YPoint pointAt(double distanceAlong, double distanceAcross) {
    // Example: side 0, not mirrored, along 0 and across 0 gives exactly (node.getX(),
    // node.getY()).
    return new YPoint(node.getX()+0.5*node.getWidth()+distanceAlong(distanceAlong, distanceAcross), 
                     node.getY()+0.5*node.getHeight()+distanceAcross(distanceAlong, distanceAcross));
  }

}
