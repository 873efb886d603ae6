package com.syvoto.yfiles.drawing;

/**
 * The shapes that a {@link ShapeNodeStyle} draws nodes as.
 */
public enum ShapeNodeShape {
  RECTANGLE,
  ROUND_RECTANGLE,
  ELLIPSE,
  TRIANGLE,
  TRIANGLE2,
  SHEARED_RECTANGLE,
  SHEARED_RECTANGLE2,
  TRAPEZ,
  TRAPEZ2,
  FAT_ARROW,
  FAT_ARROW2,
  STAR5,
  STAR6,
  STAR8,
  HEXAGON,
  OCTAGON,
  DIAMOND
}
