package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.drawing.INodeStyle;
import com.syvoto.yfiles.geometry.SizeD;

/**
 * The values that new nodes start from.
 */
public interface INodeDefaults
{
  INodeStyle getStyle();

  void setStyle(INodeStyle value);

  /**
   * Gets the style for a new node: the {@link #getStyle() style} itself while style instances are
   * shared, else a copy of it.
   */
  INodeStyle getStyleInstance();

  boolean isStyleInstanceSharingEnabled();

  void setStyleInstanceSharingEnabled(boolean value);

  /**
   * Gets the size of new nodes.
   */
  SizeD getSize();

  void setSize(SizeD value);

  /**
   * Gets the defaults for the labels of nodes.
   */
  ILabelDefaults getLabels();

  void setLabels(ILabelDefaults value);

  /**
   * Gets the defaults for the ports of nodes.
   */
  IPortDefaults getPorts();

  void setPorts(IPortDefaults value);
}
