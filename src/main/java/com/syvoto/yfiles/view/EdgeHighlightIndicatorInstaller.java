/*
 * Supplies the edge highlight decoration. The pen and bend template come from the canvas
 * properties under PEN_KEY and BEND_TEMPLATE_KEY when those hold values of the right type, and
 * otherwise a light gray dotted pen of thickness 5 and no bend template are used; the style class
 * is always edge-highlight-indicator.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.utils.Obfuscation;

import javafx.scene.paint.Color;

@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class EdgeHighlightIndicatorInstaller extends EdgeDecorationInstaller {
  /**
   * A Pen stored under this key in the canvas properties replaces the default pen.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey PEN_KEY = new ResourceKey(EdgeHighlightIndicatorInstaller.class, "PenKey");

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey BEND_TEMPLATE_KEY = new ResourceKey(EdgeHighlightIndicatorInstaller.class, "BendTemplateKey");

  private static final Pen DEFAULT_PEN;
  private static final IVisualTemplate DEFAULT_BEND_DRAWING;
  
  static {
    // The thickness of 5 also widens the bounds and the visibility box computed for each edge.
    DEFAULT_PEN = new Pen(Color.LIGHTGRAY, 5);
    DEFAULT_PEN.setMiterLimit(1.6f);
    DEFAULT_PEN.setDashStyle(DashStyle.getDot());
    DEFAULT_PEN.freeze();
    // A null default means no bend visuals, so DecorationVisual keeps only its path child.
    DEFAULT_BEND_DRAWING = null;
  }

  protected Pen getPen(final CanvasControl canvas, IEdge edge) {
    Object pen = canvas.getProperties().get(PEN_KEY);
    // A missing value, or any value that is not a Pen, falls back to the default.
    return pen instanceof Pen ? (Pen) pen : DEFAULT_PEN;
  }

  protected IVisualTemplate getBendDrawing(final CanvasControl canvas, IEdge edge) {
    final Object template = canvas.getProperties().get(BEND_TEMPLATE_KEY);
    return template instanceof IVisualTemplate ? (IVisualTemplate) template : DEFAULT_BEND_DRAWING;
  }

  @Override
  protected String getDecoratorStyleClass(CanvasControl canvas, IEdge edge) {
    return "edge-highlight-indicator";
  }
}
