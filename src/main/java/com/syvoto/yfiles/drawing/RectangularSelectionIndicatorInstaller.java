package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.model.ISelectionIndicatorInstaller;
import com.syvoto.yfiles.system.ResourceKey;

/**
 * Installs the selection indicator of an item whose shape is a rectangle, with the template
 * "RectangularSelectionIndicatorInstaller.Template" of the canvas resources.
 */
public class RectangularSelectionIndicatorInstaller extends AbstractRectangularIndicatorInstaller implements ISelectionIndicatorInstaller {
  private static final ResourceKey TEMPLATE_KEY = new ResourceKey("RectangularSelectionIndicatorInstaller.Template");

  /**
   * Creates an installer for the given rectangle, which is read on every repaint.
   * @param rectangle the rectangle to frame
   */
  public RectangularSelectionIndicatorInstaller(IRectangle rectangle) {
    super(rectangle);
  }

  @Override
  protected ResourceKey getTemplateKey() {
    return TEMPLATE_KEY;
  }
}
