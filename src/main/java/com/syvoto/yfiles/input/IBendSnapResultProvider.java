package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IBend;

/**
 * Used by {@link GraphSnapContext} in order to provide additional snapping of
 * a bend position.
 */
public interface IBendSnapResultProvider {
  /**
   * Attempts to adjust the position of the given bend such that it is aligned
   * with other structures in the layout.
   * @param context The parent context.
   * @param collectSnapResultsEventArgs The args to use
   * @param newLocation The current location of the bend.
   * @param bend The bend under consideration.
   */
  public void collectSnapResults(GraphSnapContext context, CollectSnapResultsEventArgs collectSnapResultsEventArgs, PointD newLocation, IBend bend);
}
