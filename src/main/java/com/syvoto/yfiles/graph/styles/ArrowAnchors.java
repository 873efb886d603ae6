package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.utils.ObjectReference;

/**
 * Finds where an arrow sits at either end of an edge path: the tip lies one arrow length beyond the
 * end of the (cropped) path, along the direction of the last segment that has a length.
 */
final class ArrowAnchors {
  private ArrowAnchors() {
  }

  /**
   * Finds the anchor of a source arrow. For the points (0, 0) and (10, 0) and an arrow of length 5
   * the anchor is (-5, 0) with direction (-1, 0).
   * @return <code>false</code> if the path holds no two distinct points; the references then hold
   * the origin and (1, 0).
   */
  static boolean sourceAnchor(GeneralPath path, IArrow arrow, ObjectReference<PointD> anchor, ObjectReference<PointD> direction) {
    if (path != null) {
      GeneralPath.PathCursor cursor = path.createCursor();
      if (cursor.moveNext()) {
        PointD first = cursor.getCurrentEndPoint();
        while (cursor.moveNext()) {
          if (setAnchor(first, cursor.getCurrentEndPoint(), arrow, anchor, direction)) {
            return true;
          }
        }
      }
    }
    return setNone(anchor, direction);
  }

  /**
   * Finds the anchor of a target arrow. For the points (0, 0) and (10, 0) and an arrow of length 5
   * the anchor is (15, 0) with direction (1, 0).
   * @return <code>false</code> if the path holds no two distinct points; the references then hold
   * the origin and (1, 0).
   */
  static boolean targetAnchor(GeneralPath path, IArrow arrow, ObjectReference<PointD> anchor, ObjectReference<PointD> direction) {
    if (path != null) {
      GeneralPath.PathCursor cursor = path.createCursor();
      if (cursor.toLast()) {
        PointD last = cursor.getCurrentEndPoint();
        while (cursor.movePrevious()) {
          if (setAnchor(last, cursor.getCurrentEndPoint(), arrow, anchor, direction)) {
            return true;
          }
        }
      }
    }
    return setNone(anchor, direction);
  }

  /**
   * Sets the anchor beyond <code>end</code>, pointing away from <code>other</code>, if the two
   * points differ.
   */
  private static boolean setAnchor(PointD end, PointD other, IArrow arrow, ObjectReference<PointD> anchor, ObjectReference<PointD> direction) {
    double x = end.x;
    double y = end.y;
    double dx = x - other.x;
    double dy = y - other.y;
    double length = Math.sqrt(dx * dx + dy * dy);
    if (!(length > 0)) {
      return false;
    }
    dx /= length;
    dy /= length;
    double arrowLength = arrow != null ? arrow.getLength() : 0;
    anchor.value = new PointD(x + dx * arrowLength, y + dy * arrowLength);
    direction.value = new PointD(dx, dy);
    return true;
  }

  private static boolean setNone(ObjectReference<PointD> anchor, ObjectReference<PointD> direction) {
    anchor.value = PointD.ORIGIN;
    direction.value = new PointD(1, 0);
    return false;
  }
}
