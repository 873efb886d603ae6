/*
 * Renders nodes of an IImageNodeStyle as an ImageView that fills the node's layout. Hit tests,
 * intersections and the outline follow the style's outline shape, stretched onto the layout, or
 * the layout itself when the style has none.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.support.IContextLookup;
import com.syvoto.yfiles.support.Lookups;

import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.shape.Shape;

/**
 * The renderer of {@link IImageNodeStyle}s.
 */
public class ImageNodeStyleRenderer extends AbstractShapedNodeStyleRenderer<IImageNodeStyle> {
  public ImageNodeStyleRenderer() {
    super(IImageNodeStyle.class);
  }

  @Override
  protected Shape getOutlineShape(IImageNodeStyle style) {
    return style.getOutlineShape();
  }

  @Override
  protected InsetsD getInsets(IImageNodeStyle style) {
    return InsetsD.EMPTY;
  }

  @Override
  protected IContextLookup getContextLookup(IImageNodeStyle style) {
    return Lookups.EMPTY_CONTEXT_LOOKUP;
  }

  /**
   * The style and item set by getVisualCreator are all the state this renderer needs.
   */
  @Override
  protected void configure() {
  }

  @Override
  public Node createVisual(IRenderContext context) {
    ImageView view = new ImageView();
    view.setPreserveRatio(false);
    update(view);
    return view;
  }

  @Override
  public Node updateVisual(IRenderContext context, Node oldVisual) {
    if (oldVisual instanceof ImageView) {
      update((ImageView)oldVisual);
      return oldVisual;
    }
    return createVisual(context);
  }

  private void update(ImageView view) {
    IRectangle layout = getLayout();
    if (view.getImage() != style.getImage()) {
      view.setImage(style.getImage());
    }
    view.setFitWidth(layout.getWidth());
    view.setFitHeight(layout.getHeight());
    view.setLayoutX(layout.getX());
    view.setLayoutY(layout.getY());
  }
}
