package com.syvoto.yfiles.common.drawing;

import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.drawing.ILabelStyleRenderer;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.model.IInstallerContext;

/**
 * The style of labels that are not shown.
 */
public final class VoidLabelStyle implements ILabelStyle {
  /**
   * The shared instance; the style has no state.
   */
  public static final VoidLabelStyle INSTANCE = new VoidLabelStyle();

  private VoidLabelStyle() {
  }

  @Override
  public ILabelStyleRenderer getRenderer() {
    return VoidLabelStyleRenderer.INSTANCE;
  }

  /**
   * Installs nothing.
   */
  @Override
  public void install(IInstallerContext context, ILabel label) {
  }

  @Override
  public VoidLabelStyle clone() {
    return this;
  }
}
