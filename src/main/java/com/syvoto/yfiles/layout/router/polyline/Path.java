package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;

import java.util.ArrayList;
import java.util.List;

/**
 * The route of an edge found by the path search: the cell entrances from the source to the
 * target, in order.
 */
public class Path {

  private final List<Object> entrances;
  private final Edge edge;

  /**
   * Creates the path of the given edge through the given entrances, in their order.
   */
  public Path(Edge edge, List<Object> entrances) {
    this.entrances = new ArrayList<Object>(entrances);
    this.edge = edge;
  }

  /**
   * Returns the edge of this path.
   */
  public Edge getEdge() {
    return edge;
  }

  public int length() {
    return entrances.size();
  }

  public CellEntrance getEntrance(int index) {
    return (CellEntrance) entrances.get(index);
  }

  void setEntrance(int index, CellEntrance entrance) {
    entrances.set(index, entrance);
  }

  /**
   * Returns the index of the given entrance in the path, or -1.
   */
  public int positionOf(CellEntrance entrance) {
    return entrances.indexOf(entrance);
  }

  /**
   * Returns the entrances of the path, in order.
   */
  public List<Object> getEntrances() {
    return entrances;
  }
}
