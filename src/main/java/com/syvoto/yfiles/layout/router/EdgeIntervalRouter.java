/*
 * Keeps, for one channel, a list of edge intervals sorted ascending by their cross-channel
 * coordinate, two bend lists for the start and end sides, and a separate sorted list of overlap
 * intervals. Intervals enter through addInterval, which clips them to the channel and keeps the
 * order, and are later moved, resized, looked up or removed. getMinIntervalCoordinate,
 * getMaxIntervalCoordinate, hasOverlap and countOverlaps all rely on that order. Every entry of
 * the interval list has its coordinate within getLowerCoordinate..getUpperCoordinate and its
 * from/to span within getMinCoordinate..getMaxCoordinate, so the removal and lookup methods can
 * test for a channel end with exact equality.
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

class EdgeIntervalRouter extends ChannelBase {

  /**
   * Sorted ascending by coordinate, with entries of equal coordinate in insertion order; null
   * until the first addInterval.
   */
  private YList intervals;

  /**
   * Index 0 holds the bends for the start side and index 1 those for the end side; each list is
   * created on the first addBend for that side.
   */
  private YList[] bendLists;

  private boolean marked;

  /**
   * Sorted ascending by coordinate like intervals, which lets hasOverlap stop scanning once it
   * passes the queried coordinate.
   */
  private YList overlaps;

  private boolean ownsOverlaps = false;

  private int cachedCount = -1;

  public EdgeIntervalRouter(double l, double u, double low, double high, boolean vertical) {
    super(l, u, low, high, vertical);
    bendLists = new YList [2];
  }

  /**
   * Ignores coordinates outside lower..upper, orders from and to, clips them to min..max, then
   * inserts before the first entry with a larger coordinate, so equal coordinates stay in arrival
   * order. If the same edge already has an interval at this coordinate, nothing is added and the
   * existing span is kept. Example: with coordinates [1, 3, 5], a new interval at 3 for another
   * edge lands between 3 and 5, while one at 7 runs off the end and is appended.
   */
  public void addInterval(Edge e, double coord, double from, double to) {
    if(coord < getLowerCoordinate() || coord > getUpperCoordinate()) {
      return;
    }
    double min = Math.min(from, to);
    to = Math.max(from, to);
    from = min;
    if(from < getMinCoordinate())
      from = getMinCoordinate();
    if(to > getMaxCoordinate()) {
      to = getMaxCoordinate();
    }
    Interval s = null;
    if(intervals == null) {
      intervals = new YList();
      s = new Interval(e, coord, from, to);
      intervals.add(s);
    } else {
      boolean done = false;
      for(ListCell cell = intervals.firstCell(); cell != null && !done; ) {
        Interval ts = (Interval) cell.getInfo();
        if(ts.coordinate < coord) {
          cell = intervals.succCell(cell);
        } else if(ts.coordinate == coord) {
          // an interval of the same edge at this coordinate is kept
          if(ts.edge == e) {
            done = true;
          } else {
            cell = intervals.succCell(cell);
          }
        } else {
          s = new Interval(e, coord, from, to);
          cell = intervals.insertBefore(s, cell);
          done = true;
        }
      }

      // Reached when no entry has a larger coordinate and the same edge has no interval at coord.
      if(!done) {
        s = new Interval(e, coord, from, to);
        intervals.add(s);
      }
    }

  }


  public ICursor intervalCursor() {
    return intervals != null ? intervals.cursor() : null;
  }

  /**
   * Removes at most one interval: the first at coord that starts exactly at the channel minimum
   * (lower true) or ends exactly at the maximum (lower false). Exact comparison works because
   * addInterval and updateInterval clip spans to these very bounds.
   */
  public void removeIntervalAt(double coord, boolean lower) {
    if(intervals == null)
      return;
    double low = getMinCoordinate();
    double high = getMaxCoordinate();
    boolean done = false;
    ICursor c = intervals.cursor();
    for(; c.ok() && !done; c.next()) {
      Interval s = (Interval) c.current();
      if((lower ? s.from == low : s.to == high) && coord == s.coordinate) {
        intervals.removeAt(c);
        done = true;
      }
    }

  }

  /**
   * Same matching as removeIntervalAt, except the interval must also belong to e.
   */
  public void removeIntervalFor(Edge e, double coord, boolean lower) {
    if(intervals == null)
      return;
    double low = getMinCoordinate();
    double high = getMaxCoordinate();
    boolean done = false;
    ICursor c = intervals.cursor();
    for(; c.ok() && !done; c.next()) {
      Interval s = (Interval) c.current();
      if((lower ? s.from == low : s.to == high) && e == s.edge && coord == s.coordinate) {
        intervals.removeAt(c);
        done = true;
      }
    }

  }


  /**
   * Matches by identity, so it needs the object stored in the list; after updateInterval that is
   * the replacement, not the interval passed there.
   */
  public void removeInterval(Interval s) {
    if(intervals == null)
      return;
    boolean done = false;
    ICursor c = intervals.cursor();
    for(; c.ok() && !done; c.next()) {
      Interval ts = (Interval) c.current();
      if(ts == s) {
        intervals.removeAt(c);
        done = true;
      }
    }

  }

  /**
   * Returns the first interval of e in coordinate order whose span touches the chosen channel end,
   * or null.
   */
  public Interval findIntervalAt(Edge e, boolean lower) {
    if(intervals == null)
      return null;
    Interval ret = null;
    double low = getMinCoordinate();
    double high = getMaxCoordinate();
    boolean done = false;
    ICursor c = intervals.cursor();
    for(; c.ok() && !done; c.next()) {
      Interval ts = (Interval) c.current();
      if((lower ? ts.from == low : ts.to == high) && e == ts.edge) {
        ret = ts;
        done = true;
      }
    }

    return ret;
  }

  /**
   * Because the list is sorted, the result is the interval of e with the largest coordinate, or
   * null when e has none.
   */
  public Interval findIntervalOf(Edge e) {
    if(intervals == null)
      return null;
    Interval ret = null;
    double low = getMinCoordinate();
    double high = getMaxCoordinate();
    ICursor c = intervals.cursor();
    // the last matching interval wins
    for(; c.ok(); c.next()) {
      Interval ts = (Interval) c.current();
      if(e == ts.edge) {
        ret = ts;
      }
    }

    return ret;
  }

  /**
   * Builds a new Interval with the same edge and coordinate but a span taken from p1 and p2 on y
   * when vertical and on x otherwise, clipped to min..max, and puts it into the cell of s. Since
   * from and to are final, s itself stays unchanged and leaves the list. The coordinate does not
   * change, so the order holds, and if s is not in the list nothing happens. Example: points (4,2)
   * and (4,9) in a vertical channel with min 3 and max 8 give the span 3..8.
   */
  public void updateInterval(Interval s, YPoint p1, YPoint p2) {
    if(intervals == null)
      return;
    double _from = 0.0D;
    double _to = 0.0D;
    if(vertical) {
      _from = Math.min(p1.y, p2.y);
      _to = Math.max(p1.y, p2.y);
    } else {
      _from = Math.min(p1.x, p2.x);
      _to = Math.max(p1.x, p2.x);
    }
    _from = Math.max(_from, getMinCoordinate());
    _to = Math.min(_to, getMaxCoordinate());
    Interval sn = new Interval(s.edge, s.coordinate, _from, _to);
    boolean done = false;
    ListCell c = intervals.firstCell();
    while(c != null && !done) {
      if(c.getInfo() == s) {
        c.setInfo(sn);
        done = true;
      } else
        c = intervals.succCell(c);
    }

  }

  /**
   * Changes the coordinate of s in place and relocates it so the list stays sorted; targets
   * outside lower..upper or equal to the current coordinate are ignored.
   */
  public void moveInterval(Interval s, double pos) {
    if(intervals == null) {
      return;
    }
    if(pos < getLowerCoordinate() || pos > getUpperCoordinate()) {
      return;
    }
    if(pos == s.coordinate)
      return;
    boolean done = false;
    ListCell c;
    // Moving down: the same object is inserted before the first entry with a larger coordinate,
    // then its old cell further on is removed. Example: with coordinates [2, 5, 8], moving the 8
    // to 4 inserts it before 5, and the scan from 5 removes the old cell, giving [2, 4, 5].
    if(pos < s.coordinate) {
      c = intervals.firstCell();
      while(c != null && !done) {
        Interval ts = (Interval) c.getInfo();
        if(ts.coordinate < pos) {
          c = intervals.succCell(c);
        } else if(ts.coordinate == pos) {
          if(ts.edge == s.edge) {
            done = true;
          } else {
            c = intervals.succCell(c);
          }
        } else {
          s.setCoordinate(pos);
          intervals.insertBefore(s, c);
          done = true;
        }
      }

      // remove the old entry of the edge, which lies behind the insertion point
      done = false;
      while(c != null && !done) {
        Interval ts = (Interval) c.getInfo();
        if(ts == s) {
          intervals.removeCell(c);
          done = true;
        } else {
          c = intervals.succCell(c);
        }
      }
      return;
    }

    // Moving up: s is taken out first, and every entry before its old cell has a coordinate no
    // larger than the old one, hence below pos, so the search for the new place can start there.
    c = intervals.firstCell();
    while(c != null && !done) {
      Interval ts = (Interval) c.getInfo();
      if(ts == s) {
        intervals.removeCell(c);
        done = true;
      } else
        c = intervals.succCell(c);
    }

    // search the new position behind the removed entry
    done = false;
    while(c != null && !done) {
      Interval ts = (Interval) c.getInfo();
      if(ts.coordinate < pos) {
        c = intervals.succCell(c);
      } else if(ts.coordinate == pos) {
        if(ts.edge == s.edge) {
          done = true;
        } else {
          c = intervals.succCell(c);
        }
      } else {
        s.setCoordinate(pos);
        c = intervals.insertBefore(s, c);
        done = true;
      }
    }

    // No larger coordinate follows, so s goes to the end.
    if(!done) {
      s.setCoordinate(pos);
      intervals.add(s);
    }

  }

  /**
   * Reads the last entry, which holds the largest coordinate because of the sort order; NaN when
   * there are no intervals.
   */
  public double getMaxIntervalCoordinate() {
    if(intervals == null || intervals.isEmpty()) {
      return Double.NaN;
    }
    Interval _last = (Interval) intervals.last();
    return _last.coordinate;
  }

  /**
   * Reads the first entry, which holds the smallest coordinate; NaN when there are no intervals.
   */
  public double getMinIntervalCoordinate() {
    if(intervals == null || intervals.isEmpty()) {
      return Double.NaN;
    }
    Interval _first = (Interval) intervals.first();
    return _first.coordinate;
  }

  /**
   * Zero when the list for that side was never created.
   */
  public int getBendCount(boolean start) {
    int dir = start ? 0 : 1;
    return bendLists[dir] != null ? bendLists[dir].size() : 0;
  }

  /**
   * Bends are appended in call order, not sorted by position.
   */
  public Bend addBend(double pos, double l, boolean start) {
    int dir = start ? 0 : 1;
    if(bendLists[dir] == null)
      bendLists[dir] = new YList();
    Bend c = new Bend(pos, l);
    bendLists[dir].add(c);
    return c;
  }

  /**
   * Removes bends whose position equals p exactly, in both the start and the end lists.
   */
  public void removeBendsAt(double p) {
    for(int dir = 0; dir < 2; dir++) {
      if(bendLists[dir] != null) {
        for(ICursor c = bendLists[dir].cursor(); c.ok(); c.next()) {
          Bend b = (Bend) c.current();
          int cc = p > b.position ? 1 : p == b.position ? 0 : -1;
          if(cc == 0) {
            bendLists[dir].removeAt(c);
            if(Scope.flowFlag == 0)
              break;
          }
        }

      }
    }

  }

  /**
   * Returns null when no bend was ever added for that side; otherwise the field itself, so changes
   * to it affect this router.
   */
  public YList getBends(boolean start) {
    int dir = start ? 0 : 1;
    return bendLists[dir];
  }

  public boolean isMarked() {
    return marked;
  }

  public void setMarked(boolean b) {
    marked = b;
  }

  /**
   * Empties the list but keeps it, so getBends then returns an empty list rather than null.
   */
  public void clearBends(boolean start) {
    int dir = start ? 0 : 1;
    if(bendLists[dir] != null)
      bendLists[dir].clear();
  }

  /**
   * Accepts the pair only if its coordinate lies within min..max and its span strictly overlaps
   * lower..upper. The span is clipped to lower..upper and stored as a new Interval, sorted as in
   * addInterval, and a second entry for the same edge and coordinate is ignored. Example: with
   * lower 0 and upper 10, the span 8..15 is kept as 8..10, while 10..15 is dropped because from
   * equals upper.
   */
  public void addOverlap(Interval pair) {
    if(pair.coordinate < getMinCoordinate() || pair.coordinate > getMaxCoordinate()) {
      return;
    }
    if(pair.to <= getLowerCoordinate() || pair.from >= getUpperCoordinate()) {
      return;
    }
    double _from = Math.max(getLowerCoordinate(), pair.from);
    double _to = Math.min(getUpperCoordinate(), pair.to);
    Interval pnew = null;
    if(overlaps == null) {
      overlaps = new YList();
      pnew = new Interval(pair.edge, pair.coordinate, _from, _to);
      overlaps.add(pnew);
      ownsOverlaps = true;
    } else {
      boolean done = false;
      ListCell cell;
      for(cell = overlaps.firstCell(); (cell != null) && !done; ) {
        Interval ts = (Interval) cell.getInfo();
        if(ts.coordinate < pair.coordinate) {
          cell = overlaps.succCell(cell);
        } else if(ts.coordinate == pair.coordinate) {
          if(ts.edge == pair.edge) {
            done = true;
          } else {
            cell = overlaps.succCell(cell);
          }
        } else {
          pnew = new Interval(pair.edge, pair.coordinate, _from, _to);
          cell = overlaps.insertBefore(pnew, cell);
          done = true;
        }
      }

      if(!done) {
        pnew = new Interval(pair.edge, pair.coordinate, _from, _to);
        overlaps.add(pnew);
      }
    }
  }

  /**
   * True when another edge has an overlap at exactly coordinate c whose span contains p, ends
   * included. Example: an overlap of edge A at c=10 spanning 0..5 gives true for p=5 with edge B
   * and false with edge A.
   */
  public boolean hasOverlap(double p, double c, Edge e) {
    if(overlaps == null) {
      return false;
    }
    boolean ret = false;
    boolean done = false;
    for(ICursor cur = overlaps.cursor(); !done && cur.ok(); cur.next()) {
      Interval s = (Interval) cur.current();
      if(s.coordinate == c && s.edge != e) {
        if(p >= s.from && p <= s.to) {
          ret = true;
          done = true;
        }
      } else if(s.coordinate > c) {
        done = true;
      }
    }

    return ret;
  }

  public void clearOverlaps() {
    if(overlaps != null && ownsOverlaps) {
      overlaps.clear();
    }
  }

  /**
   * Counts distinct coordinates in the interval list. Because last starts below the lower bound,
   * the first entry always counts, and since the list is sorted each strictly larger coordinate
   * adds one. Example: coordinates [1, 1, 3] give 2. The interval list must already exist, because
   * it is iterated without a null check.
   */
  public int countOverlaps(IDataProvider isAnchoredDP, IDataProvider sourcePortDP) {
    if(cachedCount != -1) {
      return cachedCount;
    }
    int ret = 0;
    double last = getLowerCoordinate() - 1D;
    for(ICursor c = intervals.cursor(); c.ok(); c.next()) {
      Interval s = (Interval) c.current();
      if(s.coordinate > last) {
        ret++;
        last = s.coordinate;
      }
    }

    return ret;
  }

  /**
   * A bend position and length for one channel side; node and flagged are not set here and keep
   * their defaults, null and false.
   */
  static class Bend {

    public double position;

    public double length;

    public Node node;

    public boolean flagged;

    Bend(double pos, double l) {
      position = pos;
      length = l;
    }

    public String toString() {
      return "c=" + position + "/l=" + length;
    }
  }

  /**
   * One span of an edge, from..to, at one coordinate; only the coordinate can change, through
   * setCoordinate.
   */
  static class Interval {

    public final Edge edge;

    public double coordinate;

    public final double from;

    public final double to;

    public LineSegment segment;

    Interval(Edge e, double coord, double from, double to) {
      edge = e;
      coordinate = coord;
      // Orders the arguments so that from is never greater than to: Interval(e, c, 7, 2) stores
      // from 2 and to 7.
      double _from = Math.max(from, to);
      double _to = Math.min(from, to);
      this.from = _to;
      this.to = _from;
    }


    final void setCoordinate(double c) {
      coordinate = c;
    }

    /** Getter for property segment.
     * @return Value of property segment.
     *
     */
    public LineSegment getSegment() {
      return segment;
    }

    /** Setter for property segment.
     * @param segment New value of property segment.
     *
     */
    public void setSegment(LineSegment segment) {
      this.segment = segment;
    }

    public String toString() {
      return "[e=" + edge + "; coord=" + coordinate + "; from=" + from + "; to=" + to + "]";
    }
  }

}
