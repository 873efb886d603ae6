package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IBend;

/**
 * Collects the snap results for a bend that is dragged.
 */
public interface IBendSnapResultProvider {
  /**
   * Adds the snap results for the given bend at the suggested location to the arguments.
   */
  void collectSnapResults(GraphSnapContext context, CollectSnapResultsEventArgs args, PointD suggestedLocation, IBend bend);
}
