/*
 * Compacts an orthogonal shape one axis at a time and alternates the axes until the result stops
 * improving. assign starts with a vertical pass, then a horizontal one, and after each pass
 * compares CompactionMeasure with the previous pass. compactAlong builds a START and an END event
 * per segment of a ChannelMap, sorts them with EventComparator and sweeps them through
 * SweepStatus; each inserted segment is constrained against its nearest active neighbours unless
 * they share a position or are joined by an edge. The strategy field then chooses whether
 * ConstraintPruner, CompactionRelaxer or ConstraintSolver finishes the pass.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.YList;

import java.util.Comparator;

/**
 * This class implements a one-dimensional compaction algorithm.
 * <br>
 * For each segment the algorithm computes a final
 * position which satisfies the horizontal (vertical) constraint graph.  The
 * main steps of this algorithm are:
 * <ul>
 * <li>Build a vertical (horizontal) sweep line.</li>
 * <li>Descend to the next horizontal (vertical) segment.</li>
 * <li>Insert the segment to the sweep line.</li>
 * <li>Find left (lower) and right (upper) neighbour.</li>
 * <li>Insert edge into horizontal (vertical) constraint graph unless the two segments are connected.</li>
 * <li>Remove segment from sweep line.</li>
 * </ul>
 */
class OneDimensionalCompaction implements ShapeAssigner {

  /**
   * Strategy that finishes each compaction step with a {@link ConstraintPruner}.
   */
  public static final int MODE_PRIMARY = 0;

  /**
   * Strategy that finishes each compaction step with a {@link CompactionRelaxer}.
   */
  public static final int MODE_SECONDARY = 1;

  /**
   * Strategy that finishes each compaction step with a {@link ConstraintSolver}.
   */
  public static final int MODE_TERTIARY = 2;

  /**
   * Defaults to MODE_SECONDARY and is read once per compactAlong call, after the sweep; a value
   * outside the three MODE constants reaches the default branch, which does nothing.
   */
  private int strategy = MODE_SECONDARY;

  //~ Constructors -------------------------------------------------------------

  public OneDimensionalCompaction() {
    super();
  }

  /**
   * Returns the strategy used for this compaction step.
   *
   * @return the strategy used for this compaction step.
   */
  public int getStrategy() {
    return strategy;
  }

  /**
   * Sets the strategy used for this compaction step.
   *
   * @param strategy
   */
  public void setStrategy(int strategy) {
    this.strategy = strategy;
  }

  //~ Methods ------------------------------------------------------------------

  /**
   * Alternates vertical and horizontal compaction steps as long as the compaction measure improves.
   *
   */
  @Override
  public void assign(
          QuasiOrthogonalShape g,
          ChannelMap hPreprocessingMap,
          ChannelMap vPreprocessingMap) {

    boolean guard = PlanarInformation.guard;
    boolean flag = true;
    // Starting at Integer.MAX_VALUE makes the first pass count as an improvement unless its
    // measure is MAX_VALUE itself.
    int measureMin = Integer.MAX_VALUE;
    int measure;
    // Vertical compaction with the vertical map runs first, then the two directions alternate
    // through nextDirection.
    int currentDirection = MODE_SECONDARY;
    int nextDirection = MODE_PRIMARY;

    CompactionMeasure cm = new CompactionMeasure(
            hPreprocessingMap,
            vPreprocessingMap
    );

    cm.prepare(g);

    // do compaction as long as it improves compaction measure
    AbortHandler abortHandler = AbortHandler.getFromGraph(g.getGraph());
    // flag is cleared each round and set only if the new measure is strictly lower than the
    // previous pass's, so the loop ends after the first pass that does not improve. e.g. measures
    // 100, 90, 90 mean three passes.
    while (flag) {
      // Checked once per pass, so a cancellation is noticed between passes and not during one.
      abortHandler.check();
      flag = false;

      switch (currentDirection) {
        case MODE_PRIMARY:
          // horizontal compaction
          nextDirection = MODE_SECONDARY;
          compactAlong(g, hPreprocessingMap, Direction2.RIGHT);
          measure = CompactionMeasure.computeMeasure(
                  g,
                  hPreprocessingMap,
                  vPreprocessingMap
          );
          if (measure < measureMin) {
            flag = true;
          }
          measureMin = measure;
          if (!guard) {
            break;
          }
        case MODE_SECONDARY:
          // vertical compaction
          nextDirection = MODE_PRIMARY;
          compactAlong(g, vPreprocessingMap, Direction2.DOWN);
          measure = CompactionMeasure.computeMeasure(
                  g,
                  hPreprocessingMap,
                  vPreprocessingMap
          );
          if (measure < measureMin) {
            flag = true;
          }
          measureMin = measure;
          break;
      }

      currentDirection = nextDirection;
      if (guard) {
        break;
      }
    }
  }

