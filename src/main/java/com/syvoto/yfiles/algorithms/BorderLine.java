package com.syvoto.yfiles.algorithms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A piecewise linear function over parts of the real axis, as used for the outline of a drawing
 * seen from one side: for each position along the side, the value is how far the drawing reaches.
 * The function is made of segments with a start, an end, and a value at each end; between them the
 * value changes linearly. A segment reaching to an infinite position has a constant value. Where
 * no segment lies, the function is undefined.
 */
public class BorderLine {
  private static final int MAX = 0;
  private static final int MIN = 1;
  private static final int SET = 2;

  /** The segments, sorted by position and not overlapping. */
  private List<Segment> segments = new ArrayList<Segment>();

  /**
   * Creates a border line with the constant value over the whole axis.
   */
  public BorderLine(final double value) {
    this(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, value);
  }

  /**
   * Creates a border line with the constant value from <code>min</code> to <code>max</code>.
   */
  public BorderLine(final double min, final double max, final double value) {
    this(min, max, value, value);
  }

  /**
   * Creates a border line from <code>min</code> to <code>max</code> whose value changes linearly
   * from <code>minValue</code> to <code>maxValue</code>.
   */
  public BorderLine(final double min, final double max, final double minValue, final double maxValue) {
    if (min <= max) {
      segments.add(new Segment(min, max, minValue, maxValue));
    }
  }

  private BorderLine() {
  }

  /**
   * Returns a copy of this border line; <code>negateValues</code> negates its values and
   * <code>negatePositions</code> mirrors it at position 0.
   */
  public BorderLine createCopy(final boolean negateValues, final boolean negatePositions) {
    final BorderLine copy = new BorderLine();
    for (Segment s : segments) {
      final double v1 = negateValues ? -s.v1 : s.v1;
      final double v2 = negateValues ? -s.v2 : s.v2;
      if (negatePositions) {
        copy.segments.add(0, new Segment(-s.max, -s.min, v2, v1));
      } else {
        copy.segments.add(new Segment(s.min, s.max, v1, v2));
      }
    }
    return copy;
  }

  /**
   * Returns the largest value, or negative infinity if the line is empty.
   */
  public double getMaxValue() {
    double max = Double.NEGATIVE_INFINITY;
    for (Segment s : segments) {
      max = Math.max(max, Math.max(s.v1, s.v2));
    }
    return max;
  }

  /**
   * Returns the smallest value, or positive infinity if the line is empty.
   */
  public double getMinValue() {
    double min = Double.POSITIVE_INFINITY;
    for (Segment s : segments) {
      min = Math.min(min, Math.min(s.v1, s.v2));
    }
    return min;
  }

  /**
   * Moves the line along the axis by <code>offset</code>.
   */
  public void addOffset(final double offset) {
    for (Segment s : segments) {
      s.min += offset;
      s.max += offset;
    }
  }

  /**
   * Adds <code>offset</code> to all values.
   */
  public void addValueOffset(final double offset) {
    for (Segment s : segments) {
      s.v1 += offset;
      s.v2 += offset;
    }
  }

  /**
   * Returns the smallest difference <code>other(x) - this(x)</code> where both lines are defined,
   * or positive infinity if they are nowhere both defined.
   */
  public double getDistanceTo(final BorderLine other) {
    double distance = Double.POSITIVE_INFINITY;
    final double[] points = breakpoints(this, other);
    for (int i = 0; i + 1 < points.length; i++) {
      final Segment a = this.segmentOver(points[i], points[i + 1]);
      final Segment b = other.segmentOver(points[i], points[i + 1]);
      if (a != null && b != null) {
        // the difference is linear in between, so its minimum lies at an end
        distance = Math.min(distance, b.valueAt(points[i]) - a.valueAt(points[i]));
        distance = Math.min(distance, b.valueAt(points[i + 1]) - a.valueAt(points[i + 1]));
      }
    }
    return distance;
  }

  /**
   * Makes this line the pointwise maximum of itself and <code>other</code>; where only one is
   * defined, that one is taken.
   */
  public void mergeWithMax(final BorderLine other) {
    segments = combine(this, other, MAX);
  }

  /**
   * Makes this line the pointwise minimum of itself and <code>other</code>; where only one is
   * defined, that one is taken.
   */
  public void mergeWithMin(final BorderLine other) {
    segments = combine(this, other, MIN);
  }

  /**
   * Raises the line to at least <code>value</code> from <code>min</code> to <code>max</code>.
   */
  public void setMaxValue(final double min, final double max, final double value) {
    mergeWithMax(new BorderLine(min, max, value));
  }

  /**
   * Lowers the line to at most <code>value</code> from <code>min</code> to <code>max</code>.
   */
  public void setMinValue(final double min, final double max, final double value) {
    mergeWithMin(new BorderLine(min, max, value));
  }

  /**
   * Sets the value from <code>min</code> to <code>max</code> to <code>value</code>.
   */
  public void setValue(final double min, final double max, final double value) {
    segments = combine(this, new BorderLine(min, max, value), SET);
  }

