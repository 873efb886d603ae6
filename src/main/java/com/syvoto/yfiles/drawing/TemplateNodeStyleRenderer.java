package com.syvoto.yfiles.drawing;

import com.syvoto.util.ILookup;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.support.Lookups;

import javafx.scene.Node;

/**
 * Paints nodes with a {@link TemplateNodeStyle}: each node gets its own {@link NodeTemplate},
 * placed and sized to the node's layout in world coordinates.
 */
public class TemplateNodeStyleRenderer extends AbstractNodeStyleRenderer<TemplateNodeStyle> {
  /**
   * The key of the visual's properties that holds the style the template was loaded for.
   */
  private static final Object STYLE_KEY = TemplateNodeStyleRenderer.class;

  public TemplateNodeStyleRenderer() {
    super(TemplateNodeStyle.class);
  }

  @Override
  public Node createVisual(IRenderContext context) {
    ILookup canvas = context != null && context.getCanvas() != null ? context.getCanvas() : Lookups.EMPTY;
    NodeTemplate template = style.createTemplate(item, canvas);
    template.getProperties().put(STYLE_KEY, style);
    template.initializeFromInternal(context, item, style);
    arrange(template);
    return template;
  }

  @Override
  public Node updateVisual(IRenderContext context, Node oldVisual) {
    // A template loaded for another style instance is replaced, so setting a new style makes the
    // node read its content again.
    if (!(oldVisual instanceof NodeTemplate) || oldVisual.getProperties().get(STYLE_KEY) != style) {
      return createVisual(context);
    }
    NodeTemplate template = (NodeTemplate) oldVisual;
    template.updateForInternal(context, item, style);
    arrange(template);
    return template;
  }

  private void arrange(NodeTemplate template) {
    IRectangle layout = getLayout();
    template.relocate(layout.getX(), layout.getY());
    template.setMinSize(layout.getWidth(), layout.getHeight());
    template.setPrefSize(layout.getWidth(), layout.getHeight());
    template.setMaxSize(layout.getWidth(), layout.getHeight());
    template.resize(layout.getWidth(), layout.getHeight());
  }
}
