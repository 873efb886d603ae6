/*
 * Container node that also stores a SizeD, which ShadowFactory reads to size the shadow it creates
 * or decorates.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.canvas.CanvasContainer;
import com.syvoto.yfiles.geometry.SizeD;

/**
 * A container that carries the size of the shadowed element.
 */
class VisualGroup2 extends CanvasContainer 
{

  private SizeD size;

  public SizeD getSize() {
    return size;
  }

  public void setSize(SizeD value) {
    size = value;
  }
}
