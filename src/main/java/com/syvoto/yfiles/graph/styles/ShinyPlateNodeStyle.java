package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.Pen;

import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

/**
 * A node style for rendering nodes as a painted metal plate with a glossy appearance.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class ShinyPlateNodeStyle implements INodeStyle, Cloneable {
  private Paint paint;
  private Pen pen;
  private double radius;
  private InsetsD insets;
  private final ShinyPlateNodeStyleRenderer renderer;
  private boolean shadowDrawingEnabled;

  /**
   * Initializes a new instance of the {@link ShinyPlateNodeStyle} class.
   */
  public ShinyPlateNodeStyle() {
    this(new ShinyPlateNodeStyleRenderer());
  }

  /**
   * Initializes a new instance of the {@link ShinyPlateNodeStyle} class with the given renderer.
   * @param renderer The custom node style renderer.
   */
  public ShinyPlateNodeStyle(ShinyPlateNodeStyleRenderer renderer) {
    paint = Color.BLACK;
    // These defaults (black paint, null pen, radius 5, insets 5, shadow on) match the
    // @DefaultValue annotations on the accessors. Change both together.
    radius = 5;
    insets = new InsetsD(5);
    shadowDrawingEnabled = true;
    // The check comes after the defaults but before the field is set, so a null renderer throws
    // and no instance is created. A style always has a renderer.
    if (renderer == null) {
      throw ExceptionHelper.createArgumentNullException("renderer", "renderer cannot be null!");
    }
    this.renderer = renderer;
  }

  /**
   * Gets the brush used for rendering the interior of the plate.
   * @see Specified by {@link ShinyPlateNodeStyle#setPaint(Paint)}.
   */

  @DefaultValue(stringValue = "Black", classValue = Color.class)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final Paint getPaint() {
    return paint;
  }

  /**
   * Sets the brush used for rendering the interior of the plate.
   * @see Specified by {@link ShinyPlateNodeStyle#getPaint()}.
   */
  @DefaultValue(stringValue = "Black", classValue = Color.class)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setPaint(Paint value) {
    paint = value;
  }

  /**
   * Gets the pen used for the outline of the plate.
   * @see Specified by {@link ShinyPlateNodeStyle#setPen(Pen)}.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final Pen getPen() {
    return pen;
  }

  /**
   * Sets the pen used for the outline of the plate.
   * @see Specified by {@link ShinyPlateNodeStyle#getPen()}.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setPen(Pen value) {
    // Null is the default. The renderer then skips styling the outline.
    pen = value;
  }

  /**
   * Gets the corner radius of the plate.
   * @see Specified by {@link ShinyPlateNodeStyle#setRadius(double)}.
   */
  @DefaultValue(doubleValue = 5, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final double getRadius() {
    return radius;
  }

  /**
   * Sets the corner radius of the plate.
   * @see Specified by {@link ShinyPlateNodeStyle#getRadius()}.
   */
  @DefaultValue(doubleValue = 5, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setRadius(double value) {
    // The renderer clamps the drawn corner radius to half the gloss area. The outline and hit
    // tests use this value as given.
    radius = value;
  }

  /**
   * Gets a value indicating whether a drop shadow should be drawn below the plate.
   * @see Specified by {@link ShinyPlateNodeStyle#setShadowDrawingEnabled(boolean)}.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final boolean isShadowDrawingEnabled() {
    return shadowDrawingEnabled;
  }

  /**
   * Sets a value indicating whether a drop shadow should be drawn below the plate.
   * @see Specified by {@link ShinyPlateNodeStyle#isShadowDrawingEnabled()}.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setShadowDrawingEnabled(boolean value) {
    // This also makes the renderer enlarge its bounds and visibility area for the shadow.
    shadowDrawingEnabled = value;
  }

  /**
   * Gets the insets to use for the node style.
   * @see Specified by {@link ShinyPlateNodeStyle#setInsets(InsetsD)}.
   */
  @DefaultValue(stringValue = "5,5,5,5", classValue = InsetsD.class)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final InsetsD getInsets() {
    return insets;
  }

  /**
   * Sets the insets to use for the node style.
   * @see Specified by {@link ShinyPlateNodeStyle#getInsets()}.
   */
  @DefaultValue(stringValue = "5,5,5,5", classValue = InsetsD.class)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setInsets(InsetsD value) {
    // Kept by reference. It is only read through the renderer's INodeInsetsProvider lookup.
    insets = value;
  }

  /**
   * Returns the renderer used to display this {@link ShinyPlateNodeStyle}.
   */
  @Override
  public final ShinyPlateNodeStyleRenderer getRenderer() {
    return renderer;
  }

  @Override
  public final ShinyPlateNodeStyle clone() {
    try {
      // Object.clone copies fields shallowly. The copy shares this style's renderer instance and
      // the same paint, pen and insets objects.
      return (ShinyPlateNodeStyle)super.clone();
    } catch (CloneNotSupportedException e) {
      // Not reached, since the class implements Cloneable. The checked exception is wrapped so
      // that clone() does not declare it.
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
}
