package com.syvoto.yfiles.layout.orthogonal;

/**
 * Keys of the data providers registered on the planar graphs of the orthogonal layout.
 */
final class PlanarDpKeys {

  /**
   * Answers for each face whether it stands for a node of the original graph.
   */
  public static final Object NODE_FACE_KEY = "com.syvoto.yfiles.layout.orthogonal.PlanarDpKeys.NODE_FACE_KEY";

  private PlanarDpKeys() {
  }
}
