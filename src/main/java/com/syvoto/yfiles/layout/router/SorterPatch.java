/*
 * Keeps, for one rectangular patch of a routing grid, the edge segments that pass through it, each
 * as a registration holding its edge, a coordinate and an extent clamped to the patch, in a list
 * sorted by ascending coordinate. The add, move and bounds-update methods keep that order, and the
 * find, remove, overlap and count methods rely on it by scanning from the front and stopping
 * early. A second sorted list holds segments with the two axes swapped: their coordinate lies in
 * the segment range and their extent is clipped to the coordinate range. Two more lists hold space
 * entries, one for estimated and one for actual values. Every list stays null until its first add.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;

/**
 * A route patch that keeps its segment registrations sorted by coordinate.
 */
class SorterPatch extends RoutePatch {
  /**
   * Set when addSecondarySegment creates the secondary list; clearSecondary empties that list only
   * while this is true.
   */
  private boolean secondaryCreated = false;
  /**
   * Index 0 holds estimated space entries and index 1 actual ones; each list is created on its
   * first add.
   */
  private YList[] spaceInfos; // [2]
  /**
   * Registrations sorted by ascending coord, with equal-coord entries kept in insertion order;
   * null until the first addRegistration.
   */
  private YList segments;
  private YList secondarySegments;
  /**
   * -1 means no count is cached; countDistinctCoords returns any other value as it is.
   */
  private int cachedCount = -1;

  /**
   * Independent of the value passed to the constructor; read and written only through isPending
   * and setPending.
   */
  private boolean pending;

  public SorterPatch(double segmentMin,
                     double segmentMax,
                     double coordMin,
                     double coordMax,
                     boolean pending) {
    super(segmentMin, segmentMax, coordMin, coordMax, pending);
    spaceInfos = new YList[2];
  }

  /**
   * Adds an edge segment to the sorter patch
   */
  public void addRegistration(Edge edge, double coord, double from, double to) {
    // Coordinates outside the patch's coord range, which is inclusive at both ends, are ignored.
    if (coord < getCoordMin() || coord > getCoordMax()) {
      return;
    }
    // from and to may arrive in either order. Example: with segment bounds 0..10, from=12 and
    // to=-3 are first ordered to -3..12 and then clamped to 0..10.
    double realGofs = Math.min(from, to);
    double realAfterGofs = Math.max(from, to);

    // clamp the edge segment to the patch's bounds 
    double segBegin = realGofs;
    if (segBegin < getSegmentMin()) {
      segBegin = getSegmentMin();
    }
    double segEnd = realAfterGofs;
    if (segEnd > getSegmentMax()) {
      segEnd = getSegmentMax();
    }

    YList cells = null;
    ListCell cell = null;

    if (segments != null) {
      if (cells == null) {
        cells = segments;
      }
      boolean inserted = false;
      // Skips entries with a smaller coord and equal-coord entries of other edges, so a new entry
      // lands before the first larger coord, after its equal-coord peers. Example: coords 2,5,5,8
      // plus a new 5 become 2,5,5,5,8.
      for (cell = cells.firstCell(); cell != null && !inserted; cell = cells.succCell(cell)) { // search insertion point in patch
        SegmentRegistration c = (SegmentRegistration) cell.getInfo();
        if (c.coord < coord) {
          continue; // not yet!
        }
        else if (c.coord == coord) {
          SegmentRegistration reg = (SegmentRegistration) cell.getInfo();
          // A registration of the same edge at the same coord is kept as it is and the new bounds
          // are dropped, so an edge appears at most once per coord.
          if (reg.e != edge) {
            continue;
          }
          else {
            // same edge already there
            inserted = true;
            break;
          }
        }

        // Reached only when c.coord is greater than coord; setting inserted ends the loop after
        // this single step.
        SegmentRegistration reg = new SegmentRegistration(edge, coord, segBegin, segEnd);
        cell = cells.insertBefore(reg, cell);
        inserted = true;
      }

      // add to the end of the list
      if (!inserted) {
        // The list is empty or every coord is ≤ coord, so appending keeps the order.
        SegmentRegistration reg = new SegmentRegistration(edge, coord, segBegin, segEnd);
        cells.add(reg);
      }
    }
    else {
      if (cells == null) {
        cells = segments = new YList();
        SegmentRegistration reg = new SegmentRegistration(edge, coord, segBegin, segEnd);
        cells.add(reg);
      }
    }
  }

