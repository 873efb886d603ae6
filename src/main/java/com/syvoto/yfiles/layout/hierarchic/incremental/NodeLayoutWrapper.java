/*
 * Wraps an INodeLayout and keeps twelve EdgeSideList sections, three for each side from 0 to 3,
 * plus a list of the node's edges that is only created when needed. Side numbers are reduced
 * modulo 4 before use, so -1 means side 3 and 5 means side 1. Side extents are read from the
 * layout on each call, so they follow later size changes. getSideOffset always throws
 * UnsupportedOperationException, so callers must not use it on this store.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.layout.INodeLayout;

/**
 Holds three sections for each of the four sides of a node layout,
 together with the edges of the node.
 */
class NodeLayoutWrapper implements SectionStore {
  public NodeLayoutWrapper(INodeLayout layout) {
    this.layout = layout;

    // three sections per side, sides stored in order 0 to 3
    sections = new EdgeSideList[12];
    // Each side's third section is created with the flag true and its first two with false;
    // section i belongs to side i / 3.
    sections[0] = new NodeSidePortLocation(layout, 0, false);
    sections[1] = new NodeSidePortLocation(layout, 0, false);
    sections[2] = new NodeSidePortLocation(layout, 0, true);
    sections[3] = new NodeSidePortLocation(layout, 1, false);
    sections[4] = new NodeSidePortLocation(layout, 1, false);
    sections[5] = new NodeSidePortLocation(layout, 1, true);
    sections[6] = new NodeSidePortLocation(layout, 2, false);
    sections[7] = new NodeSidePortLocation(layout, 2, false);
    sections[8] = new NodeSidePortLocation(layout, 2, true);
    sections[9] = new NodeSidePortLocation(layout, 3, false);
    sections[10] = new NodeSidePortLocation(layout, 3, false);
    sections[11] = new NodeSidePortLocation(layout, 3, true);
  }

  @Override
  public EdgeSideList getFirstSection(int side) {
    // (4 + side) & 3 maps any side number to 0..3; for example, side -1 becomes 3, which gives
    // index 9.
    return (sections[(0x3 & (4 + side)) * 3]);
  }

  @Override
  public EdgeSideList getThirdSection(int side) {
    return (sections[2 + (0x3 & (4 + side)) * 3]);
  }

  @Override
  public EdgeSideList getSecondSection(int side) {
    return (sections[1 + (0x3 & (4 + side)) * 3]);
  }

  @Override
  public double getSideExtent(int side) {
    // The odd sides 1 and 3 measure the height and the even sides 0 and 2 the width; for example,
    // side 5 reduces to 1 and returns the height.
    return (((0x3 & (4 + side)) & 0x1) == 1 ? layout.getHeight() : layout.getWidth());
  }

  @Override
  public int getSideEdgeCount(int side) {
    // The parameter is reused as the side's first index, and the post-increments step through its
    // three sections.
    side = (0x3 & (4 + side)) * 3;
    return sections[side++].getEdgeCount() +
        sections[side++].getEdgeCount() +
        sections[side++].getEdgeCount();
  }

  @Override
  public double getMaxSectionValue(int side) {
    side = (0x3 & (4 + side)) * 3;
    // Example: lower bounds 2, 7 and 4 give 7.
    return Math.max(sections[side++].getLowerBound(), Math.max(sections[side++].getLowerBound(), sections[side++].getLowerBound()));
  }

  @Override
  public EdgeList getEdges() {
    return edges;
  }

  @Override
  public ListCell getFirstEdgeCell() {
    // edges stays null until the first addEdge, so getEdges and this method return null before
    // then.
    return (edges == null ? null : edges.firstCell());
  }

  @Override
  public void addEdge(Edge e) {
    if (edges == null) {
      edges = new EdgeList();
    }
    edges.add(e);
  }

  @Override
  public double getSideOffset(int side) {
    throw new UnsupportedOperationException();
  }

  private INodeLayout layout;
  private EdgeSideList[] sections;
  private EdgeList edges;
}
