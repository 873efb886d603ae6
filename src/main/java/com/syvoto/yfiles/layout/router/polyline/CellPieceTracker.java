/*
 * Tracks the paths of edges that the router leaves in place through a partition that keeps being
 * subdivided, so each final cell learns where those paths enter and leave it. preparePartition
 * must run first: it cuts each edge not marked as affected into pieces of line segments, and the
 * next onCellCreated hands all of them to the new cell. Each onCellSubdivided cuts the split
 * cell's pieces along the sub-cells' bounds and passes them on. onCellFinalized turns a finished
 * cell's pieces into EdgeCellInfo entries on its CellBoundsTracker, and cleanup drops all state.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.ILineSegmentCursor;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.router.Scope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Builds related edges on initialize and keeps track of them until a partition cell is subdivided.
 * Then the different parts which reside in different sub-cells are assigned to the respective sub
 * cells.
 */
class CellPieceTracker extends GraphPartitionExtensionAdapter {
  /**
   * Slack, in coordinate units, for deciding that an endpoint lies on a cell side.
   */
  private static final double TOLERANCE = 1.0E-6;

  /**
   * Holds only cells that currently own pieces; a subdivided cell's entry is removed once its
   * pieces are passed on.
   */
  private HashMap cellPieces; //<PartitionCell, List<EdgePiece>
  private List<Object> pendingPieces; //List<EdgePiece>

  @Override
  public void cleanup() {
    super.cleanup();
    cellPieces = null;
    pendingPieces = null;
  }

  @Override
  public void onCellCreated(PartitionCell cell) {
    // Only the first cell created after preparePartition receives the pending pieces, because the
    // list is cleared here.
    if (pendingPieces != null) {
      cellPieces.put(cell, pendingPieces);
      pendingPieces = null;
    }
  }

  @Override
  public void onCellSubdivided(PartitionCell cell, List<Object> subCells) {
    List edgePieces = (List) cellPieces.get(cell);
    if (edgePieces != null) {
      for (Iterator it = edgePieces.iterator(); it.hasNext();) {
        EdgePiece piece = (EdgePiece) it.next();
        Edge edge = piece.edge;
        PartitionCell startCell = null;
        int startIndex = 0;
        for (int i = 0; i < piece.segments.length; i++) {
          LineSegment ls = piece.segments[i];
          // While a segment's end stays inside the current sub-cell, the running slice just grows.
          // When the end leaves, the slice is closed up to and including this segment. Example:
          // segments 0 to 3, with the ends of 0 and 1 in A and the ends of 2 and 3 in B. A gets
          // segments 0 to 2 and B gets 2 to 3, so the crossing segment belongs to both.
          if (startCell != null && !startCell.getBounds().contains(ls.getSecondEndPoint())) {
            addPiece(startCell, slicePiece(edge, piece, startIndex, i - startIndex + 1));
          } else if (startCell != null) {
            continue;
          }
          // Also gives single-segment pieces to the other sub-cells this segment passes through;
          // returns null if no sub-cell holds the segment's end.
          startCell = assignSegment(subCells, ls, startCell, piece.offset + i, edge);
          startIndex = i;
          // With no sub-cell containing the end, the rest of this piece is assigned nowhere.
          if (startCell == null) {
            break;
          }
        }
        if (startCell != null) {
          addPiece(startCell, slicePiece(edge, piece, startIndex, piece.segments.length - startIndex));
        }
      }
      cellPieces.remove(cell);
    }
  }

  /**
   * Offset stays relative to the whole edge path, so offset plus start is the path index of the
   * first copied segment.
   */
  private EdgePiece slicePiece(Edge edge, EdgePiece edgePiece, int start, int length) {
    LineSegment[] newSegs = new LineSegment[length];
    System.arraycopy(edgePiece.segments, start, newSegs, 0, length);
    return new EdgePiece(edge, newSegs, edgePiece.offset + start);
  }


  /**
   * Tries to find a sub cell that contains the end of the given segment, and adds the segment as
   * a partial path match to all other sub cells that intersect this segment.
   * @returns the sub cell which contains the segment's end.
   */
  private PartitionCell assignSegment(List subCells, LineSegment ls, PartitionCell cell, int offset, Edge edge) {
    PartitionCell r = null;
    List intersectedCells = cellsIntersecting(subCells, ls);
    for (Iterator sit = intersectedCells.iterator(); sit.hasNext();) {
      PartitionCell partitionCell = (PartitionCell) sit.next();
      // If several intersected cells contain the end point, as on a shared border, the last one in
      // list order is returned.
      if (partitionCell.getBounds().contains(ls.getSecondEndPoint())) {
        r = partitionCell;
      } else if (partitionCell != cell) {
        addPiece(partitionCell, new EdgePiece(edge, new LineSegment[] {ls}, offset));
      }
    }
    return r;
  }

  private void addPiece(PartitionCell cell, EdgePiece newPiece) {
    List pieces = (List) cellPieces.get(cell);
    if (pieces == null) {
      pieces = new ArrayList();
      cellPieces.put(cell, pieces);
    }
    pieces.add(newPiece);
  }