  /**
   * Prints the patch and then each registration in list order to standard output; does nothing
   * before the first registration.
   */
  public void dumpSegments() {
    if (segments == null) {
      return;
    }
    System.out.println("rp = " + this);
    for (ICursor sc = segments.cursor(); sc.ok(); sc.next()) {
      System.out.println("  reg seg = " + (SegmentRegistration)sc.current());
    }
  }

  public ICursor segmentCursor() {
    // Returns null rather than an empty cursor when no registration has been added, so callers
    // must check for it.
    return (segments != null ? segments.cursor() : null);
  }

  /** 
   * Removes the first segment registration at the given coordinate that starts at the patch's
   * lower segment bound or ends at its upper segment bound.
   */
  public void removeSegmentAtCoord(double coord, boolean atSegmentMin) {
    if (segments == null) {
      return;
    }
    double segmentMin = getSegmentMin();
    double segmentMax = getSegmentMax();
    boolean removed = false;
    // Stops at the first match, so at most one registration is removed even when several fit.
    for (ICursor sc = segments.cursor(); sc.ok() && !removed; sc.next()) {
      SegmentRegistration reg = (SegmentRegistration) sc.current();
      // Exact equality works because clamped bounds are copied straight from getSegmentMin and
      // getSegmentMax. It therefore matches entries that were cut at, or began exactly at, the
      // chosen side of the patch.
      if (atSegmentMin ? (reg.from == segmentMin) : (reg.to == segmentMax)) {
        if (coord == reg.coord) {
          segments.removeAt(sc);
          removed = true;
        }
      }
    }
  }

  /**
   * Works like removeSegmentAtCoord, but the entry must also belong to the given edge; it removes
   * at most the first such entry.
   */
  public void removeSegmentByEdge(Edge edge, double coord, boolean atSegmentMin) {
    if (segments == null) {
      return;
    }
    double segmentMin = getSegmentMin();
    double segmentMax = getSegmentMax();
    boolean removed = false;
    for (ICursor sc = segments.cursor(); sc.ok() && !removed; sc.next()) {
      SegmentRegistration reg = (SegmentRegistration) sc.current();
      if (atSegmentMin ? (reg.from == segmentMin) : (reg.to == segmentMax)) {
        if (edge == reg.e && coord == reg.coord) {
          segments.removeAt(sc);
          removed = true;
        }
      }
    }
  }

  /**
   * Matches by identity, not by field values, and removes at most one entry; a registration not in
   * the list leaves it unchanged.
   */
  public void removeRegistration(SegmentRegistration reg) {
    if (segments == null) {
      return;
    }
    boolean removed = false;
    for (ICursor c = segments.cursor(); c.ok() && !removed; c.next()) {
      SegmentRegistration current = (SegmentRegistration) c.current();
      if (current == reg) {
        segments.removeAt(c);
        removed = true;
      }
    }
  }

  /**
   * Returns the first registration of the edge, in ascending coord order, whose extent reaches the
   * lower (atSegmentMin) or upper patch bound. Returns null if there is none or if no list exists.
   */
  public SegmentRegistration findSegmentForEdge(Edge edge, boolean atSegmentMin) {
    if (segments == null) {
      return null;
    }
    SegmentRegistration res = null;
    double segmentMin = getSegmentMin();
    double segmentMax = getSegmentMax();
    boolean found = false;
    for (ICursor sc = segments.cursor(); sc.ok() && !found; sc.next()) {
      SegmentRegistration reg = (SegmentRegistration) sc.current();
      if (atSegmentMin ? (reg.from == segmentMin) : (reg.to == segmentMax)) { 
        if (edge == reg.e) {
          res = reg;
          found = true;
        }
      }
    }

    return res;
  }

  /**
   * Returns the last segment registration of the given edge.
   */
  public SegmentRegistration findSegmentByEdge(Edge edge) {
    if (segments == null) {
      return null;
    }
    SegmentRegistration res = null;
    double segmentMin = getSegmentMin();
    double segmentMax = getSegmentMax();
    boolean found = false;
    // Scans the whole list without stopping, so when the edge has several registrations the one
    // with the highest coord wins.
    for (ICursor sc = segments.cursor(); sc.ok(); sc.next()) {
      SegmentRegistration reg = (SegmentRegistration) sc.current();
      if (edge == reg.e) {
        res = reg;
        found = true;
      }
    }
    return res;
  }

