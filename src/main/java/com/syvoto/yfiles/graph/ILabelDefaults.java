package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.drawing.ILabelStyle;

/**
 * The values that new labels start from.
 */
public interface ILabelDefaults
{
  ILabelStyle getStyle();

  void setStyle(ILabelStyle value);

  /**
   * Gets the style for a new label: the {@link #getStyle() style} itself while style instances are
   * shared, else a copy of it.
   */
  ILabelStyle getStyleInstance();

  /**
   * Gets the style for a new label of the given owner.
   */
  ILabelStyle getStyleInstance(ILabeledItem owner);

  boolean isStyleInstanceSharingEnabled();

  void setStyleInstanceSharingEnabled(boolean value);

  /**
   * Gets the parameter that places new labels.
   */
  ILabelModelParameter getLabelModelParameter();

  void setLabelModelParameter(ILabelModelParameter value);

  /**
   * Gets the parameter that places a new label of the given owner.
   */
  ILabelModelParameter getLabelModelParameterInstance(ILabeledItem owner);

  /**
   * Gets whether the preferred size of a label follows its text when the text is set.
   */
  boolean isAutoAdjustingPreferredSizeEnabled();
}
