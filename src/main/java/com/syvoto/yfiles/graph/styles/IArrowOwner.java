package com.syvoto.yfiles.graph.styles;

/**
 * An edge style with an arrow at each end.
 */
public interface IArrowOwner
{
  IArrow getSourceArrow();

  void setSourceArrow(IArrow value);

  IArrow getTargetArrow();

  void setTargetArrow(IArrow value);
}
