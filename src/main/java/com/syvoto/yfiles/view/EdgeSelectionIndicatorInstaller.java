/*
 * Supplies the pen, bend template and CSS style class that the inherited decoration logic uses to
 * draw the selection polyline of an edge. The pen and the bend template are looked up in the
 * canvas properties on every call. A value registered under the matching key therefore overrides
 * the shared defaults, which the static initializer creates once.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.utils.Obfuscation;

import javafx.scene.paint.Color;

/**
 * Shows edge selection.
 * This implementation uses a default pen of this class
 * to create the polyline indicating the selected state of an edge,
 * unless another pen is registered under {@link #PEN_KEY}.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class EdgeSelectionIndicatorInstaller extends EdgeDecorationInstaller {
  private static final Pen defaultPen;
  private static final IVisualTemplate defaultBendTemplate;

  /**
   * A {@link CanvasControl#getProperties() lookup} key for the pen used to draw the selection indicators.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey PEN_KEY = new ResourceKey(EdgeSelectionIndicatorInstaller.class, "Pen");

  /**
   * A {@link CanvasControl#getProperties() lookup} key for the visual template used to draw bend indicators.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey BEND_TEMPLATE_KEY = new ResourceKey(EdgeSelectionIndicatorInstaller.class, "BendTemplateKey");

  static {
    // The pen is fully configured before freeze(), because a frozen Freezable fails
    // checkMutability. This one instance is then returned to every canvas that has no override.
    defaultPen = new Pen(Color.LIGHTGRAY, 3.0);
    defaultPen.setMiterLimit(1.6f);
    defaultPen.freeze();
    Object resource = GraphResources.getResources().get(new ResourceKey("DefaultBendDrawing"));
    // Falls back to null when the resources hold no IVisualTemplate under that key, so
    // getBendDrawing may return null when no override is registered.
    defaultBendTemplate = resource instanceof IVisualTemplate ? (IVisualTemplate) resource : null;
  }

  @Override
  protected Pen getPen(CanvasControl canvas, IEdge edge) {
    Object replacement = canvas.getProperties().get(PEN_KEY);
    // Any property value that is not a Pen, including a missing one, is ignored and the frozen
    // default is used.
    return replacement instanceof Pen ? (Pen)replacement : defaultPen;
  }

  /**
   * Gets the bend drawing template for the given context.
   */
  @Override
  protected IVisualTemplate getBendDrawing(CanvasControl canvas, IEdge edge) {
    Object replacement = canvas.getProperties().get(BEND_TEMPLATE_KEY);
    return replacement instanceof IVisualTemplate ? (IVisualTemplate)replacement : defaultBendTemplate;
  }

  @Override
  protected String getDecoratorStyleClass(CanvasControl canvas, IEdge edge) {
    return "edge-selection-indicator";
  }
}