  /**
   * Widens the line: every point reaches <code>before</code> further towards smaller positions and
   * <code>after</code> further towards larger ones. Where spread points meet, the larger value is
   * kept if <code>max</code> is <code>true</code>, else the smaller one.
   */
  public void grow(final double before, final double after, final boolean max) {
    BorderLine result = new BorderLine();
    for (Segment s : segments) {
      final BorderLine spread = new BorderLine();
      final boolean keepStart = max ? s.v1 >= s.v2 : s.v1 <= s.v2;
      if (s.v1 == s.v2 || Double.isInfinite(s.min) || Double.isInfinite(s.max)) {
        spread.segments.add(new Segment(s.min - before, s.max + after, s.v1, s.v2));
      } else if (keepStart) {
        // the start value reaches right up to the start plus after, then the line follows
        spread.segments.add(new Segment(s.min - before, s.min + after, s.v1, s.v1));
        spread.segments.add(new Segment(s.min + after, s.max + after, s.v1, s.v2));
      } else {
        spread.segments.add(new Segment(s.min - before, s.max - before, s.v1, s.v2));
        spread.segments.add(new Segment(s.max - before, s.max + after, s.v2, s.v2));
      }
      result.segments = combine(result, spread, max ? MAX : MIN);
    }
    segments = result.segments;
  }

  /**
   * Returns the segment of this line that covers the interval, or <code>null</code>.
   */
  private Segment segmentOver(final double from, final double to) {
    for (Segment s : segments) {
      if (s.min <= from && to <= s.max) {
        return s;
      }
    }
    return null;
  }

  private static double[] breakpoints(final BorderLine a, final BorderLine b) {
    final double[] points = new double[2 * (a.segments.size() + b.segments.size())];
    int n = 0;
    for (Segment s : a.segments) {
      points[n++] = s.min;
      points[n++] = s.max;
    }
    for (Segment s : b.segments) {
      points[n++] = s.min;
      points[n++] = s.max;
    }
    Arrays.sort(points);
    int unique = 0;
    for (int i = 0; i < points.length; i++) {
      if (unique == 0 || points[i] != points[unique - 1]) {
        points[unique++] = points[i];
      }
    }
    return Arrays.copyOf(points, unique);
  }

  /**
   * Combines the two lines interval by interval between their breakpoints.
   */
  private static List<Segment> combine(final BorderLine a, final BorderLine b, final int op) {
    final List<Segment> result = new ArrayList<Segment>();
    final double[] points = breakpoints(a, b);
    for (int i = 0; i + 1 < points.length; i++) {
      final double x0 = points[i];
      final double x1 = points[i + 1];
      final Segment sa = a.segmentOver(x0, x1);
      final Segment sb = b.segmentOver(x0, x1);
      if (sa == null && sb == null) {
        continue;
      }
      if (sa == null || op == SET && sb != null) {
        append(result, x0, x1, sb.valueAt(x0), sb.valueAt(x1));
      } else if (sb == null) {
        append(result, x0, x1, sa.valueAt(x0), sa.valueAt(x1));
      } else {
        final double a0 = sa.valueAt(x0);
        final double a1 = sa.valueAt(x1);
        final double b0 = sb.valueAt(x0);
        final double b1 = sb.valueAt(x1);
        final double d0 = a0 - b0;
        final double d1 = a1 - b1;
        if (d0 * d1 < 0) {
          // the lines cross inside the interval
          final double xc = x0 + (x1 - x0) * d0 / (d0 - d1);
          final double vc = a0 + (a1 - a0) * (xc - x0) / (x1 - x0);
          final boolean firstA = op == MAX ? d0 > 0 : d0 < 0;
          append(result, x0, xc, firstA ? a0 : b0, vc);
          append(result, xc, x1, vc, firstA ? b1 : a1);
        } else {
          final boolean takeA = op == MAX ? d0 + d1 >= 0 : d0 + d1 <= 0;
          append(result, x0, x1, takeA ? a0 : b0, takeA ? a1 : b1);
        }
      }
    }
    return result;
  }

  /**
   * Appends a piece, joining it with the last one if that continues in the same line.
   */
  private static void append(final List<Segment> result, final double min, final double max,
                             final double v1, final double v2) {
    if (!result.isEmpty()) {
      final Segment last = result.get(result.size() - 1);
      if (last.max == min && last.v2 == v1 && last.v1 == last.v2 && v1 == v2) {
        last.max = max;
        return;
      }
    }
    result.add(new Segment(min, max, v1, v2));
  }

  @Override
  public String toString() {
    return segments.toString();
  }

  private static final class Segment {
    double min;
    double max;
    double v1;
    double v2;

    Segment(final double min, final double max, final double v1, final double v2) {
      this.min = min;
      this.max = max;
      this.v1 = v1;
      this.v2 = v2;
    }

    double valueAt(final double x) {
      if (v1 == v2 || Double.isInfinite(min) || Double.isInfinite(max) || max == min) {
        return x <= min ? v1 : (x >= max ? v2 : v1);
      }
      return v1 + (v2 - v1) * (x - min) / (max - min);
    }

    @Override
    public String toString() {
      return "[" + min + ", " + max + "]: " + v1 + " -> " + v2;
    }
  }
}
