package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.EdgeList;

/**
 * A face of the planar embedding held by a {@link SimplePlanarInformation}.
 */
class Face extends com.syvoto.yfiles.layout.planar.Face {

  Face(EdgeList edges) {
    super(edges);
  }
}
