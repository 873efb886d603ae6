package com.syvoto.yfiles.layout.orthogonal;

/**
 * Makes the largest face of an embedding its outer face, so that as many nodes as possible lie
 * on the border of the drawing.
 */
class FaceMaximizer {

  /**
   * Sets the face with the most edges as the outer face; of faces of equal size the first
   * counts.
   */
  public void maximize(PlanarInformation planarInfo) {
    Face largest = null;
    for (IFaceCursor fc = planarInfo.faces(); fc.ok(); fc.next()) {
      Face face = fc.getFace();
      if (largest == null || face.edges().size() > largest.edges().size()) {
        largest = face;
      }
    }
    if (largest != null) {
      planarInfo.setOuterFace(largest);
    }
  }
}
