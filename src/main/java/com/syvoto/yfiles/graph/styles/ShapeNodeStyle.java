package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.Pen;

import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

/**
 * Represents a simple {@link INodeStyle} implementation that is parametrized through a forms shape, an outline pen and a
 * {@link Paint} to fill the interior with.
 * <p>
 * It uses a {@link ShapeNodeShape}-enumeration to encode the forms shape.
 * </p>
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class ShapeNodeStyle implements INodeStyle, Cloneable {
  private ShapeNodeShape shape = ShapeNodeShape.RECTANGLE;
  private final ShapeNodeStyleRenderer renderer;

  private Pen pen = Pen.getBlack();
  private Paint paint = Color.WHITE;

  /**
   * Creates an instance of this {@code ShapeNodeStyle} initialized with default values.
   */
  public ShapeNodeStyle() {
    // Each style built this way gets its own renderer rather than a shared one.
    this(new ShapeNodeStyleRenderer());
  }

  /**
   * Creates an instance of this {@code ShapeNodeStyle} with a custom renderer.
   * @param renderer The renderer for this style
   */
  public ShapeNodeStyle(ShapeNodeStyleRenderer renderer) {
    // Stored as given; the renderer is final, so it stays the same for the style's lifetime and is
    // carried over unchanged into every clone.
    this.renderer = renderer;
  }

  /**
   * Gets the pen used to stroke the outline of the shape.
   * The default value is Pen.getBlack().
   * @return The pen used to stroke the outline of the shape.
   */
  @DefaultValue(stringValue = "Black", classValue = Pen.class)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final Pen getPen() {
    return pen;
  }

  /**
   * Sets the pen used to stroke the outline of the shape.
   * The default value is Pen.getBlack().
   * @param value The new pen.
   */
  @DefaultValue(stringValue = "Black", classValue = Pen.class)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setPen(Pen value) {
    pen = value;
  }

  /**
   * Gets the paint to fill the interior of the shape.
   * The default value is Color.WHITE.
   * @return The paint to fill the interior of the shape.
   */
  @DefaultValue(stringValue = "White", classValue = Paint.class)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final Paint getPaint() {
    return paint;
  }

  /**
   * Sets the paint to fill the interior of the shape.
   * The default value is Color.WHITE.
   * @param value The new paint.
   */
  @DefaultValue(stringValue = "White", classValue = Paint.class)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setPaint(Paint value) {
    paint = value;
  }

  /**
   * Gets the shape of the node.
   * The default value is {@link ShapeNodeShape#RECTANGLE}.
   * @return The shape of the node.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = ShapeNodeShape.class, stringValue = "RECTANGLE")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final ShapeNodeShape getShape() {
    return shape;
  }

  /**
   * Sets the shape of the node.
   * The default value is {@link ShapeNodeShape#RECTANGLE}.
   * @param value The new shape.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = ShapeNodeShape.class, stringValue = "RECTANGLE")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setShape(ShapeNodeShape value) {
    shape = value;
  }

  @Override
  public final ShapeNodeStyleRenderer getRenderer() {
    return renderer;
  }

  @Override
  public final ShapeNodeStyle clone() {
    try {
      // Object.clone copies fields shallowly, so the clone shares this style's renderer, pen and
      // paint instances; changes to those shared objects show in both styles.
      return (ShapeNodeStyle) super.clone();
    } catch (CloneNotSupportedException e) {
      // Unreachable while this class implements Cloneable; wrapping the checked exception lets
      // clone() go without a throws clause.
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
}