  /**
   * Moves an edge segment's bounds
   */
  public void updateRegistrationBounds(SegmentRegistration reg, YPoint s, YPoint t) {
    if (segments == null) {
      return;
    }
    double gofs, after;
    // The vertical flag inherited from RoutePatch selects the axis that segments run along: y when
    // vertical, x otherwise.
    if (vertical) {
      gofs = Math.min(s.y, t.y);
      after = Math.max(s.y, t.y);
    }
    else {
      gofs = Math.min(s.x, t.x);
      after = Math.max(s.x, t.x);
    }
    // clamp the edge segment to the patch's bounds 
    double fr = Math.max(gofs, getSegmentMin());
    double to = Math.min(after, getSegmentMax());
    // A new object replaces reg in the same cell with the same edge and coord, so the position and
    // sort order stay as they were. The old object's realSegment is not copied over, and callers
    // still holding reg hold an object that is no longer listed.
    SegmentRegistration newReg = new SegmentRegistration(reg.e, reg.coord, fr, to);

    boolean replaced = false;
    // Cells are compared by identity; if reg is not in the list, nothing changes.
    for (ListCell cell = segments.firstCell(); cell != null && !replaced; cell = segments.succCell(cell)) {
      SegmentRegistration reg2 = (SegmentRegistration) cell.getInfo();
      if (reg2 == reg) {
        cell.setInfo(newReg);
        replaced = true;
      }
    }
  }

  /**
   * Changes reg's coord in place and moves it so the list stays sorted. Returns silently if there
   * are no registrations, the target lies outside the coord range, or the coord is unchanged.
   */
  public void moveRegistrationTo(SegmentRegistration reg, double coord) {
    if (segments == null) {
      return;
    }
    if (coord < getCoordMin() || coord > getCoordMax()) {
      return;
    }
    if (coord == reg.coord) {
      return;
    }

    boolean inserted = false;
    // insert before
    if (coord < reg.coord) {
      // search insertion point in patch
      ListCell cell = segments.firstCell();
      // While reg is listed, its cell at the old, larger coord guarantees that the scan meets a
      // larger coord before the end; the entry goes in front of that cell.
      while (cell != null && !inserted) {
        SegmentRegistration c = (SegmentRegistration) cell.getInfo();
        if (c.coord < coord) {
          cell = segments.succCell(cell);
        }
        else if (c.coord == coord) {
          SegmentRegistration reg2 = (SegmentRegistration) cell.getInfo();
          if (reg2.e != reg.e) {
            // next
            cell = segments.succCell(cell);
          }
          else {
            // same edge multiple times ?!
            inserted = true;
          }
        }
        else {
          reg.changeCoord(coord);
          // The result of insertBefore is discarded, so cell still points at the first larger
          // entry, and the removal below starts there, after the new position.
          segments.insertBefore(reg, cell);
          inserted = true;
        }
      }

      // remove obsolete reg from the rest of the list
      boolean replaced = false;
      while (cell != null && !replaced) {
        // Deletes reg's own old cell at or after that point; the match is by identity.
        if ((SegmentRegistration) cell.getInfo() == reg) {
          segments.removeCell(cell);
          replaced = true;
        }
        else {
          cell = segments.succCell(cell);
        }
      }
    }
    else {
      // remove obsolete reg from list
      boolean replaced = false;
      // Moving to a larger coord first unlinks reg, because its current cell lies before the
      // target position.
      ListCell cell = segments.firstCell();
      while (cell != null && !replaced) {
        if ((SegmentRegistration) cell.getInfo() == reg) {
          segments.removeCell(cell);
          replaced = true;
        }
        else {
          cell = segments.succCell(cell);
        }
      }

      // search insertion point in patch, starting at the removed cell
      while (cell != null && !inserted) {
        // Entries before the removed cell all have coord ≤ the old coord, which is less than the
        // new one, so the scan does not need to restart at the front.
        SegmentRegistration c = (SegmentRegistration) cell.getInfo();
        if (c.coord < coord) {
          cell = segments.succCell(cell);
        }
        else if (c.coord == coord) {
          SegmentRegistration reg2 = (SegmentRegistration) cell.getInfo();
          if (reg2.e != reg.e) {
            // next
            cell = segments.succCell(cell);
          }
          else {
            // When a registration of the same edge already sits at the target coord, reg stays out
            // of the list and keeps its old coord.
            inserted = true;
          }
        }
        else {
          reg.changeCoord(coord);
          cell = segments.insertBefore(reg, cell);
          inserted = true;
        }
      }

      // Reached when the scan ran off the end, meaning every remaining coord is ≤ the target, so
      // appending keeps the order.
      if (!inserted) {
        // append
        reg.changeCoord(coord);
        segments.add(reg);
      }
    }
  }

