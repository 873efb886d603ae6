/*
 * Maps route nodes to candidate objects in a HashMap; defined is true for any RouteNode even
 * before put, so get may then still return null.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;

import java.util.HashMap;

class CandidateDataProvider extends DataProviderAdapter {

  private HashMap values = new HashMap();

  /** The four bounds given to the patch constructor, in their order; vertical unless horizontal. */
  protected double x1, y1, x2, y2;
  protected boolean vertical;

  public CandidateDataProvider() {
  }

  public CandidateDataProvider(double x1, double y1, double x2, double y2, boolean horizontal) {
    this.x1 = x1; this.y1 = y1; this.x2 = x2; this.y2 = y2; this.vertical = !horizontal;
  }

  /** The range along the patch: the x range of a horizontal patch, the y range of a vertical one. */
  public double getMin() { return vertical ? Math.min(y1, y2) : Math.min(x1, x2); }
  public double getMax() { return vertical ? Math.max(y1, y2) : Math.max(x1, x2); }

  /** The bounds as a sorter patch passes them: segment range first, then coordinate range. */
  public double getSegmentMin() { return x1; }
  public double getSegmentMax() { return y1; }
  public double getCoordMin() { return x2; }
  public double getCoordMax() { return y2; }

  public boolean defined(Object o) {
    if(o instanceof RouteNode)
      return true;
    else
      return false;
  }

  public Object get(Object node) {
    return values.get(node);
  }

  public void put(RouteNode node, Object candidate) {
    values.put(node, candidate);
  }
}