  /**
   * Applies the one-dimensional compaction algorithm to the given constraint graph.
   * @param g The shape that will be compacted.
   * @param constraintGraph The constraint graph for a one-dimensional
   *        compaction step.
   * @param direction The compaction direction.
   */
  public void compactAlong(QuasiOrthogonalShape g, ChannelMap constraintGraph, Direction2 direction) {
    // Each segment is active in the sweep from the position of its previous segment to that of its
    // next one, and on insertion it is constrained against the nearest active segments below and
    // above its own position. Afterwards the strategy step turns these constraints into new
    // segment positions.
    boolean guard = PlanarInformation.guard;

    constraintGraph.initialize();

    // events is sorted, so the cursor visits positions in ascending order.
    YList events = buildEvents(constraintGraph.segments());
    ICursor eventCursor = events.cursor();
    SweepStatus sl = new SweepStatus(constraintGraph);

    // sweep line algorithm
    int mode;
    while (true) {
      if (eventCursor.ok()) {
        SweepRecord event = (SweepRecord) eventCursor.current();
        mode = event.getType2();
        if (guard) {
          break;
        }
        switch (mode) {
          case SweepEventKinds.START:
            Segment sSepSegment = event.getSegment2();
            // neighbors[0] is the last active segment with a lower position, neighbors[1] the
            // first one not lower; either is null at the ends of the list.
            Segment[] neighbors = sl.insertAndFindNeighbors(sSepSegment);
            Segment preSSegment = neighbors[0];
            Segment postSSegment = neighbors[1];

            // Pairs at the same position or joined by an edge get no constraint; otherwise a
            // constraint of value 1 goes from the lower segment to the new one, and the block
            // below does likewise from the new one to the upper.
            if (preSSegment != null
                && preSSegment.getPosition() != sSepSegment.getPosition()
                && !(isConnected(g, preSSegment, sSepSegment))) {
              constraintGraph.addConstraint(preSSegment, sSepSegment, 1);
            }

            if (postSSegment != null
                && sSepSegment.getPosition() != postSSegment.getPosition()
                && !(isConnected(g, sSepSegment, postSSegment))) {
              constraintGraph.addConstraint(sSepSegment, postSSegment, 1);
              if (guard) {
                sl.remove(event.getSegment2());
              }
            }
            break;

          case SweepEventKinds.END:
            // Because EventComparator puts START before END at equal positions, a segment that
            // ends where another starts is still active when the other is inserted, so touching
            // extents are constrained too.
            sl.remove(event.getSegment2());
            break;

          default:
            break;
        }

        eventCursor.next();
        if (!guard) {
          continue;
        }
      }
      // Reached once the events are exhausted; the strategy then picks the finishing step.
      mode = strategy;
      break;
    }

    switch (mode) {
      case MODE_PRIMARY:
        new ConstraintPruner().prune(constraintGraph);
        if (!guard) {
          break;
        }

      case MODE_SECONDARY:
        new CompactionRelaxer().relax(constraintGraph);
        if (!guard) {
          break;
        }

      case MODE_TERTIARY: {
        // assign positions to segments
        ConstraintSolver solver = new ConstraintSolver();
        solver.setStrict(true);
        solver.solve(constraintGraph);
        break;
      }

      default:
        break;
    }
  }

