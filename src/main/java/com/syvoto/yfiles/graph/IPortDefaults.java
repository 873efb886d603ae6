package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.drawing.IPortStyle;

/**
 * The values that new ports start from.
 */
public interface IPortDefaults
{
  IPortStyle getStyle();

  void setStyle(IPortStyle value);

  /**
   * Gets the style for a new port: the {@link #getStyle() style} itself while style instances are
   * shared, else a copy of it.
   */
  IPortStyle getStyleInstance();

  boolean isStyleInstanceSharingEnabled();

  void setStyleInstanceSharingEnabled(boolean value);

  /**
   * Gets the parameter that places new ports.
   */
  IPortLocationModelParameter getLocationModelParameter();

  void setLocationModelParameter(IPortLocationModelParameter value);

  /**
   * Gets whether a port of a node is removed together with the last edge at it.
   */
  boolean isAutoCleanupEnabled();

  void setAutoCleanupEnabled(boolean value);
}
