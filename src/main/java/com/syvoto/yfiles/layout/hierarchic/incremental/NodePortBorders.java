/*
 * The three sections of each side of a node, under the names the port allocator calls: the first,
 * the center and the last segment of a side, and the side's length.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.layout.INodeLayout;

/**
 * The port sections of the sides of a node.
 */
class NodePortBorders extends NodeLayoutWrapper {
  NodePortBorders(INodeLayout layout) {
    super(layout);
  }

  PortOffsetList getFirstSegment(int side) {
    return (PortOffsetList) getFirstSection(side);
  }

  PortOffsetList getCenterSegment(int side) {
    return (PortOffsetList) getSecondSection(side);
  }

  PortOffsetList getLastSegment(int side) {
    return (PortOffsetList) getThirdSection(side);
  }

  double getSideLength(int side) {
    return getSideExtent(side);
  }
}