  /**
   * Creates START at the previous segment's position and END at the next segment's position, e.g.
   * a segment between neighbours at 10 and 40 yields events at 10 and 40. The cursor is consumed
   * to its end and the list comes back sorted.
   */
  protected YList buildEvents(ICursor nodeCursor) {
    boolean guard = PlanarInformation.guard;
    YList events = new YList();

    for (; nodeCursor.ok(); nodeCursor.next()) {
      Segment segment = (Segment) nodeCursor.current();

      // add two events for a single segment
      SweepRecord sSegEvent = new SweepRecord(
              segment.getPrevious().getPosition(),
              SweepEventKinds.START,
              segment
      );
      SweepRecord eSegEvent = new SweepRecord(
              segment.getNext().getPosition(),
              SweepEventKinds.END,
              segment
      );

      events.add(sSegEvent);
      events.add(eSegEvent);
      if (guard) {
        return events;
      }
      if (guard) {
        break;
      }
    }

    Comparator cmp = new EventComparator(this);
    events.sort(cmp);
    return events;
  }

  /**
   * When s1's next is s2's previous, an edge must run from s1's last node to s2's first node; the
   * mirrored check covers s2 before s1, and any other pair counts as not connected.
   */
  protected static final boolean isConnected(
          QuasiOrthogonalShape g,
          Segment s1,
          Segment s2) {

    if (s1.getNext() == s2.getPrevious()) {
      return s1.getLastNode().getEdgeTo(s2.getFirstNode()) != null;
    } else if (s2.getNext() == s1.getPrevious()) {
      return s2.getLastNode().getEdgeTo(s1.getFirstNode()) != null;
    }

    return false;
  }

  /**
   * Pairs a position and a kind from SweepEventConstants with a SweepSegment; toString returns
   * null for any other kind.
   */
  public static class SweepEvent {
    private double position;
    private int type;
    private SweepSegment segment;

    public SweepEvent(double position, int type, SweepSegment segment) {
      this.segment = segment;
      this.position = position;
      this.type = type;
    }

    public double getValue() {
      return this.position;
    }

    public int getType() {
      return this.type;
    }

    public SweepSegment getSegment() {
      return this.segment;
    }

    @Override
    public String toString() {
      if (type == SweepEventConstants.START) {
        return "S: " + position + " " + this.segment;
      } else if (type == SweepEventConstants.END) {
        return "E: " + position + " " + this.segment;
      }
      return null;
    }
  }

  /**
   * Same START and END values as SweepEventKinds.
   */
  public static final class SweepEventConstants {
    private SweepEventConstants() {
    }

    public static final int START = 0;
    public static final int END = 1;
  }

  /**
   * Same insertion logic as SweepStatus, over SweepSegment: addSegment inserts in ascending
   * position order and returns the lower and upper neighbours.
   */
  public static class Sweepline {
    public SweepContext cg;
    public YList ds = new YList();

    public Sweepline(SweepContext cg) {
      this.cg = cg;
    }

    public SweepSegment[] addSegment(SweepSegment segment) {
      boolean guard = EdgeLayoutDescriptor.guard;
      SweepSegment preSSegment = null;
      SweepSegment postSSegment = null;

      SweepSegment[] neighbors = new SweepSegment[2];
      neighbors[0] = null;
      neighbors[1] = null;

      ListCell cell = ds.firstCell();
      ListCell preSSegCell = null;

      while (true) {
        if (cell != null) {
          SweepSegment seg = (SweepSegment) ds.getInfo(cell);

          if (guard) {
            break;
          }

          if (seg.getPosition() < segment.getPosition()) {
            preSSegCell = cell;
            cell = ds.succCell(cell);

            if (!guard) {
              continue;
            }
          }
        }
        ds.insertBefore(segment, cell);
        break;
      }

      if (preSSegCell != null) {
        preSSegment = (SweepSegment) ds.getInfo(preSSegCell);
      }

      if (cell != null) {
        postSSegment = (SweepSegment) ds.getInfo(cell);
      }

      neighbors[0] = preSSegment;
      neighbors[1] = postSSegment;

      return neighbors;
    }

    public void removeSegment(SweepSegment segment) {
      ds.remove(segment);
    }
  }

  /**
   * Active segments in ascending position order; insertion walks from the head, so each call is
   * linear in the number of active segments.
   */
  static class SweepStatus {
    ChannelMap graph;
    YList statusList = new YList();

