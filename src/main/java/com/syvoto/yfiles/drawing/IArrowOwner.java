package com.syvoto.yfiles.drawing;

/**
 * Something that carries arrows at the ends of an edge.
 */
public interface IArrowOwner {
  IArrow getSourceArrow();

  IArrow getTargetArrow();
}
