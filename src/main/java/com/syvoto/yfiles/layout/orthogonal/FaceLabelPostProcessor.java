package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;

/**
 * Labels the faces of a {@link QuasiOrthogonalShape} after its bends are known: the face data of
 * a face becomes <code>true</code> if none of its edges is reported by the given provider (edges
 * with bends, or beside a face that holds labels), and <code>false</code> otherwise.
 */
class FaceLabelPostProcessor {

  public void process(QuasiOrthogonalShape shape, IDataProvider occupiedEdges) {
    FaceDataMap faceData = shape.getFaceDataMap();
    for (IFaceCursor fc = shape.faces(); fc.ok(); fc.next()) {
      Face face = fc.getFace();
      boolean free = true;
      for (IEdgeCursor ec = face.edges(); ec.ok() && free; ec.next()) {
        free = !occupiedEdges.getBool(ec.edge());
      }
      faceData.setBool(face, free);
    }
  }
}