  private List<Object> cellsIntersecting(List subCells, LineSegment ls) {
    ArrayList result = new ArrayList();
    for (Iterator it = subCells.iterator(); it.hasNext();) {
      PartitionCell partitionCell = (PartitionCell) it.next();
      if (ls.intersects(partitionCell.getBounds())) {
        result.add(partitionCell);
      }
    }
    return result;
  }

  @Override
  public void onCellFinalized(PartitionCell cell) {
    List pieces = (List) cellPieces.get(cell);
    if (pieces != null && pieces.size() > 0) {
      CellBoundsTracker cellTracker = cell.getCellBoundsTracker();
      for (Iterator it = pieces.iterator(); it.hasNext();) {
        EdgePiece piece = (EdgePiece) it.next();
        YRectangle bounds = cell.getBounds();
        YPoint ep1 = piece.segments[0].getFirstEndPoint();
        YPoint ep2 = piece.segments[piece.segments.length - 1].getSecondEndPoint();
        // The first point gives the entry port and the last point the exit port, so directions
        // point into the cell on entry and out of it on exit.
        CellPort port1 = endpointSide(bounds, ep1, true);
        CellPort port2 = endpointSide(bounds, ep2, false);
        cellTracker.addEdgeInfo(new EdgeCellInfo(piece.edge, cell, port1.interval, port2.interval, port1.direction, port2.direction, piece.offset));
      }
    }
  }


  private CellPort endpointSide(YRectangle bounds, YPoint p, boolean firstPoint) {
    double left = bounds.getX();
    double right = left + bounds.getWidth();
    double top = bounds.getY();
    double bottom = top + bounds.getHeight();
    double px = p.getX();
    double py = p.getY();
    // Sides are tested left, right, top, bottom, so a corner point counts as lying on the left or
    // right side. The port interval is a single point on that side.
    if (px < left + TOLERANCE) {
      return new CellPort(firstPoint ? Direction.RIGHT : Direction.LEFT,
          new OrthogonalInterval(py, py, left, true));
    } else if (px > right - TOLERANCE) {
      return new CellPort(firstPoint ? Direction.LEFT : Direction.RIGHT,
          new OrthogonalInterval(py, py, right, true));
    } else if (py < top + TOLERANCE) {
      return new CellPort(firstPoint ? Direction.DOWN : Direction.UP,
          new OrthogonalInterval(px, px, top, false));
    } else if (py > bottom - TOLERANCE) {
      return new CellPort(firstPoint ? Direction.UP : Direction.DOWN,
          new OrthogonalInterval(px, px, bottom, false));
    }
    // An endpoint strictly inside the cell gives a port whose direction and interval are both
    // null.
    return new CellPort(null, null);
  }

  /**
   * Collects the paths of all edges that are not routed and slices them into pieces of line
   * segments that are tracked through the partition.
   */
  @Override
  public void preparePartition(PathSearchConfiguration config, GraphPartition partition) {
    super.preparePartition(config, partition);
    LayoutGraph graph = config.getGraph();
    cellPieces = new HashMap();

    EdgeRouter router = config.getEdgeRouter();
    IDataProvider edp = graph.getDataProvider(router.getAffectedEdgesDpKey());
    // Pieces are built only when the scope leaves some edges unrouted and the affected-edges
    // provider exists.
    boolean allEdgesRouted = (byte) router.getScope().value() == (byte) Scope.ROUTE_ALL_EDGES.value();
    if (!allEdgesRouted && edp != null) {
      pendingPieces = new ArrayList();
      IEdgeCursor ec = graph.getEdgeCursor();
      while (ec.ok()) {
        Edge edge = ec.edge();
        if (!edp.getBool(edge)) {
          ILineSegmentCursor lsc = graph.getPath(edge).lineSegments();
          // A contiguous path becomes one piece at offset 0. Otherwise each relevant segment
          // becomes its own piece, with its path index as offset, so skipped segments still
          // advance the index.
          if (EdgeRouter.isContiguousPath(edge, graph)) {
            LineSegment[] monotoneSegs = EdgeRouter.getPathSegments(edge, graph);
            pendingPieces.add(new EdgePiece(edge, monotoneSegs, 0));
          } else {
            int i = 0;
            while (lsc.ok()) {
              LineSegment ls = lsc.lineSegment();
              if (EdgeRouter.isRelevantSegment(ls)) {
                pendingPieces.add(new EdgePiece(edge, new LineSegment[] {ls}, i));
              }
              lsc.next();
              i++;
            }
          }
        }
        ec.next();
      }
    }
  }

  /**
   * A run of consecutive segments from one edge's path; offset is the path index of its first
   * segment.
   */
  private static class EdgePiece {
    final Edge edge;
    final int offset;
    final LineSegment[] segments;

    EdgePiece(Edge edge, LineSegment[] segments, int offset) {
      this.edge = edge;
      this.segments = segments;
      this.offset = offset;
    }
  }

  /**
   * The side of a cell where a piece enters or leaves, given as a direction and a one-point
   * interval on that side.
   */
  private static class CellPort {
    final OrthogonalInterval interval;
    final Direction direction;

    CellPort(Direction direction, OrthogonalInterval interval) {
      this.direction = direction;
      this.interval = interval;
    }
  }
}
