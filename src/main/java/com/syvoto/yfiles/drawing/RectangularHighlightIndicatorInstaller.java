package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.input.IHighlightIndicatorInstaller;
import com.syvoto.yfiles.system.ResourceKey;

/**
 * Installs the highlight indicator of an item whose shape is a rectangle, with the template
 * "RectangularHighlightIndicatorInstaller.Template" of the canvas resources.
 */
public class RectangularHighlightIndicatorInstaller extends AbstractRectangularIndicatorInstaller implements IHighlightIndicatorInstaller {
  private static final ResourceKey TEMPLATE_KEY = new ResourceKey("RectangularHighlightIndicatorInstaller.Template");

  /**
   * Creates an installer for the given rectangle, which is read on every repaint.
   * @param rectangle the rectangle to frame
   */
  public RectangularHighlightIndicatorInstaller(IRectangle rectangle) {
    super(rectangle);
  }

  @Override
  protected ResourceKey getTemplateKey() {
    return TEMPLATE_KEY;
  }
}
