package com.syvoto.yfiles.graph.styles;

/**
 * The shapes that {@link ShapeNodeStyle} can draw.
 */
public enum ShapeNodeShape {
  /**
   * A rectangle.
   */
  RECTANGLE,

  /**
   * A rectangle with rounded corners.
   */
  ROUND_RECTANGLE,

  /**
   * An ellipse.
   */
  ELLIPSE,

  /**
   * A triangle.
   */
  TRIANGLE,

  /**
   * A triangle, the other way round.
   */
  TRIANGLE2,

  /**
   * A parallelogram.
   */
  SHEARED_RECTANGLE,

  /**
   * A parallelogram, slanted the other way.
   */
  SHEARED_RECTANGLE2,

  /**
   * A trapezoid.
   */
  TRAPEZ,

  /**
   * A trapezoid, upside down.
   */
  TRAPEZ2,

  /**
   * A star with five points.
   */
  STAR5,

  /**
   * A star with six points.
   */
  STAR6,

  /**
   * A star with eight points.
   */
  STAR8,

  /**
   * A broad arrow.
   */
  FAT_ARROW,

  /**
   * A broad arrow, the other way round.
   */
  FAT_ARROW2,

  /**
   * A diamond.
   */
  DIAMOND,

  /**
   * An octagon.
   */
  OCTAGON,

  /**
   * A hexagon.
   */
  HEXAGON;
}
