package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * The temporary data of the path search for the edge being routed: the cells in which its path
 * may start and end.
 */
public class PathSearchContext {

  private final List<PartitionCell> sourceCells = new ArrayList<PartitionCell>();
  private final List<PartitionCell> targetCells = new ArrayList<PartitionCell>();
  private final PathSearch pathSearch;
  private final PathSearchConfiguration configuration;
  private final PathSearchResult pathSearchResult;
  private EdgeList edges = new EdgeList();
  private Edge currentEdge;
  private EdgeLayoutDescriptor currentEdgeLayoutDescriptor;

  /**
   * Creates the context of a run of the given path search.
   */
  public PathSearchContext(PathSearch pathSearch, PathSearchConfiguration configuration) {
    this.pathSearch = pathSearch;
    this.configuration = configuration;
    this.pathSearchResult = new PathSearchResult(configuration);
  }

  public PathSearch getPathSearch() {
    return pathSearch;
  }

  public PathSearchResult getPathSearchResult() {
    return pathSearchResult;
  }

  public LayoutGraph getGraph() {
    return configuration.getGraph();
  }

  /**
   * Sets the edges that are routed in this run, in the order they are routed.
   */
  public void setEdges(EdgeList edges) {
    this.edges = edges;
  }

  /**
   * Returns a cursor over the edges that are routed in this run.
   */
  public IEdgeCursor getEdges() {
    return edges.edges();
  }

  public Edge getCurrentEdge() {
    return currentEdge;
  }

  public EdgeLayoutDescriptor getCurrentEdgeLayoutDescriptor() {
    return currentEdgeLayoutDescriptor;
  }

  /**
   * Makes the given edge the one being routed, with the given descriptor, and forgets the source and
   * target cells of the previous one.
   */
  public void setCurrentEdge(Edge edge, EdgeLayoutDescriptor descriptor) {
    this.currentEdge = edge;
    this.currentEdgeLayoutDescriptor = descriptor;
    sourceCells.clear();
    targetCells.clear();
  }

  /**
   * Adds a cell in which the path of the current edge may start.
   */
  public void addSourceCell(PartitionCell cell) {
    if (!sourceCells.contains(cell)) {
      sourceCells.add(cell);
    }
  }

  /**
   * Adds a cell in which the path of the current edge may end.
   */
  public void addTargetCell(PartitionCell cell) {
    if (!targetCells.contains(cell)) {
      targetCells.add(cell);
    }
  }

  public int sourceCellCount() {
    return sourceCells.size();
  }

  public int targetCellCount() {
    return targetCells.size();
  }

  public PartitionCell getSourceCell(int index) {
    return sourceCells.get(index);
  }

  public PartitionCell getTargetCell(int index) {
    return targetCells.get(index);
  }

  public boolean isSourceCell(PartitionCell cell) {
    return sourceCells.contains(cell);
  }

  public boolean isTargetCell(PartitionCell cell) {
    return targetCells.contains(cell);
  }

  /**
   * Returns a cell spanning the bounding box of all source cells.
   */
  public PartitionCell getCombinedSourceCell() {
    return combine(sourceCells);
  }

  /**
   * Returns a cell spanning the bounding box of all target cells.
   */
  public PartitionCell getCombinedTargetCell() {
    return combine(targetCells);
  }

  private PartitionCell combine(List<PartitionCell> cells) {
    if (cells.isEmpty()) {
      return null;
    }
    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    for (PartitionCell cell : cells) {
      minX = Math.min(minX, cell.getMinX());
      minY = Math.min(minY, cell.getMinY());
      maxX = Math.max(maxX, cell.getMaxX());
      maxY = Math.max(maxY, cell.getMaxY());
    }
    return new PartitionCell(new YRectangle(minX, minY, maxX - minX, maxY - minY), cells.get(0).getPartition());
  }
}
