/*
 * Draws a grid as small plus-shaped crosses at each tile point. Each cross is two Lines centred on
 * a local origin; the view transform is attached to them and layout moves their container to the
 * tile position. Updating restyles and repositions the two lines in place.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.canvas.CanvasContainer;

import javafx.scene.Node;
import javafx.scene.shape.Line;

final class CrossesGridRenderer extends GridRenderer {
  @Override public double getThickness() {
    return 1.4;
  }

  @Override public GridStyle getStyle() {
    return GridStyle.CROSSES;
  }

  @Override public Node createLineVisual(IRenderContext context, GridTile tile) {
    CanvasContainer container = new CanvasContainer();

    // The whole-number smaller spacing is divided by 2.01 and capped at 10, then truncated.
    // Spacings 15 and 20 give 7, so the arms run from -3.5 to 3.5.
    int crossSize = (int)Math.min(10, (int) Math.min(getGridInfo().getHorizontalSpacing(),
            getGridInfo().getVerticalSpacing()) / 2.01);

    Line xWive = new Line();
    xWive.setStartX(0 - crossSize* 0.5);
    xWive.setStartY(0);
    xWive.setEndX(0 + crossSize * 0.5);
    xWive.setEndY(0);
    tile.pen.styleShape(xWive);
    xWive.getTransforms().add(context.getViewTransform());
    container.add(xWive);

    Line yWive = new Line();
    yWive.setStartX(0);
    yWive.setStartY(0 - crossSize * 0.5);
    yWive.setEndX(0);
    yWive.setEndY(0 + crossSize * 0.5);
    tile.pen.styleShape(yWive);
    yWive.getTransforms().add(context.getViewTransform());
    container.add(yWive);

    container.setLayoutX(tile.x);
    container.setLayoutY(tile.y);

    return container;
  }

  @Override public Node updateLineVisual(Node lineVisual, IRenderContext context, GridTile tile) {
    // Only a container with exactly two children, as built by createLineVisual, is updated.
    // Anything else is returned unchanged.
    if (!(lineVisual instanceof CanvasContainer) || ((CanvasContainer) lineVisual).getNullableChildren().size() != 2) {
      return lineVisual;
    }
    CanvasContainer container = (CanvasContainer) lineVisual;

    Line xWive = (Line) container.getNullableChildren().get(0);
    tile.pen.styleShape(xWive);
    // Clearing first keeps the view transforms from piling up over repeated updates.
    xWive.getTransforms().clear();
    xWive.getTransforms().add(context.getViewTransform());

    Line yWive = (Line) container.getNullableChildren().get(1);
    tile.pen.styleShape(yWive);
    yWive.getTransforms().clear();
    yWive.getTransforms().add(context.getViewTransform());

    container.setLayoutX(tile.x);
    container.setLayoutY(tile.y);

    return container;
  }
}
