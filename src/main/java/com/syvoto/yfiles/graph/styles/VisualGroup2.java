package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.view.VisualGroup;

/**
 * A visual group that remembers the size it was built for, so an update can tell whether its
 * children must be rebuilt or only moved.
 */
class VisualGroup2 extends VisualGroup {
  private SizeD size = SizeD.EMPTY;

  /**
   * Gets the size the children were built for; {@link SizeD#EMPTY} until it is set.
   */
  public final SizeD getSize() {
    return size;
  }

  public final void setSize(SizeD value) {
    size = value;
  }
}
