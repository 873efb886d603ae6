/*
 * Holds a label's box both as an oriented rectangle and as an axis-parallel rectangle, together
 * with a model parameter. Each box setter recomputes the other form so the two stay in step.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YRectangle;

/**
 * Minimal implementation of the <code>ILabelLayout</code> interface.
 */
public class LabelLayoutImpl implements ILabelLayout {
  private YOrientedRectangle orientedBox;
  private YRectangle box;
  private Object modelParameter;

  public YOrientedRectangle getOrientedBox() {
    return orientedBox;
  }

  public void setOrientedBox(YOrientedRectangle orientedBox) {
    this.orientedBox = orientedBox;
    // For a rotated box this bounding box is larger than the box itself.
    this.box = orientedBox.getBoundingBox();
  }

  public YRectangle getBox() {
    return box;
  }

  public void setBox(YRectangle box) {
    this.box = box;
    // Any earlier rotation is discarded; the oriented box becomes an unrotated copy of the
    // rectangle.
    orientedBox = new YOrientedRectangle(box);
  }

  public Object getModelParameter() {
    return modelParameter;
  }

  public void setModelParameter(Object modelParameter) {
    this.modelParameter = modelParameter;
  }

}
