package com.syvoto.yfiles.common.drawing;

import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.drawing.ILabelStyleRenderer;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabel;

/**
 * The renderer of labels that are not shown; they need no space.
 */
public final class VoidLabelStyleRenderer extends VoidStyleRenderer<ILabel, ILabelStyle> implements ILabelStyleRenderer {
  /**
   * The shared instance.
   */
  public static final ILabelStyleRenderer INSTANCE = new VoidLabelStyleRenderer();

  private VoidLabelStyleRenderer() {
  }

  @Override
  public SizeD getPreferredSize(ILabel label, ILabelStyle style) {
    return new SizeD(0, 0);
  }
}
