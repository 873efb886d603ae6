package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.view.VisualGroup;

/**
 * A group visual that also stores the size of the element it draws. Styles compare the stored size
 * with the new layout to tell a move from a resize, and the shadow factories read it to size the
 * shadow.
 */
class ResizableGroup extends VisualGroup {
  private SizeD size = SizeD.EMPTY;

  /**
   * Gets the size of the drawn element.
   */
  public SizeD getSize() {
    return size;
  }

  /**
   * Sets the size of the drawn element.
   */
  public void setSize(SizeD value) {
    size = value;
  }
}
