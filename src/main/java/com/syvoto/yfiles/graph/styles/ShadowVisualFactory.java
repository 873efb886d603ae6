package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.view.IRenderContext;

import javafx.scene.Node;
import javafx.scene.effect.GaussianBlur;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

/**
 * Creates the soft shadow that lies under a sized visual group: a blurred, partly transparent black
 * rectangle of the group's size, moved right and down by the offset. The shadow is drawn in the
 * group's own coordinates, so it is added to the group as its first child.
 */
class ShadowVisualFactory {
  /**
   * Black with partial alpha, so what lies underneath still shows through the shadow.
   */
  private static final Color SHADOW_COLOR = Color.rgb(0, 0, 0, 0.3764705882352941);
  private static final double BLUR_RADIUS = 4;

  private final VisualGroup2 defaultGroup;
  private double offset = 2;

  /**
   * Creates a factory whose shadows fit the given group unless another group is passed.
   */
  ShadowVisualFactory(VisualGroup2 defaultGroup) {
    this.defaultGroup = defaultGroup;
  }

  public final double getOffset() {
    return offset;
  }

  public final void setOffset(double value) {
    offset = value;
  }

  public Node createVisual(IRenderContext context, VisualGroup2 group) {
    Rectangle shadow = new Rectangle();
    shadow.setFill(SHADOW_COLOR);
    shadow.setEffect(new GaussianBlur(BLUR_RADIUS));
    shadow.setMouseTransparent(true);
    return updateVisual(context, shadow, group);
  }

  /**
   * Fits the shadow to the group's current size, or creates a new one if the old visual is no
   * shadow of this factory.
   */
  public Node updateVisual(IRenderContext context, Node oldVisual, VisualGroup2 group) {
    if (!(oldVisual instanceof Rectangle)) {
      return createVisual(context, group);
    }
    SizeD size = (group != null ? group : defaultGroup).getSize();
    Rectangle shadow = (Rectangle) oldVisual;
    shadow.setX(offset);
    shadow.setY(offset);
    shadow.setWidth(Math.max(0, size.width));
    shadow.setHeight(Math.max(0, size.height));
    return shadow;
  }
}
