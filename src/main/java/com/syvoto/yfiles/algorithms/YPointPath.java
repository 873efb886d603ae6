package com.syvoto.yfiles.algorithms;

/**
 * An immutable sequence of points that describes a polyline.
 */
public class YPointPath {
  private final YPoint[] points;

  /**
   * Creates a path of the points of the list, which holds {@link YPoint}s.
   */
  public YPointPath(final YList points) {
    this.points = points.toArray(new YPoint[points.size()]);
  }

  /**
   * Creates a path of the points of the array, which is copied.
   */
  public YPointPath(final YPoint[] points) {
    this.points = points.clone();
  }

  /**
   * Returns the number of points.
   */
  public int length() {
    return points.length;
  }

  /**
   * Returns the number of points.
   */
  public int size() {
    return points.length;
  }

  /**
   * Returns a cursor over the points.
   */
  public IPointCursor points() {
    return new PointCursor(points);
  }

  /**
   * Returns a cursor over the points.
   */
  public ICursor cursor() {
    return new PointCursor(points);
  }

  /**
   * Returns the first point.
   */
  public YPoint getFirst() {
    return points[0];
  }

  /**
   * Returns the last point.
   */
  public YPoint getLast() {
    return points[points.length - 1];
  }

  /**
   * Returns the points in a new array.
   */
  public YPoint[] toArray() {
    return points.clone();
  }

  /**
   * Returns the number of segments between consecutive points.
   */
  public int getLineSegmentCount() {
    return Math.max(points.length - 1, 0);
  }

  /**
   * Returns the segment from point <code>i</code> to point <code>i + 1</code>, or
   * <code>null</code> if the path has no such segment.
   */
  public LineSegment getLineSegment(final int i) {
    return i >= 0 && i + 1 < points.length ? new LineSegment(points[i], points[i + 1]) : null;
  }

  /**
   * Returns a cursor over the segments between consecutive points.
   */
  public ILineSegmentCursor lineSegments() {
    return new SegmentCursor(this);
  }

  /**
   * Returns the path with the points in reverse order.
   */
  public YPointPath createReverse() {
    final YPoint[] reversed = new YPoint[points.length];
    for (int i = 0; i < points.length; i++) {
      reversed[i] = points[points.length - 1 - i];
    }
    return new YPointPath(reversed);
  }

  @Override
  public String toString() {
    return java.util.Arrays.toString(points);
  }

  static final class PointCursor implements IPointCursor {
    private final YPoint[] points;
    private int index;

    PointCursor(final YPoint[] points) {
      this.points = points;
    }

    @Override
    public boolean ok() {
      return index >= 0 && index < points.length;
    }

    @Override
    public void next() {
      ++index;
    }

    @Override
    public void prev() {
      --index;
    }

    @Override
    public void toFirst() {
      index = 0;
    }

    @Override
    public void toLast() {
      index = points.length - 1;
    }

    @Override
    public Object current() {
      return points[index];
    }

    @Override
    public int size() {
      return points.length;
    }

    @Override
    public YPoint point() {
      return points[index];
    }

    @Override
    public YPoint getPoint() {
      return points[index];
    }
  }

  static final class SegmentCursor implements ILineSegmentCursor {
    private final YPointPath path;
    private int index;

    SegmentCursor(final YPointPath path) {
      this.path = path;
    }

    @Override
    public boolean ok() {
      return index >= 0 && index < path.getLineSegmentCount();
    }

    @Override
    public void next() {
      ++index;
    }

    @Override
    public void prev() {
      --index;
    }

    @Override
    public void toFirst() {
      index = 0;
    }

    @Override
    public void toLast() {
      index = path.getLineSegmentCount() - 1;
    }

    @Override
    public Object current() {
      return path.getLineSegment(index);
    }

    @Override
    public int size() {
      return path.getLineSegmentCount();
    }

    @Override
    public LineSegment getLineSegment() {
      return path.getLineSegment(index);
    }

    @Override
    public LineSegment lineSegment() {
      return path.getLineSegment(index);
    }
  }
}
