package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IPort;

/**
 * Used by {@link GraphSnapContext} in order to provide port snapping support while
 * moving one edge endpoint.
 */
public interface IPortSnapResultProvider {
  /**
   * Attempts to adjust the location of the port such that it is aligned
   * with other structures in the layout.
   * @param context The current graph snap context.
   * @param collectSnapResultsEventArgs The event args where the snapping results are added.
   * @param newLocation The current location of the port.
   * @param port The port being moved.
   */
  public void collectSnapResults(GraphSnapContext context, CollectSnapResultsEventArgs collectSnapResultsEventArgs, PointD newLocation, IPort port);
}
