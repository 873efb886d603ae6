package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.drawing.IEdgeStyle;

/**
 * The values that new edges start from.
 */
public interface IEdgeDefaults
{
  IEdgeStyle getStyle();

  void setStyle(IEdgeStyle value);

  /**
   * Gets the style for a new edge: the {@link #getStyle() style} itself while style instances are
   * shared, else a copy of it.
   */
  IEdgeStyle getStyleInstance();

  boolean isStyleInstanceSharingEnabled();

  void setStyleInstanceSharingEnabled(boolean value);

  /**
   * Gets the defaults for the labels of edges.
   */
  ILabelDefaults getLabels();

  void setLabels(ILabelDefaults value);

  /**
   * Gets the defaults for the ports of edges.
   */
  IPortDefaults getPorts();

  void setPorts(IPortDefaults value);
}
