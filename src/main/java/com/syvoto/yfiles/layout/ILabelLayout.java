/*
 * The placement of one label: its box, possibly rotated, and the parameter of its label model that
 * describes that box.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YRectangle;

public interface ILabelLayout {

  public YOrientedRectangle getOrientedBox();

  /**
   * Returns the axis-parallel bounds of the oriented box.
   */
  public YRectangle getBox();

  /**
   * The same bounds as {@link #getBox()}.
   */
  public default YRectangle getBoundingBox() {
    return getBox();
  }

  public Object getModelParameter();

  public void setModelParameter(Object parameter);
}
