package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;

import java.util.List;

/**
 * The port candidates of an edge, as the path search configuration hands them out.
 */
class PathSearchPortCandidates extends EdgePortCandidates {

  PathSearchPortCandidates(Edge edge) {
    super(edge);
  }

  /**
   * Returns the candidates of the given end that are still free to use.
   */
  List<Object> getUsableCandidates(boolean source) {
    return getFreeCandidates(source);
  }
}