  /**
   * Because the list is sorted, the last entry holds the largest coord and the first the smallest;
   * NaN signals that there are no registrations.
   */
  public double maxCoord() {
    return (segments != null && !segments.isEmpty()) ?
        ((SegmentRegistration)segments.last()).coord : Double.NaN;
  }

  public double minCoord() {
    return (segments != null && !segments.isEmpty()) ?
        ((SegmentRegistration)segments.first()).coord : Double.NaN;
  }

  /**
   * One edge segment known to a patch: its edge, the coord it runs at, and its extent from..to
   * along the segment direction, plus an optional LineSegment that callers attach.
   */
  public static class SegmentRegistration {
    public final Edge e;
    public double coord;
    public final double from;
    public final double to;
    public LineSegment realSegment;

    public SegmentRegistration(Edge e, double coord, double from, double to) {
      this.e = e;
      this.coord = coord;
      // Stores the bounds so that from ≤ to always holds; for example, (7, 3) is stored as from=3,
      // to=7.
      double gif = Math.max(from, to);
      double ite = Math.min(from, to);
      this.from = ite;
      this.to = gif;
    }

    /**
     * Changing coord while the registration sits in a sorted list would upset the order the scans
     * rely on; moveRegistrationTo calls this just before placing the entry at its new position.
     */
    public final void changeCoord(double coord) {
      this.coord = coord;
    }

    public LineSegment getRealSegment() {
      return realSegment;
    }

    public void setRealSegment(LineSegment realSegment) {
      this.realSegment = realSegment;
    }

    public String toString() {
      return "[e=" + e + "; coord=" + coord + "; from=" + from +
          "; to=" + to + "]";
    }
  }

  public int spaceInfoCount(boolean estimated) {
    // Index 0 is the estimated list and 1 the actual one; a list that was never created counts as
    // 0.
    int idx = estimated ? 0 : 1;
    return (spaceInfos[idx] == null ? 0 : spaceInfos[idx].size());
  }

  /**
   * Appends without sorting or checking for duplicates, and returns the new entry so callers can
   * set its remaining fields.
   */
  public SpaceInfo addSpaceInfo(double coord, double len, boolean estimated) {
    int idx = estimated ? 0 : 1;
    if (spaceInfos[idx] == null) {
      spaceInfos[idx] = new YList();
    }
    SpaceInfo si = new SpaceInfo(coord, len);
    spaceInfos[idx].add(si);
    return si;
  }

  public void removeSpaceInfo(double coord) {
    // Searches both lists and removes at most one entry per list whose coord equals coord exactly.
    // The break stops the loop before the cursor is advanced past the removed element.
    for (int k = 0; k < 2; ++k) {
      if (spaceInfos[k] != null) {
        for (ICursor c = spaceInfos[k].cursor(); c.ok(); c.next()) {
          SpaceInfo si = (SpaceInfo) c.current();
          int compareResult = (coord > si.coord ? 1 : 
              (coord == si.coord ? 0 : -1));
          if (compareResult == 0) {
            spaceInfos[k].removeAt(c);
            break;
          }
        }
      }
    }
  }

  /**
   * A slot at a coord with a length; originalSlot and biNode are public fields that callers set
   * after construction.
   */
  public static class SpaceInfo {
    public boolean originalSlot;
    public double coord;
    public double length;
    public Node biNode;

    public SpaceInfo(double coord, double length) {
      this.coord = coord;
      this.length = length;
    }

    public String toString() {
      return "c=" + coord + "/l=" + length;
    }
  }

  public YList getSpaceInfos(boolean estimated) {
    // Returns null when no entry of that kind has ever been added.
    return  spaceInfos[estimated ? 0 : 1];
  }

  /**
   * Prints the chosen space list to standard output, or a note when that list was never created.
   */
  public void printEstimatedCoords(boolean estimated) {
    System.out.println("____DEBUG_printEstCoordsSpaceInfos()");
    int idx = estimated ? 0 : 1;
    if (spaceInfos[idx] == null) {
      System.out.println("  no estimated coords[" + idx + "] available");
      return;
    }
    System.out.println("  estimated coords["+idx+"] = "+spaceInfos[idx]);
  }

  public boolean isPending() {
    return pending;
  }

  public void setPending(boolean pending) {
    this.pending = pending;
  }

