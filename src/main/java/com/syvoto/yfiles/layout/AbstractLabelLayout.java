/*
 * Holds the oriented box and the model parameter shared by node and edge label layouts; the
 * axis-parallel box is derived from the oriented one.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YRectangle;

public abstract class AbstractLabelLayout implements ILabelLayout {
  private YOrientedRectangle orientedBox;
  private Object modelParameter;

  public YOrientedRectangle getOrientedBox() {
    return orientedBox;
  }

  public void setOrientedBox(YOrientedRectangle orientedBox) {
    this.orientedBox = orientedBox;
  }

  public YRectangle getBox() {
    return orientedBox == null ? null : orientedBox.getBoundingBox();
  }

  public Object getModelParameter() {
    return modelParameter;
  }

  public void setModelParameter(Object modelParameter) {
    this.modelParameter = modelParameter;
  }
}
