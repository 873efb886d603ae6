package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.Obfuscation;

import javafx.scene.paint.Color;

/**
 * Plain property bag whose rendering is delegated to the renderer given at construction.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class BevelNodeStyle implements INodeStyle, Cloneable {
  private double inset;
  private double radius;
  private Color color;
  /**
   * Final and shared by clones, since clone copies the reference rather than the renderer.
   */
  private final BevelNodeStyleRenderer renderer;
  private boolean shadowDrawingEnabled;

  public BevelNodeStyle() {
    // Each default-constructed style gets its own renderer instance.
    this(new BevelNodeStyleRenderer());
  }

  public BevelNodeStyle(BevelNodeStyleRenderer renderer) {
    // Defaults: inset 3, radius 10, black color and no shadow; the DefaultValue annotations
    // declare only color and shadow.
    inset = 3d;
    radius = 10d;
    color = Color.BLACK;
    this.renderer = renderer;
  }

  /**
   * Gets the inset of this BevelNodeStyle.
   * @return double
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final double getInset() {
    return inset;
  }

  /**
   * Sets the inset of this BevelNodeStyle.
   * @param value double
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setInset(double value) {
    // No range check; negative or NaN insets are stored as given.
    inset = value;
  }

  /**
   * Gets the radius of this BevelNodeStyle.
   * @return double
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final double getRadius() {
    return radius;
  }

  /**
   * Sets the radius of this BevelNodeStyle.
   * @param value double
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setRadius(double value) {
    radius = value;
  }

  /**
   * Gets the color of this BevelNodeStyle.
   * @return Color
   */
  @DefaultValue(stringValue = "Black", classValue = Color.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final Color getColor() {
    return color;
  }

  /**
   * Sets the color of this BevelNodeStyle.
   * @param value Color
   */
  @DefaultValue(stringValue = "Black", classValue = Color.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setColor(Color value) {
    color = value;
  }

  /**
   * Gets the renderer for this {@link BevelNodeStyle}.
   * @return the renderer for this style.
   */
  @Override
  public final BevelNodeStyleRenderer getRenderer() {
    return renderer;
  }

  /**
   * Gets whether the node shadow should be drawn.
   * @return Default is false.
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final boolean isShadowDrawingEnabled() {
    return shadowDrawingEnabled;
  }

  /**
   * Sets whether the node shadow should be drawn.
   * @param shadowEnabled Default is false.
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setShadowDrawingEnabled(boolean shadowEnabled) {
    shadowDrawingEnabled = shadowEnabled;
  }

  @Override
  public final BevelNodeStyle clone() {
    try {
      // Shallow copy sharing the renderer and color with the original; primitive settings are
      // copied and can then change independently.
      return (BevelNodeStyle)super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
}
