package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.geom.Rectangle2D;

import java.util.List;

/**
 * The newer name of the {@link SubtreeShapeRotated}, with the names the newer placers use.
 */
public class RotatedSubtreeShape extends SubtreeShapeRotated {

  public RotatedSubtreeShape(AbstractRotatableNodePlacer.Matrix matrix, TreeLayout.SubtreeShape shape) {
    super(matrix, shape);
  }

  /**
   * Moves the shape vertically.
   */
  public void shiftBy(double dy) {
    move(0, dy);
  }

  public double getDepth() {
    return getMaxY();
  }

  public double getOffset() {
    return getMinY();
  }

  public double getLength() {
    return getMaxY() - getMinY();
  }

  public double getWidth() {
    return getMaxX() - getMinX();
  }

  public double getMin() {
    return getMinX();
  }

  public double getMax() {
    return getMaxX();
  }

  public double getSpan() {
    return getConnectorY();
  }

  public BorderLine getBorder(int side) {
    return getBorderLine(side);
  }

  /**
   * Returns the bounds of the root node.
   */
  public Rectangle2D getBounds() {
    return getNodeBounds();
  }

  public void alignBorder(BorderLine line, double distance) {
    placeSouthOf(line, distance);
  }

  public void growBorder(BorderLine line, double distance) {
    placeEastOf(line, distance);
  }

  public void setRange(BorderLine line) {
    mergeEastBorderInto(line);
  }

  public void setBorder(BorderLine line) {
    addHorizontalSegment(line);
  }

  public void resolve() {
    updateConnectorShape();
  }

  /**
   * Merges the given child shapes into this one.
   */
  public void attachChildren(List<? extends SubtreeShapeRotated> children) {
    for (SubtreeShapeRotated child : children) {
      mergeWith(child);
    }
  }

  /**
   * Returns the bounding box of the root node.
   */
  public TreeLayout.SubtreeShape.BoundingBox getBoundingBox() {
    Rectangle2D bounds = getNodeBounds();
    return new TreeLayout.SubtreeShape.BoundingBox(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
  }
}
