/*
 * Holds the settings of a panel look for nodes: a main color, a label-insets color and insets,
 * with drawing and installation delegated to a PanelNodeStyleRenderer. Insets are copied on the
 * way in and out, so outside code never holds the stored instance. Clones share the renderer.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.ExceptionHelper;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.model.IInstallerContext;
import com.syvoto.yfiles.model.IModelItem;

import javafx.scene.paint.Color;

@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public class PanelNodeStyle implements IPanelNodeStyle, Cloneable
{
  private Color color;
  private Color labelInsetsColor;
  private InsetsD insets = new InsetsD();
  private final PanelNodeStyleRenderer renderer;

  public PanelNodeStyle() {
    // Defaults are black, light gray and 5 on each side; each of the shorter constructors fills in
    // the values it does not take.
    this(new PanelNodeStyleRenderer(), Color.BLACK, Color.LIGHTGRAY, InsetsD.fromLTRB(5, 5, 5, 5));
  }

  public PanelNodeStyle(PanelNodeStyleRenderer renderer) {
    this(renderer, Color.BLACK, Color.LIGHTGRAY, InsetsD.fromLTRB(5, 5, 5, 5));
  }

  public PanelNodeStyle(javafx.scene.paint.Color color) {
    this(new PanelNodeStyleRenderer(), color, Color.LIGHTGRAY, InsetsD.fromLTRB(5, 5, 5, 5));
  }

  public PanelNodeStyle(javafx.scene.paint.Color color, javafx.scene.paint.Color labelInsetsColor) {
    this(new PanelNodeStyleRenderer(), color, labelInsetsColor, InsetsD.fromLTRB(5, 5, 5, 5));
  }

  public PanelNodeStyle(PanelNodeStyleRenderer renderer, javafx.scene.paint.Color color, javafx.scene.paint.Color labelInsetsColor,
                        InsetsD cloneInsets) {
    // A null renderer is refused, since getRenderer and install use it directly.
    if (renderer == null) {
      throw ExceptionHelper.createIllegalArgumentException("renderer", "renderer cannot be null!");
    }

    this.labelInsetsColor = labelInsetsColor;
    // The insets are copied, so later changes to the caller's object do not reach the style; null
    // insets fail on clone.
    this.insets = cloneInsets.clone();
    this.renderer = renderer;
    this.color = color;
  }

  @Override
  @DefaultValue(stringValue = "Black", classValue = javafx.scene.paint.Color.class)
  public final javafx.scene.paint.Color getColor() {
    return this.color;
  }

  @DefaultValue(stringValue = "Black", classValue = javafx.scene.paint.Color.class)
  public final void setColor(javafx.scene.paint.Color value) {
    this.color = value;
  }

  @Override
  @DefaultValue(stringValue = "LightGray", classValue = javafx.scene.paint.Color.class)
  public final javafx.scene.paint.Color getLabelInsetsColor() {
    return this.labelInsetsColor;
  }

  @DefaultValue(stringValue = "LightGray", classValue = javafx.scene.paint.Color.class)
  public final void setLabelInsetsColor(javafx.scene.paint.Color value) {
    this.labelInsetsColor = value;
  }

  @Override
  @DefaultValue(stringValue = "5, 5, 5, 5", classValue = InsetsD.class)
  public final InsetsD getInsets() {
    // Returns a copy, so a caller changing it does not change this style.
    return this.insets.clone();
  }

  @DefaultValue(stringValue = "5, 5, 5, 5", classValue = InsetsD.class)
  public final void setInsets(InsetsD value) {
    // Stores a copy of the value; null fails on clone.
    this.insets = value.clone();
  }

  @Override
  public final INodeStyleRenderer getRenderer() {
    return this.renderer;
  }

  @Override
  public void install(IInstallerContext context, INode item) {
    // Installation is left wholly to the renderer, which gets the context and the node.
    this.renderer.install(context, item);
  }

  @Override
  public final PanelNodeStyle clone() {
    try {
      // Shallow copy: the clone shares the renderer, colors and insets object with the original.
      // Since Cloneable is implemented, super.clone does not throw here.
      return (PanelNodeStyle) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
}
