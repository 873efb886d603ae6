package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Graph;

/**
 * The planar embedding on which the orthogonal layout works.
 * <p>
 * The static switches are read by the loops and branches of this package, which are cut short
 * where they test a switch that is set. All are off unless set.
 */
class PlanarInformation extends SimplePlanarInformation {

  public static boolean earlyExit;
  public static boolean singlePass;
  public static boolean guard;
  public static boolean breakLoops;
  public static boolean loggingEnabled;

  public PlanarInformation(Graph graph) {
    super(graph);
  }
}
