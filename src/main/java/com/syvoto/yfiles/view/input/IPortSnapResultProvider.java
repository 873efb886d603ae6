package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IPort;

/**
 * Collects the snap results for a port that is dragged.
 */
public interface IPortSnapResultProvider {
  /**
   * Adds the snap results for the given port at the suggested location to the arguments.
   */
  void collectSnapResults(GraphSnapContext context, CollectSnapResultsEventArgs args, PointD suggestedLocation, IPort port);
}