  /**
   * Empties the list but keeps the object, so spaceInfoCount then returns 0 and later adds reuse
   * the list.
   */
  public void clearSpaceInfos(boolean estimated) {
    int idx = estimated ? 0 : 1;
    if (spaceInfos[idx] != null) {
      spaceInfos[idx].clear();
    }
  }

  public void addSecondarySegment(SegmentRegistration reg) {
    // The axes are swapped compared with addRegistration: reg.coord must lie in this patch's
    // segment range, and reg's extent is clipped to the coord range.
    if (reg.coord < getSegmentMin() || reg.coord > getSegmentMax()) {
      return;
    }

    // Extents that only touch the coord range at one end are rejected. Example: with a coord range
    // of 5..20, 0..5 is dropped, while 0..8 is kept and stored as 5..8.
    if (reg.to <= getCoordMin() || reg.from >= getCoordMax()) {
      return;
    }

    // clamp the edge segment to the patch's bounds
    double realGofs = Math.max(getCoordMin(), reg.from);
    double realAfterGofs = Math.min(getCoordMax(), reg.to);

    ListCell cell = null;
    YList cells = null;
    YList list = secondarySegments;
    if (list != null) {
      if (cells == null) {
        cells = list;
      }
      boolean inserted = false;

      // Same sorted insertion as addRegistration: the entry goes after equal-coord entries of
      // other edges, and a duplicate of the same edge at the same coord is skipped. A clipped copy
      // is stored, so reg itself is not changed.
      for (cell = cells.firstCell(); cell != null && !inserted; cell = cells.succCell(cell)) {
        SegmentRegistration c = (SegmentRegistration) cell.getInfo();
        if (c.coord < reg.coord) {
          continue;
        }
        else if (c.coord == reg.coord) {
          SegmentRegistration reg2 = (SegmentRegistration) cell.getInfo();
          if (reg2.e != reg.e) {
            continue;
          }
          else {
            inserted = true;
            break;
          }
        }

        {
          SegmentRegistration newReg = new SegmentRegistration(
              reg.e, reg.coord, realGofs, realAfterGofs);
          cell = cells.insertBefore(newReg, cell);
        }
        inserted = true;
      }

      if (!inserted) {
        SegmentRegistration newReg = new SegmentRegistration(
            reg.e, reg.coord, realGofs, realAfterGofs);
        cells.add(newReg);
      }
    }
    else {
      if (cells == null) {
        cells = secondarySegments = new YList();
        SegmentRegistration newReg = new SegmentRegistration(
            reg.e, reg.coord, realGofs, realAfterGofs);
        cells.add(newReg);
        secondaryCreated = true;
      }
    }
  }

  /**
   * Returns whether a secondary segment of another edge at the given coordinate
   * covers the given position.
   */
  public boolean overlapsSecondary(double position, double coord, Edge e) {
    if (secondarySegments == null) {
      return false;
    }

    boolean overlaps = false;
    boolean quit = false;
    // The list is sorted by coord, so the scan stops at the first larger coord. Bounds are
    // inclusive and segments of e itself are ignored. Example: another edge registered at coord 4
    // spanning 2..6 overlaps position 6.
    for (ICursor sc = secondarySegments.cursor(); sc.ok() && !quit; sc.next()) {
      SegmentRegistration reg = (SegmentRegistration) sc.current();
      if (reg.coord == coord) {
        if (reg.e != e) {
          if (position >= reg.from && position <= reg.to) {
            quit = true;
            overlaps = true;
            break;
          }
        }
      }
      if (reg.coord > coord) {
        quit = true;
        break;
      }
    }
    return overlaps;
  }

  /**
   * Keeps the list object; there is nothing to clear if addSecondarySegment never created it.
   */
  public void clearSecondary() {
    if (secondarySegments != null && secondaryCreated) {
      secondarySegments.clear();
    }
  }

  /**
   * Counts distinct coords by counting the rises along the sorted list. last starts just below
   * coordMin, so the first entry, which is ≥ coordMin, always counts. Example: coords 3,3,5,7,7
   * give 3.
   */
  public int countDistinctCoords(IDataProvider patchGraph, IDataProvider streetDP) {
    if (cachedCount != -1) {
      return cachedCount;
    }

    int count = 0;
    if (segments == null) {
      return count;
    }
    double last = getCoordMin() - 1;
    for (ICursor sc = this.segments.cursor(); sc.ok(); sc.next()) {
      SegmentRegistration reg = (SegmentRegistration) sc.current();
      if (reg.coord > last) {
        ++count;
        last = reg.coord;
      }
    }
    return count;
  }
}
