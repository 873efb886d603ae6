package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.input.IFocusIndicatorInstaller;
import com.syvoto.yfiles.system.ResourceKey;

/**
 * Installs the focus indicator of an item whose shape is a rectangle, with the template
 * "RectangularFocusIndicatorInstaller.Template" of the canvas resources.
 */
public class RectangularFocusIndicatorInstaller extends AbstractRectangularIndicatorInstaller implements IFocusIndicatorInstaller {
  private static final ResourceKey TEMPLATE_KEY = new ResourceKey("RectangularFocusIndicatorInstaller.Template");

  /**
   * Creates an installer for the given rectangle, which is read on every repaint.
   * @param rectangle the rectangle to frame
   */
  public RectangularFocusIndicatorInstaller(IRectangle rectangle) {
    super(rectangle);
  }

  @Override
  protected ResourceKey getTemplateKey() {
    return TEMPLATE_KEY;
  }
}