    SweepStatus(ChannelMap graph) {
      this.graph = graph;
    }

    public Segment[] insertAndFindNeighbors(
            Segment segment) {

      boolean guard = PlanarInformation.guard;
      Segment preSSegment = null;
      Segment postSSegment = null;

      Segment[] neighbors = new Segment[2];
      neighbors[0] = null;
      neighbors[1] = null;

      ListCell cell = statusList.firstCell();
      ListCell preSSegCell = null;

      while (true) {
        if (cell != null) {
          Segment seg = (Segment) statusList.getInfo(cell);

          if (guard) {
            break;
          }

          // Strict comparison puts a new segment before existing ones with equal position, so
          // neighbors[1] may share its position; compactAlong skips such pairs.
          if (seg.getPosition() < segment.getPosition()) {
            preSSegCell = cell;
            cell = statusList.succCell(cell);

            if (!guard) {
              continue;
            }
          }
        }
        // cell is now the first entry not below the new segment, or null when every entry is below
        // it.
        statusList.insertBefore(segment, cell);
        break;
      }

      if (preSSegCell != null) {
        preSSegment = (Segment) statusList.getInfo(preSSegCell);
      }

      if (cell != null) {
        postSSegment = (Segment) statusList.getInfo(cell);
      }

      neighbors[0] = preSSegment;
      neighbors[1] = postSSegment;

      return neighbors;
    }

    public void remove(
            Segment segment) {

      statusList.remove(segment);
    }
  }

  /**
   * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
   */
  public static class EventComparator implements Comparator<Object> {
    private final OneDimensionalCompaction owner;

    @Override
    public int compare(Object obj1, Object obj2) {
      SweepRecord p1 = (SweepRecord) obj1;
      SweepRecord p2 = (SweepRecord) obj2;

      if (p1.getPosition() < p2.getPosition()) {
        return -1;
      } else if (p1.getPosition() > p2.getPosition()) {
        return 1;
      } else {
        if (p1.getType2() == SweepEventKinds.END
            && p2.getType2() == SweepEventKinds.START) {
          return 1;
        } else if (p1.getType2() == SweepEventKinds.START
            && p2.getType2() == SweepEventKinds.END) {
          return -1;
        } else if (p1.getSegment2().getPosition()
            < p2.getSegment2().getPosition()) {
          return -1;
        } else if (p1.getSegment2().getPosition()
            > p2.getSegment2().getPosition()) {
          return 1;
        } else {
          return 0;
        }
      }
    }

    EventComparator(OneDimensionalCompaction owner) {
      this.owner = owner;
    }
  }

  ////////////////////////////////////////////////////////////////////////////////
  // ------------------------------- inner classes -------------------------------

  /**
   * Event which is applied to the sweep line.
   */
  static class SweepRecord {

    //~ Instance fields ----------------------------------------------------------

    private double position;

    /** @see SweepEventKinds */
    private int type;
    private Segment segment;

    //~ Constructors -------------------------------------------------------------

    /**
     * Creates a new SweepRecord object.
     * @param position
     * @param type
     * @param segment
     */
    public SweepRecord(double position, int type, Segment segment) {
      this.segment = segment;
      this.position = position;
      this.type = type;
    }

    //~ Methods ------------------------------------------------------------------

    public double getPosition() {
      return position;
    }

    public int getType2() {
      return type;
    }

    public Segment getSegment2() {
      return segment;
    }

    @Override
    public String toString() {
      // Returns null for a kind other than START or END.
      if (type == SweepEventKinds.START) {
        return ("S: " + position + " " + segment);
      } else if (type == SweepEventKinds.END) {
        return ("E: " + position + " " + segment);
      }

      return null;
    }
  }

  //~ Inner Classes ------------------------------------------------------------

  /**
   * Constants which describe the type of a sweep event. Two kinds may be used:
   * <ul>
   * <li>{@link #START}.</li>
   * <li>{@link #END}.</li>
   * </ul>
   */
  static class SweepEventKinds {

    //~ Static fields/initializers -----------------------------------------------

    public static final int START = 0;
    /**
     * These values select the branch in compactAlong's event switch; any other kind is skipped
     * there.
     */
    public static final int END = 1;
  }

}
