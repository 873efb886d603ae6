package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.ILayouter;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Removes node overlaps by moving nodes along a sweep line.
 * <p>
 * Every node box is grown by half the minimal node distance on each side. The nodes are taken in
 * the order of their vertical centers, and each is placed at the first position at or below its
 * own where it overlaps no node placed before (a vertical sweep). Unless the simple mode is
 * active, the boxes of overlapping nodes that the horizontal overlap criterion gives to the
 * horizontal direction are first narrowed so that the vertical sweep leaves them alone, and a
 * second sweep with x and y swapped then moves nodes to the right. In barycenter mode, every sweep
 * is run forward and, on mirrored coordinates, backward, and the two results are averaged.
 * </p>
 */
public class ShuffleLayouter implements ILayouter {
  private double minimalNodeDistance = 5;
  private boolean simpleModeActive;
  private boolean barycenterModeActive;
  private HorizontalOverlapCriterion horizontalOverlapCriterion = HorizontalOverlapCriterion.LESS_MOVEMENT;

  public ShuffleLayouter() {
  }

  public void setMinimalNodeDistance(double minimalNodeDistance) {
    this.minimalNodeDistance = minimalNodeDistance;
  }

  public void setSimpleModeActive(boolean simpleModeActive) {
    this.simpleModeActive = simpleModeActive;
  }

  public void setBarycenterModeActive(boolean barycenterModeActive) {
    this.barycenterModeActive = barycenterModeActive;
  }

  public void setHorizontalOverlapCriterium(HorizontalOverlapCriterion criterion) {
    this.horizontalOverlapCriterion = criterion;
  }

  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  public void doLayout(LayoutGraph graph) {
    Node[] nodes = graph.getNodeArray();
    int n = nodes.length;
    if (n == 0) {
      return;
    }
    double half = Math.max(minimalNodeDistance, 0) / 2;
    // boxes as x, y, width, height
    double[] x = new double[n];
    double[] y = new double[n];
    double[] w = new double[n];
    double[] h = new double[n];
    for (int i = 0; i < n; i++) {
      x[i] = graph.getX(nodes[i]) - half;
      y[i] = graph.getY(nodes[i]) - half;
      w[i] = graph.getWidth(nodes[i]) + 2 * half;
      h[i] = graph.getHeight(nodes[i]) + 2 * half;
    }
    if (simpleModeActive) {
      sweep(x, y, w, h);
    } else {
      double[] savedX = x.clone();
      double[] savedW = w.clone();
      narrowHorizontalOverlaps(x, y, w, h);
      sweep(x, y, w, h);
      System.arraycopy(savedX, 0, x, 0, n);
      System.arraycopy(savedW, 0, w, 0, n);
      // the same sweep with x and y swapped moves nodes to the right
      sweep(y, x, h, w);
    }
    for (int i = 0; i < n; i++) {
      graph.setCenter(nodes[i], x[i] + w[i] / 2, y[i] + h[i] / 2);
    }
  }

  /**
   * Moves boxes down so that no two overlap; in barycenter mode, the average of this and of the
   * same sweep upwards.
   */
  private void sweep(double[] x, double[] y, double[] w, double[] h) {
    if (!barycenterModeActive) {
      sweepDown(x, y, w, h);
      return;
    }
    int n = x.length;
    double[] start = y.clone();
    sweepDown(x, y, w, h);
    double[] down = y.clone();
    // mirrored, the downward sweep moves the boxes up
    for (int i = 0; i < n; i++) {
      y[i] = -(start[i] + h[i]);
    }
    sweepDown(x, y, w, h);
    for (int i = 0; i < n; i++) {
      double up = -y[i] - h[i];
      y[i] = (down[i] + up) / 2;
    }
  }

  private static void sweepDown(double[] x, double[] y, double[] w, double[] h) {
    int n = x.length;
    Integer[] order = new Integer[n];
    for (int i = 0; i < n; i++) {
      order[i] = i;
    }
    Arrays.sort(order, new Comparator<Integer>() {
      public int compare(Integer a, Integer b) {
        int c = Double.compare(y[a] + h[a] / 2, y[b] + h[b] / 2);
        return c != 0 ? c : Integer.compare(a, b);
      }
    });
    for (int k = 0; k < n; k++) {
      int i = order[k];
      double level = y[i];
      // the lowest bottom of the boxes placed before that share the x-range of this one
      boolean moved = true;
      while (moved) {
        moved = false;
        for (int m = 0; m < k; m++) {
          int j = order[m];
          if (x[j] < x[i] + w[i] && x[i] < x[j] + w[j] && y[j] < level + h[i] && level < y[j] + h[j]) {
            level = y[j] + h[j];
            moved = true;
          }
        }
      }
      y[i] = level;
    }
  }

  /**
   * Narrows the boxes of each overlapping pair that the criterion gives to the horizontal
   * direction, each by half the horizontal overlap, so that they no longer overlap horizontally.
   */
  private void narrowHorizontalOverlaps(double[] x, double[] y, double[] w, double[] h) {
    int n = x.length;
    double[] ox = x.clone();
    double[] ow = w.clone();
    for (int i = 0; i < n; i++) {
      for (int j = i + 1; j < n; j++) {
        double overlapW = Math.min(ox[i] + ow[i], ox[j] + ow[j]) - Math.max(ox[i], ox[j]);
        double overlapH = Math.min(y[i] + h[i], y[j] + h[j]) - Math.max(y[i], y[j]);
        if (overlapW <= 0 || overlapH <= 0 || !horizontal(ox, y, ow, h, i, j, overlapW, overlapH)) {
          continue;
        }
        int left = ox[i] + ow[i] / 2 <= ox[j] + ow[j] / 2 ? i : j;
        int right = left == i ? j : i;
        // the left box gives up its right part, the right box its left part
        double cut = Math.min(x[left] + w[left], x[right] + w[right]) - Math.max(x[left], x[right]);
        if (cut > 0 && cut / 2 < w[left] && cut / 2 < w[right]) {
          w[left] -= cut / 2;
          x[right] += cut / 2;
          w[right] -= cut / 2;
        }
      }
    }
  }

  private boolean horizontal(double[] x, double[] y, double[] w, double[] h, int i, int j,
                             double overlapW, double overlapH) {
    if (horizontalOverlapCriterion == HorizontalOverlapCriterion.NODE_CENTER) {
      return Math.abs(x[i] + w[i] / 2 - x[j] - w[j] / 2) > Math.abs(y[i] + h[i] / 2 - y[j] - h[j] / 2);
    }
    if (horizontalOverlapCriterion == HorizontalOverlapCriterion.LESS_MOVEMENT
        && (contains(x, y, w, h, i, j) || contains(x, y, w, h, j, i))) {
      double vertical = Math.min(y[j] + h[j] - y[i], y[i] + h[i] - y[j]);
      double horizontal = Math.min(x[j] + w[j] - x[i], x[i] + w[i] - x[j]);
      return horizontal < vertical;
    }
    return overlapW < overlapH;
  }

  private static boolean contains(double[] x, double[] y, double[] w, double[] h, int outer, int inner) {
    return x[inner] >= x[outer] && x[inner] + w[inner] <= x[outer] + w[outer]
        && y[inner] >= y[outer] && y[inner] + h[inner] <= y[outer] + h[outer];
  }
}
